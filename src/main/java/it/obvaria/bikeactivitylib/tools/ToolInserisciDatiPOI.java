/*
 * Edits one text field of a point of interest in a dialog-themed activity and returns the trimmed
 * text. CaricaDati reads the TIPODATO and TEXT extras from m_parametriPassati, chooses the label
 * and hint for name, description or comment, and prefills the field; the keyboard is shown on
 * every resume. Confirming stores the trimmed text under RETURNED_VALUE with result code 99995 and
 * finishes, while the delete button only clears the field.
 */
package it.obvaria.bikeactivitylib.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

public class ToolInserisciDatiPOI extends CustomActivity
{
	public static final String RETURNED_VALUE = "RetVal";	
	
	/**
	 * Which field is edited, one of NOME, DESCRIZIONE or COMMENTO; -1 until CaricaDati parses it.
	 */
	private int tipoDato = -1;
	
	public static final int NOME = 0;
	public static final int DESCRIZIONE = 1;
	public static final int COMMENTO = 2;
	
	@Override
	public void onStart()
	{
		super.onStart();
		// A failure to start the analytics session is printed and logged but does not stop the
		// activity.
		try{FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);}catch(Exception ee){ee.printStackTrace(); SuperExceptionHandler.LogException(getApplicationContext(), ee);};
	}
	public void onStop() 
	{
	  super.onStop();
	  FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void BackButtonPressed()
	{
		super.BackButtonPressed();
		finish();
	}
	
	@Override
	public void onCreate(Bundle icicle)
	{
		m_isADialogThemeActivity=true;
		super.onCreate(icicle);
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		FlurryUtils.flurryInsertActivity("ToolInserisciDatiPOI"+m_portrait);
		setContentView(R.layout.tool_ins_dati_waypoint);		
		CaricaDati();		
	}	
	
	public void onResume ()
	{
		super.onResume();
		ShowSoftKeyboard((EditText)fV(R.id.txtTesto));
	}
	
	public void CaricaDati()
	{
		super.CaricaDati();
		String strLabel="";
		// TIPODATO must be decimal integer text; a number other than the three constants leaves
		// the label empty and the hint unchanged.
		tipoDato = new Integer(m_parametriPassati.getString("TIPODATO"));
		switch (tipoDato)
		{
		case NOME:
			strLabel=getString(R.string.label_nome);
			m_lu.TextView_SetHint(fV(R.id.txtTesto), getString(R.string.label_inserisci_nome_waypoint));
			break;
		case DESCRIZIONE:
			strLabel=getString(R.string.label_descrizione);
			m_lu.TextView_SetHint(fV(R.id.txtTesto), getString(R.string.label_inserisci_una_descrizione));
			break;
		case COMMENTO:
			strLabel=getString(R.string.label_commento);
			m_lu.TextView_SetHint(fV(R.id.txtTesto), getString(R.string.label_inserisci_un_commento));
			break;
		}
		m_lu.TextView_SetText(fV(R.id.labelIns), strLabel);		
		String strTesto = m_parametriPassati.getString("TEXT");
		EditText txtTesto = ((EditText)fV(R.id.txtTesto));
		// TEXT must be present, as equals is called on it; an empty string leaves the field blank
		// so the hint shows.
		if (strTesto.equals("")==false)
			txtTesto.setText(strTesto);
	}	
	
	public void ButtonClickHandler(View v)
	{
		if (v.getId()==R.id.btnElimina)
		{
			EditText txtTesto = ((EditText)fV(R.id.txtTesto));
			txtTesto.setText("");
		}
		else if (v.getId()==R.id.btnConferma)
		{
			SalvaDati();
		}			
	}	
	
	private void SalvaDati()
	{
		EditText txtTesto = ((EditText)fV(R.id.txtTesto));
		// A name must not be blank after trimming, so confirming an empty name keeps the dialog
		// open; a description or comment may be returned empty.
		if (tipoDato != NOME || (txtTesto.getText().toString().trim().equals("")==false))
		{
			getIntent().putExtra(RETURNED_VALUE, txtTesto.getText().toString().trim());
			setResult(99995, getIntent());
			// The keyboard opened in onResume is hidden before the activity finishes.
			HideSoftKeyboard(txtTesto);
			finish();
		}
	}
}
