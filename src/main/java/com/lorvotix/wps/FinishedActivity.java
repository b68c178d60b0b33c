/*
 * Shows the read-only details of a finished ticket in the activity_view layout. onCreate copies a
 * fixed set of Intent extras into the string fields, sets the action bar title from the NAME
 * extra, hides and shows layout sections, and then calls displayData to put each usable field into
 * its TextView. Both the Up button and Back lead to MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.lorvotix.wps;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotix.wps.services.Utils;

public class FinishedActivity extends AnimatedActivity {
	/**
	 * Each field starts as an empty string and is replaced only if the launching Intent carries
	 * extras; Bundle.getString returns null for an absent key, so a field can end up null.
	 */
	private String NAME = "", Cnpj = "", cliente = "", Centro_de_custo = "";
	private String Contato = "", Telephone = "", Email = "",
			Data_de_abertura = "";
	private String Data_limite = "", Motivo = "", solution = "", closedAt = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view);
		Bundle bundel = getIntent().getExtras();
		if (bundel != null) {
			NAME = bundel.getString("NAME");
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
			solution = bundel.getString("SOLUTION");
			// The toast appears only when extras were supplied, so opening the screen without
			// extras shows empty fields and no message.
			Toast.makeText(this, "Chamado finalizado com sucesso!",
					Toast.LENGTH_SHORT).show();
		}

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setIcon(R.drawable.ic_launcher);
		actionbar.setTitle(NAME);

		// Hiding linear1 and btn_call_ends and showing linear5 makes the shared layout work as a
		// view of a closed ticket.
		findViewById(R.id.linear1).setVisibility(View.GONE);
		findViewById(R.id.btn_call_ends).setVisibility(View.GONE);
		findViewById(R.id.linear5).setVisibility(View.VISIBLE);

		// Applies the same translucent black tint (alpha 20 of 255) to all five sections,
		// including the hidden linear1.
		findViewById(R.id.linear1).setBackgroundColor(
				Color.argb(20, 0, 0, 0));
		findViewById(R.id.linear2).setBackgroundColor(
				Color.argb(20, 0, 0, 0));
		findViewById(R.id.linear3).setBackgroundColor(
				Color.argb(20, 0, 0, 0));
		findViewById(R.id.linear4).setBackgroundColor(
				Color.argb(20, 0, 0, 0));
		findViewById(R.id.linear5).setBackgroundColor(
				Color.argb(20, 0, 0, 0));

		displayData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		Intent intent;
		switch (item.getItemId()) {
		case android.R.id.home:
			intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startAnimatedActivity(intent, 1);
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * Writes each field into its TextView only when Utils.validateString accepts it, and a
	 * rejected field keeps whatever text the layout already holds. It must run after
	 * setContentView and after the fields are filled, which is the order onCreate uses.
	 */
	public void displayData() {

		if (Utils.validateString(cliente))
			((TextView) findViewById(R.id.txt_client)).setText(cliente);

		if (Utils.validateString(Cnpj))
			((TextView) findViewById(R.id.txt_cnpj)).setText(Cnpj);

		if (Utils.validateString(Centro_de_custo))
			((TextView) findViewById(R.id.txt_cost_center))
					.setText(Centro_de_custo);

		if (Utils.validateString(Contato))
			((TextView) findViewById(R.id.txt_contact)).setText(Contato);

		if (Utils.validateString(Telephone))
			((TextView) findViewById(R.id.txt_telephone)).setText(Telephone);

		if (Utils.validateString(Email))
			((TextView) findViewById(R.id.txt_email)).setText(Email);

		if (Utils.validateString(Data_de_abertura))
			((TextView) findViewById(R.id.txt_date_of_opening))
					.setText(Data_de_abertura);
		if (Utils.validateString(Data_limite))
			((TextView) findViewById(R.id.txt_deadline)).setText(Data_limite);

		if (Utils.validateString(Motivo))
			((TextView) findViewById(R.id.txt_reason)).setText(Motivo);

		if (Utils.validateString(closedAt))
			((TextView) findViewById(R.id.txt_closed_at)).setText(closedAt);

		if (Utils.validateString(solution))
			((TextView) findViewById(R.id.txt_soluco)).setText(solution);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling finishes this activity, MainActivity is started with
		// CLEAR_TOP, which removes any activities above an existing MainActivity instance, the
		// same path as the Up button.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startAnimatedActivity(intent, 1);
	}
}
