/*
 * Shows one ticket's details, fetched by the ID extra, with the NAME extra as the action bar
 * title. onCreate reads the extras, sets up the action bar, starts the fetch, then styles the
 * views and wires the finish button. The response callback writes each field into its TextView
 * only when Utils.validateString accepts it, and the ticket status decides whether the finish
 * button is shown. The finish button reads the displayed texts back and forwards them, with ID and
 * NAME, to FinalizerActivity. What is sent is whatever the views show at click time, so layout
 * defaults are sent if the fetch has not yet filled them.
 */
package com.lorvotix.wps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotix.wps.model.TicketViewModel;
import com.lorvotix.wps.services.AsyncCallListener;
import com.lorvotix.wps.services.GetTicketsDetailsListRequestTask;
import com.lorvotix.wps.services.Utils;

public class ViewActivity extends AnimatedActivity {
    /**
     * Stays "" when the intent has no extras, so the request is then sent with an empty ID; a
     * missing key in a present bundle gives null instead.
     */
    private String ID = "";
    private String NAME = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);

        Bundle bundel = getIntent().getExtras();
        if (bundel != null) {
            ID = bundel.getString("ID");
            NAME = bundel.getString("NAME");
        }
        // Requires a theme that provides a support action bar; otherwise this is null and the next
        // call throws.
        ActionBar actionbar = getSupportActionBar();
        // Enables the up arrow handled as android.R.id.home in onOptionsItemSelected.
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setIcon(R.drawable.ic_launcher);
        actionbar.setTitle(NAME);

        // The fetch starts before the rest of the setup, but its callback only touches views by
        // id, and these already exist after setContentView.
        getTicketsDetailsList();
        // The font file must be in assets under this exact name, or createFromAsset throws; it
        // styles only the finish button.
        final Typeface typeFace = Typeface.createFromAsset(getAssets(),
                "Raleway-SemiBold.otf");
        Button btnCallEnds = ((Button) findViewById(R.id.btn_call_ends));

        btnCallEnds.setTypeface(typeFace);

        // argb(20, 0, 0, 0) is black at alpha 20 of 255, about 8% opacity, giving five sections
        // the same faint grey tint.
        findViewById(R.id.linear1).setBackgroundColor(Color.argb(20, 0, 0, 0));
        findViewById(R.id.linear2).setBackgroundColor(Color.argb(20, 0, 0, 0));
        findViewById(R.id.linear3).setBackgroundColor(Color.argb(20, 0, 0, 0));
        findViewById(R.id.linear4).setBackgroundColor(Color.argb(20, 0, 0, 0));
        findViewById(R.id.linear5).setBackgroundColor(Color.argb(20, 0, 0, 0));

        findViewById(R.id.btn_call_ends).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // Every extra below is read from the screen, not from the fetched model,
                        // so server fields that failed validation are sent as the layout's default
                        // text.
                        Intent intent = new Intent(ViewActivity.this,
                                FinalizerActivity.class);
                        intent.putExtra("ID", ID);
                        intent.putExtra("NAME", NAME);

                        // Each text is trimmed before sending, so surrounding whitespace in the
                        // displayed values is dropped.
                        intent.putExtra("CNPJ",
                                ((TextView) findViewById(R.id.txt_cnpj))
                                        .getText().toString().trim());
                        intent.putExtra("CENTRO_DE_CUSTO",
                                ((TextView) findViewById(R.id.txt_cost_center))
                                        .getText().toString().trim());
                        intent.putExtra("CONTATO",
                                ((TextView) findViewById(R.id.txt_contact))
                                        .getText().toString().trim());
                        intent.putExtra("TELEPHONE",
                                ((TextView) findViewById(R.id.txt_telephone))
                                        .getText().toString().trim());
                        intent.putExtra("EMAIL",
                                ((TextView) findViewById(R.id.txt_email))
                                        .getText().toString().trim());

                        intent.putExtra(
                                "DATA_DE_ABERTURA",
                                ((TextView) findViewById(R.id.txt_date_of_opening))
                                        .getText().toString().trim());
                        intent.putExtra("DATA_LIMITE",
                                ((TextView) findViewById(R.id.txt_deadline))
                                        .getText().toString().trim());
                        intent.putExtra("MOTIVO",
                                ((TextView) findViewById(R.id.txt_reason))
                                        .getText().toString().trim());
                        intent.putExtra("CLOSED_AT",
                                ((TextView) findViewById(R.id.txt_closed_at))
                                        .getText().toString().trim());
                        intent.putExtra("CODE",
                                ((TextView) findViewById(R.id.txt_code))
                                        .getText().toString().trim());
                        intent.putExtra("NUM",
                                ((TextView) findViewById(R.id.txt_num))
                                        .getText().toString().trim());
                        intent.putExtra("CLIENTE", ((TextView) findViewById(R.id.txt_client))
                                .getText().toString().trim());

                        // Opened with request code 1.
                        startAnimatedActivity(intent, 1);
                    }
                });
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow just finishes this activity, returning to the screen that opened it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void getTicketsDetailsList() {
        // Offline, a dialog is shown and no fetch is made or retried; the views keep their layout
        // content.
        final boolean isNetAvailable = Utils.checkInternetConnection(this);
        if (!isNetAvailable) {
            Utils.showMessageDialog(this, "alerta",
                    getResources().getString(R.string.Internet));
        } else {
            GetTicketsDetailsListRequestTask detailslistrequesttask = new GetTicketsDetailsListRequestTask(
                    this);
            detailslistrequesttask
                    .setmAsyncTaskListener(new AsyncCallListener() {

                        @Override
                        public void onResponseReceived(Object response) {
                            // Cast must match what the details task delivers, or it throws
                            // ClassCastException.
                            final TicketViewModel mTicketModel = (TicketViewModel) response;
                            // Each field overwrites its view only when it passes
                            // Utils.validateString; otherwise the view keeps its existing text.
                            if (Utils.validateString(mTicketModel.id))
                                ((TextView) findViewById(R.id.txt_code))
                                        .setText(mTicketModel.id);

                            if (Utils.validateString(mTicketModel.wps_code))
                                ((TextView) findViewById(R.id.txt_num))
                                        .setText(mTicketModel.wps_code);

                            if (Utils.validateString(mTicketModel.opened_by))
                                ((TextView) findViewById(R.id.txt_open))
                                        .setText(mTicketModel.opened_by);

                            if (Utils.validateString(mTicketModel.status)) {
                                ((TextView) findViewById(R.id.txt_status))
                                        .setText(mTicketModel.status);
                                // Status "opened", in any letter case, shows the finish button.
                                // Any other valid status hides linear1 and the button and shows
                                // linear5. If status fails validation, neither branch runs and the
                                // button keeps its layout visibility.
                                if (mTicketModel.status
                                        .equalsIgnoreCase("opened"))
                                    ((Button) findViewById(R.id.btn_call_ends))
                                            .setVisibility(View.VISIBLE);
                                else {
                                    findViewById(R.id.linear1).setVisibility(
                                            View.GONE);
                                    findViewById(R.id.btn_call_ends)
                                            .setVisibility(View.GONE);
                                    findViewById(R.id.linear5).setVisibility(
                                            View.VISIBLE);

                                }
                            }
                            if (Utils.validateString(mTicketModel.client_name)) {
                                ((TextView) findViewById(R.id.txt_client))
                                        .setText(mTicketModel.client_name);
                            }
                            if (Utils.validateString(mTicketModel.cnpj))
                                ((TextView) findViewById(R.id.txt_cnpj))
                                        .setText(mTicketModel.cnpj);

                            if (Utils.validateString(mTicketModel.cost_center))
                                ((TextView) findViewById(R.id.txt_cost_center))
                                        .setText(mTicketModel.cost_center);

                            // contact is dereferenced before any check, so the response must carry
                            // a non-null contact object for the next three fields.
                            if (Utils.validateString(mTicketModel.contact.name))
                                ((TextView) findViewById(R.id.txt_contact))
                                        .setText(mTicketModel.contact.name);

                            if (Utils.validateString(mTicketModel.contact.phone))
                                ((TextView) findViewById(R.id.txt_telephone))
                                        .setText(mTicketModel.contact.phone);

                            if (Utils.validateString(mTicketModel.contact.email))
                                ((TextView) findViewById(R.id.txt_email))
                                        .setText(mTicketModel.contact.email);

                            if (Utils.validateString(mTicketModel.opened_at))
                                ((TextView) findViewById(R.id.txt_date_of_opening))
                                        .setText(mTicketModel.opened_at);

                            if (Utils.validateString(mTicketModel.deadline))
                                ((TextView) findViewById(R.id.txt_deadline))
                                        .setText(mTicketModel.deadline);

                            if (Utils.validateString(mTicketModel.reason))
                                ((TextView) findViewById(R.id.txt_reason))
                                        .setText(mTicketModel.reason);

                            if (Utils.validateString(mTicketModel.closed_at))
                                ((TextView) findViewById(R.id.txt_closed_at))
                                        .setText(mTicketModel.closed_at);

                            // The solution text is only displayed here; the finish button does not
                            // forward it.
                            if (Utils.validateString(mTicketModel.solution))
                                ((TextView) findViewById(R.id.txt_soluco))
                                        .setText(mTicketModel.solution);

                        }

                        @Override
                        public void onErrorReceived(String errorMessage) {

                            // On error the message is shown as a short toast and no view is
                            // changed.
                            Toast.makeText(ViewActivity.this, errorMessage,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

            // Passes the stored auth token ("" if absent) and the ticket ID as the task's two
            // parameters.
            detailslistrequesttask.execute(getSharedPreferences(
                    Utils.PREF_NAME, Context.MODE_PRIVATE).getString(
                    Utils.AUTHTOKEN, ""), ID);
        }
    }
}
