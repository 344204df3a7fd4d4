/*
 * Shows an activity where the user picks one entry from each of two lists. The lists arrive as
 * pipe-separated strings in the intent extras, and each one is displayed as a three-line column
 * showing the previous, current and next entry. CaricaDati parses the lists and calls
 * PresetValues, which builds one ToolListAltPresetValueBean per column and draws it through
 * SetValueMese or SetValueAnno. Each draw also rebinds the column's buttons. A tap moves the
 * column one step, and holding a button repeats the step at a rate that speeds up. Confirming puts
 * both chosen strings back into the starting intent as the result.
 */
package it.obvaria.bikeactivitylib.tools;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.ToolActivity;
import it.obvaria.bikeactivitylib.beans.ToolListAltPresetValueBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ToolListNumberMeseAnnoAlternate extends ToolActivity {
	/**
	 * Delay in milliseconds before the first repeat once a hold has started; curr_action_timer is
	 * reset to this value on every ACTION_DOWN.
	 */
	public static final long   REPEAT_ACTION_TIMER  = 200L;
	/**
	 * Time a finger must stay down before the repeat runnable first fires, so a short tap only
	 * triggers the click listener.
	 */
	public static 	  final long          LONG_PRESS_TIMEOUT  = ViewConfiguration.getLongPressTimeout();
	
	public static final String RETURNED_VALUE       = "ReturnedValue";
	/**
	 * Extras keys that the confirm button writes the selected month and year strings under.
	 */
	public static final String RETURNED_VALUE_MESE  = "ReturnedValue1";
	public static final String RETURNED_VALUE_ANNO  = "ReturnedValue2";
	/**
	 * Extras keys read as the initial selection; an absent or empty value falls back to the
	 * current month or year.
	 */
	public static final String LAST_VALUE_MESE      = "LastValue1";
	public static final String LAST_VALUE_ANNO      = "LastValue2";
	public static final String LIST_OF_MESI         = "ElencoValori1";
	public static final String LIST_OF_ANNI         = "ElencoValori2";

	/**
	 * Action codes passed to SetValueMese and SetValueAnno to choose how the new index is computed
	 * from the column's current index.
	 */
	private static final int VALUE_PRESET             = 0;
	private static final int VALUE_ZERO               = 1;
	private static final int VALUE_SHIFTUP_ONE        = 2;
	private static final int VALUE_SHIFTDOWN_ONE      = 3;
	
	/**
	 * Row of the column being held, taken from the pressed button's tag on ACTION_DOWN and read by
	 * the repeat runnables; it stays -1 until the first press.
	 */
	int currentRowIndex   = -1;
	/**
	 * Scratch rectangle shared by all four touch listeners, refilled with the pressed button's hit
	 * rectangle on every touch event.
	 */
	final Rect r = new Rect();

	/**
	 * Entries of the first column, in the order they appear in the LIST_OF_MESI extra; the column
	 * index points into this list.
	 */
	private ArrayList<String> m_arrValues1; //mesi
	private ArrayList<String> m_arrValues2; //anni

	
	/**
	 * Current repeat delay, shared by all four runnables; it shrinks on each repeat and is reset
	 * when a new press begins.
	 */
	long curr_action_timer       = REPEAT_ACTION_TIMER;
	
	/**
	 * Column state: slot 0 is the month column and slot 1 is the year column, each holding its
	 * view ids plus preset and current index.
	 */
	ToolListAltPresetValueBean m_presetValues[] = new ToolListAltPresetValueBean[2];

	private Handler handlerShiftUpMese   = new Handler();
	/**
	 * Steps the month column up, then schedules itself again. The delays go 200, 180, ... 40, then
	 * stay at 20 ms, because the subtraction only happens while the value is above 30.
	 */
	private Runnable runnableShiftUpMese = new Runnable() {
		public void run() 
		{
			SetValueMese(currentRowIndex, VALUE_SHIFTUP_ONE);
			// Removing before posting keeps at most one pending copy of this runnable in the
			// queue.
			handlerShiftUpMese.removeCallbacks(runnableShiftUpMese);
			handlerShiftUpMese.postDelayed(runnableShiftUpMese,curr_action_timer);
			
			if(curr_action_timer>30) curr_action_timer -= 20;
		}
	};

	private Handler handlerShiftDownMese   = new Handler();
	/**
	 * Same repeat loop as the shift-up runnable, stepping the month column down instead.
	 */
	private Runnable runnableShiftDownMese = new Runnable() {
		public void run() 
		{
			SetValueMese(currentRowIndex, VALUE_SHIFTDOWN_ONE);
			handlerShiftDownMese.removeCallbacks(runnableShiftDownMese);
			handlerShiftDownMese.postDelayed(runnableShiftDownMese,curr_action_timer);
			
			if(curr_action_timer>30) curr_action_timer -= 20;
		}
	};
	
	private Handler handlerShiftUpAnno   = new Handler();
	/**
	 * Same repeat loop, stepping the year column up; it shares curr_action_timer with the month
	 * runnables.
	 */
	private Runnable runnableShiftUpAnno = new Runnable() {
		public void run() 
		{
			SetValueAnno(currentRowIndex, VALUE_SHIFTUP_ONE);
			handlerShiftUpAnno.removeCallbacks(runnableShiftUpAnno);
			handlerShiftUpAnno.postDelayed(runnableShiftUpAnno,curr_action_timer);
			
			if(curr_action_timer>30) curr_action_timer -= 20;
		}
	};

	private Handler handlerShiftDownAnno   = new Handler();
	/**
	 * Same repeat loop, stepping the year column down.
	 */
	private Runnable runnableShiftDownAnno = new Runnable() {
		public void run() 
		{
			SetValueAnno(currentRowIndex, VALUE_SHIFTDOWN_ONE);
			handlerShiftDownAnno.removeCallbacks(runnableShiftDownAnno);
			handlerShiftDownAnno.postDelayed(runnableShiftDownAnno,curr_action_timer);
			
			if(curr_action_timer>30) curr_action_timer -= 20;
		}
	};
	
	@Override
	public void onStart() {
	    super.onStart();
	    try
	    {
	    	// A failure to start the analytics session is logged and swallowed, so the activity
	    	// still opens.
	    	FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
	    }
	    catch (Exception ex)
	    {
	    	// Logged through SuperExceptionHandler as well as printed, because the exception is
	    	// not rethrown.
	    	ex.printStackTrace();
	    	SuperExceptionHandler.LogException(getApplicationContext(), ex);
	    }
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Ends the session opened in onStart, then drops any pending repeat runnables so a hold
		// cannot keep changing values once the activity has stopped.
		FlurryAgent.onEndSession(this);

		//fine gestione touch&hold
		handlerShiftUpMese.removeCallbacks(runnableShiftUpMese);
		handlerShiftDownMese.removeCallbacks(runnableShiftDownMese);
		handlerShiftUpAnno.removeCallbacks(runnableShiftUpAnno);
		handlerShiftDownAnno.removeCallbacks(runnableShiftDownAnno);		
	}

	@Override
	public void SwitchInputMethod()
	{
		super.SwitchInputMethod();
		
		// Result code 99999 and the "InputMethod" extra tell the caller to reopen with the default
		// picker instead of this one.
		getIntent().putExtra("InputMethod", "default");
		setResult(99999, getIntent()); //set mode
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Both indexes are read before CaricaDati runs, because PresetValues replaces the beans
		// with fresh ones preset from the intent extras.
		int mese = m_presetValues[0].getCurrentIndex();
		int anno = m_presetValues[1].getCurrentIndex();
		// The layout is reinflated on a configuration change, so CaricaDati must run again to
		// refill the new views and rewire the listeners. The month and year chosen before the
		// rotation are then put back.
		setContentView(R.layout.tool_listnumber_mese_anno_alternate);

		super.onConfigurationChanged(newConfig);		
		
		CaricaDati();
		m_presetValues[0].setPresetIndex(mese);
		// The row argument selects the m_presetValues slot: 0 for the month column, 1 for the year
		// column.
		SetValueMese(0, VALUE_PRESET);
		m_presetValues[1].setPresetIndex(anno);
		SetValueAnno(1, VALUE_PRESET);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
   		setContentView(R.layout.tool_listnumber_mese_anno_alternate);
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		
		CaricaDati();
	}

	/**
	 * Parses the extras into the two lists, chooses the initial entries and binds the columns. It
	 * runs on create and again after every layout reinflation.
	 */
	private void CaricaDati()
	{
		setTitle(getIntent().getExtras().getString("Title"));
		
		// #FlurryUtils
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("timestamp", DBUtils.getDateForDb());
		FlurryUtils.flurryOnEvent("ToolListNumberMeseAnnoAlternate: " + getIntent().getExtras().getString("Title"), mapParams);
		
		TextView title = (TextView)findViewById(android.R.id.title);
		if(title!=null) title.setGravity(android.view.Gravity.CENTER);
		
		// Used only for the fallback selection when no last value was passed.
		Calendar now = MiscUtils.getCalendar();
		
		m_arrValues1 = new ArrayList<String>();

		Bundle b = getIntent().getExtras();
		String availableValues1 = b.getString(LIST_OF_MESI);
		// StringTokenizer drops empty tokens, so "1||2" yields two entries. The LIST_OF_MESI extra
		// must be present, because a null string makes the tokenizer throw.
		StringTokenizer st1 = new StringTokenizer(availableValues1, "|");
		String lastValue1 = getIntent().getExtras().getString(LAST_VALUE_MESE);
		// Calendar.MONTH is zero-based, so March gives 2+1 = "3". This only matches a list entry
		// written as "3", not "03"; a miss makes getPresetIndexMese return 0.
		if(lastValue1 == null || lastValue1.equals("")) lastValue1 = (now.get(Calendar.MONTH)+1)+"";
		
		while (st1.hasMoreTokens())
		{
			String v1 = st1.nextToken();
			m_arrValues1.add(v1);
		}

		m_arrValues2 = new ArrayList<String>();

		String availableValues2 = b.getString(LIST_OF_ANNI);
		StringTokenizer st2 = new StringTokenizer(availableValues2, "|");
		String lastValue2 = getIntent().getExtras().getString(LAST_VALUE_ANNO);
		// Fallback year, for example "2024", found in m_arrValues2 by exact string comparison.
		if(lastValue2 == null || lastValue2.equals("")) lastValue2 = now.get(Calendar.YEAR)+"";
		
		while (st2.hasMoreTokens())
		{
			String v2 = st2.nextToken();
			m_arrValues2.add(v2);
		}
		
		// Must run after both lists are filled, because the preset lookups search them.
		PresetValues(lastValue1, lastValue2);

		
		ImageButton btn = (ImageButton)findViewById(R.id.btnOpzioni);
		btn.setImageDrawable(getResources().getDrawable(R.drawable.finger_mileage));
		
		ApplyDialogStyle(this);
	}
	
	/**
	 * Creates the two column beans, wires them to the month or year view ids, and draws each
	 * column once at its preset position.
	 */
	private void PresetValues(String si1, String si2)
	{
		m_presetValues[0] = new ToolListAltPresetValueBean();
		m_presetValues[0].setBtnPiu(R.id.btnPiuMese);
		m_presetValues[0].setBtnMeno(R.id.btnMenoMese);
		m_presetValues[0].setTextUp(R.id.txtColumnUpMese);
		m_presetValues[0].setTextCenter(R.id.txtColumnCenterMese);
		m_presetValues[0].setTextDown(R.id.txtColumnDownMese);
		// A value not found in the list gives index 0, so the first entry is selected.
		m_presetValues[0].setPresetIndex(getPresetIndexMese(si1));
		SetValueMese(0, VALUE_PRESET);
		
		m_presetValues[1] = new ToolListAltPresetValueBean();
		m_presetValues[1].setBtnPiu(R.id.btnPiuAnno);
		m_presetValues[1].setBtnMeno(R.id.btnMenoAnno);
		m_presetValues[1].setTextUp(R.id.txtColumnUpAnno);
		m_presetValues[1].setTextCenter(R.id.txtColumnCenterAnno);
		m_presetValues[1].setTextDown(R.id.txtColumnDownAnno);
		m_presetValues[1].setPresetIndex(getPresetIndexAnno(si2));
		SetValueAnno(1, VALUE_PRESET);

	}
	
	//set values
	private void SetValueMese(int row, int action)
	{
		// Computes the new index from the bean's current index and the action, clamps it to the
		// list, redraws the three text views, stores the clamped index, and rebinds both buttons.
		ToolListAltPresetValueBean v = m_presetValues[row];
		int index = v.getCurrentIndex();
		
		switch(action)
		{
			case VALUE_PRESET: index = v.getPresetIndex(); break;
			case VALUE_ZERO: index = 0; break;
			// SHIFTUP decrements the index, so the plus button moves toward the start of the list
			// and the minus button moves toward the end.
			case VALUE_SHIFTUP_ONE: index--; break;
			case VALUE_SHIFTDOWN_ONE: index++; break;
		}
		
		TextView txtUp = (TextView)findViewById(v.getTextUp());
		TextView txtCenter = (TextView)findViewById(v.getTextCenter());
		TextView txtDown = (TextView)findViewById(v.getTextDown());

		// Clamping means an out-of-range step just redraws the edge. With 12 entries, index -1
		// shows "", entry 0 and entry 1, and index 12 stays at 11. Both edge branches need at
		// least two entries.
		if(index<=0)
		{
			txtUp.setText("");
			txtCenter.setText(m_arrValues1.get(0));
			txtDown.setText(m_arrValues1.get(1));
			v.setCurrentIndex(0);			
		}
		else if(index >= (m_arrValues1.size()-1))
		{
			// At the last entry the up line shows the entry before it, at size - 2, and the down
			// line is blank.
			txtUp.setText(m_arrValues1.get(m_arrValues1.size() - 1 - 1));
			txtCenter.setText(m_arrValues1.get(m_arrValues1.size() - 1));
			txtDown.setText("");
			v.setCurrentIndex(m_arrValues1.size()-1);
		}
		else
		{
			txtUp.setText(m_arrValues1.get(index - 1));
			txtCenter.setText(m_arrValues1.get(index));
			txtDown.setText(m_arrValues1.get(index + 1));
			v.setCurrentIndex(index);			
		}
		
		// setup the button for when it is clicked
		// Set a click listener
		ImageButton btnPiu = (ImageButton)findViewById(v.getBtnPiu());
		// The tag carries the row as a string so that the listeners can recover it later with
		// Integer.valueOf.
		btnPiu.setTag("" + row);
		// A new listener replaces the previous one on every redraw, so each button only ever has
		// one click listener.
		btnPiu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Perform action on clicks
				int row = Integer.valueOf(""+v.getTag());
				SetValueMese(row, VALUE_SHIFTUP_ONE);
			}
		});
		
		btnPiu.setOnTouchListener(new View.OnTouchListener() { 
			@Override 
			public boolean onTouch(View v, MotionEvent event)
			{ 
				
				final int action = event.getAction(); 
				// The hit rectangle is in the parent's coordinates, while the event coordinates
				// are local to the button. Adding r.left and r.top puts both in the same space for
				// the contains check.
				v.getHitRect(r);
				final float x =  event.getX()+r.left;
				final float y =  event.getY()+r.top;
				switch (action) 
				{
					case MotionEvent.ACTION_DOWN:
						// Records the row for the runnable, schedules the first repeat after the
						// long-press timeout, and restores the starting delay.
						currentRowIndex   = Integer.valueOf(""+v.getTag());
						handlerShiftUpMese.removeCallbacks(runnableShiftUpMese);
						handlerShiftUpMese.postDelayed(runnableShiftUpMese,LONG_PRESS_TIMEOUT);
						curr_action_timer = REPEAT_ACTION_TIMER;
						break;
			
					case MotionEvent.ACTION_CANCEL:
					// Lifting or cancelling the touch stops the repeat loop.
					case MotionEvent.ACTION_UP:
						handlerShiftUpMese.removeCallbacks(runnableShiftUpMese);
						break; 
			
					case MotionEvent.ACTION_MOVE:
						// Sliding the finger off the button also stops repeating, even though the
						// finger is still down.
						if (!r.contains((int)x, (int)y)) 
						{
							// User moved outside bounds 
							handlerShiftUpMese.removeCallbacks(runnableShiftUpMese);
						}
						break; 
				
				}
				// Returning false leaves the event to the button's own handling, so the click
				// listener still runs for taps.
				return false; 
			}
		});

		
		// setup the button for when it is clicked
		// Set a click listener
		ImageButton btnMeno = (ImageButton)findViewById(v.getBtnMeno());
		btnMeno.setTag("" + row);
		btnMeno.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Perform action on clicks
				int row = Integer.valueOf(""+v.getTag());
				SetValueMese(row, VALUE_SHIFTDOWN_ONE);
			}
		});
		
		btnMeno.setOnTouchListener(new View.OnTouchListener() { 
			@Override 
			public boolean onTouch(View v, MotionEvent event)
			{ 
				
				final int action = event.getAction(); 
				v.getHitRect(r);
				final float x =  event.getX()+r.left;
				final float y =  event.getY()+r.top;
				switch (action) 
				{
					case MotionEvent.ACTION_DOWN:
						currentRowIndex   = Integer.valueOf(""+v.getTag());
						handlerShiftDownMese.removeCallbacks(runnableShiftDownMese);
						handlerShiftDownMese.postDelayed(runnableShiftDownMese,LONG_PRESS_TIMEOUT);
						curr_action_timer = REPEAT_ACTION_TIMER;
						break;
			
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handlerShiftDownMese.removeCallbacks(runnableShiftDownMese);
						break; 
			
					case MotionEvent.ACTION_MOVE:
						if (!r.contains((int)x, (int)y)) 
						{
							// User moved outside bounds 
							handlerShiftDownMese.removeCallbacks(runnableShiftDownMese);
						}
						break; 
				
				}
				return false; 
			}
		});
	}
	
	
	/**
	 * Linear search returning the first index whose entry equals t exactly; duplicates resolve to
	 * the first match, and a missing value or null t gives 0.
	 */
	public int getPresetIndexMese(String t)
	{
		int presetValue = 0;

		for(int i=0;i < m_arrValues1.size(); ++i)
		{
			String v = m_arrValues1.get(i);
			if(v.equals(t))
			{
				presetValue = i;
				break;
			}
		}
		return presetValue;
	}

	
	
	//set value anno
	private void SetValueAnno(int row, int action)
	{
		
		// Mirrors SetValueMese over m_arrValues2, with the same clamping, listener rebinding and
		// at-least-two-entries requirement.
		ToolListAltPresetValueBean v = m_presetValues[row];
		int index = v.getCurrentIndex();
		
		switch(action)
		{
			case VALUE_PRESET: index = v.getPresetIndex(); break;
			case VALUE_ZERO: index = 0; break;
			case VALUE_SHIFTUP_ONE: index--; break;
			case VALUE_SHIFTDOWN_ONE: index++; break;
		}
		
		TextView txtUp = (TextView)findViewById(v.getTextUp());
		TextView txtCenter = (TextView)findViewById(v.getTextCenter());
		TextView txtDown = (TextView)findViewById(v.getTextDown());

		if(index<=0)
		{
			txtUp.setText("");
			txtCenter.setText(m_arrValues2.get(0));
			txtDown.setText(m_arrValues2.get(1));
			v.setCurrentIndex(0);			
		}
		else if(index >= (m_arrValues2.size()-1))
		{
			txtUp.setText(m_arrValues2.get(m_arrValues2.size() - 1 - 1));
			txtCenter.setText(m_arrValues2.get(m_arrValues2.size() - 1));
			txtDown.setText("");
			v.setCurrentIndex(m_arrValues2.size()-1);
		}
		else
		{
			txtUp.setText(m_arrValues2.get(index - 1));
			txtCenter.setText(m_arrValues2.get(index));
			txtDown.setText(m_arrValues2.get(index + 1));
			v.setCurrentIndex(index);			
		}
		
		// setup the button for when it is clicked
		// Set a click listener
		ImageButton btnPiu = (ImageButton)findViewById(v.getBtnPiu());
		btnPiu.setTag("" + row);
		btnPiu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Perform action on clicks
				int row = Integer.valueOf(""+v.getTag());
				SetValueAnno(row, VALUE_SHIFTUP_ONE);
			}
		});
		
		btnPiu.setOnTouchListener(new View.OnTouchListener() { 
			@Override 
			public boolean onTouch(View v, MotionEvent event)
			{ 
				
				final int action = event.getAction(); 
				v.getHitRect(r);
				final float x =  event.getX()+r.left;
				final float y =  event.getY()+r.top;
				switch (action) 
				{
					case MotionEvent.ACTION_DOWN:
						currentRowIndex   = Integer.valueOf(""+v.getTag());
						handlerShiftUpAnno.removeCallbacks(runnableShiftUpAnno);
						handlerShiftUpAnno.postDelayed(runnableShiftUpAnno,LONG_PRESS_TIMEOUT);
						curr_action_timer = REPEAT_ACTION_TIMER;
						break;
			
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handlerShiftUpAnno.removeCallbacks(runnableShiftUpAnno);
						break; 
			
					case MotionEvent.ACTION_MOVE:
						if (!r.contains((int)x, (int)y)) 
						{
							// User moved outside bounds 
							handlerShiftUpAnno.removeCallbacks(runnableShiftUpAnno);
						}
						break; 
				
				}
				return false; 
			}
		});

		
		// setup the button for when it is clicked
		// Set a click listener
		ImageButton btnMeno = (ImageButton)findViewById(v.getBtnMeno());
		btnMeno.setTag("" + row);
		btnMeno.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Perform action on clicks
				int row = Integer.valueOf(""+v.getTag());
				SetValueAnno(row, VALUE_SHIFTDOWN_ONE);
			}
		});
		
		btnMeno.setOnTouchListener(new View.OnTouchListener() { 
			@Override 
			public boolean onTouch(View v, MotionEvent event)
			{ 
				
				final int action = event.getAction(); 
				v.getHitRect(r);
				final float x =  event.getX()+r.left;
				final float y =  event.getY()+r.top;
				switch (action) 
				{
					case MotionEvent.ACTION_DOWN:
						currentRowIndex   = Integer.valueOf(""+v.getTag());
						handlerShiftDownAnno.removeCallbacks(runnableShiftDownAnno);
						handlerShiftDownAnno.postDelayed(runnableShiftDownAnno,LONG_PRESS_TIMEOUT);
						curr_action_timer = REPEAT_ACTION_TIMER;
						break;
			
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handlerShiftDownAnno.removeCallbacks(runnableShiftDownAnno);
						break; 
			
					case MotionEvent.ACTION_MOVE:
						if (!r.contains((int)x, (int)y)) 
						{
							// User moved outside bounds 
							handlerShiftDownAnno.removeCallbacks(runnableShiftDownAnno);
						}
						break; 
				
				}
				return false; 
			}
		});
	}
	
	/**
	 * Same first-match search over m_arrValues2, returning 0 when t is absent.
	 */
	public int getPresetIndexAnno(String t)
	{
		int presetValue = 0;

		for(int i=0;i < m_arrValues2.size(); ++i)
		{
			String v = m_arrValues2.get(i);
			if(v.equals(t))
			{
				presetValue = i;
				break;
			}
		}
		return presetValue;
	}

	
	
	

	@Override
	public void BackButtonPressed()
	{
		super.BackButtonPressed();

		// Finishes without setting a result, so no chosen values are returned.
		finish();
	}
	
	//click...
	@Override
	public void ButtonClickHandler(View v)
	{
		super.ButtonClickHandler(v);
		
		// Only the confirm button is handled here; any other id is left to the base class.
		if(v.getId() == R.id.btnConferma)
		{
			// The current indexes were clamped by SetValueMese and SetValueAnno, so both lookups
			// stay within range.
			String s1 = m_arrValues1.get(m_presetValues[0].getCurrentIndex());
			String s2 = m_arrValues2.get(m_presetValues[1].getCurrentIndex());
			getIntent().putExtra(RETURNED_VALUE_MESE, s1);
			getIntent().putExtra(RETURNED_VALUE_ANNO, s2);
			
			// The extras are written into the same intent that started the activity, so the
			// original extras are returned alongside the chosen values.
			setResult(99995, getIntent()); //99995 -> returned value
			finish();
		}
	}
	
}
