/*
 * Shows five digit wheels, each running from 0 to 9 with plus and minus buttons, so that a reading
 * with one decimal place can be picked and sent back to the calling activity. CaricaDati reads the
 * intent extras, sets up the hint and the append/replace radios, and passes the starting value to
 * PresetValues. PresetValues binds each wheel's views into a ToolListAltPresetValueBean and draws
 * it through SetValue. SetValue both redraws a wheel and re-attaches its button listeners: a tap
 * steps once, while a held button starts a Handler loop that steps repeatedly and speeds up.
 * Confirm joins the five digits, divides the number by ten and returns it with the append flag.
 */
package it.obvaria.bikeactivitylib.tools;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.RadioButton;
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

public class ToolListNumber5rowsAlternate extends ToolActivity {


    /**
     * Starting delay in milliseconds between repeated steps while a button is held; the repeat
     * loops shorten it by 20 per step, down to 20.
     */
    public static final long REPEAT_ACTION_TIMER = 200;
    /**
     * System long-press delay; a held button waits this long before its first repeated step.
     */
    public static final long LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    public static final String RETURNED_VALUE = "ReturnedValue";
    public static final String RETURNED_VALUE2 = "ReturnedValue2";

    public static final String HIDE_HINT = "HideHint";

    public static final String KM_MESE = "KmMese";
    public static final String LAST_VALUE = "LastValue";
    public static final String CONSENTI_APPEND = "ConsentiAppend";
    public static final String ROWS_VISIBLE = "RowsVisible";

    /**
     * Modes for SetValue: take the bean's preset, go to zero, or move one digit up or down.
     */
    private static final int VALUE_PRESET = 0;
    private static final int VALUE_ZERO = 1;
    private static final int VALUE_SHIFTUP_ONE = 2;

    private static final int VALUE_SHIFTDOWN_ONE = 3;


    /**
     * Digit labels "0" to "9", so a wheel's index equals the digit it shows; getPresetIndex and
     * the confirm step convert between the two through this list.
     */
    private ArrayList<String> m_arrNumbers;
    /**
     * Padded starting value, kept only when appending is allowed, so that the replace radio can
     * restore it.
     */
    private String m_valoreIniziale = "";

    /**
     * Wheel of the button last pressed down; all ten buttons share it and both repeat runnables
     * read it.
     */
    int currentRowIndex = -1;
    /**
     * Hit rectangle reused by the touch listeners to tell when a finger slides off the held
     * button.
     */
    final Rect r = new Rect();

    @Override
    public void onStart() {
        super.onStart();

        try {
            FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
        } catch (Exception e4) {
            e4.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), e4);
        }

    }

    /**
     * One bean per wheel, left to right: index 0 is bound to the 10000 views and index 4 to the 0
     * views.
     */
    ToolListAltPresetValueBean[] m_presetValues = new ToolListAltPresetValueBean[5];

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

        // Removes any repeat loop still posted, so a held button does not keep stepping after the
        // activity stops.
        handlerShiftUp.removeCallbacks(runnableShiftUp);
        handlerShiftDown.removeCallbacks(runnableShiftDown);
    }

    @Override
    public void SwitchInputMethod() {
        super.SwitchInputMethod();

        // Returns result code 99999 with InputMethod set to default instead of a value.
        getIntent().putExtra("InputMethod", "default");
        setResult(99999, getIntent());
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Positions are read before setContentView, because afterwards the wheels are redrawn from
        // the intent's starting value and the radios are new views.
        int[] currentIndexes = new int[5];
        for (int i = 0; i < 5; i++)
            currentIndexes[i] = m_presetValues[i].getCurrentIndex();
        boolean append = ((RadioButton) findViewById(R.id.radAppend)).isChecked();
        boolean replace = ((RadioButton) findViewById(R.id.radReplace)).isChecked();

        // The layout is inflated again on rotation, so CaricaDati must run afterwards to rebuild
        // the columns and listeners on the new views. The wheel positions and the append or
        // replace choice from before the rotation are then put back.
        setContentView(R.layout.tool_listnumber5rows_alternate);
        super.onConfigurationChanged(newConfig);

        CaricaDati();
        for (int i = 0; i < 5; i++) {
            m_presetValues[i].setPresetIndex(currentIndexes[i]);
            SetValue(i, VALUE_PRESET);
        }
        ((RadioButton) findViewById(R.id.radAppend)).setChecked(append);
        ((RadioButton) findViewById(R.id.radReplace)).setChecked(replace);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tool_listnumber5rows_alternate);

        // Installs SuperExceptionHandler as the default handler for uncaught exceptions on every
        // thread.
        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

        CaricaDati();
    }

    private void CaricaDati() {

        setTitle(getIntent().getExtras().getString("Title"));

		Map<String, String> dimensions = new HashMap<String, String>();
		dimensions.put("timestamp", DBUtils.getDateForDb());

		FlurryUtils.flurryOnEvent("ToolListNumber5rowsAlternate: " + getIntent().getExtras().getString("Title"), dimensions);

		if (getIntent().getExtras() != null) {
			// The hint shows only when KM_MESE is passed and HIDE_HINT is not; otherwise it is
			// removed from the layout.
			if (getIntent().getExtras().getString(KM_MESE) != null && getIntent().getExtras().getString(HIDE_HINT) == null) {
				m_lu.SetLocalizedText(findViewById(R.id.lblNotaInserimento), getString(R.string.label_inserisci_solo_i_km_del_mese));
			} else {
				findViewById(R.id.lblNotaInserimento).setVisibility(View.GONE);
			}

			// Without CONSENTI_APPEND the append/replace choice is hidden and the wheels start at
			// the passed value.
			if (getIntent().getExtras().getString(CONSENTI_APPEND) == null) {
				findViewById(R.id.radioGroup).setVisibility(View.GONE);
			} else {
				m_lu.SetLocalizedText(findViewById(R.id.radAppend), getString(R.string.label_append));
				m_lu.SetLocalizedText(findViewById(R.id.radReplace), getString(R.string.label_sostituisci));
			}

			// The window title view may be absent, hence the null check.
			TextView textView = (TextView) findViewById(android.R.id.title);
			if (textView != null) {
				textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			}

			m_arrNumbers = new ArrayList<String>();
			for (int i = 0; i < 10; i++) {
				m_arrNumbers.add(i + "");
			}

			String currentValue = getIntent().getExtras().getString(LAST_VALUE);
			if (currentValue == null) {
				currentValue = "";
			}

			// Drops the decimal point and left-pads to five digits, so "12.3" becomes "123" and
			// then "00123"; a longer string keeps only its first five characters in PresetValues.
			currentValue = currentValue.replace(".", "");

			while (currentValue.length() < 5) {
				currentValue = "0" + currentValue;
			}

			// With appending allowed, the wheels start at 00000 and the last value is kept in
			// m_valoreIniziale.
			if (getIntent().getExtras().getString(CONSENTI_APPEND) != null) {
				m_valoreIniziale = currentValue;

				((RadioButton) findViewById(R.id.radReplace)).setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						final RadioButton radio = (RadioButton) v;
						if (radio.isChecked()) {
							// Replace puts the wheels back to the last value; the append listener
							// below zeroes them instead.
							PresetValues(m_valoreIniziale);
						}
					}
				});

				((RadioButton) findViewById(R.id.radAppend)).setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						final RadioButton radio = (RadioButton) v;
						if (radio.isChecked()) {
							PresetValues("00000");
						}
					}
				});

				currentValue = "00000";
			}

			PresetValues(currentValue);

			((ImageButton) (findViewById(R.id.btnOpzioni))).setImageDrawable(getResources().getDrawable(R.drawable.finger_mileage));

            ApplyDialogStyle(this);
		}
	}

	/**
	 * Rebuilds all five beans from a string, one character per wheel; each character goes through
	 * getPresetIndex, so any non-digit lands on 0. It needs at least five characters, which both
	 * the padding in CaricaDati and the literal 00000 supply.
	 */
	private void PresetValues(String currentValue) {

		m_presetValues[VALUE_PRESET] = new ToolListAltPresetValueBean();
		m_presetValues[VALUE_PRESET].setBtnPiu(R.id.btnPiu10000);
		m_presetValues[VALUE_PRESET].setBtnMeno(R.id.btnMeno10000);
		m_presetValues[VALUE_PRESET].setTextUp(R.id.txtColumnUp10000);
		m_presetValues[VALUE_PRESET].setTextCenter(R.id.txtColumnCenter10000);
		m_presetValues[VALUE_PRESET].setTextDown(R.id.txtColumnDown10000);
		m_presetValues[0].setPresetIndex(getPresetIndex(currentValue.substring(0, 1)));
		SetValue(0, VALUE_PRESET);

		m_presetValues[1] = new ToolListAltPresetValueBean();
		m_presetValues[1].setBtnPiu(R.id.btnPiu1000);
		m_presetValues[1].setBtnMeno(R.id.btnMeno1000);
		m_presetValues[1].setTextUp(R.id.txtColumnUp1000);
		m_presetValues[1].setTextCenter(R.id.txtColumnCenter1000);
		m_presetValues[1].setTextDown(R.id.txtColumnDown1000);
		m_presetValues[1].setPresetIndex(getPresetIndex(currentValue.substring(1, 2)));
		SetValue(1, VALUE_PRESET);

		m_presetValues[2] = new ToolListAltPresetValueBean();
		m_presetValues[2].setBtnPiu(R.id.btnPiu100);
		m_presetValues[2].setBtnMeno(R.id.btnMeno100);
		m_presetValues[2].setTextUp(R.id.txtColumnUp100);
		m_presetValues[2].setTextCenter(R.id.txtColumnCenter100);
		m_presetValues[2].setTextDown(R.id.txtColumnDown100);
		m_presetValues[2].setPresetIndex(getPresetIndex(currentValue.substring(2, 3)));
		SetValue(2, VALUE_PRESET);

		m_presetValues[3] = new ToolListAltPresetValueBean();
		m_presetValues[3].setBtnPiu(R.id.btnPiu10);
		m_presetValues[3].setBtnMeno(R.id.btnMeno10);
		m_presetValues[3].setTextUp(R.id.txtColumnUp10);
		m_presetValues[3].setTextCenter(R.id.txtColumnCenter10);
		m_presetValues[3].setTextDown(R.id.txtColumnDown10);
		m_presetValues[3].setPresetIndex(getPresetIndex(currentValue.substring(3, 4)));
		SetValue(3, VALUE_PRESET);

		m_presetValues[4] = new ToolListAltPresetValueBean();
		m_presetValues[4].setBtnPiu(R.id.btnPiu0);
		m_presetValues[4].setBtnMeno(R.id.btnMeno0);
		m_presetValues[4].setTextUp(R.id.txtColumnUp0);
		m_presetValues[4].setTextCenter(R.id.txtColumnCenter0);
		m_presetValues[4].setTextDown(R.id.txtColumnDown0);
		m_presetValues[4].setPresetIndex(getPresetIndex(currentValue.substring(4, 5)));
		SetValue(4, VALUE_PRESET);
	}

	/**
	 * Takes the new index from the mode, clamps it to 0..9, shows the neighbouring digits above
	 * and below (blank at either end), stores the index and re-binds both buttons with the wheel
	 * index in their tag. For example, index 9 with SHIFTUP gives 10, which is clamped back to 9
	 * with an empty lower label.
	 */
	private void SetValue(int index, int mode) {

		final ToolListAltPresetValueBean bean = m_presetValues[index];
		int currentIndex = bean.getCurrentIndex();
		if (mode == VALUE_PRESET) {
			currentIndex = bean.getPresetIndex();
		} else if (mode == VALUE_ZERO) {
			currentIndex = 0;
		} else if (mode == VALUE_SHIFTUP_ONE) {
			currentIndex++;
		} else if (mode == VALUE_SHIFTDOWN_ONE) {
			currentIndex--;
		}

		TextView txtColumnUp = (TextView) findViewById(bean.getTextUp());
		TextView txtColumnCenter = (TextView) findViewById(bean.getTextCenter());
		TextView txtColumnDown = (TextView) findViewById(bean.getTextDown());

		if (currentIndex <= 0) {
			txtColumnUp.setText("");
			txtColumnCenter.setText(m_arrNumbers.get(0));
			txtColumnDown.setText(m_arrNumbers.get(1));

			bean.setCurrentIndex(0);
		} else if (currentIndex >= (m_arrNumbers.size() - 1)) {
			txtColumnUp.setText(m_arrNumbers.get(m_arrNumbers.size() - 1 - 1));
			txtColumnCenter.setText(m_arrNumbers.get(m_arrNumbers.size() - 1));
			txtColumnDown.setText("");

			bean.setCurrentIndex(m_arrNumbers.size() - 1);
		} else {
			txtColumnUp.setText(m_arrNumbers.get(currentIndex - 1));
			txtColumnCenter.setText(m_arrNumbers.get(currentIndex));
			txtColumnDown.setText(m_arrNumbers.get(currentIndex + 1));

			bean.setCurrentIndex(currentIndex);
		}

		ImageButton btn = ((ImageButton) findViewById(bean.getBtnPiu()));
		btn.setTag(index + "");
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The tag set just above maps this listener back to its wheel.
				int idx = Integer.valueOf(v.getTag() + "");

				SetValue(idx, VALUE_SHIFTUP_ONE);

			}
		});
		// Holding starts the repeat loop after LONG_PRESS_TIMEOUT; lifting, cancelling or sliding
		// outside the button's hit rectangle stops it.
		btn.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				v.getHitRect(r);

				// Event coordinates are relative to the button, so adding the hit rectangle's left
				// and top gives the parent coordinates that r.contains expects.
				float pointX = event.getX() + r.left;
				float pointY = event.getY() + r.top;

				switch (action) {
					case MotionEvent.ACTION_DOWN:
						currentRowIndex = Integer.valueOf(v.getTag() + "");
						handlerShiftUp.removeCallbacks(runnableShiftUp);
						handlerShiftUp.postDelayed(runnableShiftUp, LONG_PRESS_TIMEOUT);

						// Resets the speed so that each new hold starts slow.
						curr_action_timer = REPEAT_ACTION_TIMER;

						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handlerShiftUp.removeCallbacks(runnableShiftUp);
						break;
					case MotionEvent.ACTION_MOVE:
						if (!r.contains((int) pointX, (int) pointY)) {
							handlerShiftUp.removeCallbacks(runnableShiftUp);
						}
						break;
				}

				// Returning false lets the button's own click handling run as well, so a tap still
				// steps once through onClick.
				return false;
			}
		});

		btn = ((ImageButton) findViewById(bean.getBtnMeno()));
		btn.setTag(index + "");
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				int idx = Integer.valueOf(v.getTag() + "");

				SetValue(idx, VALUE_SHIFTDOWN_ONE);

			}
		});
		// Same hold-to-repeat handling as the plus button, but it drives the shift-down loop.
		btn.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				v.getHitRect(r);

				float pointX = event.getX() + r.left;
				float pointY = event.getY() + r.top;

				switch (action) {
					case MotionEvent.ACTION_DOWN:
						currentRowIndex = Integer.valueOf(v.getTag() + "");
						handlerShiftDown.removeCallbacks(runnableShiftDown);
						handlerShiftDown.postDelayed(runnableShiftDown, LONG_PRESS_TIMEOUT);

						curr_action_timer = REPEAT_ACTION_TIMER;

						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handlerShiftDown.removeCallbacks(runnableShiftDown);
						break;
					case MotionEvent.ACTION_MOVE:
						if (!r.contains((int) pointX, (int) pointY)) {
							handlerShiftDown.removeCallbacks(runnableShiftDown);
						}
						break;
				}

				return false;
			}
		});
	}

	private Handler handlerShiftUp = new Handler();
	long curr_action_timer = REPEAT_ACTION_TIMER;

	// runs without a timer by reposting this handler at the end of the runnable
	private Runnable runnableShiftUp = new Runnable() {
		// Steps the held wheel and reposts itself after curr_action_timer, then shortens the next
		// delay by 20 while it is above 30, so the delays run 200, 180, … 40 and then 20 for every
		// later step.
		public void run() {
			SetValue(currentRowIndex, VALUE_SHIFTUP_ONE);

			handlerShiftUp.removeCallbacks(runnableShiftUp);
			handlerShiftUp.postDelayed(runnableShiftUp, curr_action_timer);

			if (curr_action_timer > 30) {
				curr_action_timer = curr_action_timer - 20;
			}
		}
	};

	private Handler handlerShiftDown = new Handler();

	// runs without a timer by reposting this handler at the end of the runnable
	private Runnable runnableShiftDown = new Runnable() {
		// Mirror of runnableShiftUp that steps down; both loops share curr_action_timer.
		public void run() {
			SetValue(currentRowIndex, VALUE_SHIFTDOWN_ONE);

			handlerShiftDown.removeCallbacks(runnableShiftDown);
			handlerShiftDown.postDelayed(runnableShiftDown, curr_action_timer);

			if (curr_action_timer > 30) {
				curr_action_timer = curr_action_timer - 20;
			}
		}
	};

	/**
	 * Linear search over the digit labels; it returns 0 when nothing matches, for example for an
	 * empty or non-digit string.
	 */
	public int getPresetIndex(String preset) {
		int idx = 0;
		for (int i = 0; i < m_arrNumbers.size(); i++) {
			if (m_arrNumbers.get(i).equals(preset)) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();

        finish();
    }

	@Override
	public void ButtonClickHandler(View v) {
		super.ButtonClickHandler(v);

		// Reset moves every wheel to 0 and leaves the append or replace choice unchanged.
		if (v.getId() == R.id.btnReset) {
			SetValue(0, VALUE_ZERO);
			SetValue(1, VALUE_ZERO);
			SetValue(2, VALUE_ZERO);
			SetValue(3, VALUE_ZERO);
			SetValue(4, VALUE_ZERO);
		} else if (v.getId() == R.id.btnConferma) {
			// Rendicolo di ritorno
			String strValue = m_arrNumbers.get(m_presetValues[0].getCurrentIndex()) + m_arrNumbers.get(m_presetValues[1].getCurrentIndex())
					+ m_arrNumbers.get(m_presetValues[2].getCurrentIndex()) + m_arrNumbers.get(m_presetValues[3].getCurrentIndex())
					+ m_arrNumbers.get(m_presetValues[4].getCurrentIndex());

			String strConsentiAppend = "false";

			// RETURNED_VALUE2 is "true" only when appending is allowed and the append radio is
			// checked.
			if (getIntent().getExtras().getString(CONSENTI_APPEND) != null) {
				RadioButton radio = (RadioButton) findViewById(R.id.radAppend);
				if (radio.isChecked()) {
					strConsentiAppend = "true";
				} else {
					strConsentiAppend = "false";
				}
			}

			// The five digits become a number with one decimal place: wheels 0,0,1,2,3 give
			// "00123", and 123 / 10 = 12.3 is returned as "12.3"; 00000 returns "0.0".
			getIntent().putExtra(RETURNED_VALUE, Double.parseDouble(strValue) / 10.0 + "");
			getIntent().putExtra(RETURNED_VALUE2, strConsentiAppend);
			// Confirmed values return result code 99995, distinct from the 99999 sent by
			// SwitchInputMethod.
			setResult(99995, getIntent());
			finish();
		}

	}

}
