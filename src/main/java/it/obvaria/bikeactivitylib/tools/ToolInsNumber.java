/*
 * Collects a number from a keypad of tagged buttons and hands it back to the caller as a string
 * extra. onCreate reads the intent extras once: the prefilled last value, whether a decimal point
 * is allowed and the maximum length. It also logs an analytics event keyed by the dialog title.
 * ButtonClickHandler then edits the display text on each press, and the confirm button copies that
 * text into the intent and finishes with result code 99995.
 */
package it.obvaria.bikeactivitylib.tools;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.ToolActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.localization.Lang;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.HashMap;
import java.util.Map;

public class ToolInsNumber extends ToolActivity
{
	public static final String LAST_VALUE = "LastValue";
	public static final String RETURNED_VALUE = "ReturnedValue";
	
	public static final String LANG_CODE = "LangCode";
	public static final String DIALOG_TITLE = "Title";
	public static final String DECIMALS_ALLOWED = "DecimalsAllowed";
	public static final String MAX_DIGITS = "MaxDigits"; 
	
	/**
	 * Cleared by the first keypad press, so the prefilled value is replaced rather than extended;
	 * a delete as the first press therefore leaves an empty display.
	 */
	private boolean m_isFirstPressedButton=true;
	
	private boolean m_allowedDecimals=false;
	/**
	 * Limit on characters in the display, the decimal point included; the MAX_DIGITS extra, when
	 * present, overrides it.
	 */
	private int m_maxAllowedDigits=4;
	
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
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.tool_insertnumber); 
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		//FLURRY////////////////////////////////////
		final Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", DBUtils.getDateForDb());
        FlurryUtils.flurryOnEvent("ToolInsNumber: "+getIntent().getExtras().getString(DIALOG_TITLE), map);
		setTitle(getIntent().getExtras().getString(DIALOG_TITLE));
        final TextView textView = (TextView) findViewById(android.R.id.title);
        if (textView != null) {
                textView.setGravity(Gravity.CENTER);
        }		
		
		String strValue = getIntent().getExtras().getString(LAST_VALUE);
		if (strValue!=null)
		{
			// An empty last value is shown as a single space; the first key press clears it
			// anyway.
			if (strValue.equals(""))
				strValue=" ";
			((TextView) this.findViewById(R.id.txtNumber)).setText(strValue);
		}	
		String decAllowed = MiscUtils.NullValue(getIntent().getExtras().getString(DECIMALS_ALLOWED));
		// Only the text "true", in any letter case, enables decimals; otherwise the point button
		// is disabled here as well as rejected in the click handler.
		m_allowedDecimals = decAllowed.equalsIgnoreCase("true");
		if (m_allowedDecimals==false)
		{
			View btnP = findViewById(R.id.btnPunto);
			btnP.setEnabled(false);
		}
		String maxDig = getIntent().getExtras().getString(MAX_DIGITS);
		if (maxDig!=null)
			m_maxAllowedDigits = new Integer(maxDig);
		
		// LANG_CODE must be present and numeric, because parseInt throws on null or non-numeric
		// text.
		Lang l = new Lang(Integer.parseInt(getIntent().getExtras().getString(LANG_CODE)));
		
		ApplyDialogStyle(this);
	}
	public void BackButtonPressed()
	{
		super.BackButtonPressed();
		finish();
	}
	
	public void ButtonClickHandler(View v)
	{
		if (v.getId()==R.id.btnNum || 
				v.getId()==R.id.btnNum2 || 
				v.getId()==R.id.btnNum3 || 
				v.getId()==R.id.btnNum4 || 
				v.getId()==R.id.btnNum5 || 
				v.getId()==R.id.btnNum6 || 
				v.getId()==R.id.btnNum7 || 
				v.getId()==R.id.btnNum8 || 
				v.getId()==R.id.btnNum9 || 
				v.getId()==R.id.btnNum0 || 
				v.getId()==R.id.btnNumD || 
				v.getId()==R.id.btnPunto
				)
		{
			// Each keypad button's tag carries its value: a digit, "." or "D" for delete.
			String val = v.getTag().toString();
			TextView txtResult = ((TextView) this.findViewById(R.id.txtNumber));
			if (m_isFirstPressedButton==true)
			{
				txtResult.setText("");
				m_isFirstPressedButton=false;
			}
			String result = txtResult.getText().toString();
			if (val.equals("D"))
			{
				// Deleting from an empty display is ignored instead of taking a substring with a
				// negative end.
				if (!result.equals(""))
					txtResult.setText(result.substring(0, result.length() - 1));
			}
			else if (val.equals(".")==true && m_allowedDecimals==true && result.contains(".")==false 
					||
					val.equals(".")==false)
			{
				// Reached for any digit, or for a point only when decimals are allowed and none is
				// typed yet; the length check then drops presses past the limit, so with a limit
				// of 4 the text "12.5" accepts no more keys.
				if (result.length()<m_maxAllowedDigits)
					txtResult.setText(result + val);
			}
		}
		else if (v.getId()==R.id.btnConferma)
		{
			String result = ((TextView) this.findViewById(R.id.txtNumber)).getText().toString();
			// With decimals allowed, a non-empty entry is passed through MiscUtils.FormatNumber
			// with the arguments 2 and true; an empty entry or an integer-only keypad returns the
			// raw text.
			if (m_allowedDecimals && !result.equals(""))
			{
				MiscUtils mu = new MiscUtils(this.getApplicationContext());
				result = mu.FormatNumber(result, 2, true);
			}
			// The same intent that started the activity carries the value back under
			// RETURNED_VALUE.
			getIntent().putExtra(RETURNED_VALUE, result);
			setResult(99995, getIntent());
			finish();
		}
	}	
}
