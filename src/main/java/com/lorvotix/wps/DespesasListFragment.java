/*
 * Shows one month of expenses, KM entries or timesheets, picked by the "id" argument (2, 3 or 4,
 * held in mFlag), and lets the user add or remove entries, filter by month and send a monthly
 * report. Loads start in onCreateView, pull-to-refresh, the month filter and the add and remove
 * dialogs; the expense and KM loaders then call getCustomers, which for expenses goes on to
 * getTipoList, and the shared progress dialog is closed at the end of that chain or by loadFailed.
 * The inner dialog fragments other than SendReportDialogFragment are non-static and work on the
 * outer fields: SelectCostDialogFragment writes mCostId and the customer field that the add
 * dialogs send, and mMonth and mYear hold the current filter used by reloads after a removal and
 * passed to the report. Each add or report dialog stores its outcome in isSuccess before
 * dismissing itself, and its onDismiss turns that into a toast and, after an add, a reload of the
 * current month.
 */
package com.lorvotix.wps;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorvotix.wps.adapter.CostListAdapter;
import com.lorvotix.wps.adapter.DespesasKmListAdapter;
import com.lorvotix.wps.adapter.DespesasListAdapter;
import com.lorvotix.wps.adapter.TimesheetListAdapter;
import com.lorvotix.wps.logger.Logger;
import com.lorvotix.wps.model.Customer;
import com.lorvotix.wps.model.DailySchedule;
import com.lorvotix.wps.model.Expenses;
import com.lorvotix.wps.model.ExpensesKMModel;
import com.lorvotix.wps.model.Ticketmodel;
import com.lorvotix.wps.model.Timesheet;
import com.lorvotix.wps.services.AsyncCallListener;
import com.lorvotix.wps.services.CreateExpenseRequestTask;
import com.lorvotix.wps.services.CreateKMRequestTask;
import com.lorvotix.wps.services.CreateTimesheetRequestTask;
import com.lorvotix.wps.services.CustomersListRequestTask;
import com.lorvotix.wps.services.DailyScheduleListRequestTask;
import com.lorvotix.wps.services.DespesasListRequestTask;
import com.lorvotix.wps.services.ExpenseRemovalRequestTask;
import com.lorvotix.wps.services.GetExpensesListRequestTask;
import com.lorvotix.wps.services.KMListRequestTask;
import com.lorvotix.wps.services.KMRemovalRequestTask;
import com.lorvotix.wps.services.SendReportRequestTask;
import com.lorvotix.wps.services.TimesheetRemovalRequestTask;
import com.lorvotix.wps.services.Utils;

import eu.erikw.PullToRefreshListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one list screen; the three list adapters and mDespesasList are static, so
 * they are shared by every instance of the class, while the other lists belong to one instance.
 */
public class DespesasListFragment extends Fragment {

	/**
	 * Replaced with a new adapter on each successful expense load, bound to the list that load
	 * returned.
	 */
	private static DespesasListAdapter mDespesasListAdapter;
    /**
     * Replaced on each successful KM load; it shares mDespesasList with the expense adapter
     * because both loaders store their result there.
     */
    private static DespesasKmListAdapter mDespesasKmListAdapter;
    /**
     * Replaced on each timesheet load and bound to mTimesheetsArrayList, which is refilled in
     * place rather than swapped.
     */
    private static TimesheetListAdapter mTimesheetListAdapter;

    private PullToRefreshListView listView;
    private TextView mStatusTextView, mTotalCostTextView;
    private TextView mDateTextView;
    /**
     * Rows of the expense or KM list, whichever loaded last; each load clears the previous list
     * and then takes the returned list by reference, so the adapter built next works on the list
     * object the request task produced.
     */
    private static ArrayList<Expenses> mDespesasList = new ArrayList<Expenses>();
    /**
     * Customers for the picker dialog; getCustomers requests them only while this list is empty,
     * so after the first load the same list is reused until onDestroy clears it.
     */
    private ArrayList<Customer> mCostArrayList = new ArrayList<Customer>();
    /**
     * Names shown by the expense type spinner; once types are loaded, position i names the type at
     * index i of mTypeList, and before that it holds the placeholder added by getTipoList.
     */
    private ArrayList<String> mTipoList = new ArrayList<String>();
    /**
     * Expense types from the server; the spinner listener reads the id at the selected position,
     * and getTipoList skips its request while this list is non-empty.
     */
    private ArrayList<Ticketmodel> mTypeList = new ArrayList<Ticketmodel>();

    /**
     * Timesheet rows for list type 4, cleared and refilled on each schedule load so the same list
     * object stays in use.
     */
    private ArrayList<Timesheet> mTimesheetsArrayList = new ArrayList<Timesheet>();

    /**
     * mFlag selects the list (2 expenses, 3 KM, 4 timesheets). mMonth is one-based and, with
     * mYear, is the current filter that removals reload with and that the report dialog receives.
     */
    private int mFlag = 0, mMonth = 0, mYear = 0;
    /**
     * Customer field of the add dialog whose view was created most recently;
     * SelectCostDialogFragment writes the chosen name here, so it must point at the dialog that is
     * open.
     */
    private EditText mCostAutoCompleteTextView;

    /**
     * Month filter dialog, rebuilt by createDialogWithoutDateField each time the filter item is
     * chosen.
     */
    private DatePickerDialog dpd = null;
    /**
     * Id of the customer picked in SelectCostDialogFragment, sent as "customer_id"; reset to empty
     * when the picker is opened and after every create response.
     */
    private String mCostId = "";

    /**
     * Builds the list screen, sets the filter to the current month, prepares the progress dialog
     * and starts the first load for the list type.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment needs arguments; getInt returns 0 when "id" is absent, which matches no
        // case below, so nothing is loaded and the add item opens nothing.
        View rootView = inflater.inflate(R.layout.fragment_main, container,
                false);

        // Without this call onCreateOptionsMenu is not invoked and the add, filter and report
        // items do not appear.
        setHasOptionsMenu(true);

        mFlag = getArguments().getInt("id");
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);
        mDateTextView = (TextView) rootView.findViewById(R.id.dateTimeText);
        mStatusTextView = (TextView) rootView.findViewById(R.id.statusText);
        mTotalCostTextView = (TextView) rootView.findViewById(R.id.totalText);
        rootView.findViewById(R.id.topInfoLayout).setVisibility(View.VISIBLE);

        // Starts the filter at the current month. Calendar.MONTH is zero-based, so the +1 gives a
        // one-based mMonth: a MONTH of 2 becomes 3.
        Calendar c = Calendar.getInstance(Locale.getDefault());
        // With no locale given, the month name in the header follows the device's default locale.
        SimpleDateFormat df = new SimpleDateFormat("MMMM / yyyy");
        String formattedDate = df.format(c.getTime());
        mMonth = c.get(Calendar.MONTH) + 1;
        mYear = c.get(Calendar.YEAR);
        mDateTextView.setText(getActivity().getResources().getString(R.string.filter) + ": " + formattedDate);

        // One progress dialog per view, shared by every loader; it cannot be cancelled by touch or
        // back, so it closes only through the dismiss calls in the load methods and loadFailed.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);

        // The first load sends empty month and year, while mMonth and mYear already hold the
        // current month for the report and for reloads after a removal.
        switch (mFlag) {
            case 2:
                getDespesasList("", "");
                break;
            case 3:
                getKMList("", "");
                break;
            case 4:
                getDailyScheduleList("", "");
                break;

            default:
                break;
        }
        // A pull resets the filter to the current month, dropping a month chosen in the filter
        // dialog, and reloads the list as on first display; every loader ends the pull through
        // onRefreshComplete or loadFailed.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Calendar c = Calendar.getInstance(Locale.getDefault());
                SimpleDateFormat df = new SimpleDateFormat("MMMM / yyyy");
                String formattedDate = df.format(c.getTime());
                mMonth = c.get(Calendar.MONTH) + 1;
                mYear = c.get(Calendar.YEAR);
                mDateTextView.setText(getActivity().getResources().getString(R.string.filter) + ": " + formattedDate);

                switch (mFlag) {
                    case 2:
                        getDespesasList("", "");
                        break;
                    case 3:
                        getKMList("", "");
                        break;
                    case 4:
                        getDailyScheduleList("", "");
                        break;

                    default:
                        break;
                }
            }
        });


        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item ids handled in onOptionsItemSelected are expected in this menu resource.
        inflater.inflate(R.menu.item, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items this fragment handles return true; any other item is passed to the superclass.
        boolean status = false;
        switch (item.getItemId()) {

            case R.id.action_add:
                // The add dialog matches the list type; an unknown type still consumes the item
                // without opening anything.
                switch (mFlag) {
                    case 2:
                        addDespesas();
                        status = true;
                        break;
                    case 3:
                        addDespesasKM();
                        status = true;
                        break;

                    case 4:
                        addTimesheet();
                        status = true;
                        break;

                    default:
                        status = true;
                        break;
                }
                break;

            case R.id.action_filter:
                status = true;
                // A fresh month picker is built for each use and opened on today.
                DatePickerDialog mDatePickerDialog = createDialogWithoutDateField();
                mDatePickerDialog.show();
                break;

            case R.id.action_report:
                status = true;
                sendReport();
                break;

            default:
                status = super.onOptionsItemSelected(item);
        }
        return status;
    }

    /**
     * The dialog is shown in a new transaction on this fragment's manager; being an inner class,
     * it reads and writes this fragment's fields.
     */
    private void addTimesheet() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        AddTimesheetDialogFragment dialog = new AddTimesheetDialogFragment();
        dialog.show(ft, "add-timesheet-dialog");
    }

    /**
     * Turns a date picker into a month and year picker by hiding its day field; the listener
     * stores the pick in mMonth and mYear and reloads the current list for it.
     */
    @SuppressLint("NewApi")
    private DatePickerDialog createDialogWithoutDateField() {

        // Get current year, month and day.

        Calendar c = Calendar.getInstance();
        // The picker opens on today; dd is still needed by the constructor even though the day
        // field is hidden.
        int yy = c.get(Calendar.YEAR);
        int mm = c.get(Calendar.MONTH);
        int dd = c.get(Calendar.DAY_OF_MONTH);

        // Runs when the user confirms the picker; it updates the header, the filter fields and the
        // list together.
        dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based here, so picking the fifth month logs 4.
                Logger.e("TAG", "selected date --" + monthOfYear + " &year --" + year);
                Calendar c = Calendar.getInstance(Locale.getDefault());
                // The day is set only to build a Date for formatting; the "MMMM / yyyy" pattern
                // shows month and year alone.
                c.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat df = new SimpleDateFormat("MMMM / yyyy");
                String formattedDate = df.format(c.getTime());
                mDateTextView.setText(getActivity().getResources().getString(R.string.filter) + ": " + formattedDate);

                mYear = year;
                // Converts to the one-based month the loaders and the report use: monthOfYear 4
                // gives mMonth 5, sent to the loader as the string "5".
                mMonth = monthOfYear + 1;
                switch (mFlag) {
                    case 2:
                        getDespesasList("" + mMonth, "" + year);
                        break;
                    case 3:
                        getKMList("" + mMonth, "" + year);
                        break;
                    case 4:
                        getDailyScheduleList("" + mMonth, "" + year);
                        break;

                    default:
                        break;
                }
            }
        }, yy, mm, dd);
        dpd.setTitle("Set Date");

        // Hide the day spinner (May not work on all devices/Android versions).
        try {

            // The day spinner is found by the platform id "day"; from HONEYCOMB the picker is
            // reached with getDatePicker, before that through the private mDatePicker field by
            // reflection. If any step throws, for instance when findViewById returns null on a
            // platform without that id, the exception is printed and the dialog is returned with
            // the day still shown.
            if (dpd != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    dpd.getDatePicker()
                            .findViewById(
                                    Resources.getSystem().getIdentifier(
                                            "day", "id", "android")).setVisibility(View.GONE);
                } else {

                    Field mDatePickerField = dpd.getClass().getDeclaredField(
                            "mDatePicker");
                    mDatePickerField.setAccessible(true);

                    DatePicker mDatePickerInstance = (DatePicker) mDatePickerField
                            .get(dpd);

                    mDatePickerInstance
                            .findViewById(
                                    Resources.getSystem().getIdentifier(
                                            "day", "id", "android")).setVisibility(View.GONE);

                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return dpd;
    }

    private void sendReport() {


        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The report dialog keeps these values in static fields, so the list type and filter at
        // the moment of this call are what it sends.
        SendReportDialogFragment dialog = SendReportDialogFragment.newInstance(mFlag, mMonth, mYear);
        dialog.show(ft, "send-report-dialog");
    }

    /**
     * Opens the expense form; on a successful create its onDismiss resets the filter to the
     * current month and reloads the expense list.
     */
    private void addDespesas() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        AddDespesasDialogFragment dialog = new AddDespesasDialogFragment();
        dialog.show(ft, "add-despesas-dialog");
    }

    /**
     * Opens the KM form; on success its onDismiss reloads the KM list for the current month.
     */
    private void addDespesasKM() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        AddKMDialogFragment dialog = new AddKMDialogFragment();
        dialog.show(ft, "add-despesas-km-dialog");
    }

    /**
     * Expense form: customer chosen through SelectCostDialogFragment, expense type from a spinner
     * over mTipoList, date, amount and description. The add button validates, posts the JSON from
     * ExpensetoJSon with CreateExpenseRequestTask, and the response handler stores the outcome in
     * isSuccess and closes the dialog, so the outcome is reported in onDismiss.
     */
    @SuppressLint("ValidFragment")
    public class AddDespesasDialogFragment extends DialogFragment {

        private EditText mEt_amount, mEt_desc, mEt_start_date;
        /**
         * 0 means nothing to report, 1 a created expense, 2 a failure whose text is in
         * mErrorMessage; onDismiss reads it and then resets it to 0.
         */
        private int isSuccess = 0;
        private String mErrorMessage = "";
        /**
         * Id of the chosen expense type; stays empty until the spinner selects a position that
         * exists in mTypeList.
         */
        private String mTipoID = "";

        /**
         * Runs on every close, including the dismiss() calls from the response handlers. With
         * isSuccess 1 the filter is reset to the current month and the expenses reloaded; with 2
         * the error is toasted; with 0, as after back or a response with no message, it closes
         * silently.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            dismiss();
            if (isSuccess == 1) {
                Toast.makeText(getActivity(), getResources().getString(R.string.added_despesas), Toast.LENGTH_SHORT).show();
                Calendar c = Calendar.getInstance(Locale.getDefault());
                SimpleDateFormat df = new SimpleDateFormat("MMMM / yyyy");
                String formattedDate = df.format(c.getTime());
                mMonth = c.get(Calendar.MONTH) + 1;
                mYear = c.get(Calendar.YEAR);
                mDateTextView.setText(getActivity().getResources().getString(R.string.filter) + ": " + formattedDate);
                getDespesasList("", "");
            } else if (isSuccess == 2) {
                Toast.makeText(getActivity(), mErrorMessage, Toast.LENGTH_SHORT).show();
            }
            isSuccess = 0;
        }

        AddDespesasDialogFragment newInstance() {
            AddDespesasDialogFragment dialog = new AddDespesasDialogFragment();
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.dialog_add_expense, container, false);
            // The typeface is loaded from the app's assets each time the view is created and
            // applied to the button and the fields.
            Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "Raleway-SemiBold.otf");

            getDialog().setTitle("Adicionar despesa");
            ((Button) v.findViewById(R.id.btn_despesa_adicionar)).setTypeface(typeFace);

            // Points the shared field at this dialog's customer field, which the picker writes the
            // chosen name into.
            mCostAutoCompleteTextView = (EditText) v.findViewById(R.id.autoCompleteTextView);
            mCostAutoCompleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Clears any earlier pick before the picker opens, so mCostId only holds a
                    // customer chosen in this picker.
                    mCostId = "";
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    SelectCostDialogFragment dialog = new SelectCostDialogFragment();
                    dialog.show(ft, "select-cost-dialog");
                }
            });

            // The adapter is built over mTipoList itself rather than a copy, and getTipoList
            // refills that same list in place.
            Spinner spnr = (Spinner) v.findViewById(R.id.custom_list_spinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item, mTipoList);

            adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            spnr.setAdapter(adapter);
            spnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    // The placeholder entry has no matching type while the types are not loaded
                    if (pos < mTypeList.size()) {
                        // Selecting position 2 takes the id of mTypeList.get(2), since both lists
                        // hold the types in the same order.
                        mTipoID = mTypeList.get(pos).id;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            ((Button) v.findViewById(R.id.btn_despesa_adicionar)).setTypeface(typeFace);
            v.findViewById(R.id.btn_despesa_adicionar).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // All four texts must pass Utils.validateString after trimming; the expense
                    // type is not part of this check and mTipoID is sent as it stands.
                    if (Utils.validateString(mCostAutoCompleteTextView.getText().toString().trim()) &&
                            Utils.validateString(mEt_start_date.getText().toString().trim()) &&
                            Utils.validateString(mEt_amount.getText().toString().trim()) &&
                            Utils.validateString(mEt_desc.getText().toString().trim())) {

                        // Without a connection the alert is shown and the dialog closes with
                        // isSuccess still 0, so onDismiss adds no toast.
                        if (!Utils.checkInternetConnection(getActivity())) {
                            Utils.showMessageDialog(getActivity(), "alerta", getResources().getString(R.string.Internet));
                            dismiss();
                        } else {
                            CreateExpenseRequestTask createExpenseRequestTask = new CreateExpenseRequestTask(getActivity());
                            // A "message" of "success", in any case, marks success; any other
                            // non-null message becomes the error; with no message isSuccess is
                            // left at 0. A JSON parse failure is reported with the exception text.
                            // Every path closes the dialog.
                            createExpenseRequestTask.setmAsyncTaskListener(new AsyncCallListener() {
                                @Override
                                public void onResponseReceived(Object response) {
                                    // The customer id is cleared after each response, so the next
                                    // entry starts without one.
                                    mCostId = "";
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(response.toString());
                                        if (!jsonObject.isNull("message") && jsonObject.getString("message").equalsIgnoreCase("success")) {
                                            isSuccess = 1;
                                        } else {
                                            if (!jsonObject.isNull("message")) {
                                                isSuccess = 2;
                                                mErrorMessage = jsonObject.getString("message");
                                            }
                                        }
                                        dismiss();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        isSuccess = 2;
                                        mErrorMessage = e.getMessage();
                                        dismiss();
                                    }

                                }

                                @Override
                                public void onErrorReceived(String error) {
                                    mCostId = "";
                                    isSuccess = 2;
                                    mErrorMessage = error;
                                    dismiss();
                                }
                            });

                            // Backslashes are removed from the dd/MM/yyyy text and a midnight time
                            // is appended after " - ", giving a value of the form dd/MM/yyyy -
                            // 00:00:00.
                            String created_at = mEt_start_date.getText().toString().replace("\\", "").trim() + " - " + "00:00:00";
                            // Arguments are the auth token from the app's preferences, empty when
                            // none is stored, then the JSON body; ExpensetoJSon returns null if a
                            // put fails.
                            createExpenseRequestTask.execute(new String[]{getActivity().getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE).getString(Utils.AUTHTOKEN, ""),
                                    ExpensetoJSon(mCostId, created_at, mTipoID, mEt_amount.getText().toString(), mEt_desc.getText().toString())});
                        }
                    } else {
                        Utils.showMessageDialog(getActivity(), "alerta", getResources().getString(R.string.enter_alldetails));
                    }
                }
            });

            // Looked up after the click listener is set; the listener reads these fields only when
            // clicked, after this method has assigned them.
            mEt_start_date = (EditText) v.findViewById(R.id.et_start_date);
            mEt_amount = (EditText) v.findViewById(R.id.et_amount);
            mEt_desc = (EditText) v.findViewById(R.id.et_despesa_Detalhes);

            mEt_start_date.setTypeface(typeFace);
            mEt_amount.setTypeface(typeFace);
            mEt_desc.setTypeface(typeFace);
            mCostAutoCompleteTextView.setTypeface(typeFace);

            // The calendar starts at today and the field shows today in dd/MM/yyyy; the fixed
            // locale keeps the output independent of the device locale.
            final Calendar myCalendar = Calendar.getInstance();
            final String mydateFormat = "dd/MM/yyyy";
            final SimpleDateFormat sdf = new SimpleDateFormat(mydateFormat, Locale.ENGLISH);
            mEt_start_date.setText(sdf.format(myCalendar.getTime()));

            // Writes the pick into the calendar as well as the field, so reopening the picker
            // starts on the last date chosen.
            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.YEAR, year);
                    mEt_start_date.setText(sdf.format(myCalendar.getTime()));
                }

            };

            mEt_start_date.setOnClickListener(new View.OnClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    new DatePickerDialog(getActivity(), date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });


            return v;
        }

        /**
         * Builds the JSON body for a new expense; null if it cannot be built.
         */
        private String ExpensetoJSon(String cost_id, String created_at, String expense_type_id, String amount, String desc) {
            // Stays null if a put throws; every value, amount included, is sent as the string
            // typed.
            String s = null;
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("customer_id", cost_id);
                jsonObj.put("created_at", created_at);
                jsonObj.put("expense_type_id", expense_type_id);
                jsonObj.put("amount", amount);
                jsonObj.put("description", desc);

                s = jsonObj.toString();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return s;
        }
    }

    /**
     * KM form: customer, date, quantity and description, posted with CreateKMRequestTask. It
     * follows the expense form except that it has no type, joins the time with " -", and stores
     * only one particular message as an error.
     */
    @SuppressLint("ValidFragment")
    public class AddKMDialogFragment extends DialogFragment {
        private EditText mEt_amount, mEt_desc, mEt_start_date;
        private int isSuccess = 0;
        private String mErrorMessage = "";

        @Override
        public void onDismiss(DialogInterface dialog) {
            dismiss();
            // Like the expense form: success resets the filter to the current month and reloads
            // the KM list, failure toasts the error.
            if (isSuccess == 1) {
                Toast.makeText(getActivity(), getResources().getString(R.string.added_km), Toast.LENGTH_SHORT).show();
                Calendar c = Calendar.getInstance(Locale.getDefault());
                SimpleDateFormat df = new SimpleDateFormat("MMMM / yyyy");
                String formattedDate = df.format(c.getTime());
                mMonth = c.get(Calendar.MONTH) + 1;
                mYear = c.get(Calendar.YEAR);
                mDateTextView.setText(getActivity().getResources().getString(R.string.filter) + ": " + formattedDate);
                getKMList("", "");
            } else if (isSuccess == 2) {
                Toast.makeText(getActivity(), mErrorMessage, Toast.LENGTH_SHORT).show();
            }
            isSuccess = 0;
        }

        AddKMDialogFragment newInstance() {
            AddKMDialogFragment dialog = new AddKMDialogFragment();
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.dialog_add_km, container, false);
            Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "Raleway-SemiBold.otf");
            getDialog().setTitle("Adicionar KM");

            mCostAutoCompleteTextView = (EditText) v.findViewById(R.id.autoCompleteTextView);
            mCostAutoCompleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mCostId = "";
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    SelectCostDialogFragment dialog = new SelectCostDialogFragment();
                    dialog.show(ft, "select-cost-dialog");
                }
            });

            ((Button) v.findViewById(R.id.btn_despesa_adicionar)).setTypeface(typeFace);
            v.findViewById(R.id.btn_despesa_adicionar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (Utils.validateString(mCostAutoCompleteTextView.getText().toString().trim()) &&
                            Utils.validateString(mEt_start_date.getText().toString().trim()) &&
                            Utils.validateString(mEt_amount.getText().toString().trim()) &&
                            Utils.validateString(mEt_desc.getText().toString().trim())) {

                        if (!Utils.checkInternetConnection(getActivity())) {
                            Utils.showMessageDialog(getActivity(), "alerta", getResources().getString(R.string.Internet));
                            dismiss();
                        } else {
                            CreateKMRequestTask createKMRequestTask = new CreateKMRequestTask(getActivity());
                            createKMRequestTask.setmAsyncTaskListener(new AsyncCallListener() {
                                @Override
                                public void onResponseReceived(Object response) {
                                    mCostId = "";
                                    Logger.e("TAG", "respomse" + response);
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(response.toString());
                                        if (!jsonObject.isNull("message") && jsonObject.getString("message").equalsIgnoreCase("success")) {
                                            isSuccess = 1;
                                        } else {
                                            // Only the message "Cost Center not found" is stored
                                            // as an error; any other message besides success
                                            // leaves isSuccess at 0, so the dialog closes with no
                                            // toast.
                                            if (!jsonObject.isNull("message") && jsonObject.getString("message").equalsIgnoreCase("Cost Center not found")) {
                                                isSuccess = 2;
                                                mErrorMessage = jsonObject.getString("message");
                                            }
                                        }
                                        dismiss();
                                    } catch (JSONException e) {
                                        isSuccess = 2;
                                        mErrorMessage = e.getMessage();
                                        dismiss();
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onErrorReceived(String error) {
                                    mCostId = "";
                                    isSuccess = 2;
                                    mErrorMessage = error;
                                    dismiss();
                                }
                            });

                            // The separator here is " -" with no space after it, so the value
                            // reads dd/MM/yyyy -00:00:00.
                            String created_at = mEt_start_date.getText().toString().replace("\\", "").trim() + " -" + "00:00:00";
                            createKMRequestTask.execute(new String[]{getActivity().getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE).getString(Utils.AUTHTOKEN, ""),
                                    KMtoJSon(mCostId, created_at, mEt_amount.getText().toString(), mEt_desc.getText().toString())});
                        }
                    } else {
                        Utils.showMessageDialog(getActivity(), "alerta", getResources().getString(R.string.enter_alldetails));
                    }
                }
            });

            mEt_start_date = (EditText) v.findViewById(R.id.et_start_date);
            // The amount sent in the JSON comes from the quantity field.
            mEt_amount = (EditText) v.findViewById(R.id.et_Quantidade);
            mEt_desc = (EditText) v.findViewById(R.id.et_despesa_Detalhes);

            mEt_start_date.setTypeface(typeFace);
            mEt_amount.setTypeface(typeFace);
            mEt_desc.setTypeface(typeFace);
            mCostAutoCompleteTextView.setTypeface(typeFace);

            final Calendar myCalendar = Calendar.getInstance();
            final String mydateFormat = "dd/MM/yyyy";
            final SimpleDateFormat sdf = new SimpleDateFormat(mydateFormat, Locale.ENGLISH);
            // Starts at today's date in dd/MM/yyyy, moved by the picker below.
            mEt_start_date.setText(sdf.format(myCalendar.getTime()));

            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.YEAR, year);
                    mEt_start_date.setText(sdf.format(myCalendar.getTime()));
                }
            };

            mEt_start_date.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    new DatePickerDialog(getActivity(), date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });


            return v;
        }

        /**
         * Builds the JSON body for a new KM entry; null if it cannot be built.
         */
        private String KMtoJSon(String cost_id, String created_at, String amount, String desc) {
            // Stays null if a put throws; the KM body has no expense type key.
            String s = null;
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("customer_id", cost_id);
                jsonObj.put("created_at", created_at);
                jsonObj.put("amount", amount);
                jsonObj.put("description", desc);

                s = jsonObj.toString();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return s;
        }
    }

    /**
     * Timesheet form: an entry type from three buttons, a day, start and end times and a holiday
     * flag, posted with CreateTimesheetRequestTask; a success reloads the schedule list for the
     * current month in onDismiss.
     */
    @SuppressLint("ValidFragment")
    public class AddTimesheetDialogFragment extends DialogFragment {
        private EditText mStartTimeEditText, mEndTimeEditText, mDayEditText;
        private Button mHourButton, mLunchButton, mStandByButton;
        private CheckBox mHolidayCheckBox;
        /**
         * Same outcome codes as the other forms: 0 nothing to report, 1 created, 2 failed with
         * mErrorMessage.
         */
        private int isSuccess = 0;
        /**
         * mType starts at "work", so submitting without touching the buttons sends that type.
         */
        private String mErrorMessage = "", mType = "work";

        @Override
        public void onDismiss(DialogInterface dialog) {
            dismiss();
            // On success the filter returns to the current month and the schedule list reloads; on
            // failure the error text is toasted.
            if (isSuccess == 1) {
                Toast.makeText(getActivity(), getResources().getString(R.string.added_despesas), Toast.LENGTH_SHORT).show();
                Calendar c = Calendar.getInstance(Locale.getDefault());
                SimpleDateFormat df = new SimpleDateFormat("MMMM / yyyy");
                String formattedDate = df.format(c.getTime());
                mMonth = c.get(Calendar.MONTH) + 1;
                mYear = c.get(Calendar.YEAR);
                mDateTextView.setText(getActivity().getResources().getString(R.string.filter) + ": " + formattedDate);
                getDailyScheduleList("", "");
            } else if (isSuccess == 2) {
                Toast.makeText(getActivity(), mErrorMessage, Toast.LENGTH_SHORT).show();
            }
            isSuccess = 0;
        }

        AddTimesheetDialogFragment newInstance() {
            AddTimesheetDialogFragment dialog = new AddTimesheetDialogFragment();
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.dialog_add_timesheet, container, false);
            Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "Raleway-SemiBold.otf");

            getDialog().setTitle("Lançar programação");
            ((Button) v.findViewById(R.id.btn_timesheet_adicionar)).setTypeface(typeFace);

            mHourButton = (Button) v.findViewById(R.id.btn_hours);
            mLunchButton = (Button) v.findViewById(R.id.btn_lunch);
            mStandByButton = (Button) v.findViewById(R.id.btn_standby);
            mHourButton.setTypeface(typeFace);
            mLunchButton.setTypeface(typeFace);
            mStandByButton.setTypeface(typeFace);
            mStartTimeEditText = (EditText) v.findViewById(R.id.startTimeEdt);
            mEndTimeEditText = (EditText) v.findViewById(R.id.endTimeEdt);
            mDayEditText = (EditText) v.findViewById(R.id.dayEdt);
            mHolidayCheckBox = (CheckBox) v.findViewById(R.id.holidayCheckBox);

            mStartTimeEditText.setTypeface(typeFace);
            mEndTimeEditText.setTypeface(typeFace);
            mDayEditText.setTypeface(typeFace);
            mHolidayCheckBox.setTypeface(typeFace);

            // The three buttons act as one choice: each sets mType and marks itself with the
            // active colour and the other two with the inactive one; the colours before the first
            // click come from the layout.
            mHourButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mType = "work";
                    mLunchButton.setBackgroundColor(getResources().getColor(R.color.ts_inactive));
                    mStandByButton.setBackgroundColor(getResources().getColor(R.color.ts_inactive));
                    mHourButton.setBackgroundColor(getResources().getColor(R.color.ts_active));
                }
            });

            mLunchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mType = "lunch";
                    mHourButton.setBackgroundColor(getResources().getColor(R.color.ts_inactive));
                    mStandByButton.setBackgroundColor(getResources().getColor(R.color.ts_inactive));
                    mLunchButton.setBackgroundColor(getResources().getColor(R.color.ts_active));
                }
            });

            mStandByButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mType = "standby";
                    mStandByButton.setBackgroundColor(getResources().getColor(R.color.ts_active));
                    mHourButton.setBackgroundColor(getResources().getColor(R.color.ts_inactive));
                    mLunchButton.setBackgroundColor(getResources().getColor(R.color.ts_inactive));
                }
            });

            v.findViewById(R.id.btn_timesheet_adicionar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // mType only ever holds one of three non-empty values, so in practice this
                    // check concerns the day and the two times.
                    if (Utils.validateString(mStartTimeEditText.getText().toString().trim()) &&
                            Utils.validateString(mEndTimeEditText.getText().toString().trim()) &&
                            Utils.validateString(mDayEditText.getText().toString().trim()) &&
                            Utils.validateString(mType)) {

                        if (!Utils.checkInternetConnection(getActivity())) {
                            Utils.showMessageDialog(getActivity(), "alerta", getResources().getString(R.string.Internet));
                            dismiss();
                        } else {
                            CreateTimesheetRequestTask createTimesheetRequestTask = new CreateTimesheetRequestTask(getActivity());
                            createTimesheetRequestTask.setmAsyncTaskListener(new AsyncCallListener() {
                                @Override
                                public void onResponseReceived(Object response) {
                                    mCostId = "";
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(response.toString());
                                        if (!jsonObject.isNull("message") && jsonObject.getString("message").equalsIgnoreCase("success")) {
                                            isSuccess = 1;
                                        } else {
                                            if (!jsonObject.isNull("message")) {
                                                isSuccess = 2;
                                                mErrorMessage = jsonObject.getString("message");
                                            }
                                        }
                                        dismiss();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        isSuccess = 2;
                                        mErrorMessage = e.getMessage();
                                        dismiss();
                                    }

                                }

                                @Override
                                public void onErrorReceived(String error) {
                                    mCostId = "";
                                    isSuccess = 2;
                                    mErrorMessage = error;
                                    dismiss();
                                }
                            });

                            // The holiday flag is sent as the string "true" or "false", not a JSON
                            // boolean.
                            String holiday = "false";
                            if (mHolidayCheckBox.isChecked()) {
                                holiday = "true";
                            } else {
                                holiday = "false";

                            }
                            // Body built from day, type, start, end and holiday; the time texts
                            // are sent as picked, in HH:mm.
                            createTimesheetRequestTask.execute(new String[]{getActivity().getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE).getString(Utils.AUTHTOKEN, ""),
                                    TimesheetToJSon(mDayEditText.getText().toString(), mType, mStartTimeEditText.getText().toString(),
                                            mEndTimeEditText.getText().toString(), holiday)});
                        }
                    } else {
                        Utils.showMessageDialog(getActivity(), "alerta", getResources().getString(R.string.enter_alldetails));
                    }
                }
            });

            // One calendar serves the day picker and both time pickers: picking a time changes its
            // hour and minute, so the next time picker opens at the last time chosen, whether
            // start or end.
            final Calendar myCalendar = Calendar.getInstance();
            final String mydateFormat = "dd/MM/yyyy";
            final SimpleDateFormat sdf = new SimpleDateFormat(mydateFormat, Locale.ENGLISH);
            mDayEditText.setText(sdf.format(myCalendar.getTime()));

            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.YEAR, year);
                    mDayEditText.setText(sdf.format(myCalendar.getTime()));
                }
            };

            mDayEditText.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    new DatePickerDialog(getActivity(), date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });

            // Formats the pick as 24-hour HH:mm, so hour 14 and minute 5 give "14:05", even though
            // the picker below is shown in 12-hour mode.
            final TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    myCalendar.set(Calendar.MINUTE, minute);

                    String myTimeFormat = "HH:mm";
                    SimpleDateFormat sdf2 = new SimpleDateFormat(myTimeFormat, Locale.ENGLISH);

                    mStartTimeEditText.setText(sdf2.format(myCalendar.getTime()));
                }

            };

            mStartTimeEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last argument false asks for a 12-hour picker; the text written back is
                    // still 24-hour.
                    new TimePickerDialog(getActivity(), time, myCalendar
                            .get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE),
                            false).show();
                }
            });


            // Same as the start-time listener but writes the end field; both share myCalendar.
            final TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    myCalendar.set(Calendar.MINUTE, minute);

                    String myTimeFormat = "HH:mm";
                    SimpleDateFormat sdf2 = new SimpleDateFormat(myTimeFormat, Locale.ENGLISH);

                    mEndTimeEditText.setText(sdf2.format(myCalendar.getTime()));
                }

            };

            mEndTimeEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new TimePickerDialog(getActivity(), endTimeListener, myCalendar
                            .get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE),
                            false).show();
                }
            });


            return v;
        }

        /**
         * Builds the JSON body with "day", "type", "start", "end" and "holiday";
         * null if it cannot be built.
         */
        private String TimesheetToJSon(String day, String type, String start, String end, String holiday) {
            // Stays null if a put throws; all five values are strings.
            String s = null;
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("day", day);
                jsonObj.put("type", type);
                jsonObj.put("start", start);
                jsonObj.put("end", end);
                jsonObj.put("holiday", holiday);

                s = jsonObj.toString();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return s;
        }
    }

    /**
     * Customer picker: shows a copy of mCostArrayList that a search box narrows, and a tap stores
     * the customer's id in mCostId, writes the name into the add dialog's field and closes.
     */
    @SuppressLint("ValidFragment")
    public class SelectCostDialogFragment extends DialogFragment {
        /**
         * Filtered view of the customers; the adapter is bound to this list, so it is cleared and
         * refilled in place instead of replaced.
         */
        private ArrayList<Customer> mFilterResultArrayList = new ArrayList<Customer>();
        private CostListAdapter mCostListAdapter;

        @SuppressLint("ValidFragment")
        SelectCostDialogFragment newInstance() {
            SelectCostDialogFragment dialog = new SelectCostDialogFragment();
            return dialog;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.dialog_select_cost, container, false);
            Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "Raleway-SemiBold.otf");

            getDialog().setTitle(getActivity().getResources().getString(R.string.select_cost));

            final EditText mEditText = (EditText) v.findViewById(R.id.et_search_cost);
            mEditText.setTypeface(typeFace);

            final ListView mCostListView = (ListView) v.findViewById(R.id.costListView);

            v.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mEditText.setText("");
                }
            });

            // Starts with every loaded customer; if getCustomers has not finished, the list is
            // empty and so is the picker.
            for (Customer cost : mCostArrayList) {
                mFilterResultArrayList.add(cost);
            }
            Logger.e("", "SIZE - " + mFilterResultArrayList.size());
            // The narrowing itself is done by the TextWatcher below, which rebuilds the adapter's
            // list.
            mCostListView.setTextFilterEnabled(true);
            mCostListAdapter = new CostListAdapter(getActivity(), mFilterResultArrayList);
            mCostListView.setAdapter(mCostListAdapter);

            mCostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes the filtered list, so the customer is taken from the
                    // adapter rather than from mCostArrayList.
                    Customer customer = (Customer) mCostListAdapter.getItem(position);
                    mCostId = customer.getId();
                    dismiss();

                    // The field is null only before any add dialog has created its view.
                    if (mCostAutoCompleteTextView != null) {
                        mCostAutoCompleteTextView.setText(customer.getName());
                    }
                    // Clearing the search runs afterTextChanged, which refills the filter list
                    // with every customer.
                    mEditText.setText("");
                }
            });

            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s,
                                          int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Keeps customers whose name contains the search text, ignoring case: typing
                    // "ab" keeps a name containing "AB". An empty search restores every customer.
                    mFilterResultArrayList.clear();
                    if (mEditText.getText().toString().length() > 0) {
                        for (Customer cost : mCostArrayList) {
                            if (cost.getName().toLowerCase().contains(mEditText.getText().toString().toLowerCase())) {
                                mFilterResultArrayList.add(cost);
                            }
                        }
                    } else {
                        for (Customer cost : mCostArrayList) {
                            mFilterResultArrayList.add(cost);
                        }
                    }

                    // The no-match text is shown only when the search leaves nothing.
                    if (mFilterResultArrayList.size() == 0) {
                        v.findViewById(R.id.noMatchText).setVisibility(View.VISIBLE);
                    } else {
                        v.findViewById(R.id.noMatchText).setVisibility(View.GONE);
                    }
                    mCostListAdapter.notifyDataSetChanged();
                }
            });

            return v;
        }
    }

    /**
     * Report dialog: on send it posts the list type, month and year with SendReportRequestTask and
     * reports the outcome in onDismiss. Being static, it reads no outer fields; its inputs arrive
     * through newInstance.
     */
    public static class SendReportDialogFragment extends DialogFragment {
        /**
         * Static, so they are shared by every report dialog: the last newInstance call decides
         * what any open or later dialog sends.
         */
        private static int _month = 0, _year = 0;
        static int _type = 0;
        /**
         * Used instead of the constructor; a dialog made directly sends whatever values
         * newInstance stored last, or 0 before any call.
         */
        static SendReportDialogFragment newInstance(int type, int month, int year) {
            _month = month;
            _year = year;
            _type = type;
            SendReportDialogFragment dialog = new SendReportDialogFragment();
            return dialog;
        }

        /**
         * 0 nothing to report, 1 sent, 2 failed with mErrorMessage; reset in onDismiss.
         */
        int isSuccess = 0;
        String mErrorMessage = "";

        @Override
        public void onDismiss(DialogInterface dialog) {
            // dismiss() is also called from the response handlers, so this runs after every send
            // as well as on cancel; success shows the sent toast and failure the error text.
            dismiss();
            if (isSuccess == 1) {
                Toast.makeText(getActivity(), getResources().getString(R.string.sended_report), Toast.LENGTH_SHORT).show();
            } else if (isSuccess == 2) {
                Toast.makeText(getActivity(), mErrorMessage, Toast.LENGTH_SHORT).show();
            }
            isSuccess = 0;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The same layout serves the removal dialog, which relabels its send button.
            final View v = inflater.inflate(R.layout.dialog_send_report, container, false);
            Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "Raleway-SemiBold.otf");

            getDialog().setTitle(getActivity().getResources().getString(R.string.send_report_title));

            ((Button) v.findViewById(R.id.btn_cancelar)).setTypeface(typeFace);
            ((Button) v.findViewById(R.id.btn_send)).setTypeface(typeFace);

            // Cancel closes with isSuccess 0, so no toast appears.
            v.findViewById(R.id.btn_cancelar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                }
            });

            v.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Same outcome rules as the add forms: "success" in any case marks success,
                    // another message becomes the error, and a parse failure reports the exception
                    // text.
                    if (!Utils.checkInternetConnection(getActivity())) {
                        Utils.showMessageDialog(getActivity(), "alerta", getResources().getString(R.string.Internet));
                        dismiss();
                    } else {
                        SendReportRequestTask sendReportRequestTask = new SendReportRequestTask(getActivity());
                        sendReportRequestTask.setmAsyncTaskListener(new AsyncCallListener() {
                            @Override
                            public void onResponseReceived(Object response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.toString());
                                    if (!jsonObject.isNull("message") && jsonObject.getString("message").equalsIgnoreCase("success")) {
                                        isSuccess = 1;
                                    } else {
                                        if (!jsonObject.isNull("message")) {
                                            isSuccess = 2;
                                            mErrorMessage = jsonObject.getString("message");
                                        }
                                    }
                                    dismiss();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    isSuccess = 2;
                                    mErrorMessage = e.getMessage();
                                    dismiss();
                                }
                            }

                            @Override
                            public void onErrorReceived(String error) {
                                isSuccess = 2;
                                mErrorMessage = error;
                                dismiss();
                            }
                        });

                        // The list type is turned into a report type: 2 "other", 3 "distance", 4
                        // "timesheets", anything else an empty string. It is passed as the third
                        // task argument and also put in the JSON body.
                        String report_type = "";
                        switch (_type) {
                            case 2:
                                report_type = "other";
                                break;
                            case 3:
                                report_type = "distance";
                                break;
                            case 4:
                                report_type = "timesheets";
                                break;
                            default:
                                break;
                        }
                        sendReportRequestTask.execute(new String[]{getActivity().getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE).getString(Utils.AUTHTOKEN, ""),
                                reportToJSon(), report_type});
                    }
                }
            });

            return v;
        }

        /**
         * Builds the JSON body with "type", "month" and "year"; null if it cannot be built.
         */
        final String reportToJSon() {
            // For a list type outside 2 to 4 the body has no "type" key; month and year are put as
            // numbers, so type 3 with month 7 gives type "distance" and month 7 beside the year.
            String s = null;
            try {
                JSONObject jsonObj = new JSONObject();
                switch (_type) {
                    case 2:
                        jsonObj.put("type", "other");
                        break;
                    case 3:
                        jsonObj.put("type", "distance");
                        break;
                    case 4:
                        jsonObj.put("type", "timesheets");
                        break;
                    default:
                        break;
                }

                jsonObj.put("month", _month);
                jsonObj.put("year", _year);

                s = jsonObj.toString();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return s;
        }


    }

    /*
     * Loads the list of customers unless it is already loaded.
    */
    private void getCustomers() {
        // With customers already loaded no request is sent and the progress dialog is closed here;
        // getTipoList is then not called, so types are fetched only along with a customer request.
        if (mCostArrayList.size() > 0) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } else {
            // Without a connection the alert is shown and the progress dialog closed, ending the
            // load chain.
            if (!Utils.checkInternetConnection(getActivity())) {
                Utils.showMessageDialog(getActivity(), "alerta", getResources().getString(R.string.Internet));
                mProgressDialog.dismiss();
            } else {
                CustomersListRequestTask customersListRequestTask = new CustomersListRequestTask(getActivity());
                customersListRequestTask.setmAsyncTaskListener(new AsyncCallListener() {
                    @Override
                    public void onResponseReceived(Object response) {
                        // The response must be an ArrayList of Customer; the element type is not
                        // checked by the cast.
                        mCostArrayList.clear();
                        mCostArrayList = (ArrayList<Customer>) response;
                        Logger.e("TAG", "mCostArrayList size --" + mCostArrayList.size());
                        // For expenses the chain goes on to getTipoList, which closes the progress
                        // dialog; for other list types it ends here.
                        if (mFlag == 2) {
                            getTipoList();
                        } else {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onErrorReceived(String error) {
                        loadFailed(error);
                    }
                });
                customersListRequestTask.execute(new String[]{getActivity().getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE).getString(Utils.AUTHTOKEN, "")});
            }
        }
    }

    /**
     * Emptying the customer list makes a later getCustomers on this instance request customers
     * again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mCostArrayList.clear();
        mTipoList.clear();
    }


    /**
     * Created in onCreateView and shared by the loaders; they show it only when it is not already
     * showing, so overlapping loads use one dialog.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Ends a load whose request failed: closes the progress dialog and the pull, and shows the
     * error.
     */
    private void loadFailed(String error) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        listView.onRefreshComplete();
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the timesheets for a month. Unlike the expense and KM loaders it closes the progress
     * dialog itself and loads no customers or types.
     */
    protected void getDailyScheduleList(String month, String year) {
        if (!Utils.checkInternetConnection(getActivity())) {
            Utils.showMessageDialog(getActivity(), "alerta", getResources().getString(R.string.Internet));
            listView.onRefreshComplete();
        } else {
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            DailyScheduleListRequestTask dailyScheduleListRequestTask = new DailyScheduleListRequestTask(getActivity());
            dailyScheduleListRequestTask.setmAsyncTaskListener(new AsyncCallListener() {
                @Override
                public void onResponseReceived(Object response) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // The response must be a DailySchedule; its report text goes into the total
                    // line and the status line is hidden for this list type.
                    DailySchedule model = (DailySchedule) response;
                    mTotalCostTextView.setText("Relatório: " + model.report);
                    mStatusTextView.setVisibility(View.GONE);
                    mTimesheetsArrayList.clear();
                    // Refilled in place; model.timesheets must not be null, or addAll throws.
                    mTimesheetsArrayList.addAll(model.timesheets);

                    // A new adapter is made on each load and given the listener that opens the
                    // timesheet removal dialog.
                    mTimesheetListAdapter = new TimesheetListAdapter(getActivity(), mTimesheetsArrayList, onClickListenerTimesheet);
                    listView.setAdapter(mTimesheetListAdapter);
                    listView.onRefreshComplete();
                }

                @Override
                public void onErrorReceived(String error) {
                    loadFailed(error);
                }
            });
            dailyScheduleListRequestTask.execute(new String[]{getActivity().getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE).getString(Utils.AUTHTOKEN, ""), month, year});
        }
    }

    /**
     * Loads the expenses for a month: month and year are strings, empty for the default load or
     * numbers such as "5" and the year after a filter pick.
     */
    protected void getDespesasList(String month, String year) {
        if (!Utils.checkInternetConnection(getActivity())) {
            Utils.showMessageDialog(getActivity(), "alerta", getResources().getString(R.string.Internet));
            listView.onRefreshComplete();
        } else {

            // Shown here and closed by getCustomers, or by getTipoList when the expense list
            // chains to it, or by loadFailed. This success handler does not close it, so the
            // dialog stays up until that chain ends.
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            DespesasListRequestTask despesasListRequestTask = new DespesasListRequestTask(getActivity());
            despesasListRequestTask.setmAsyncTaskListener(new AsyncCallListener() {
                @Override
                public void onResponseReceived(Object response) {
                    // The response must be an ExpensesKMModel; its total and report status fill
                    // the two header lines.
                    ExpensesKMModel model = (ExpensesKMModel) response;
                    mTotalCostTextView.setText("Total: " + model.total);
                    mStatusTextView.setText("Status do relatório: " + model.report);
                    // Clears the previous rows, then takes the returned list by reference as the
                    // adapter's data.
                    mDespesasList.clear();
                    mDespesasList = model.expensesArrayList;
                    mDespesasListAdapter = new DespesasListAdapter(getActivity(), mDespesasList, onClickListenerExpenses);
                    listView.setAdapter(mDespesasListAdapter);
                    listView.onRefreshComplete();
                    // Customers, and for expenses the types, are loaded after the list is shown;
                    // that chain closes the progress dialog.
                    getCustomers();
                }

                @Override
                public void onErrorReceived(String error) {
                    loadFailed(error);
                }
            });
            despesasListRequestTask.execute(new String[]{getActivity().getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE).getString(Utils.AUTHTOKEN, ""), month, year});
        }
    }

    /**
     * Loads the KM entries for a month in the same way as getDespesasList, storing rows in the
     * shared mDespesasList and binding the KM adapter and removal listener.
     */
    private void getKMList(String month, String year) {
        if (!Utils.checkInternetConnection(getActivity())) {
            Utils.showMessageDialog(getActivity(), "alerta", getResources().getString(R.string.Internet));
            listView.onRefreshComplete();
        } else {
            // Closed by getCustomers, or by loadFailed when a request fails.
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                Log.e("TAG", "mProgressDialog - showing");
                mProgressDialog.show();
            }
            KMListRequestTask kmListRequestTask = new KMListRequestTask(getActivity());
            kmListRequestTask.setmAsyncTaskListener(new AsyncCallListener() {
                @Override
                public void onResponseReceived(Object response) {
                    ExpensesKMModel model = (ExpensesKMModel) response;
                    mTotalCostTextView.setText("Total: " + model.total);
                    mStatusTextView.setText("Status do relatório: " + model.report);
                    mDespesasList.clear();
                    mDespesasList = model.expensesArrayList;
                    mDespesasKmListAdapter = new DespesasKmListAdapter(getActivity(), mDespesasList, onClickListenerKM);
                    listView.setAdapter(mDespesasKmListAdapter);
                    listView.onRefreshComplete();
                    getCustomers();
                }

                @Override
                public void onErrorReceived(String error) {
                    loadFailed(error);
                }
            });
            kmListRequestTask.execute(new String[]{getActivity().getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE).getString(Utils.AUTHTOKEN, ""), month, year});
        }
    }

    /**
     * Loads the expense types for the spinner; it is reached only from getCustomers on the expense
     * list, skips the request once types are held, and closes the progress dialog.
     */
    private void getTipoList() {
        if (mTypeList.size() > 0) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } else {
            // The placeholder is position 0 of the spinner until the types arrive; a non-empty
            // response replaces it with the type names, so three types give three names and no
            // placeholder, while an empty response leaves it in place.
            mTipoList.add("Selecione o tipo");

            if (!Utils.checkInternetConnection(getActivity())) {
                Utils.showMessageDialog(getActivity(), "alerta", getResources().getString(R.string.Internet));
                mProgressDialog.dismiss();
            } else {
                GetExpensesListRequestTask getExpensesListRequestTask = new GetExpensesListRequestTask(getActivity());
                getExpensesListRequestTask.setmAsyncTaskListener(new AsyncCallListener() {
                    @Override
                    public void onResponseReceived(Object response) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        mTypeList.clear();
                        // The response must be an ArrayList of Ticketmodel; it replaces mTypeList,
                        // whose order the spinner positions follow.
                        mTypeList = (ArrayList<Ticketmodel>) response;
                        if (mTypeList.size() > 0) {
                            mTipoList.clear();

                            for (int i = 0; i < mTypeList.size(); i++) {
                                mTipoList.add(mTypeList.get(i).name);
                            }
                        }
                    }

                    @Override
                    public void onErrorReceived(String error) {
                        loadFailed(error);
                    }
                });
                getExpensesListRequestTask.execute(new String[]{getActivity().getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE).getString(Utils.AUTHTOKEN, "")});
            }
        }
    }

    /**
     * The clicked row view must carry the entry id as a String tag; type 1 tells the removal
     * dialog this is a KM entry.
     */
    private View.OnClickListener onClickListenerKM = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String id = (String) v.getTag();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            RemoveDialogFragment dialog = new RemoveDialogFragment(1, id);
            dialog.show(ft, "remove-km");
        }
    };

    /**
     * Same as the KM listener, with type 0 for an expense.
     */
    private View.OnClickListener onClickListenerExpenses = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String id = (String) v.getTag();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            RemoveDialogFragment dialog = new RemoveDialogFragment(0, id);
            dialog.show(ft, "remove-expense");
        }
    };

    /**
     * Same as the KM listener, with type 2 for a timesheet.
     */
    private View.OnClickListener onClickListenerTimesheet = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String id = (String) v.getTag();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            RemoveDialogFragment dialog = new RemoveDialogFragment(2, id);
            dialog.show(ft, "remove-timesheet");
        }
    };

    /**
     * Confirm-and-remove dialog for one entry: the constructor takes the type and the entry id,
     * the buttons set the outcome, and onDismiss sends the matching removal and, on a "success"
     * response, reloads that list for mMonth and mYear.
     */
    public class RemoveDialogFragment extends DialogFragment {
        /**
         * 3 matches no branch in onDismiss, so it means nothing to remove.
         */
        private int _type = 3; //0 - expense, 1 - km, 2- timesheets
        private String _id = "";
        /** Set by the confirm button alone; any other dismissal removes nothing. */
        private boolean confirmed = false;
        /**
         * Separate from the fragment's progress dialog of the same name, which it hides inside
         * this class.
         */
        private ProgressDialog mProgressDialog;

        /**
         * Type and id arrive through the constructor rather than an arguments Bundle.
         */
        public RemoveDialogFragment(int type, String id) {
            _type = type;
            _id = id;
        }

        /**
         * Back or a touch outside cancels; _type 3 then keeps the onDismiss that follows from
         * sending anything.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            _type = 3;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Confirm sets confirmed and calls dismiss(), and the removal runs here, keyed on
            // _type. Cancel paths, and a dialog closed by the screen going away, send nothing.
            // super.onDismiss is not called; dismiss() removes the fragment.
            dismiss();
            if (!confirmed) {
                _type = 3;
            }
            // Expense removal: the response must be a String; "success", in any case, reloads the
            // expenses for the current filter, and any other response or an error only closes the
            // progress dialog.
            if (_type == 0) {
                if (!Utils.checkInternetConnection(getActivity())) {
                    Utils.showMessageDialog(getActivity(), "alerta", getResources().getString(R.string.Internet));
                } else {
                    if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    ExpenseRemovalRequestTask expenseRemovalRequestTask = new ExpenseRemovalRequestTask(getActivity());
                    expenseRemovalRequestTask.setmAsyncTaskListener(new AsyncCallListener() {
                        @Override
                        public void onResponseReceived(Object response) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            if (((String) response).equalsIgnoreCase("success")) {
                                // mMonth and mYear become strings, so month 7 is sent as "7".
                                getDespesasList("" + mMonth, "" + mYear);
                            }
                        }

                        @Override
                        public void onErrorReceived(String error) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                    });
                    expenseRemovalRequestTask.execute(new String[]{getActivity().getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE).getString(Utils.AUTHTOKEN, ""), _id});
                }
            } else if (_type == 1) {
                // KM removal, handled like the expense branch but reloading the KM list.
                if (!Utils.checkInternetConnection(getActivity())) {
                    Utils.showMessageDialog(getActivity(), "alerta", getResources().getString(R.string.Internet));
                } else {
                    if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    KMRemovalRequestTask kmRemovalRequestTask = new KMRemovalRequestTask(getActivity());
                    kmRemovalRequestTask.setmAsyncTaskListener(new AsyncCallListener() {
                        @Override
                        public void onResponseReceived(Object response) {
                            Logger.e("TAG", "remove --" + response);
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            if (((String) response).equalsIgnoreCase("success")) {
                                getKMList("" + mMonth, "" + mYear);
                            }
                        }

                        @Override
                        public void onErrorReceived(String error) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                    });
                    kmRemovalRequestTask.execute(new String[]{getActivity().getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE).getString(Utils.AUTHTOKEN, ""), _id});
                }
            } else if (_type == 2) {

                // Timesheet removal, handled like the expense branch but reloading the schedule
                // list.
                if (!Utils.checkInternetConnection(getActivity())) {
                    Utils.showMessageDialog(getActivity(), "alerta", getResources().getString(R.string.Internet));
                } else {
                    if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    TimesheetRemovalRequestTask timesheetRemovalRequestTask = new TimesheetRemovalRequestTask(getActivity());
                    timesheetRemovalRequestTask.setmAsyncTaskListener(new AsyncCallListener() {
                        @Override
                        public void onResponseReceived(Object response) {
                            Logger.e("TAG", "remove --" + response);
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            if (((String) response).equalsIgnoreCase("success")) {
                                getDailyScheduleList("" + mMonth, "" + mYear);
                            }
                        }

                        @Override
                        public void onErrorReceived(String error) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                    });
                    timesheetRemovalRequestTask.execute(new String[]{getActivity().getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE).getString(Utils.AUTHTOKEN, ""), _id});
                }
            }
            // Left at 3 after the first pass, so a repeated onDismiss matches no branch even
            // though confirmed stays true.
            _type = 3;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Reuses the report layout: the title text names what is removed and the send button
            // becomes the confirm button.
            final View v = inflater.inflate(R.layout.dialog_send_report, container, false);
            Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "Raleway-SemiBold.otf");

            getDialog().setTitle("Remover");
            if (_type == 0) {
                ((TextView) v.findViewById(R.id.titleText)).setText(getActivity().getResources().getString(R.string.remove_expenses));
            } else if (_type == 1) {
                ((TextView) v.findViewById(R.id.titleText)).setText(getActivity().getResources().getString(R.string.remove_km));
            } else if (_type == 2) {
                ((TextView) v.findViewById(R.id.titleText)).setText(getActivity().getResources().getString(R.string.remove_timesheet));
            }

            ((Button) v.findViewById(R.id.btn_cancelar)).setTypeface(typeFace);
            ((Button) v.findViewById(R.id.btn_send)).setTypeface(typeFace);
            ((Button) v.findViewById(R.id.btn_send)).setText("Confirmar");

            v.findViewById(R.id.btn_cancelar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Set before dismiss(), which runs onDismiss; without a confirmation that
                    // removes nothing.
                    _type = 3;
                    dismiss();
                }
            });

            v.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // confirmed must be set before dismiss(), because onDismiss checks it to
                    // decide whether to send the removal.
                    confirmed = true;
                    dismiss();
                }
            });

            return v;
        }
    }

}
