/*
 * Shows a '|'-separated list of values from the intent in a single row of three text views: the
 * entry before the selected index, the entry at it, and the entry after it. The selected index is
 * kept in m_presetValues[0]. SetValue is the one place that moves that index, clamps it to the
 * list, refreshes the three texts and rebinds the plus and minus listeners. A tap shifts the index
 * by one. Holding a button starts a Handler loop that repeats the shift faster and faster until
 * the button is released or left. Confirm returns the centred value, and SwitchInputMethod returns
 * the "default" input-method marker.
 */
package it.obvaria.bikeactivitylib.tools;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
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
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ToolListNumber1rowAlternate extends ToolActivity
{
	//Intent input
	public static final String DIALOG_TITLE = "Title";
	public static final String LAST_VALUE = "LastValue";
	public static final String RETURNED_VALUE = "ReturnedValue";
	public static final String LIST_OF_VALUES = "ElencoValori"; //elenco valori separati da |
	public static final String LANG_CODE = "LangCode";
	
	/**
	 * These codes tell SetValue how to compute the new index. SHIFTUP lowers the index (toward the
	 * first token) and SHIFTDOWN raises it.
	 */
	private static final int VALUE_PRESET = 0;
	private static final int VALUE_ZERO = 1;
	private static final int VALUE_SHIFTUP_ONE = 2;
	private static final int VALUE_SHIFTDOWN_ONE = 3;
	
	/**
	 * This is the starting delay in ms between repeats. Each run lowers curr_action_timer by 20
	 * while it is above 30, so the delays run 200, 180, …, 40, 20 and then stay at 20.
	 */
	public static final long REPEAT_ACTION_TIMER = 200;
	public static final long LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
	
	/**
	 * This is the row whose button was last pressed, and both runnables read it. It stays -1 until
	 * an ACTION_DOWN sets it, and the runnables are only posted after that.
	 */
	int currentRowIndex = -1;
	/**
	 * Both touch listeners share this Rect, and every touch event overwrites it with the touched
	 * button's bounds.
	 */
	final Rect hitRect = new Rect();
	long curr_action_timer = REPEAT_ACTION_TIMER;

	/**
	 * The array has one slot, and SetValue indexes it by rowIndex, so 0 is the only valid row.
	 */
	ToolListAltPresetValueBean[] m_presetValues = new ToolListAltPresetValueBean[1];
	
	/**
	 * Holds the tokens of LIST_OF_VALUES in intent order. The index stored in the bean points into
	 * this list.
	 */
	private ArrayList<String> m_arrValues;
	
	@Override
	public void onStart() {
		super.onStart();
		try
		{
			//onStartSession() should be called from the main Activity's onStart() method, 
			//before any other method calls to FlurryAgent.
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Use the following call to end tracking the session. 
		//The endSession() should be called from the main Activity's onStop() method.
		FlurryAgent.onEndSession(this);
		
		// Drops any pending repeat, so the shift loop does not keep running and changing the value
		// while the activity is stopped.
		handlerShiftUp.removeCallbacks(runnableShiftUp);
		handlerShiftDown.removeCallbacks(runnableShiftDown);
	}
	
	@Override
    public void SwitchInputMethod()
	{
		super.SwitchInputMethod();
		getIntent().putExtra("InputMethod", "default");
		// The caller receives result code 99999 with the "InputMethod" extra set to "default", and
		// then this dialog closes.
		setResult(99999, getIntent());
		finish();
	}
	
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
		// The index is read before the rebuild. CaricaDati creates a new bean from LAST_VALUE, so
		// without this step a rotation would jump back to the intent's original value.
		int currentIndex = m_presetValues[0].getCurrentIndex();
		// The layout is set again before the base call and CaricaDati, so the views for the new
		// configuration exist when they are looked up and refilled. The value chosen before the
		// rotation is then put back.
		setContentView(R.layout.tool_listnumber1row_alternate);
		super.onConfigurationChanged(newConfig);
		
		CaricaDati();
		m_presetValues[0].setPresetIndex(currentIndex);
		SetValue(0, VALUE_PRESET);
    }
	

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tool_listnumber1row_alternate);
        
        //Default uncaught exception handler
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		
		CaricaDati();
    }
    
    private void CaricaDati() {
    	// Assumes the intent carries extras. The same DIALOG_TITLE is also used in the analytics
    	// event name below.
    	setTitle(getIntent().getExtras().getString(DIALOG_TITLE));
    	
    	// FLURRY
    	Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("timestamp", DBUtils.getDateForDb());
		FlurryUtils.flurryOnEvent(
				"ToolListNumber1rowAlternate: " + getIntent().getExtras().getString(DIALOG_TITLE), 
				articleParams);
        	        
        // android.R.id.title only exists in some window styles, which is why the lookup may return
        // null.
        TextView t = (TextView) findViewById(android.R.id.title);
        if (t!=null)
			t.setGravity(Gravity.CENTER);
	    
        m_arrValues = new ArrayList<String>();
        // LIST_OF_VALUES must be present, because StringTokenizer fails on a null string. Empty
        // tokens are skipped, so "a||b" gives two values. SetValue reads positions 1 and size-2,
        // so the list needs at least two values.
        String sElenco = getIntent().getExtras().getString(LIST_OF_VALUES);
        StringTokenizer strElenco = new StringTokenizer(sElenco, "|");
        String sLastValue = getIntent().getExtras().getString(LAST_VALUE);
        // A missing LAST_VALUE becomes "". The tokenizer never yields empty tokens, so "" matches
        // nothing and getPresetIndex falls back to index 0.
        if (sLastValue==null)
        	sLastValue = "";
        while (strElenco.hasMoreTokens()) {
        	String sCol0 = strElenco.nextToken();
        	m_arrValues.add(sCol0);
        }
        
        PresetValues(sLastValue);
        
        ImageButton btnOpzioni = (ImageButton) findViewById(R.id.btnOpzioni);
        btnOpzioni.setImageDrawable(
        		getResources().getDrawable(R.drawable.finger_mileage));
        
	    ApplyDialogStyle(ToolListNumber1rowAlternate.this);
	}

    /**
     * Builds the row's bean from the layout IDs and turns the preset string into an index. The
     * VALUE_PRESET call then fills the texts and attaches the button listeners.
     */
    private void PresetValues(String valPreset) {
    	m_presetValues[0] = new ToolListAltPresetValueBean();
    	m_presetValues[0].setBtnPiu(R.id.btnPiu0);
    	m_presetValues[0].setBtnMeno(R.id.btnMeno0);
    	m_presetValues[0].setTextUp(R.id.txtColumnUp0);
    	m_presetValues[0].setTextCenter(R.id.txtColumnCenter0);
    	m_presetValues[0].setTextDown(R.id.txtColumnDown0);
    	m_presetValues[0].setPresetIndex(getPresetIndex(valPreset));
    	SetValue(0, VALUE_PRESET);
    }
	
	private Handler handlerShiftUp = new Handler();
	/**
	 * The runnable reposts itself, so it keeps repeating until a touch event removes it. Removing
	 * before posting keeps at most one copy queued.
	 */
	private Runnable runnableShiftUp = new Runnable() {
		@Override
		public void run() {
			SetValue(currentRowIndex, VALUE_SHIFTUP_ONE);
			handlerShiftUp.removeCallbacks(runnableShiftUp);
			handlerShiftUp.postDelayed(runnableShiftUp, curr_action_timer);
			// This is the acceleration step. The floor check stops the delay at 20 ms instead of
			// letting it reach zero or go negative.
			if (curr_action_timer>30)
				curr_action_timer = curr_action_timer - 20;
		}
	};
	
	private Handler handlerShiftDown = new Handler();
	private Runnable runnableShiftDown = new Runnable() {
		@Override
		public void run() {
			SetValue(currentRowIndex, VALUE_SHIFTDOWN_ONE);
			handlerShiftDown.removeCallbacks(runnableShiftDown);
			handlerShiftDown.postDelayed(runnableShiftDown, curr_action_timer);
			if (curr_action_timer>30)
				curr_action_timer = curr_action_timer - 20;
		}
	};
	

    /**
     * First the new index is computed from valTipo. It is then clamped to [0, size-1], the three
     * texts are written, and the clamped index is stored. Each call also replaces the listeners on
     * both buttons.
     */
    private void SetValue (final int rowIndex, int valTipo) {
    	ToolListAltPresetValueBean ton = m_presetValues[rowIndex];
    	int currentIndex = ton.getCurrentIndex();
    	
    	switch (valTipo) {
    		case VALUE_PRESET:
    			// VALUE_PRESET uses the stored preset index, not the current one, which is what
    			// lets onConfigurationChanged restore a position.
    			currentIndex = ton.getPresetIndex();
    			break;
    		case VALUE_ZERO:
    			currentIndex = 0;
    			break;
    		case VALUE_SHIFTUP_ONE:
    			currentIndex--;
    			break;
    		case VALUE_SHIFTDOWN_ONE:
    			currentIndex++;
    			break;
    	}
    	
		TextView txtColumnUp = (TextView) findViewById(ton.getTextUp());
		TextView txtColumnCenter = (TextView) findViewById(ton.getTextCenter());
		TextView txtColumnDown = (TextView) findViewById(ton.getTextDown());

		// Worked example with the list "10|20|30". An index of -1 shows blank / 10 / 20 and stores
		// 0. An index of 5 shows 20 / 30 / blank and stores 2. An index of 1 shows 10 / 20 / 30.
		if (currentIndex<=0) {
			txtColumnUp.setText("");
			txtColumnCenter.setText(""+m_arrValues.get(0));
			txtColumnDown.setText(""+m_arrValues.get(1));
			ton.setCurrentIndex(0);
		}
		else if (currentIndex>=m_arrValues.size()-1) {
			txtColumnUp.setText(""+m_arrValues.get(m_arrValues.size()-1-1));
			txtColumnCenter.setText(""+m_arrValues.get(m_arrValues.size()-1));
			txtColumnDown.setText("");
			ton.setCurrentIndex(m_arrValues.size()-1);
		}
		else {
			txtColumnUp.setText(""+m_arrValues.get(currentIndex-1));
			txtColumnCenter.setText(""+m_arrValues.get(currentIndex));
			txtColumnDown.setText(""+m_arrValues.get(currentIndex+1));
			ton.setCurrentIndex(currentIndex);
		}
				
		ImageButton btnPiu = (ImageButton) findViewById(ton.getBtnPiu());
		// The row index is stored as a string tag, so the shared-style listeners can read it back
		// with Integer.valueOf.
		btnPiu.setTag("" + rowIndex);
		btnPiu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int rowIndex = Integer.valueOf("" + v.getTag());
				SetValue(rowIndex, VALUE_SHIFTUP_ONE);
			}
		});
		
		btnPiu.setOnTouchListener(new View.OnTouchListener() {
            // Holding the button repeats the shift after the long press timeout;
            // releasing it or moving out of the button stops the repetition
            public boolean onTouch(View v, MotionEvent event) 
            {
                int action = event.getAction();
                // getHitRect gives the bounds in the parent's coordinates, while event x and y are
                // relative to the view. Adding left and top puts both in the same frame for the
                // contains check below.
                v.getHitRect(hitRect);
                float x = event.getX() + hitRect.left;
                float y = event.getY() + hitRect.top;
                int rowIndex = -1;
                switch(action)
                {
                    case MotionEvent.ACTION_DOWN:
    					rowIndex = Integer.valueOf("" + v.getTag());
    					currentRowIndex = rowIndex;

                    	handlerShiftUp.removeCallbacks(runnableShiftUp);
    					// The first repeat waits the system long-press timeout, so a short tap
    					// produces no repeat. The earlier removeCallbacks stops a second press
    					// from queuing a second loop.
    					handlerShiftUp.postDelayed(runnableShiftUp, LONG_PRESS_TIMEOUT);
    					// Each new press resets the acceleration, so every hold starts again at
    					// 200 ms.
    					curr_action_timer = REPEAT_ACTION_TIMER;
                    	
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    	handlerShiftUp.removeCallbacks(runnableShiftUp);
                        break;
                        
                    case MotionEvent.ACTION_MOVE:
                    	// Once the finger slides outside the button's bounds, the repeat stops
                    	// even though the finger is still down.
                    	boolean hasLeftSendingWindow = !hitRect.contains((int)x,(int)y);
                		
                        if (hasLeftSendingWindow) {
                        	handlerShiftUp.removeCallbacks(runnableShiftUp);
                        }
            			break;
                }
                // Returning false lets the button handle the event itself as well, including its
                // click handling.
                return false;
            }
        });	
		
		
		ImageButton btnMeno = (ImageButton) findViewById(ton.getBtnMeno());
		btnMeno.setTag("" + rowIndex);
		btnMeno.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int rowIndex = Integer.valueOf("" + v.getTag());
				SetValue(rowIndex, VALUE_SHIFTDOWN_ONE);
			}
		});
		btnMeno.setOnTouchListener(new View.OnTouchListener() {
            // Holding the button repeats the shift after the long press timeout;
            // releasing it or moving out of the button stops the repetition
            public boolean onTouch(View v, MotionEvent event) 
            {
                int action = event.getAction();
                v.getHitRect(hitRect);
                float x = event.getX() + hitRect.left;
                float y = event.getY() + hitRect.top;
                int rowIndex = -1;
                switch(action)
                {
                    case MotionEvent.ACTION_DOWN:
					rowIndex = Integer.valueOf("" + v.getTag());
					currentRowIndex = rowIndex;

                	handlerShiftDown.removeCallbacks(runnableShiftDown);
					handlerShiftDown.postDelayed(runnableShiftDown, LONG_PRESS_TIMEOUT);
					curr_action_timer = REPEAT_ACTION_TIMER;
                    	
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    	handlerShiftDown.removeCallbacks(runnableShiftDown);
                        break;
                        
                    case MotionEvent.ACTION_MOVE:
                    	boolean hasLeftSendingWindow = !hitRect.contains((int)x,(int)y);
                		
                        if (hasLeftSendingWindow) {
                        	handlerShiftDown.removeCallbacks(runnableShiftDown);
                        }
            			break;
                }
                return false;
            }
        });
    }

    /**
     * Returns the position of the first token equal to sPreset, so with duplicates the earliest
     * one wins. When nothing matches it returns 0.
     */
    public int getPresetIndex(String sPreset) {
    	int index = 0;
    	for (int i=0;i<m_arrValues.size();i++) {
    		if (m_arrValues.get(i).equals(sPreset)) {
    			index = i;
    			break;
    		}
    	}
    	return index;
    }
	
	@Override
    public void BackButtonPressed()
	{
		super.BackButtonPressed();
		finish();
	}	
	
	@Override
    public void ButtonClickHandler(View v)
	{
		
		super.ButtonClickHandler(v);
		
		// Only the confirm button is handled here; every other view is left to the base class.
		if (v.getId() == R.id.btnConferma)
		{

			// SetValue always stores a clamped index, so this lookup stays within the list.
			String valTxtSel = m_arrValues.get(m_presetValues[0].getCurrentIndex());
			
			getIntent().putExtra(RETURNED_VALUE, valTxtSel);
			// The chosen token goes back in RETURNED_VALUE under result code 99995.
			setResult(99995, getIntent());
			finish();
		}
		
	}
	
}
