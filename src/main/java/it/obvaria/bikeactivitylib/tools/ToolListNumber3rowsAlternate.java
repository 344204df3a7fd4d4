/*
 * Runs a dialog-style screen where the user picks a three-digit number, one scrolling column per
 * digit (hundreds, tens, units). Each column shows the current digit with its neighbours above and
 * below, and has plus and minus buttons. The start value comes from the LAST_VALUE extra and is
 * split into the three columns. Holding a button repeats the step through a Handler, getting
 * faster over time. Confirming returns the three digits joined in RETURNED_VALUE.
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

public class ToolListNumber3rowsAlternate extends ToolActivity {

	/**
	 * Holds the digit strings "0".."9", so a column's index equals its digit; SetValue,
	 * getPresetIndex and ButtonClickHandler all map through this list.
	 */
	private ArrayList<String> m_arrNumbers;
	public static final String LAST_VALUE = "LastValue";
	public static final String RETURNED_VALUE = "ReturnedValue";
	public static final String ROWS_VISIBLE = "RowsVisible";
	public static final String KM_MESE = "KmMese";
	/**
	 * These are the modes for SetValue's newValue argument: jump to the preset index, jump to 0,
	 * step up one, or step down one.
	 */
	private static final int VALUE_PRESET = 0;
	private static final int VALUE_ZERO = 1;
	private static final int VALUE_SHIFTUP_ONE = 2;
	private static final int VALUE_SHIFTDOWN_ONE = 3;
	/**
	 * This is the column (0-2) whose plus or minus button was last pressed down; both repeat
	 * runnables read it, so a single held column is tracked at a time.
	 */
	int currentRowIndex = -1;
	/**
	 * A single hit rectangle is reused by every touch listener and refilled by getHitRect on each
	 * event.
	 */
	final Rect r = new Rect();
	

	/** Lunghezza del pulsante premuto per attivare il long action **/
	public static final long LONG_PRESS_TIMEOUT = ViewConfiguration
			.getLongPressTimeout();
	/** ms timer con cui vengono lanciate le repeat actions **/
	public static final long REPEAT_ACTION_TIMER = 200;
	/**
	 * This is the delay before the next repeated step; each ACTION_DOWN resets it to
	 * REPEAT_ACTION_TIMER, and the runnables shrink it, so both directions share one value.
	 */
	long curr_action_timer = REPEAT_ACTION_TIMER;
	
	/**
	 * Only slots 0 (hundreds), 1 (tens) and 2 (units) are filled, by PresetValues.
	 */
	ToolListAltPresetValueBean[] m_presetValues = new ToolListAltPresetValueBean[5];

	@Override
	public void onStart() {
		super.onStart();
		try {
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler
					.LogException(getApplicationContext(), e);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		// Dropping pending repeats keeps a held button from stepping digits after the activity is
		// stopped.
		handlerShiftUp.removeCallbacks(runnableShiftUp);
		handlerShiftDown.removeCallbacks(runnableShiftDown);
	}

	@Override
	public void SwitchInputMethod() {
		super.SwitchInputMethod();
		// The activity finishes with result code 99999 and the InputMethod extra set to "default",
		// so the caller gets no RETURNED_VALUE.
		getIntent().putExtra("InputMethod", "default");
		setResult(99999, getIntent());
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The indexes are saved first because CaricaDati rebuilds every bean from the LAST_VALUE
		// extra, which would discard the user's changes.
		int[] currentIndexes = new int[3];
		for (int i = 0; i < 3; i++)
			currentIndexes[i] = m_presetValues[i].getCurrentIndex();
		// The layout is inflated again for the new configuration, so the beans must be rebound to
		// the new views.
		setContentView(R.layout.tool_listnumber3rows_alternate);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
		// The digits chosen before the rotation are put back.
		for (int i = 0; i < 3; i++) {
			m_presetValues[i].setPresetIndex(currentIndexes[i]);
			SetValue(i, VALUE_PRESET);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool_listnumber3rows_alternate);
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		CaricaDati();
	}

	private void CaricaDati() {
		// getExtras() must be non-null here; without extras this throws.
		setTitle(getIntent().getExtras().getString("Title"));

		Map<String, String> paramsNuti = new HashMap<String, String>();
		String corrDate = DBUtils.getDateForDb();
		paramsNuti.put("timestamp", corrDate);
		FlurryUtils.flurryOnEvent("ToolListNumber3rowsAlternate: "
				+ getIntent().getExtras().getString("Title"), paramsNuti);

		TextView textViewTitle = (TextView) findViewById(android.R.id.title);
		if (textViewTitle != null)
			textViewTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		m_arrNumbers = new ArrayList<String>();

		// Numeri 0-9
		for (int i = 0; i < 10; i++) {
			m_arrNumbers.add("" + i);
		}

		// A missing value is treated as empty and so becomes "000".
		String strInitialData = getIntent().getExtras().getString(LAST_VALUE);
		if (strInitialData == null)
			strInitialData = "";

		// a sx completiamo con zeri fino a tre cifre
		while (strInitialData.length() < 3) {
			strInitialData = "0" + strInitialData;
		}

		// Setto i valori di preset
		PresetValues(strInitialData);

		ImageButton btnOpzioni = (ImageButton) findViewById(R.id.btnOpzioni);
		btnOpzioni.setImageDrawable(getResources().getDrawable(R.drawable.finger_mileage));
		ApplyDialogStyle(ToolListNumber3rowsAlternate.this);
	}

	/**
	 * Each column's bean gets its view ids and preset index. SetValue then draws the column and
	 * binds its buttons, so the beans must be built before any button can be used.
	 */
	private void PresetValues(String strInitialData) {

		// 100
		m_presetValues[0] = new ToolListAltPresetValueBean();
		m_presetValues[0].setBtnPiu(R.id.btnPiu100);
		m_presetValues[0].setBtnMeno(R.id.btnMeno100);
		m_presetValues[0].setTextUp(R.id.txtColumnUp100);
		m_presetValues[0].setTextCenter(R.id.txtColumnCenter100);
		m_presetValues[0].setTextDown(R.id.txtColumnDown100);
		m_presetValues[0].setPresetIndex(getPresetIndex(strInitialData
				.substring(0, 1)));
		SetValue(0, VALUE_PRESET);
		// 10
		m_presetValues[1] = new ToolListAltPresetValueBean();
		m_presetValues[1].setBtnPiu(R.id.btnPiu10);
		m_presetValues[1].setBtnMeno(R.id.btnMeno10);
		m_presetValues[1].setTextUp(R.id.txtColumnUp10);
		m_presetValues[1].setTextCenter(R.id.txtColumnCenter10);
		m_presetValues[1].setTextDown(R.id.txtColumnDown10);
		m_presetValues[1].setPresetIndex(getPresetIndex(strInitialData
				.substring(1, 2)));
		SetValue(1, VALUE_PRESET);
		// 1
		m_presetValues[2] = new ToolListAltPresetValueBean();
		m_presetValues[2].setBtnPiu(R.id.btnPiu0);
		m_presetValues[2].setBtnMeno(R.id.btnMeno0);
		m_presetValues[2].setTextUp(R.id.txtColumnUp0);
		m_presetValues[2].setTextCenter(R.id.txtColumnCenter0);
		m_presetValues[2].setTextDown(R.id.txtColumnDown0);
		m_presetValues[2]
				.setPresetIndex(getPresetIndex(strInitialData.substring(2, 3)));
		SetValue(2, VALUE_PRESET);
	}

	/**
	 * Computes the new index from the mode, clamps it to 0..9, redraws the three text views and
	 * stores the clamped index. Every call also rebinds the plus and minus listeners, replacing
	 * the old ones, and tags each button with its column index. Example: index 9 with
	 * VALUE_SHIFTUP_ONE gives 10, which clamps to 9, showing "8", "9", "" so the index stays 9.
	 */
	private void SetValue(final int indexValue, int newValue) {

		ToolListAltPresetValueBean currBean = m_presetValues[indexValue];

		int newPosition = currBean.getCurrentIndex();
		switch (newValue) {
		case VALUE_PRESET:
			newPosition = currBean.getPresetIndex();
			break;
		case VALUE_ZERO:
			newPosition = 0;
			break;
		case VALUE_SHIFTUP_ONE:
			newPosition++;
			break;
		case VALUE_SHIFTDOWN_ONE:
			newPosition--;
			break;
		}

		TextView textViewUp = (TextView) findViewById(currBean.getTextUp());
		TextView textViewCenter = (TextView) findViewById(currBean
				.getTextCenter());
		TextView textViewDown = (TextView) findViewById(currBean.getTextDown());
		// At either end the missing neighbour is shown blank, and out-of-range positions snap to
		// the nearest end.
		if (newPosition <= 0) {
			textViewUp.setText("");
			textViewCenter.setText(m_arrNumbers.get(0));
			textViewDown.setText(m_arrNumbers.get(1));
			currBean.setCurrentIndex(0); // l'indice è esatto
		} else if (newPosition >= m_arrNumbers.size() - 1) {
			textViewUp.setText(m_arrNumbers.get(m_arrNumbers.size() - 1 - 1));
			textViewCenter.setText(m_arrNumbers.get(m_arrNumbers.size() - 1));
			textViewDown.setText("");
			currBean.setCurrentIndex(m_arrNumbers.size() - 1); // l'indice è
																// esatto
		} else {
			// Middle case: position 4 shows "3" above, "4" in the centre and "5" below.
			textViewUp.setText(m_arrNumbers.get(newPosition - 1));
			textViewCenter.setText(m_arrNumbers.get(newPosition));
			textViewDown.setText(m_arrNumbers.get(newPosition + 1));
			currBean.setCurrentIndex(newPosition); // l'indice è esatto
		}

		final ImageButton btnPiu = (ImageButton) findViewById(currBean
				.getBtnPiu());
		btnPiu.setTag("" + indexValue);
		btnPiu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag set in SetValue is parsed back into the column index.
				int indexU = Integer.valueOf("" + v.getTag());
				SetValue(indexU, VALUE_SHIFTUP_ONE);
			}
		});
		btnPiu.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				// getHitRect gives parent coordinates, so adding r.left and r.top moves the
				// event's local point into the same space for the contains test.
				v.getHitRect(r);
				float dx = event.getX() + r.left;
				float dy = event.getY() + r.top;
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					currentRowIndex = Integer.valueOf("" + v.getTag());
					handlerShiftUp.removeCallbacks(runnableShiftUp);

					// con il tasto premuto parte la ripetizione dopo il long press
					handlerShiftUp.postDelayed(runnableShiftUp,
							LONG_PRESS_TIMEOUT);

					// Each new press restarts the acceleration from the slowest repeat rate.
					curr_action_timer = REPEAT_ACTION_TIMER;
					break;
				case MotionEvent.ACTION_MOVE:
					// Dragging the finger off the button stops the repeat without waiting for
					// ACTION_UP.
					if (!r.contains((int) dx, (int) dy)) {
						handlerShiftUp.removeCallbacks(runnableShiftUp);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					handlerShiftUp.removeCallbacks(runnableShiftUp);
					break;
				}
				// Returning false leaves the event to the button's own handling, which is what
				// still delivers the onClick step.
				return false;
			}
		});

		final ImageButton btnMeno = (ImageButton) findViewById(currBean
				.getBtnMeno());
		btnMeno.setTag("" + indexValue);
		btnMeno.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int indexD = Integer.valueOf("" + v.getTag());
				SetValue(indexD, VALUE_SHIFTDOWN_ONE);
			}
		});
		// This mirrors the plus listener, driving handlerShiftDown and runnableShiftDown instead.
		btnMeno.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				v.getHitRect(r);
				float dx = event.getX() + r.left;
				float dy = event.getY() + r.top;
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					currentRowIndex = Integer.valueOf("" + v.getTag());
					handlerShiftDown.removeCallbacks(runnableShiftDown);

					// con il tasto premuto parte la ripetizione dopo il long press
					handlerShiftDown.postDelayed(runnableShiftDown,
							LONG_PRESS_TIMEOUT);

					curr_action_timer = REPEAT_ACTION_TIMER;
					break;
				case MotionEvent.ACTION_MOVE:
					if (!r.contains((int) dx, (int) dy)) {
						handlerShiftDown.removeCallbacks(runnableShiftDown);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					handlerShiftDown.removeCallbacks(runnableShiftDown);
					break;
				}
				return false;
			}
		});

	}

	/**
	 * The Handler is created during field initialisation, so it posts to the thread that builds
	 * the activity.
	 */
	private Handler handlerShiftUp = new Handler();

	private Runnable runnableShiftUp = new Runnable() {

		@Override
		public void run() {
			// The first run comes after LONG_PRESS_TIMEOUT; later runs follow delays of 200, 180,
			// ..., 40, 20, and then stay at 20 ms, since the decrement stops once the timer is 30
			// or less.
			SetValue(currentRowIndex, VALUE_SHIFTUP_ONE);

			// im case I need to repeat some another action
			handlerShiftUp.removeCallbacks(runnableShiftUp);
			handlerShiftUp.postDelayed(runnableShiftUp, curr_action_timer);

			// accelera l'azione
			if (curr_action_timer > 30)
				curr_action_timer -= 20;
		}
	};

	private Handler handlerShiftDown = new Handler();

	private Runnable runnableShiftDown = new Runnable() {

		@Override
		public void run() {
			// This mirrors runnableShiftUp but steps down, sharing the same curr_action_timer.
			SetValue(currentRowIndex, VALUE_SHIFTDOWN_ONE);

			// im case I need to repeat some another action
			handlerShiftDown.removeCallbacks(runnableShiftDown);
			handlerShiftDown.postDelayed(runnableShiftDown, curr_action_timer);

			// accelera l'azione
			if (curr_action_timer > 30)
				curr_action_timer -= 20;
		}
	};

	/**
	 * A linear search returns the index of the matching digit string; any entry that matches
	 * nothing (a non-digit character) yields 0.
	 */
	public int getPresetIndex(String entry) {
		int remindex = 0;
		for (int four = 0; four < m_arrNumbers.size(); four++) {
			if (m_arrNumbers.get(four).equals(entry)) {
				remindex = four;
				break;
			}
		}
		return remindex;
	}

	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();
		finish();
	}

	@Override
	public void ButtonClickHandler(View v) {
		super.ButtonClickHandler(v);

		// Example: indexes 2, 0, 7 give "207"; leading zeros are kept, so "007" is returned as is.
		if (v.getId() == R.id.btnConferma) {
			String retValue = "";
			retValue += m_arrNumbers.get(m_presetValues[0].getCurrentIndex());
			retValue += m_arrNumbers.get(m_presetValues[1].getCurrentIndex());
			retValue += m_arrNumbers.get(m_presetValues[2].getCurrentIndex());

			getIntent().putExtra(RETURNED_VALUE, retValue);
			// The value is returned through the launching intent with result code 99995.
			setResult(99995, getIntent());
			finish();
		}
	}

}
