/*
 * Shows a date picker dialog that starts from a day/month/year intent extra, or from today when
 * the extra is absent, and returns the chosen date as a zero-padded dd/MM/yyyy string. onCreate
 * installs the layout and calls CaricaDati, which reads the extras, sets up MyCal and the
 * DatePicker, and builds m_setDate. From then on the picker's listener keeps MyCal and m_setDate
 * in step with every change. ButtonClickHandler hands m_setDate back under RETURNED_VALUE, or an
 * empty string on reset, in both cases with result code 99995.
 */
package it.obvaria.bikeactivitylib.tools;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.ToolActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class ToolInsDate extends ToolActivity
{
	public final static String DIALOG_TITLE = "Title";
	public final static String MAX_DIGITS = "MaxDigits";
	public final static String DECIMALS_ALLOWED = "DecimalsAllowed";
	public final static String RETURNED_VALUE = "ReturnedValue";
	public final static String LAST_VALUE = "LastValue";
	public final static String BLOCK_YEAR = "BLOCK_YEAR";
	public final static String LANG_CODE = "LangCode";
	
	
	/**
	 * Result text as dd/MM/yyyy with two-digit day and month; CaricaDati fills it before any
	 * button can be pressed, so confirm normally finds it non-empty.
	 */
	private String m_setDate = "";
	/**
	 * Calendar copy of the picked date, with a zero-based month as Calendar expects.
	 */
	Calendar MyCal;
	private int m_langCode = -1;
	private int forcedYear = -1;

	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			// Paired with onEndSession in onStop; a failure here is logged rather than allowed to
			// stop the activity.
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// stop the flurry session ...
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tool_datepicker);

		// Installs a handler for every thread that has no handler of its own, not just this
		// activity's thread.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

		CaricaDati();
	}

	private void CaricaDati()
	{
		Map<String, String> MyParams = new HashMap<String, String>();
		MyParams.put("timestamp", DBUtils.getDateForDb());
		// Logs an analytics event named after the dialog title; CaricaDati runs again on a
		// configuration change, so the event is logged again too.
		FlurryUtils.flurryOnEvent("ToolInsDate: " + getIntent().getExtras().getString(DIALOG_TITLE), MyParams);
		
		setTitle(getIntent().getExtras().getString(DIALOG_TITLE));
		TextView Titolo = (TextView) findViewById(android.R.id.title);
		if (Titolo != null)
			Titolo.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		String LastValue = getIntent().getExtras().getString(LAST_VALUE);
		// LANG_CODE must be present and numeric, otherwise parseInt throws.
		m_langCode = Integer.parseInt(getIntent().getExtras().getString(LANG_CODE));

		int year = 0;
		int month = 0;
		int day = 0;

		MyCal = Calendar.getInstance(TimeZone.getDefault());

		if (LastValue == null || LastValue.equals(""))
		{
			year = MyCal.get(Calendar.YEAR);
			month = MyCal.get(Calendar.MONTH);
			day = MyCal.get(Calendar.DAY_OF_MONTH);
		}
		else
		{
			// LastValue is read as day/month/year; e.g. 05/03/2024 gives day 5, month index 2
			// after the decrement, and year 2024. Fewer than three tokens makes nextToken throw.
			StringTokenizer st = new StringTokenizer(LastValue, "/");
			day = Integer.valueOf(st.nextToken());
			month = Integer.valueOf(st.nextToken());
			month--;
			year = Integer.valueOf(st.nextToken());
		}

		// Only the date fields change; MyCal keeps the current time of day.
		MyCal.set(year, month, day);

		// GRAFICA
		DatePicker dp = (DatePicker) findViewById(R.id.datePicker);

		// Any non-null BLOCK_YEAR value caps the picker at 31 December of the starting year, since
		// month index 11 is December.
		if(getIntent().getExtras().getString(BLOCK_YEAR) != null)
		{
			Calendar finalDate = Calendar.getInstance(TimeZone.getDefault());
			finalDate.set(year, 11, 31);
			
			// setMaxDate exists only from API 11, so older devices get no cap.
			if (Build.VERSION.SDK_INT >= 11)
				dp.setMaxDate(finalDate.getTimeInMillis());
		}
		
		// The listener receives a zero-based month; it is incremented only for the text, after
		// MyCal has been set.
		dp.init(year, month, day, new DatePicker.OnDateChangedListener()
		{
			@Override
			public void onDateChanged(DatePicker dp, int year, int monthOfYear, int dayOfMonth)
			{
				MyCal.set(year, monthOfYear, dayOfMonth);

				monthOfYear++;

				m_setDate = (("" + dayOfMonth).length() == 1 ? "0" + dayOfMonth : dayOfMonth) + "/"
						+ (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear) + "/" + year;
			}
		});

		// init
		month++;
		// month was incremented just above, so index 2 becomes 03; e.g. day 5 gives 05/03/2024.
		m_setDate = (("" + day).length() == 1 ? "0" + day : day) + "/" + (month < 10 ? "0" + month : month) + "/" + year;
		
		ApplyDialogStyle(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		MyLog.d(getApplicationContext(), "ToolInsDateTime.onConfigurationChanged");
		
		setContentView(R.layout.tool_datepicker);
		
        super.onConfigurationChanged(newConfig);
        
        CaricaDati();
    }

	/*
	 * Gestisce evento Pressione tasto BACK
	 */
	@Override
	public void BackButtonPressed()
	{
		super.BackButtonPressed();

		finish();
	}

	/*
	 * Gestisce evento CLICK su bottoni
	 */
	@Override
	public void ButtonClickHandler(View v)
	{
		if (v.getId() == R.id.btnReset)
		{
			// Reset returns an empty string under the same key and code, so the caller can clear
			// its value.
			getIntent().putExtra(RETURNED_VALUE, "");
			setResult(99995, getIntent());
			finish();
		}
		else if (v.getId() == R.id.btnConferma)
		{
			if (!m_setDate.equals(""))
			{
				getIntent().putExtra(RETURNED_VALUE, m_setDate);
				setResult(99995, getIntent());
				finish();
			}
		}
	}
}
