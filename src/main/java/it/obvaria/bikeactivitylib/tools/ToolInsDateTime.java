/*
 * A two-step dialog collects a date and then a time, and returns them as one "dd/MM/yyyy HH:mm"
 * string. onCreate reads the LAST_DATE and LAST_TIME extras, or falls back to the current date and
 * time, into the year, monthOfYear, dayOfMonth, hour and minute fields. It then calls CaricaDati
 * to set up both pickers and the initial m_setDate and m_setTime strings. The date picker shows
 * first: the first confirm in ButtonClickHandler swaps to the time picker, and the second returns
 * the result with code 99995. TextViewClickHandler on the picked-date text goes back to the date
 * step.
 */
package it.obvaria.bikeactivitylib.tools;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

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

public class ToolInsDateTime extends ToolActivity
{
	public final static String DIALOG_TITLE = "Title";
	public final static String MAX_DIGITS = "MaxDigits";
	public final static String DECIMALS_ALLOWED = "DecimalsAllowed";
	public final static String RETURNED_VALUE = "ReturnedValue";
	public final static String LAST_DATE = "LastD";
	public final static String LAST_TIME = "LastT";
	public final static String LANG_CODE = "LangCode";
	
	/**
	 * Date part of the result, zero-padded dd/MM/yyyy, kept current by the date listener.
	 */
	private String m_setDate = "";
	/**
	 * Time part of the result, zero-padded 24-hour HH:mm, kept current by the time listener.
	 */
	private String m_setTime = "";
	/**
	 * Calendar copy of the chosen date with a zero-based month; the date listener updates it.
	 */
	Calendar MyCal;
	private int m_langCode = -1;

	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			// The analytics session stays open from here until onEndSession in onStop.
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
	
	/**
	 * Reads the year, monthOfYear, dayOfMonth, hour and minute fields, so onCreate must fill them
	 * first. Each call puts the dialog back at its date step: the confirm icon becomes next and
	 * the time picker layout is hidden.
	 */
	private void CaricaDati()
	{
		setTitle(getIntent().getExtras().getString(DIALOG_TITLE));
		
		ImageButton btnConferma = (ImageButton) fV(R.id.btnConferma);
		btnConferma.setImageDrawable(getResources().getDrawable(R.drawable.next));
	
		fV(R.id.timePickerLayout).setVisibility(View.INVISIBLE);
		
		TextView Titolo = (TextView) findViewById(android.R.id.title);
		if (Titolo != null)
			Titolo.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		// GRAFICA
		DatePicker dp = (DatePicker) findViewById(R.id.datePicker);

		// monthOfYear is one-based in this class, so one is subtracted for the picker; e.g. March
		// is stored as 3 and passed as 2.
		dp.init(year, monthOfYear -1 , dayOfMonth, new DatePicker.OnDateChangedListener()
		{
			@Override
			public void onDateChanged(DatePicker dp, int year, int monthOfYear, int dayOfMonth)
			{
				// Only MyCal and m_setDate follow the user's choice; the year, monthOfYear and
				// dayOfMonth fields keep the values set in onCreate.
				MyCal.set(year, monthOfYear, dayOfMonth);

				monthOfYear++;

				m_setDate = (("" + dayOfMonth).length() == 1 ? "0" + dayOfMonth : dayOfMonth) + "/"
						+ (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear) + "/" + year;
			}
		});

		// data scelta
		m_setDate = (("" + dayOfMonth).length() == 1 ? "0" + dayOfMonth : dayOfMonth) + "/" + (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear) + "/" + year;

		// Ora scelta
		TimePicker tp = (TimePicker)findViewById(R.id.timePicker);
		// 24-hour mode matches the HH:mm text built for the result.
		tp.setIs24HourView(true);
		tp.setCurrentHour(hour);
		tp.setCurrentMinute(minute);
		// Pads hour and minute to two digits; e.g. 9 and 5 become 09:05.
		tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
		{
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
			{
				String h4H = "" + hourOfDay;
				String m4H = "" + minute;
				m_setTime = (h4H.length() == 1 ? "0" : "") + h4H + ":" + (m4H.length() == 1 ? "0" : "") + m4H;
			}
		});

		// Same format as the listener, so the result is complete even if the time is never
		// touched.
		m_setTime = (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
		
		ApplyDialogStyle(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		MyLog.d(getApplicationContext(), "ToolInsDateTime.onConfigurationChanged");
		
		// The layout is replaced before CaricaDati runs, so the fresh views are set up from the
		// stored fields, not from what was picked before the change.
		setContentView(R.layout.tool_datetimepicker);
		
        super.onConfigurationChanged(newConfig);
        
        CaricaDati();

    }
	
	
    /**
     * Date and time chosen at start, with monthOfYear one-based; onCreate fills them and
     * CaricaDati reads them.
     */
    int year = 0;
	int monthOfYear = 0;
	int dayOfMonth = 0;
	int hour = 0;
	int minute = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.tool_datetimepicker);

		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

		Map<String, String> MyParams = new HashMap<String, String>();
		MyParams.put("timestamp", DBUtils.getDateForDb());
		// The event name joins the class name, m_portrait and the dialog title.
		FlurryUtils.flurryOnEvent("ToolInsDateTime" + m_portrait + ": " + getIntent().getExtras().getString(DIALOG_TITLE), MyParams);
		
		String LastDate = getIntent().getExtras().getString(LAST_DATE);
		String LastTime = getIntent().getExtras().getString(LAST_TIME);
		// LANG_CODE must be a numeric string, otherwise parseInt throws.
		m_langCode = Integer.parseInt(getIntent().getExtras().getString(LANG_CODE));

		MyCal = Calendar.getInstance(TimeZone.getDefault());

		// Calendar.MONTH is zero-based, hence the increment that keeps monthOfYear one-based like
		// the parsed form.
		if (LastDate == null || LastDate.equals(""))
		{
			year = MyCal.get(Calendar.YEAR);
			monthOfYear = MyCal.get(Calendar.MONTH);
			monthOfYear++;
			dayOfMonth = MyCal.get(Calendar.DAY_OF_MONTH);
		}
		else
		{
			// The parsed month stays one-based, unlike in ToolInsDate, which decrements it; e.g.
			// 05/03/2024 stores monthOfYear 3.
			StringTokenizer st = new StringTokenizer(LastDate, "/");
			dayOfMonth = Integer.valueOf(st.nextToken());
			monthOfYear = Integer.valueOf(st.nextToken());
			year = Integer.valueOf(st.nextToken());
		}

		if (LastTime == null || LastTime.equals(""))
		{
			hour = MyCal.get(Calendar.HOUR_OF_DAY);
			minute = MyCal.get(Calendar.MINUTE);
		}
		else
		{
			// LastTime is read as hour:minute; e.g. 14:07 gives hour 14 and minute 7.
			StringTokenizer st = new StringTokenizer(LastTime, ":");
			hour = Integer.valueOf(st.nextToken());
			minute = Integer.valueOf(st.nextToken());
		}

		MyCal.set(year, monthOfYear - 1, dayOfMonth);
		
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

	/**
	 * Tapping the picked-date text returns to the date step and restores the next icon; m_setDate
	 * keeps its value.
	 */
	public void TextViewClickHandler(View v)
	{
		if (v.getId() == R.id.pickedDate)
		{
			ImageButton btnConferma = (ImageButton) fV(R.id.btnConferma);
			btnConferma.setImageDrawable(getResources().getDrawable(R.drawable.next));
		
			fV(R.id.datePicker).setVisibility(View.VISIBLE);
			fV(R.id.timePickerLayout).setVisibility(View.INVISIBLE);
		}
	}

	/*
	 * Gestisce evento CLICK su bottoni
	 */
	@Override
	public void ButtonClickHandler(View v)
	{
		if (v.getId() == R.id.btnConferma)
		{
			// An invisible time layout means the date step is showing, so this press moves on to
			// the time step and shows the chosen date in pickedDate.
			if (fV(R.id.timePickerLayout).getVisibility() == View.INVISIBLE)
			{
				ImageButton btnConferma = (ImageButton) fV(R.id.btnConferma);
				btnConferma.setImageDrawable(getResources().getDrawable(R.drawable.button_accept));
				
				m_lu.TextView_SetText(fV(R.id.pickedDate), m_setDate);
				fV(R.id.datePicker).setVisibility(View.INVISIBLE);
				fV(R.id.timePickerLayout).setVisibility(View.VISIBLE);
			}
			else
			{
				if (!m_setDate.equals(""))
				{
					// Joins the two parts with a space; e.g. 05/03/2024 14:07.
					getIntent().putExtra(RETURNED_VALUE, m_setDate + " " + m_setTime);
					setResult(99995, getIntent());
					finish();
				}
			}
		}
		else if (v.getId() == R.id.btnReset)
		{
			// Reset returns an empty string with the same code 99995.
			getIntent().putExtra(RETURNED_VALUE, "");
			setResult(99995, getIntent());
			finish();
		}
	}
}
