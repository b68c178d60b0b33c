/*
 * Collects what is needed to close a ticket (start and end date and time, a solution text, a
 * solved flag, distance and expense entries, and one picture) and posts it to the server. onCreate
 * fills the form from intent extras and the current clock, wires the pickers and dialogs, and
 * starts a request that loads the expense types later offered in the expense spinner. The picture
 * comes back through onActivityResult from the camera or the gallery and is kept as JPEG bytes in
 * mByteArray. The finish button parses the dates into strDate and endDate, which FieldValidation
 * compares, builds the body with toJSon and hands everything to uploadUserPhoto, which posts on a
 * worker thread and opens FinishedActivity when the server answers with a success message.
 */
package com.lorvotix.wps;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.support.v7.app.ActionBar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorvotix.wps.adapter.DespesasAdapter;
import com.lorvotix.wps.adapter.KMAdapter;
import com.lorvotix.wps.logger.Logger;
import com.lorvotix.wps.model.Despesamodel;
import com.lorvotix.wps.model.KMmodel;
import com.lorvotix.wps.model.Ticketmodel;
import com.lorvotix.wps.services.AsyncCallListener;
import com.lorvotix.wps.services.GetExpensesListRequestTask;
import com.lorvotix.wps.services.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for its four buttons; the date and time fields and the dialog
 * buttons use their own anonymous listeners.
 */
public class FinalizerActivity extends AnimatedActivity implements OnClickListener {

	/**
	 * Dates are shown as dd/MM/yyyy and times as HH:mm; the finish button joins each pair into a
	 * "dd/MM/yyyy - HH:mm:ss" string.
	 */
	EditText mEt_start_date, mEt_end_date ,mEt_start_time, mEt_end_time, mEt_solution;
	private DespesasAdapter mDespesasAdapter;
	private KMAdapter mKmAdapter;
	private ExpandableHeightGridView mKmListView;
	private ExpandableHeightGridView mDespesaListView;
	/**
	 * ID goes into the close URL and is passed on, NAME into the title; mTipo and mTipoID hold the
	 * name and id last chosen in the expense spinner.
	 */
	private String ID = "", NAME = "", mTipo = "", codigo = "", numChamado = ""
	,cliente = "", mTipoID ="";
	/**
	 * service_start, service_end and solution are rebuilt on every finish click; the other strings
	 * come from the intent extras and are forwarded to FinishedActivity, except that the outgoing
	 * CLOSED_AT extra is the time of the successful response, not closedAt.
	 */
	private String service_start = "", service_end = "", solution = ""
	,Cnpj = "", Centro_de_custo = "", Contato = "", Telephone = "",
	Email = "", Data_de_abertura = "",Data_limite = "", Motivo = "", closedAt = "";
	private Typeface typeFace;
	private TextView txt_km, txt_despesa;
	/**
	 * TypeList and mTipoList are filled in the same loop, so position i of the spinner's name list
	 * matches the id at position i of TypeList.
	 */
	private ArrayList<Ticketmodel> TypeList = new ArrayList<Ticketmodel>();
	private ArrayList<String> mTipoList = new ArrayList<String>();
	/**
	 * The adapters receive these same list objects, so adding an entry and calling
	 * notifyDataSetChanged is enough to show it; toJSon serialises the same lists.
	 */
	private List<KMmodel> mKmList = new ArrayList<KMmodel>(); 
	private CheckBox mSolvedCheckBox;
	private List<Despesamodel> mDespesaList = new ArrayList<Despesamodel>(); 
	/**
	 * Request codes that tell onActivityResult which of the two picture sources is returning.
	 */
	private final int REQUEST_CAMERA = 1;
	private final int REQUEST_GALLERY = 2;
	private ImageView mImageView = null;
	/**
	 * Holds the picture compressed as JPEG at quality 80; it is null until a picture is chosen,
	 * and FieldValidation refuses to finish while it is null.
	 */
	private byte mByteArray[] = null;
	/**
	 * Extension used in the uploaded file name; camera pictures keep "jpeg", while gallery
	 * pictures replace it with their file's extension.
	 */
	private String ext = "jpeg";
	/**
	 * Set by createImageFile before the camera starts; on return the picture is read from this
	 * file, not from the result intent.
	 */
	private Uri mCurrentPhotoPath = null;
	/**
	 * Response, r_entity, mHttpClient and bab are written by the upload worker thread.
	 */
	private String Response = "";
	private HttpEntity r_entity;
	private ProgressDialog mProgressDialog;
	private DefaultHttpClient mHttpClient;
	private ByteArrayBody bab;
	/**
	 * Returned as it stands by uploadUserPhoto; the result of the post is handled on the worker
	 * thread instead.
	 */
	private String status = "";
	/**
	 * Both are parsed in the finish click just before FieldValidation, which needs them for the
	 * start-before-end check.
	 */
	Date endDate, strDate;


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finalizer);
		// Tints the five container layouts with black at alpha 20 out of 255.
		findViewById(R.id.linear1).setBackgroundColor(Color.argb(20,0,0,0));
		findViewById(R.id.linear2).setBackgroundColor(Color.argb(20,0,0,0));
		findViewById(R.id.linear3).setBackgroundColor(Color.argb(20,0,0,0));
		findViewById(R.id.linear4).setBackgroundColor(Color.argb(20,0,0,0));
		findViewById(R.id.linear5).setBackgroundColor(Color.argb(20,0,0,0));
		mSolvedCheckBox = (CheckBox)findViewById(R.id.solvedCheckBox);
		typeFace = Typeface.createFromAsset(getAssets(),
				"Raleway-SemiBold.otf");
		// Without extras the fields keep their empty defaults; with extras, a missing key yields
		// null from getString and replaces the default.
		Bundle bundel = getIntent().getExtras();
		if(bundel != null)
		{
			ID = bundel.getString("ID");
			NAME = bundel.getString("NAME");
			codigo = bundel.getString("CODE");
			numChamado = bundel.getString("NUM");
			cliente = bundel.getString("CLIENTE");
			Cnpj = bundel.getString("CNPJ");
			Centro_de_custo = bundel.getString("CENTRO_DE_CUSTO");
			Contato = bundel.getString("CONTATO");
			Telephone = bundel.getString("TELEPHONE");
			Email = bundel.getString("EMAIL");
			Data_de_abertura = bundel.getString("DATA_DE_ABERTURA");
			Data_limite = bundel.getString("DATA_LIMITE");
			Motivo = bundel.getString("MOTIVO");
			closedAt = bundel.getString("CLOSED_AT");
		}
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setIcon(R.drawable.ic_launcher);
		actionbar.setTitle("Finalizar "+ NAME);
		((TextView)findViewById(R.id.txt_code_)).setText(codigo);
		((TextView)findViewById(R.id.txt_num_)).setText(numChamado);
		((TextView)findViewById(R.id.txt_cliente_)).setText(cliente);
		mImageView = (ImageView) findViewById(R.id.selectedImage);
		mEt_start_date = (EditText)findViewById(R.id.et_start_date);
		mEt_end_date = (EditText)findViewById(R.id.et_end_date);
		mEt_start_time = (EditText)findViewById(R.id.et_start_time);
		mEt_end_time = (EditText)findViewById(R.id.et_end_time);
		mEt_solution = (EditText)findViewById(R.id.et_desc);
		txt_km = (TextView)findViewById(R.id.txt_km);
		txt_despesa = (TextView)findViewById(R.id.txt_despesa);
		
		mEt_start_date.setTypeface(typeFace);
		mEt_end_date.setTypeface(typeFace);
		mEt_start_time.setTypeface(typeFace);
		mEt_end_time.setTypeface(typeFace);
		mEt_solution.setTypeface(typeFace);
		
		((Button)findViewById(R.id.btn_km)).setTypeface(typeFace);
		((Button)findViewById(R.id.btn_despesa)).setTypeface(typeFace);
		((Button)findViewById(R.id.btn_finalizer)).setTypeface(typeFace);
		((Button)findViewById(R.id.btn_upload_image)).setTypeface(typeFace);
		
		
		mKmListView = (ExpandableHeightGridView)findViewById(R.id.KM_list);
		mDespesaListView = (ExpandableHeightGridView)findViewById(R.id.despesa_list);
		
		mKmListView.setExpanded(true);
		mDespesaListView.setExpanded(true);
		
		// One calendar is shared by all four pickers: each opens at its current values and writes
		// the chosen values back. So after picking a start date, the end date picker opens at that
		// same date.
		final Calendar myCalendar = Calendar.getInstance();

		final String mydateFormat = "dd/MM/yyyy";

		final SimpleDateFormat sdf = new SimpleDateFormat(mydateFormat, Locale.ENGLISH);

		// Both date fields start at today's date.
		mEt_start_date.setText(sdf.format(myCalendar.getTime()));
		mEt_end_date.setText(sdf.format(myCalendar.getTime()));
		
		// The start time gets the current hour with minutes zeroed, while the end time gets the
		// exact minute; at 14:37 the fields show "14:00" and "14:37".
		String myTimeFormat = "HH";
		SimpleDateFormat stf = new SimpleDateFormat(myTimeFormat, Locale.ENGLISH);
		
		mEt_start_time.setText(stf.format(myCalendar.getTime())+":"+"00");
		mEt_end_time.setText(new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(myCalendar.getTime()));
		
		// monthOfYear is zero-based, as Calendar.MONTH expects, so it is stored without
		// adjustment.
		final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.DATE, dayOfMonth);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.YEAR, year);

                mEt_start_date.setText(sdf.format(myCalendar.getTime()));
            }

        };

        mEt_start_date.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens on the calendar's current date; DAY_OF_MONTH and DATE are the
                // same field.
                new DatePickerDialog(FinalizerActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        
        final DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.DATE, dayOfMonth);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.YEAR, year);

                mEt_end_date.setText(sdf.format(myCalendar.getTime()));
            }

        };

        mEt_end_date.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(FinalizerActivity.this, endDateListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
		
		
		// Stores the chosen hour and minute in the shared calendar, then writes them in 24-hour
		// HH:mm form.
		final TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		        myCalendar.set(Calendar.MINUTE, minute);
		        String myTimeFormat = "HH:mm";
				SimpleDateFormat stf = new SimpleDateFormat(myTimeFormat, Locale.ENGLISH);
		        mEt_start_time.setText(stf.format(myCalendar.getTime()));
			}
		};
		
		mEt_start_time.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The final false asks the picker for a 12-hour display; the text written back is
				// still 24-hour HH:mm.
				new TimePickerDialog(FinalizerActivity.this, time,  myCalendar.get(Calendar.HOUR_OF_DAY),
						myCalendar.get(Calendar.MINUTE), false).show();
			}
		});
		
		final TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		        myCalendar.set(Calendar.MINUTE, minute);
		        String myTimeFormat = "HH:mm";
				SimpleDateFormat stf = new SimpleDateFormat(myTimeFormat, Locale.ENGLISH);
		        mEt_end_time.setText(stf.format(myCalendar.getTime()));
			}
		};
		
		mEt_end_time.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new TimePickerDialog(FinalizerActivity.this, endTimeListener,  myCalendar.get(Calendar.HOUR_OF_DAY),
						myCalendar.get(Calendar.MINUTE), false).show();
			}
		});
		
		// All four buttons are handled by this activity's onClick, which switches on the view id.
		findViewById(R.id.btn_km).setOnClickListener(this);
		findViewById(R.id.btn_despesa).setOnClickListener(this);
		findViewById(R.id.btn_finalizer).setOnClickListener(this);
		findViewById(R.id.btn_upload_image).setOnClickListener(this);
		
		
		// Without a connection only an alert is shown and mTipoList stays empty, so the expense
		// spinner has no choices and the expense dialog refuses to add entries.
		if (!Utils.checkInternetConnection(FinalizerActivity.this)) { 
			Utils.showMessageDialog(FinalizerActivity.this, "alerta", getResources()
					.getString(R.string.Internet));  
		} else {
			GetExpensesListRequestTask getExpensesListRequestTask = new GetExpensesListRequestTask(
					FinalizerActivity.this);
			// Once the task is completed, the listener fires with the list of expense types
			getExpensesListRequestTask.setmAsyncTaskListener(new AsyncCallListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onResponseReceived(Object response) {
					// Names are appended to mTipoList in the order of the response, which keeps
					// the spinner positions aligned with TypeList.
					TypeList.clear();
					TypeList = (ArrayList<Ticketmodel>) response;
					if (TypeList.size() > 0) {
						for(int i = 0; i < TypeList.size(); i++)
						{
							Log.e("TAG","ID -- "+ TypeList.get(i).id);
							Log.e("TAG","Name -- "+ TypeList.get(i).name);
							mTipoList.add(TypeList.get(i).name);
						}
						
					}

				}

				@Override
				public void onErrorReceived(String error) {

				}
			});
			// Runs with the saved auth token, or an empty string when none is stored.
			getExpensesListRequestTask
					.execute(getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE)
							.getString(Utils.AUTHTOKEN, ""));

		}
		
		
		mKmAdapter = new KMAdapter(FinalizerActivity.this, mKmList, txt_km);
		mKmListView.setAdapter(mKmAdapter);
		
		mDespesasAdapter = new DespesasAdapter(FinalizerActivity.this, mDespesaList, txt_despesa);
		mDespesaListView.setAdapter(mDespesasAdapter);
		
		// Builds the text the edit would produce (dest with dstart..dend replaced by source
		// start..end) and checks it position by position; returning null keeps the edit and ""
		// rejects it. Typing "7" after "12:" gives "12:7", whose fourth character must be 0 to 5,
		// so it is rejected; "3" gives "12:3" and is kept.
		timeFilter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Accepts at most 5 characters shaped like "HH:mm"
				if(source.length() == 0)
					return null;
				String result = "";
				result += dest.toString().substring(0, dstart);
				result += source.toString().substring(start, end);
				result += dest.toString().substring(dend, dest.length());

				// Six or more characters are refused, so a complete "HH:mm" cannot grow.
				if(result.length() > 5)
					return "";

				boolean allowEdit = true;
				char c; 

				// The first two positions only require a character not below '0'.
				if (result.length() > 0)
				{
					c = result.charAt(0);
					allowEdit &= (c >= '0'); 
				}
				if (result.length() > 1)
				{
					c = result.charAt(1);
					allowEdit &= (c >= '0');  
				}
				// Position 2 must be the colon, so the hour has to be typed as two characters
				// before it.
				if (result.length() >2)
					allowEdit &= result.charAt(2) == ':';
				if (result.length() >3)
				{    
					c = result.charAt(3);
					allowEdit &= (c >= '0' && c <= '5');
				}
				if (result.length() >4)
				{    
					c = result.charAt(4);
					allowEdit &= (c >= '0' && c <= '9');
				}

				return allowEdit ? null : "";
			}
		};
		// setFilters replaces any filters the field already had with this single one; both time
		// fields share the instance, which keeps no state between calls.
		mEt_start_time.setFilters(new InputFilter[] { timeFilter });
		mEt_end_time.setFilters(new InputFilter[] { timeFilter });
		
	}
	
	private InputFilter timeFilter;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean captured = false;
		// Up navigation closes the screen; other items go to the superclass, whose answer is
		// returned.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				captured = true;
			break;
	
			default:
		        captured = super.onOptionsItemSelected(item);
		        break;
		    }
		    return captured;
		}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{
		// The camera writes to the file created in createImageFile, so on RESULT_OK the picture is
		// read back through mCurrentPhotoPath.
		case REQUEST_CAMERA:
			if(resultCode == Activity.RESULT_OK)
			{
				Logger.e("TAG", "mCurrentPhotoPath - "+mCurrentPhotoPath);
				if (mCurrentPhotoPath != null) {
					try {
						
						// ExifInterface takes a file path, so the Uri is converted first; the
						// bitmap is loaded through the content resolver.
						ExifInterface exif = new ExifInterface(getRealPathFromURI(mCurrentPhotoPath));
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCurrentPhotoPath);
						
						int orientation = exif
			                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			            // Only the three rotation tags change the angle; any other orientation
			            // value, including missing EXIF, leaves 0.
			            int rotate = 0;
			            switch (orientation) {
			            case ExifInterface.ORIENTATION_ROTATE_180:
			                rotate = 180;
			                break;
			            case ExifInterface.ORIENTATION_ROTATE_90:
			                rotate = 90;
			                break;
			            case ExifInterface.ORIENTATION_ROTATE_270:
			                rotate = 270;
			                break;
			            default:
			                break;
			           }

			            // Matrix to rotate the bitmap
			            Matrix matrix = new Matrix();
			            // postRotate turns by the EXIF angle, so a ROTATE_90 picture is drawn
			            // upright; with 0 the new bitmap has the original content.
			            matrix.postRotate(rotate);
			            Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// The full-size rotated picture is what gets uploaded; only the preview is
						// scaled to 100 by 100, which stretches pictures that are not square.
						bmRotated.compress(Bitmap.CompressFormat.JPEG, 80, stream);
						mByteArray = stream.toByteArray();
						Bitmap userImage = Bitmap.createScaledBitmap(bmRotated, 100, 100, true);
						mImageView.setImageBitmap(userImage);
			        } catch (Exception e) {
			            e.printStackTrace();
			        }
				}
			}
			break;
		case REQUEST_GALLERY:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Uri selectedImageUri = data.getData();
	
					// Needs a local file path because BitmapFactory.decodeFile reads from the file
					// system.
					String tempPath = getPath(selectedImageUri, this);
					BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
					Bitmap bm = BitmapFactory.decodeFile(tempPath, btmapOptions);
					// A picture with no local file, such as a cloud item, has no path to decode.
					if (tempPath == null || bm == null) {
						Utils.showMessageDialog(this, "alerta", getResources().getString(R.string.image_error));
						break;
					}
					
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// Gallery pictures are recompressed as JPEG at quality 80, the same as camera
					// pictures.
					bm.compress(Bitmap.CompressFormat.JPEG, 80, stream);
					mByteArray = stream.toByteArray();
					Bitmap userImage = Bitmap.createScaledBitmap(bm, 100, 100, true);
					mImageView.setImageBitmap(userImage);
					// Takes the text after the last dot, so "/sdcard/DCIM/a.png" gives "png"; the
					// bytes are JPEG either way, and ext only names the uploaded part.
					int dot = tempPath.lastIndexOf(".");
					ext = tempPath.substring(dot + 1);
				}
			}
			break;
			
		}
	}


	/**
	 * Queries the DATA column for the Uri and returns the value from the first row; managedQuery
	 * ties the cursor to the activity, so it is not closed here.
	 */
	@SuppressWarnings("deprecation")
	public String getPath(Uri uri, Activity activity) {
		String[] projection = {MediaColumns.DATA};
		Cursor cursor = activity
				.managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * A file Uri, like the one built in createImageFile, has no content provider, so query returns
	 * null and the Uri's own path is already the file path; otherwise the DATA column of the first
	 * row is returned and the cursor is closed.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		Cursor cursor = getContentResolver().query(contentURI, null, null, null,
				null);
		if (cursor == null) {
			return contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			String result = cursor.getString(idx);
			cursor.close();
			return result;
		}
	}
	
	/**
	 * Creates an empty file in the app's external pictures directory named "JPEG_", a
	 * yyyyMMdd_HHmmss timestamp, "_", random digits added by createTempFile, then ".jpg". Storing
	 * its Uri in mCurrentPhotoPath is a needed side effect, because onActivityResult reads the
	 * picture from there.
	 */
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	    File image = File.createTempFile(
	        imageFileName,  /* prefix */
	        ".jpg",         /* suffix */
	        storageDir      /* directory */
	    );

	    mCurrentPhotoPath = Uri.fromFile(image);
	    Logger.e("TAG", "mCurrentPhotoPath - "+mCurrentPhotoPath.toString());
	    return image;
	}
	
	 /**
	  * Launches the camera only when some app can handle the capture intent and the target file
	  * was created; otherwise nothing happens and no message is shown.
	  */
	 private void dispatchTakePictureIntent() {
	        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        // Ensure that there's a camera activity to handle the intent
	        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
	            // Create the File where the photo should go
	            File photoFile = null;
	            try {
	                photoFile = createImageFile();
	            } catch (IOException ex) {
	                // Error occurred while creating the File
	                ex.printStackTrace();
	            }
	            // Continue only if the File was successfully created
	            if (photoFile != null) {
	                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
	                        Uri.fromFile(photoFile));
	                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
	            }
	        }
	    }

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_km:
			// The KM dialog adds an entry only when both fields are non-blank after trimming;
			// otherwise an alert is shown and the dialog stays open for correction.
			final Dialog dialog = new Dialog(FinalizerActivity.this);
			dialog.setContentView(R.layout.dialog_km);
			dialog.setTitle("Adicionar KM");
			 
				final EditText Quantidade = (EditText) dialog.findViewById(R.id.et_Quantidade);
				final EditText Detalhas = (EditText) dialog.findViewById(R.id.et_Detalhes);
				
				Quantidade.setTypeface(typeFace);
				Detalhas.setTypeface(typeFace);
				
				Button btn = (Button) dialog.findViewById(R.id.btn_adicionar);
				btn.setTypeface(typeFace);
					// if button is clicked, close the custom dialog
					btn.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {

										if (Quantidade.getText().toString().trim().length() > 0
												&& Detalhas.getText().toString().trim().length() > 0) 
										{
									KMmodel model = new KMmodel();
									model.setQuantidade(Quantidade.getText().toString().trim());
									model.setDetalhes(Detalhas.getText().toString().trim());
									mKmList.add(model);
									mKmAdapter.notifyDataSetChanged();
									dialog.dismiss();
								} else {
									Utils.showMessageDialog(FinalizerActivity.this, "alerta",
											getResources().getString(
													R.string.enter_alldetails));
								}

						}
					});

				    dialog.show();
			break;
		case R.id.btn_despesa:
			// The expense dialog's spinner is backed directly by mTipoList, so it shows whatever
			// names the expense type request has loaded so far.
			final Dialog despesaDialog = new Dialog(FinalizerActivity.this);
			despesaDialog.setContentView(R.layout.dialog_despesa); 
		  	despesaDialog.setTitle("Adicionar despesa");
		  	 
		  	final EditText 	Valor = (EditText) despesaDialog.findViewById(R.id.et_Valor);
			final EditText Detalhes = (EditText) despesaDialog.findViewById(R.id.et_despesa_Detalhes);
		  	
		  	Valor.setTypeface(typeFace);
			Detalhes.setTypeface(typeFace);
			
			final Spinner spnr = (Spinner)despesaDialog. findViewById(R.id.custom_list_spinner);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		            android.R.layout.simple_spinner_item, mTipoList);

		    adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		    spnr.setAdapter(adapter);
		    spnr.setOnItemSelectedListener(new OnItemSelectedListener() {
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					mTipo = (String) spnr.getSelectedItem();
					// Uses the spinner position as an index into TypeList, which relies on
					// TypeList and mTipoList being filled in the same order.
					mTipoID = TypeList.get(spnr.getSelectedItemPosition()).id;
				}
			});
		  	// if button is clicked, close the custom dialog
		  	
			Button btn_adicionar = (Button) despesaDialog.findViewById(R.id.btn_despesa_adicionar);
			btn_adicionar.setTypeface(typeFace);
			btn_adicionar.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
									// mTipo stays empty until the spinner reports a selection, so
									// with no expense types loaded no entry can be added.
									if (mTipo.trim().length() > 0 
											&& Valor.getText().toString().trim().length() > 0
											&& Detalhes.getText().toString().trim().length() > 0 ) 
									{
								Despesamodel model = new Despesamodel();
								model.setTipoID(mTipoID);
								model.setTipo(mTipo);
								model.setValor(Valor.getText().toString().trim());
								model.setDetalhes(Detalhes.getText().toString().trim());
								mDespesaList.add(model);
								mDespesasAdapter.notifyDataSetChanged();
								despesaDialog.dismiss();
							} else {
								Utils.showMessageDialog(FinalizerActivity.this, "alerta",
										getResources().getString(
												R.string.enter_alldetails));
							}

				}
			});

			despesaDialog.show();
			break; 
		// Offers the camera or the gallery; each option closes this dialog before launching its
		// picker, and the picture arrives in onActivityResult.
		case R.id.btn_upload_image:
			final Dialog selectImageDialog = new Dialog(FinalizerActivity.this);
			selectImageDialog.setContentView(R.layout.dialog_select_image); 
			selectImageDialog.setTitle("Selecionar Imagem");
		  	
			((Button)selectImageDialog.findViewById(R.id.captureImage)).setTypeface(typeFace);
			((Button)selectImageDialog.findViewById(R.id.selectFromGallery)).setTypeface(typeFace);
		  	selectImageDialog.findViewById(R.id.captureImage).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectImageDialog.dismiss();
					dispatchTakePictureIntent();
				}
			});
			selectImageDialog.findViewById(R.id.selectFromGallery).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectImageDialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "Selecionar Imagem"),REQUEST_GALLERY); 
				}
			});
		  	selectImageDialog.show();
			break;
		case R.id.btn_finalizer:
			
			try {
				// Backslashes are removed and ":00" seconds appended, so a start date field plus
				// "09:30" becomes "<date> - 09:30:00", matching the parser's pattern.
				String startDate = mEt_start_date.getText().toString().replace("\\", "")
						.trim()+" - "+mEt_start_time.getText().toString().trim()+":00";
				String EndDate = mEt_end_date.getText().toString().replace("\\", "")
						.trim()+" - "+mEt_end_time.getText().toString().trim()+":00";
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
				strDate = formatter.parse(startDate);
				endDate = formatter.parse(EndDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// The same strings are rebuilt here for the request body.
			service_start = mEt_start_date.getText().toString().replace("\\", "")
			.trim()+" - "+mEt_start_time.getText().toString().trim()+":00";
			service_end = mEt_end_date.getText().toString().replace("\\", "")
			.trim()+" - "+mEt_end_time.getText().toString().trim()+":00";
			solution = mEt_solution.getText().toString().trim();
			if(FieldValidation())
			{
				if (!Utils.checkInternetConnection(FinalizerActivity.this)) {
					Utils.showMessageDialog(FinalizerActivity.this, "alerta", getResources()
							.getString(R.string.Internet));

				} else {
					// The current time in milliseconds becomes the base of the uploaded file name,
					// giving "<millis>.jpeg" for a camera picture.
					String path_name  = System.currentTimeMillis()+"";
					Logger.e("TAG", "path_name -"+path_name);
					Logger.e("TAG", "ext -"+ext);
					// The checkbox becomes "1" or "0" and is sent as the "completed" value.
					String solved = "";
				    if(mSolvedCheckBox.isChecked())
				    solved = "1";
				    
				    else
				    solved = "0";
					// toJSon is called again for the upload; both calls get the same inputs and
					// give the same text.
					Logger.e("TAG", "json -- "+toJSon(service_start, service_end, solution, solved, mKmList, mDespesaList));
					
					uploadUserPhoto(FinalizerActivity.this, mByteArray, path_name, ext, getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE)
							.getString(Utils.AUTHTOKEN, ""), ID, toJSon(service_start, service_end, solution, solved, mKmList, mDespesaList));
				}
			}else
			{
				Logger.e("", "not validate");
			}
			break;
		}
	}
	
	
	
	/**
	 * Decodes the file and recompresses it as JPEG at quality 100. A file that cannot be decoded
	 * gives a null bitmap, and the NullPointerException from compress is caught, so null is
	 * returned, as it is for a missing or unreadable file.
	 */
	public byte[] convertToBytes(String selectedImagePath) {
		byte[] byteArray = null;
		try {
			InputStream inputStream = new FileInputStream(selectedImagePath);
		    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		    inputStream.close();
		    ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bOutput);
		    byteArray = bOutput.toByteArray();
		} catch (NullPointerException ex) {
		    ex.printStackTrace();
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}

		return byteArray;
	}

	/**
	 * Produces {"service_start", "service_end", "solution", "completed", "distance_expenses":
	 * [{amount, description}], "other_expenses": [{amount, description, expense_type_id}]}. Empty
	 * lists give empty arrays, and a JSONException makes the method return null. The parameters
	 * shadow the fields of the same names.
	 */
	public String toJSon(String service_start, String service_end, String solution, String solved, List<KMmodel> mKmList, List<Despesamodel> mDespesaList) {
	    JSONObject jsonObj;
	    try {
	        jsonObj = new JSONObject(); // create the parent

	        jsonObj.put("service_start", service_start);
	        jsonObj.put("service_end", service_end);
	        jsonObj.put("solution", solution);
	        jsonObj.put("completed", solved);
	        
	        JSONArray jsonArr = new JSONArray();
	        for(int i = 0 ; i < mKmList.size(); i++)
	        {
	        	JSONObject KmObj = new JSONObject();
	        	KmObj.put("amount", mKmList.get(i).getQuantidade());
	        	KmObj.put("description", mKmList.get(i).getDetalhes());
	        	jsonArr.put(KmObj);
	        }
	        jsonObj.put("distance_expenses", jsonArr);

	        JSONArray jsonArr2 = new JSONArray();
	        for(int i = 0 ; i < mDespesaList.size(); i++)
	        {
	        	JSONObject DespesaObj = new JSONObject();
	        	DespesaObj.put("amount", mDespesaList.get(i).getValor());
	        	DespesaObj.put("description", mDespesaList.get(i).getDetalhes());
	        	DespesaObj.put("expense_type_id", mDespesaList.get(i).getTipoID());
	        	jsonArr2.put(DespesaObj);
	        }
	        jsonObj.put("other_expenses", jsonArr2);
	         
	        
	        return jsonObj.toString();
	    } catch (JSONException ex1) {
	        ex1.printStackTrace();
	    } 
	    
	    return null;
	 
	}
	
	/**
	 * Shows a progress dialog that cannot be cancelled on the calling thread, then runs the post
	 * on a new thread; the method returns status at once, before the request finishes.
	 */
	public String uploadUserPhoto(final Context context, final byte[] data, final String name, final String ext
			,final String auth_token, final String id, final String json) {

		try {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage(context.getResources().getString(
					R.string.loading));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The close endpoint is the server address followed by "tickets/", the ticket
					// id and "/close".
					String getServerPath = Utils.URL_SERVER_ADDRESS + "tickets/"+id+"/close";
					mHttpClient = new DefaultHttpClient();

					mHttpClient.getParams().setParameter(
							ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
					HttpPost httppost = new HttpPost(getServerPath);
					
						MultipartEntity multipartEntity = new MultipartEntity(
								HttpMultipartMode.BROWSER_COMPATIBLE);

						// The picture part is sent only when bytes exist; on the finish path
						// FieldValidation has already required them.
						if (data != null) {
							bab = new ByteArrayBody(
									data,
									(name.trim() + "."
											+ ext.trim()));
							multipartEntity.addPart("picture", bab);
						} else {
							bab = null;
						}
					try {
						// The token and the JSON body are sent as UTF-8 text parts named
						// "auth_token" and "body".
						multipartEntity.addPart("auth_token", new StringBody(
								auth_token, Charset.forName("UTF-8")));
						multipartEntity.addPart("body", new StringBody(
								json, Charset.forName("UTF-8")));
						
						
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					httppost.setEntity(multipartEntity);
					// Cleared before each attempt so that a failed execute leaves it null.
					r_entity = null;
					try {
						HttpResponse response = mHttpClient.execute(httppost);
						r_entity = response.getEntity();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						Utils.showMessageDialog(FinalizerActivity.this, "alerta", getResources()
								.getString(R.string.Internet));
					}
					try {
						// r_entity is a field, null here if execute threw; that failure is caught
						// below.
						Response = EntityUtils.toString(r_entity);
						JSONObject jObj;

						// Success is a "message" equal to "success", ignoring case; any other
						// message is shown as an alert, and a response without a message shows
						// nothing.
						jObj = new JSONObject(Response);

						if (!jObj.isNull("message")
								&& jObj.getString("message").equalsIgnoreCase("success")) {
							
							// The time at which success arrived is formatted in the same
							// dd/MM/yyyy - HH:mm:ss pattern and sent as the CLOSED_AT extra.
							Calendar c = Calendar.getInstance(Locale.getDefault() );
							SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
							String formattedDate = df.format(c.getTime());
							Logger.e("TAG", "current date -"+formattedDate);
							Intent intent = new Intent(FinalizerActivity.this,
									FinishedActivity.class);
							intent.putExtra("ID", ID);
							intent.putExtra("NAME", NAME);
							intent.putExtra("SOLUTION", solution);
							intent.putExtra("CLIENTE", cliente);
							intent.putExtra("CNPJ", Cnpj);
							intent.putExtra("CENTRO_DE_CUSTO", Centro_de_custo);
							intent.putExtra("CONTATO", Contato);
							intent.putExtra("TELEPHONE", Telephone);
							intent.putExtra("EMAIL", Email);
							intent.putExtra("DATA_DE_ABERTURA", Data_de_abertura);
							intent.putExtra("DATA_LIMITE", Data_limite);
							intent.putExtra("MOTIVO", Motivo);
							intent.putExtra("CLOSED_AT", formattedDate);
							startAnimatedActivity(intent, 1);
						} else {
							if (!jObj.isNull("message"))
								Utils.showMessageDialog(FinalizerActivity.this,
										"alerta", jObj.getString("message"));
						}

					} catch (Exception e) {
						e.printStackTrace();

					}
					// Reached on every path, since the failures above are caught, so the progress
					// dialog is always closed and the connection manager shut down.
					mProgressDialog.dismiss();
					Logger.e("log_tag", "Response from server :" + Response);
					mHttpClient.getConnectionManager().shutdown();
				}

			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Checks in order (start date, start time, end date, end time, start strictly before end,
	 * solution, picture) and stops at the first failure with a single alert. A start of 09:00 and
	 * an end of 09:00 on the same day fails the before check and shows the invalid date message.
	 */
	public boolean FieldValidation() {
		boolean flag = true;
		if (!Utils.validateString(mEt_start_date.getText().toString().trim())) {
			flag = false;
			Utils.showMessageDialog(FinalizerActivity.this, "alerta", getResources()
					.getString(R.string.start_date));

		} else if (!Utils.validateString(mEt_start_time.getText().toString().trim())) {
			flag = false; 
			Utils.showMessageDialog(FinalizerActivity.this, "alerta", getResources()
					.getString(R.string.starttime));

		}
		else if (!Utils.validateString(mEt_end_date.getText().toString().trim())) {
			flag = false; 
			Utils.showMessageDialog(FinalizerActivity.this, "alerta", getResources()
					.getString(R.string.end_date));

		}else if (!Utils.validateString(mEt_end_time.getText().toString().trim())) {
			flag = false; 
			Utils.showMessageDialog(FinalizerActivity.this, "alerta", getResources()
					.getString(R.string.endtime));

		}
		else if (!strDate.before(endDate)) {
			flag = false; 
			Utils.showMessageDialog(FinalizerActivity.this, "alerta", getResources()
					.getString(R.string.notvaliddate));

		}
		else if (!Utils.validateString(mEt_solution.getText().toString().trim())) {
			flag = false;
			Utils.showMessageDialog(FinalizerActivity.this, "alerta", getResources()
					.getString(R.string.solution));

		}else if (mByteArray == null) {
			flag = false;
			Utils.showMessageDialog(FinalizerActivity.this, "alerta", getResources()
					.getString(R.string.image_error));

		}

		return flag;
	}

}
