/*
 * Shows a dialog-style activity with two scrolling lists for picking a month and a year, both
 * filled from pipe-separated strings in the launching intent's extras. CaricaDati pads each list
 * with a "-" row at both ends, finds the preset value and scrolls so that value sits in the middle
 * row; ImpostaLista does the same re-centring after each tap. ColAdapter tags the row matching the
 * list's preset, looked up through getPresetValue in m_presetValues, until the first scroll. The
 * confirm button reads both current choices and returns them as extras with result code 99995.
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
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.ToolActivity;
import it.obvaria.bikeactivitylib.beans.ToolListPresetValueBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.LayoutUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Tool per la selezione di mese e anno
 * 
 */
public class ToolListNumberMeseAnno extends ToolActivity {

	/**
	 * Intent extra keys: the two list strings and last values are read on start, and the two
	 * returned values are written on confirm.
	 */
	public final static String LIST_OF_MESI = "ElencoValori1";
	public final static String LIST_OF_ANNI = "ElencoValori2";	
	public final static String LAST_VALUE_MESE = "LastValue1";	
	public final static String LAST_VALUE_ANNO = "LastValue2";
	public final static String RETURNED_VALUE_MESE = "ReturnedValue1";
	public final static String RETURNED_VALUE_ANNO = "ReturnedValue2";

	private ColAdapter m_adapter1;
	private ColAdapter m_adapter2;
	private ArrayList<String> m_arrValues1;
	private ArrayList<String> m_arrValues2;
	/**
	 * Shared by both lists and never set back to true: the first scroll-state change in either
	 * list stops preset tagging in both.
	 */
	boolean m_presetVisualization = true;

	/**
	 * Index 0 holds the month list's preset and index 1 the year list's; both are filled in
	 * CaricaDati before getPresetValue searches them.
	 */
	ToolListPresetValueBean[] m_presetValues = new ToolListPresetValueBean[2];

	@Override
	public void onStart() {
		super.onStart();
		try {
			// A failure to start the analytics session is logged and swallowed, so the activity
			// still opens.
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void SwitchInputMethod() {
		super.SwitchInputMethod();
		getIntent().putExtra("InputMethod", "alternate");
		// Hands the caller back its own intent with InputMethod set to "alternate" under result
		// code 99999, then closes.
		setResult(99999, getIntent());
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout is inflated again before the base call and the data reloaded, since the
		// activity handles configuration changes itself and is not recreated. Both lists are then
		// scrolled back to the month and year shown before the rotation.
		int mese = ((ListView) findViewById(R.id.listMese)).getFirstVisiblePosition();
		int anno = ((ListView) findViewById(R.id.listAnno)).getFirstVisiblePosition();
		setContentView(R.layout.tool_listnumber_mese_anno);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
		((ListView) findViewById(R.id.listMese)).setSelection(mese);
		((ListView) findViewById(R.id.listAnno)).setSelection(anno);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool_listnumber_mese_anno);
		// Every uncaught exception in the process from now on goes to SuperExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

		CaricaDati();
	}

	private void CaricaDati() {
		// The intent must carry extras; getExtras() returning null would throw here.
		setTitle(getIntent().getExtras().getString("Title"));
		
		// Flurry event
		final Map<String, String> itemsEv = new HashMap<String, String>();
		itemsEv.put("timestamp", DBUtils.getDateForDb());
		FlurryUtils.flurryOnEvent("ToolListNumberMeseAnno: " + getIntent().getExtras().getString(
				"Title"), itemsEv);

		// The window may have no standard title view, so the null check keeps this step optional.
		TextView tv = (TextView) findViewById(android.R.id.title);
		if (tv != null) {
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}

			Calendar cal = MiscUtils.getCalendar();
			m_arrValues1 = new ArrayList<String>();
			Bundle datiRicevuti = this.getIntent().getExtras();
			String elenco = datiRicevuti.getString(LIST_OF_MESI);
			// LIST_OF_MESI must be present, since tokenizing a null string throws.
			StringTokenizer st = new StringTokenizer(elenco, "|");
			int count = 0;
			int index = 0;
			
			// selected value
			String lastValue1 = getIntent().getExtras().getString(LAST_VALUE_MESE);
			// Without a last month, the current month is preset; Calendar.MONTH counts from 0, so
			// March gives 2 + 1 = "3".
			if (lastValue1 == null || lastValue1.equals(""))
				lastValue1 = "" + (cal.get(Calendar.MONTH) + 1);
			
			// The "-" rows let the first and last real values reach the middle row.
			m_arrValues1.add("-");
			while (st.hasMoreTokens()) {
				count++;
				String value = st.nextToken();
				// count is the token's 1-based position, which is also its position in the padded
				// list, so count - 1 is the row above it and setSelection on that row centres the
				// value. Example: with "1|...|12" and "3", index is 2 and rows "2","3","4" show. A
				// later duplicate overrides an earlier one; no match leaves index 0.
				if (value.equals(lastValue1))
					index = count - 1;
				m_arrValues1.add(value);
			}
			m_arrValues1.add("-");
		

			// ANNO
			int indexAnno = 0;
			m_arrValues2 = new ArrayList<String>();
			datiRicevuti = this.getIntent().getExtras();
			elenco = datiRicevuti.getString(LIST_OF_ANNI);
			st = new StringTokenizer(elenco, "|");
			count = 0;
			
			String lastValue2 = getIntent().getExtras().getString(LAST_VALUE_ANNO);
			if (lastValue2 == null || lastValue2.equals(""))
				lastValue2 = "" + cal.get(Calendar.YEAR);
			m_arrValues2.add("-");
			while (st.hasMoreTokens()) {
				count++;
				String value = st.nextToken();
				if (value.equals(lastValue2))
					indexAnno = count - 1;
				m_arrValues2.add(value);
			}
			m_arrValues2.add("-");
		
	
		// Creo il value-preset MESE
		m_presetValues[0] = new ToolListPresetValueBean();
		m_presetValues[0].setListViewID(R.id.listMese);
		m_presetValues[0].setPresetValue(lastValue1);
		ImpostaLista(m_presetValues[0].getListViewID(), m_arrValues1, m_adapter1, m_presetValues[0].getPresetValue(), index);
		((ListView) findViewById(m_presetValues[0].getListViewID()))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// Tapping a real row centres it. Tapping the top "-" centres the first
						// value, and tapping the bottom "-" centres the last. For 12 months (size
						// 14), a tap on row 13 gives value "12" and selection 11, showing
						// "11","12","-".
						if (position != 0 && position < m_arrValues1.size() - 1)
							ImpostaLista(parent.getId(), m_arrValues1, m_adapter1, "" + m_arrValues1.get(position), position - 1);
						else if (position == 0)
							ImpostaLista(parent.getId(), m_arrValues1, m_adapter1, "" + m_arrValues1.get(position + 1), 0);
						else if (position == m_arrValues1.size() - 1)
							ImpostaLista(parent.getId(), m_arrValues1, m_adapter1, "" + m_arrValues1.get(position - 1),
									m_arrValues1.size() - 3);
					}
				});
		// Creo il value-preset ANNO
		m_presetValues[1] = new ToolListPresetValueBean();
		m_presetValues[1].setListViewID(R.id.listAnno);
		m_presetValues[1].setPresetValue(lastValue2);
		ImpostaLista(m_presetValues[1].getListViewID(), m_arrValues2, m_adapter2, m_presetValues[1].getPresetValue(), indexAnno);
		((ListView) findViewById(m_presetValues[1].getListViewID()))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// Same re-centring rule as the month list, applied to the padded year
						// list.
						if (position != 0 && position < m_arrValues2.size() - 1)
							ImpostaLista(parent.getId(), m_arrValues2, m_adapter2, "" + m_arrValues2.get(position), position - 1);
						else if (position == 0)
							ImpostaLista(parent.getId(), m_arrValues2, m_adapter2, "" + m_arrValues2.get(position + 1), 0);
						else if (position == m_arrValues2.size() - 1)
							ImpostaLista(parent.getId(), m_arrValues2, m_adapter2, "" + m_arrValues2.get(position - 1),
									m_arrValues2.size() - 3);
					}
				});

		// testo per i suggerimenti
		m_lu.SetLocalizedText(findViewById(R.id.lblSuggerimento), getString(R.string.label_trascina_verso_alto_o_verso_basso));

		// set icona opzioni
		ImageButton im = (ImageButton) findViewById(R.id.btnOpzioni);
		im.setImageDrawable(getResources().getDrawable(R.drawable.btn_mileage));

		ApplyDialogStyle(this);
	}

	/**
	 * Rebuilds the list with a fresh ColAdapter each call and makes index the first visible row,
	 * so the chosen value lands in the middle of the three faded rows.
	 */
	private void ImpostaLista(final int listId, ArrayList<String> values, ColAdapter adapter, String lastDistanza, int index) {
		ListView list = (ListView) findViewById(listId);
		list.setItemsCanFocus(true);
		list.setAdapter(new ColAdapter(getApplicationContext(), R.layout.tool_listnumber_column, values));
		list.setTextFilterEnabled(true);
		list.setBackgroundResource(android.R.color.background_dark);
		list.setFocusableInTouchMode(false);
		// setSelection on a touch-mode list only scrolls the row to the top; it does not select
		// it.
		list.setSelection(index);
		list.setDividerHeight(0);
		list.setClickable(false);
		list.setFadingEdgeLength(LibProjectConstants.SHADOW_PIXELS_3ROWS);
		// shadow sopra e sotto
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll-state change drops preset tagging before the background is updated,
				// so rows bound afterwards get an empty tag.
				m_presetVisualization = false;
				LayoutUtils.SetBackgroundList3(getResources(), view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// scrollState = 3
				LayoutUtils.SetBackgroundList3(getResources(), view, 3);
			}
		});

	}

	/**
	 * Binds each string to the column layout and uses the view tag to mark the preset row of the
	 * list named by parent.getId().
	 */
	private class ColAdapter extends ArrayAdapter<String> {

		private ArrayList<String> items;

		public ColAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; the tag is always reassigned below, so a stale preset tag
			// cannot carry over.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.tool_listnumber_column, null);
			}
			TextView tv = (TextView) v.findViewById(R.id.txtColumn);
			String value = items.get(position);
			tv.setText(value);
			// setto il tag col valore ritornato
			if (m_presetVisualization && value.equals(getPresetValue(parent.getId())))
				v.setTag(value);
			else
				v.setTag("");
			m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);
			return v;
		}
	}

	/**
	 * Restituisce il value-preset di una lista
	 * 
	 * @param listViewID
	 *            ID della lista
	 * @return String: value-preset
	 */
	public String getPresetValue(int listViewID) {
		// Returns "" when no entry has that list ID; the first match ends the search.
		String ret = "";
		for (int i = 0; i < m_presetValues.length; i++)
			if (listViewID == m_presetValues[i].getListViewID()) {
				ret = m_presetValues[i].getPresetValue();
				break;
			}
		return ret;
	}

	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();
		this.finish();
	}

	@Override
	public void ButtonClickHandler(View arg0) {
		super.ButtonClickHandler(arg0);

		// Only the confirm button ends the dialog here; LayoutUtils derives each value from the
		// list's data and its current view state.
		if (arg0.getId() == R.id.btnConferma) {
			String value1 = LayoutUtils.ListView_getSelectedTextViewText(m_arrValues1, findViewById(R.id.listMese));
			String value2 = LayoutUtils.ListView_getSelectedTextViewText(m_arrValues2, findViewById(R.id.listAnno));
			getIntent().putExtra(RETURNED_VALUE_MESE, value1);
			getIntent().putExtra(RETURNED_VALUE_ANNO, value2);
			// Returns the launching intent with both chosen values added, under result code 99995.
			setResult(99995, getIntent());
			finish();
		}

	}

}
