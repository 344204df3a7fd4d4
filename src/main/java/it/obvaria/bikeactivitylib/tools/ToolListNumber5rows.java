/*
 * Lets the user pick a five-digit number by scrolling five side-by-side lists, one per decimal
 * place from ten-thousands down to units, and returns it to the calling activity. The starting
 * value, title and options come from the launching intent's extras. CaricaDati builds the screen,
 * PresetValues scrolls each list to its digit, and SelectedDigits reads the chosen digits back.
 * The flags m_presetVisualization and m_resetVisualization are shared with the list adapter and
 * decide which rows keep their digit as view tag until the user scrolls. Results go back through
 * setResult on the same intent: code 99995 with the number, or 99999 to ask for another input
 * method.
 */
package it.obvaria.bikeactivitylib.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.ToolActivity;
import it.obvaria.bikeactivitylib.beans.ToolListPresetValueBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.LayoutUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ToolListNumber5rows extends ToolActivity
{

	/**
	 * Keys of the intent extras read from the caller and written back as results.
	 */
	public static final String LAST_VALUE = "LastValue";
	public static final String HIDE_HINT = "HideHint";
	public static final String RETURNED_VALUE = "ReturnedValue";
	public static final String RETURNED_VALUE2 = "ReturnedValue2";
	public static final String CONSENTI_APPEND = "ConsentiAppend";
	public static final String ROWS_VISIBLE = "RowsVisible";
	public static final String KM_MESE = "KmMese";

	private ColAdapter m_adapter10000;
	private ColAdapter m_adapter1000;
	private ColAdapter m_adapter100;
	private ColAdapter m_adapter10;
	private ColAdapter m_adapter0;
	/**
	 * Twelve rows shared by all five lists: "-", the digits 0 to 9, then "-", so digit d sits at
	 * index d+1.
	 */
	private ArrayList<String> m_arrNumbers;
	/**
	 * The number passed in LAST_VALUE, kept only when appending is allowed so the Replace radio
	 * can restore it.
	 */
	private String m_valoreIniziale = "";
	/**
	 * While true, ColAdapter tags the row matching each list's preset digit; PresetValues sets it
	 * and the first scroll state change clears it.
	 */
	boolean m_presetVisualization = true;
	/**
	 * While true, ColAdapter tags the 0 rows instead; only the Reset button sets it.
	 */
	boolean m_resetVisualization = false;
	/**
	 * One entry per list, pairing its view id with the digit it was last preset to; PresetValues
	 * fills it and getPresetValue searches it.
	 */
	ToolListPresetValueBean[] m_presetValues = new ToolListPresetValueBean[5];

	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		} catch (Exception e)
		{
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Closes the analytics session opened in onStart.
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void SwitchInputMethod()
	{
		super.SwitchInputMethod();

		// Result code 99999 tells the caller to reopen with the alternate input; HIDE_HINT is
		// copied back so the hint state carries over.
		getIntent().putExtra("InputMethod", "alternate");
		getIntent().putExtra(HIDE_HINT, getIntent().getExtras().getString(HIDE_HINT));
		setResult(99999, getIntent());
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The current digits and radio states are read before setContentView replaces the views,
		// because CaricaDati rebuilds everything from the intent and would otherwise reset them to
		// LAST_VALUE.
		String valore = SelectedDigits();
		boolean append = ((RadioButton) findViewById(R.id.radAppend)).isChecked();
		boolean replace = ((RadioButton) findViewById(R.id.radReplace)).isChecked();
		setContentView(R.layout.tool_listnumber5rows);

		super.onConfigurationChanged(newConfig);
		CaricaDati();
		// Restores the user's digits over the intent's value, then the radio choice.
		PresetValues(valore);
		((RadioButton) findViewById(R.id.radAppend)).setChecked(append);
		((RadioButton) findViewById(R.id.radReplace)).setChecked(replace);

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool_listnumber5rows);

		// Routes uncaught exceptions from every thread to SuperExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(
				getApplicationContext()));
		CaricaDati();

	}

	private void CaricaDati()
	{
		// Requires the intent to carry extras, since this and several later lines call getExtras()
		// without a null check.
		setTitle(getIntent().getExtras().getString("Title"));

		Map<String, String> flurryParams = new HashMap<String, String>();
		// Logged on every call, so a configuration change records a second event for the same
		// title.
		flurryParams.put("timestamp", DBUtils.getDateForDb());
		FlurryUtils
				.flurryOnEvent(
						"ToolListNumber5rows: "
								+ getIntent().getExtras().getString("Title"),
						flurryParams);

		// The months-only note shows only when KM_MESE is set and HIDE_HINT is not; otherwise the
		// label is removed from the layout.
		if (getIntent().getExtras() != null && getIntent().getExtras().getString(KM_MESE) != null && getIntent().getExtras().getString(HIDE_HINT) == null)
		{
			m_lu.SetLocalizedText(findViewById(R.id.lblNotaInserimento), getString(R.string.label_inserisci_solo_i_km_del_mese));
		} else
		{
			findViewById(R.id.lblNotaInserimento).setVisibility(View.GONE);
		}

		// Without CONSENTI_APPEND the append/replace radios are hidden and RETURNED_VALUE2 will be
		// "false".
		if (getIntent().getExtras().getString(CONSENTI_APPEND) == null)
		{
			findViewById(R.id.radioGroup).setVisibility(View.GONE);
		} else
		{
			m_lu.SetLocalizedText(findViewById(R.id.radAppend), getString(R.string.label_append));
			m_lu.SetLocalizedText(findViewById(R.id.radReplace), getString(R.string.label_sostituisci));
		}

		// findViewById returns null when the window has no standard title view, hence the check.
		final TextView textView = (TextView) findViewById(android.R.id.title);
		if (textView != null)
		{
			textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}

		m_arrNumbers = new ArrayList<String>();
		m_arrNumbers.add("-");
		for (int i = 0; i < 10; i++)
		{
			String s = "" + i;
			m_arrNumbers.add(s);
		}
		m_arrNumbers.add("-");

		// A missing value becomes "00000", and "742" pads to "00742", so the lists show 0, 0, 7,
		// 4, 2. Only the first five characters are used, and any non-digit makes Integer.valueOf
		// in ImpostaLista throw NumberFormatException.
		String valore = getIntent().getExtras().getString(LAST_VALUE);
		if (valore == null)
			valore = "";

		// pad to five digits, one per list
		while (valore.length() < 5)
			valore = "0" + valore;

		// In append mode the lists start at zero and the initial value is kept aside: Replace
		// scrolls back to it, and Append scrolls back to 00000.
		if (getIntent().getExtras().getString(CONSENTI_APPEND) != null)
		{
			m_valoreIniziale = valore;
			valore = "00000";
			((RadioButton) findViewById(R.id.radReplace)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (((RadioButton) v).isChecked() == true)
						PresetValues(m_valoreIniziale);
				}
			});

			((RadioButton) findViewById(R.id.radAppend)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (((RadioButton) v).isChecked() == true)
						PresetValues("00000");
				}
			});
		}

		PresetValues(valore);

		m_lu.SetLocalizedText(findViewById(R.id.lblSuggerimento), getString(R.string.label_trascina_verso_alto_o_verso_basso));

		((ImageButton) findViewById(R.id.btnOpzioni)).setImageDrawable(getResources().getDrawable(R.drawable.btn_mileage));
		ApplyDialogStyle(this);
	}

	/**
	 * Rebuilds each list from the digit at its position in valore, which must have at least five
	 * characters, and turns preset tagging back on so ColAdapter tags the row matching each preset
	 * digit.
	 */
	private void PresetValues(String valore)
	{

		m_presetVisualization = true;
		m_resetVisualization = false;

		m_presetValues[0] = new ToolListPresetValueBean();
		m_presetValues[0].setListViewID(R.id.list10000);
		m_presetValues[0].setPresetValue(valore.substring(0, 1));
		ImpostaLista(
				m_presetValues[0].getListViewID(),
				m_arrNumbers,
				m_adapter10000,
				m_presetValues[0].getPresetValue());

		m_presetValues[1] = new ToolListPresetValueBean();
		m_presetValues[1].setListViewID(R.id.list1000);
		m_presetValues[1].setPresetValue(valore.substring(1, 2));
		ImpostaLista(
				m_presetValues[1].getListViewID(),
				m_arrNumbers,
				m_adapter1000,
				m_presetValues[1].getPresetValue());

		m_presetValues[2] = new ToolListPresetValueBean();
		m_presetValues[2].setListViewID(R.id.list100);
		m_presetValues[2].setPresetValue(valore.substring(2, 3));
		ImpostaLista(
				m_presetValues[2].getListViewID(),
				m_arrNumbers,
				m_adapter100,
				m_presetValues[2].getPresetValue());

		m_presetValues[3] = new ToolListPresetValueBean();
		m_presetValues[3].setListViewID(R.id.list10);
		m_presetValues[3].setPresetValue(valore.substring(3, 4));
		ImpostaLista(
				m_presetValues[3].getListViewID(),
				m_arrNumbers,
				m_adapter10,
				m_presetValues[3].getPresetValue());

		m_presetValues[4] = new ToolListPresetValueBean();
		m_presetValues[4].setListViewID(R.id.list0);
		m_presetValues[4].setPresetValue(valore.substring(4, 5));
		ImpostaLista(
				m_presetValues[4].getListViewID(),
				m_arrNumbers,
				m_adapter0,
				m_presetValues[4].getPresetValue());

	}

	private void ImpostaLista(int id, ArrayList<String> arrNumbers,
			ColAdapter adapter, String presetValue)
	{
		final ListView resultListBox = (ListView) findViewById(id);
		resultListBox.setItemsCanFocus(false);

		adapter = new ColAdapter(
				getApplicationContext(),
				R.layout.tool_listnumber_column,
				arrNumbers);
		resultListBox.setAdapter(adapter);
		resultListBox.setTextFilterEnabled(true);
		resultListBox.setBackgroundResource(android.R.color.background_dark);
		resultListBox.setFocusableInTouchMode(false);
		// The position equals the digit value, and because of the leading "-" that index holds the
		// row just above the digit: presetting "3" selects index 3 ("2"), leaving "3" one row
		// below it.
		resultListBox.setSelection(Integer.valueOf(presetValue));
		resultListBox.setDividerHeight(0);
		resultListBox.setClickable(false);
		resultListBox.setFadingEdgeLength(LibProjectConstants.SHADOW_PIXELS_3ROWS);

		resultListBox.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState)
			{
				// Any user scroll ends both preset and reset tagging, so rows bound from now on
				// get an empty tag.
				m_presetVisualization = false;
				m_resetVisualization = false;
				LayoutUtils.SetBackgroundList3(
						getResources(),
						v,
						scrollState);
			}

			@Override
			public void onScroll(
					AbsListView firstVisibleItem,
					int arg1,
					int arg2,
					int arg3)
			{
				LayoutUtils.SetBackgroundList3(
						getResources(),
						firstVisibleItem,
						3);
			}
		});

		// clicking a "-" row snaps to the nearest digit
		resultListBox.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> list, View view,
					int position, long arg3)
			{
				// Clicked index p holds digit p-1, which becomes the preset, so the list is
				// rebuilt with that row one below the top. The "-" at index 0 maps to 0 and the
				// "-" at index 11 maps to 9.
				if (position != 0 && position < m_arrNumbers.size() - 1)
					ImpostaLista(
							list.getId(),
							m_arrNumbers, m_adapter10, "" + m_arrNumbers.get(position));
				else if (position == 0)
					ImpostaLista(
							list.getId(),
							m_arrNumbers, m_adapter10, "" + m_arrNumbers.get(1));
				else if (position == m_arrNumbers.size() - 1)
					ImpostaLista(
							list.getId(),
							m_arrNumbers, m_adapter10, ""
									+ m_arrNumbers.get(m_arrNumbers.size() - 2));
			}
		});

	}

	/**
	 * Linear search over the five beans; an unknown id returns "", which matches no row.
	 * PresetValues must have filled every slot first, since each entry is dereferenced.
	 */
	public String getPresetValue(int listID)
	{
		for (int i = 0; i < m_presetValues.length; i++)
		{
			if (listID == m_presetValues[i].getListViewID())
				return m_presetValues[i].getPresetValue();
		}

		return "";
	}

	private class ColAdapter extends ArrayAdapter<String>
	{

		private ArrayList<String> items;

		public ColAdapter(Context context, int textViewResourceId,
				ArrayList<String> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;

			// Inflates only when no recycled view is given; text and tag are set below in both
			// cases, so recycled rows carry nothing stale.
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.tool_listnumber_column, null);
			}

			TextView text = (TextView) v.findViewById(R.id.txtColumn);
			String item = items.get(position);
			text.setText(item);

			// Every row starts tagged with its own text. The checks below blank the tag unless the
			// row is this list's preset digit while preset tagging is on, or a 0 while reset
			// tagging is on.
			v.setTag(item);

			// the preset or reset element keeps its value as tag
			if (m_presetVisualization && item.equals(getPresetValue(parent.getId())))
			{
			} else if (m_resetVisualization && item.equals("0"))
			{
			} else if (m_resetVisualization && !item.equals("0"))
			{
				v.setTag("");
			} else
			{
				v.setTag("");
			}

			v.setClickable(false);

			m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);

			return v;
		}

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
		// Reset scrolls all five lists to 0 and switches tagging to the 0 rows.
		if (v.getId() == R.id.btnReset)
		{
			m_resetVisualization = true;
			m_presetVisualization = false;
			ImpostaLista(
					R.id.list10000,
					m_arrNumbers, m_adapter10000, "0");
			ImpostaLista(
					R.id.list1000,
					m_arrNumbers, m_adapter1000, "0");
			ImpostaLista(
					R.id.list100,
					m_arrNumbers, m_adapter100, "0");
			ImpostaLista(
					R.id.list10,
					m_arrNumbers, m_adapter10, "0");
			ImpostaLista(
					R.id.list0,
					m_arrNumbers, m_adapter0, "0");

		} else if (v.getId() == R.id.btnConferma)
		{
			String valore = SelectedDigits();

			String consentiAppend = getIntent().getExtras().getString(CONSENTI_APPEND);
			String consentiAppend2 = "false";
			// RETURNED_VALUE2 is "true" only when append was allowed and the Append radio is
			// checked.
			if (consentiAppend != null && ((RadioButton) findViewById(R.id.radAppend)).isChecked() == true)
				consentiAppend2 = "true";

			getIntent().putExtra(RETURNED_VALUE, valore);
			getIntent().putExtra(RETURNED_VALUE2, consentiAppend2);
			setResult(99995, getIntent());
			finish();
		}
	}

	private String SelectedDigits()
	{
		// Reads each list's selected text through LayoutUtils and joins the results from the
		// ten-thousands list down to the units list.
		return LayoutUtils.ListView_getSelectedTextViewText(m_arrNumbers, findViewById(R.id.list10000))
				+ LayoutUtils.ListView_getSelectedTextViewText(m_arrNumbers, findViewById(R.id.list1000))
				+ LayoutUtils.ListView_getSelectedTextViewText(m_arrNumbers, findViewById(R.id.list100))
				+ LayoutUtils.ListView_getSelectedTextViewText(m_arrNumbers, findViewById(R.id.list10))
				+ LayoutUtils.ListView_getSelectedTextViewText(m_arrNumbers, findViewById(R.id.list0));
	}
}
