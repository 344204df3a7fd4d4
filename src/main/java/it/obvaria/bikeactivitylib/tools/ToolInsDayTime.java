/*
 * A dialog lets the user pick a day within one fixed month from a spinner, plus a time from a
 * TimePicker, and returns them as "day/month/year hour:minute". onCreate does all the setup: it
 * takes month and year from the LAST_DATE extra, or from today, and lists every day of that month
 * with names from m_decodifiche. It also preselects the starting day. The spinner listener
 * rewrites m_setDate from the selected position and the time listener rewrites m_setTime.
 * ButtonClickHandler returns both with result code 99995. Day and month in m_setDate carry no
 * leading zero.
 */
package it.obvaria.bikeactivitylib.tools;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.ToolActivity;
import it.obvaria.bikeactivitylib.beans.SpinnerSettingsBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class ToolInsDayTime extends ToolActivity
{
	public final static String DIALOG_TITLE = "Title";
	public final static String RETURNED_VALUE = "ReturnedValue";
	public final static String LAST_DATE = "LastD";
	public final static String LAST_TIME = "LastT";
	public final static String LANG_CODE = "LangCode";

	public final static String BACK_TO_MILEAGE = "BackToMileage";
	
	private String m_setDate = "";
	private String m_setTime = "";
	
	/**
	 * Rows with id and desc keys for the spinner; built in onCreate and replaced by a new empty
	 * list once the spinner has been loaded.
	 */
	public ArrayList<Hashtable<String, String>> m_arrDati;
	
	/**
	 * Month index as Calendar uses it, 0 for January; 1 is added whenever it goes into text.
	 */
	private int zeroBasedMonthOfYear = -1;
	private int year = -1;
	Calendar MyCal;

	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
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
		
        setContentView(R.layout.tool_daytimepicker);

		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

		Map<String, String> MyParams = new HashMap<String, String>();
		MyParams.put("timestamp", DBUtils.getDateForDb());
		FlurryUtils.flurryOnEvent("ToolInsDateTime: " + getIntent().getExtras().getString(DIALOG_TITLE), MyParams);
		
		setTitle(getIntent().getExtras().getString(DIALOG_TITLE));
		
		TextView Titolo = (TextView) findViewById(android.R.id.title);
		if (Titolo != null)
			Titolo.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		
		String lastDate = getIntent().getExtras().getString(LAST_DATE);

		MyCal = Calendar.getInstance(TimeZone.getDefault());

		int dayOfMonth;
		if (lastDate == null || lastDate.equals(""))
		{
			year = MyCal.get(Calendar.YEAR);
			zeroBasedMonthOfYear = MyCal.get(Calendar.MONTH);
			dayOfMonth = MyCal.get(Calendar.DAY_OF_MONTH);
		}
		else
		{
			StringTokenizer st = new StringTokenizer(lastDate, "/");
			dayOfMonth = Integer.valueOf(st.nextToken());
			// The parsed month is one-based, so 1 is subtracted; e.g. 05/03/2024 gives index 2.
			zeroBasedMonthOfYear = Integer.valueOf(st.nextToken()) - 1;
			year = Integer.valueOf(st.nextToken());
		}

		// Only the date fields change, so the hour and minute read next are still the current
		// time.
		MyCal.set(year, zeroBasedMonthOfYear, dayOfMonth);

		int dayOfMonthInit = MyCal.get(Calendar.HOUR_OF_DAY);
		int minute = MyCal.get(Calendar.MINUTE);

		// Data
		m_setDate = dayOfMonth + "/" + (zeroBasedMonthOfYear + 1) + "/" + year;

		// Ora scelta
		TimePicker tp = (TimePicker)findViewById(R.id.timePicker);
		tp.setIs24HourView(true);
		tp.setCurrentHour(dayOfMonthInit);
		tp.setCurrentMinute(minute);
		// Pads both values to two digits; e.g. 9 and 5 become 09:05.
		tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
		{
			@Override
			public void onTimeChanged(TimePicker view, int dayOfMonthInit, int minute)
			{
				String h4H = "" + dayOfMonthInit;
				String m4H = "" + minute;
				m_setTime = (h4H.length() == 1 ? "0" : "") + h4H + ":" + (m4H.length() == 1 ? "0" : "") + m4H;
			}
		});

		m_setTime = dayOfMonthInit + ":" + minute;
		
		
		// Days in the month: 30 by default, 31 for months 1, 3, 5, 7, 8, 10 and 12, and for
		// February 29 in leap years, otherwise 28.
		int dd = 30;
		
		int currMese = zeroBasedMonthOfYear + 1;
		
		switch(currMese)
		{
			case 1:
				dd = 31;
				break;
	
			case 2:
				// Gregorian leap rule: 2024 gives 29, 1900 gives 28, 2000 gives 29.
				dd = ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) ? 29 : 28;
				break;
	
			case 3:
				dd = 31;
				break;

			case 7:
				dd = 31;
				break;
				
			case 8:
				dd = 31;
				break;
				
			case 10:
				dd = 31;
				break;
				
			case 12:
				dd = 31;
				break;
				
			case 5:
				dd = 31;
				break;
		}

		String desMese = m_decodifiche.decodificaMese(zeroBasedMonthOfYear + 1);

		m_arrDati = new ArrayList<Hashtable<String, String>>();
		
		
		// One row per day from 1 to dd, so list position p holds day p+1; onItemSelected relies on
		// this.
		for (int cicloValore = 1; cicloValore <= dd; cicloValore++)
		{
			Hashtable<String, String> riga = new Hashtable<String, String>();

			// Moves MyCal to each day in turn to read its weekday; the loop leaves MyCal on the
			// last day of the month.
			MyCal.set(year, zeroBasedMonthOfYear, cicloValore);
			
			int oneBasedDayOfWeek = MyCal.get(Calendar.DAY_OF_WEEK);
			String descGiornoSettimana = m_decodifiche.decodificaGiorno(oneBasedDayOfWeek);

			String desc = descGiornoSettimana + ", " + cicloValore + " " + desMese + " " + year;
			
			riga.put("id", "" + cicloValore);
			riga.put("desc", desc);

			// Add to array item
			m_arrDati.add((Hashtable<String, String>) riga.clone());
		}
		
		
		View mySpinner = fV(R.id.spinnerGiornoDelMese);
		SpinnerSettingsBean ssb = new SpinnerSettingsBean();
		// No empty first row, which keeps the position-to-day mapping exact.
		ssb.setPrimaRigaVuota(false);
		ssb.setColorTestoDropdown(getResources().getColor(R.color.orange));
		ssb.setColorTestoSpinnerPrimaRiga(getResources().getColor(R.color.black));
		ssb.setTestoPrimaRigaVuota("");
		ssb.setColorTestoSpinnerSelezionato(getResources().getColor(R.color.orange));
		ssb.setSpinnerSimple(true);
		
		
		Hashtable<String, String> iconTable = new Hashtable<String, String>();
		// Keys 0 to 31 all map to the same calendar icon, covering every row index of a 31-day
		// month.
		for(int ii=0; ii<32; ii++)
		{
			iconTable.put("" + ii, "" + R.drawable.calendar);
		}
		
		m_lu.SpinnerComplex_Carica(getApplicationContext(), mySpinner, m_arrDati, "desc", ssb, iconTable, mFont);
		// Selects the row whose id equals the starting day.
		m_lu.Spinner_SetToValue(mySpinner, m_arrDati, "id", "" + dayOfMonth);
		
		m_arrDati = new ArrayList<Hashtable<String, String>>();
		
		((Spinner)mySpinner).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0 is day 1; e.g. position 4 in March 2024 gives 5/3/2024.
				m_setDate = (position + 1) + "/" + (zeroBasedMonthOfYear + 1) + "/" + year;
				
				MyLog.d(getApplicationContext(), m_setDate);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
		
		ApplyDialogStyle(this);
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
		if (v.getId() == R.id.btnConferma)
		{
			// onCreate fills m_setDate, so this check normally passes; the result looks like
			// 5/3/2024 09:05.
			if (!m_setDate.equals(""))
			{
				getIntent().putExtra(RETURNED_VALUE, m_setDate + " " + m_setTime);
				setResult(99995, getIntent());
				finish();
			}
		}
	}
}
