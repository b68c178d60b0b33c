/*
 * Runs the sign-in screen. onCreate pre-fills the username and any remembered password from the
 * Utils.PREF_NAME preferences, and onLogin validates the fields and hands the credentials to an
 * AuthenticationRequestTask. The task's listener then stores or clears the remembered password
 * before opening MainActivity.
 */
package com.lorvotix.wps;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorvotix.wps.services.AsyncCallListener;
import com.lorvotix.wps.services.AuthenticationRequestTask;
import com.lorvotix.wps.services.Utils;

public class LoginActivity extends AnimatedActivity {

	private CheckBox mRememberPWCheckBox;
	private EditText mEt_UserName, mEt_Pswd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setHomeButtonEnabled(false);
		actionbar.setIcon(R.drawable.ic_launcher);
		actionbar.setTitle(getResources().getString(R.string.Auth));

		mRememberPWCheckBox = (CheckBox) findViewById(R.id.rememberCheckBox);
		mEt_UserName = (EditText) findViewById(R.id.login_et_username);
		mEt_Pswd = (EditText) findViewById(R.id.login_et_pswd);
		// The default "" leaves the field empty on first launch.
		String userName = getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE).getString(
				Utils.USER_NAME, "");
		mEt_UserName.setText(userName);

		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"Raleway-SemiBold.otf");
		mEt_UserName.setTypeface(typeFace);
		mEt_Pswd.setTypeface(typeFace);
		((Button) findViewById(R.id.btn_login)).setTypeface(typeFace);

		String password = Utils.readSecret(Utils.USER_PASSWORD,
				getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE));
		// A remembered password both fills the field and ticks the checkbox, so later logins keep
		// remembering it unless the user unticks the box.
		if (Utils.validateString(password)) {
			mEt_Pswd.setText(password);
			mRememberPWCheckBox.setChecked(true);
		}
	}

	/**
	 * Click handler; the View argument is not used.
	 */
	public void onLogin(View v) {
		if (FieldValidation()) {
			String userName = mEt_UserName.getText().toString();
			String password = mEt_Pswd.getText().toString();
			LoginRequest(userName, password);
		}
	}

	private void LoginRequest(String userName, final String password) {
		// Without a connection only an alert is shown and no request is sent.
		if (!Utils.checkInternetConnection(this))
			Utils.showMessageDialog(LoginActivity.this, "alerta", getResources()
					.getString(R.string.Internet));
		else {
			AuthenticationRequestTask authenticationRequestTask = new AuthenticationRequestTask(
					LoginActivity.this);
			authenticationRequestTask.setmAsyncTaskListener(new AsyncCallListener() {
				@Override
				public void onResponseReceived(Object obj) {
					// The task must deliver a Boolean, because a null here would throw on
					// unboxing.
					boolean result = (Boolean) obj;

					if (result) {
						if (mRememberPWCheckBox.isChecked()) {
							Utils.storeSecret(Utils.USER_PASSWORD, password,
									getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE));
						} else {
							// With the box unticked, the stored password entry is overwritten with
							// an empty string instead of keeping the old value.
							Utils.storeString(Utils.USER_PASSWORD, "",
									getSharedPreferences(Utils.PREF_NAME, MODE_PRIVATE));
						}

						Intent myIntent = new Intent(LoginActivity.this,
								MainActivity.class);
						startAnimatedActivity(myIntent, 1);
						// finish removes the login screen from the back stack, so Back from
						// MainActivity does not return here.
						finish();
					} else
						Utils.showMessageDialog(LoginActivity.this, "alerta",
								 getResources().getString(
		                                    R.string.invalid));
				}

				@Override
				public void onErrorReceived(String errorMsg) {
				}
			});

			authenticationRequestTask.execute(new String[] { userName, password });
		}
	}

	/**
	 * Checks the username before the password and stops at the first failure, so each tap shows at
	 * most one alert.
	 */
	public boolean FieldValidation() {
		boolean flag = true;
		if (!Utils.validateString(mEt_UserName.getText().toString())) {
			flag = false;
			Utils.showMessageDialog(LoginActivity.this, "alerta", getResources()
					.getString(R.string.enter_uname));
		} else if (!Utils.validateString(mEt_Pswd.getText().toString())) {
			flag = false;
			Utils.showMessageDialog(LoginActivity.this, "alerta", getResources()
					.getString(R.string.enter_pwd));
		}
		return flag;
	}
}
