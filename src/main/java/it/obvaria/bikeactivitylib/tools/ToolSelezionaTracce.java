/*
 * Shows one bike's GPS tracks for a single year, lets the user tick tracks, and after a confirm
 * dialog returns the ticked track ids to the caller. The mode (delete, mileage or export) is set
 * in onCreate from the passed parameters and decides the layout, an extra query filter and the
 * dialog text. CaricaDati builds and runs the query into m_arrDati, resets the selection and binds
 * a new adapter. Row clicks and SelectAll change m_hashSelezionati, which getView reads to draw
 * the check marks. On confirm, DialogPressedButtonOk joins the ids with commas into the intent and
 * finishes.
 */
package it.obvaria.bikeactivitylib.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.utils.LibGPSUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class ToolSelezionaTracce extends CustomActivity {

	/**
	 * Selected track ids, each stored as both key and value so the values can be enumerated for
	 * the result; CaricaDati replaces it with an empty table, so any reload drops the selection.
	 */
	Hashtable<String, String> m_hashSelezionati;

	ArrayList<Hashtable<String, String>> arrYears;

	public enum SelectionType {
		none, all, all_but_favorite, all_favorite
	}

	public static final String RETURNED_VALUE = "returnedVal";
	public static final String FOR_DELETE = "forDelete";
	public static final String FOR_MILEAGE = "forMileage";
	public static final String RETURNED_ACTION = "returnedAction";
	public static final String ACTION_DELETE = "delete";
	public static final String ACTION_SEND = "send";
	public static final String ACTION_MILEAGE = "mileage";

	private static final int DIALOG_CODE_DELETE = 10;
	private static final int DIALOG_CODE_SEND = 20;
	private static final int DIALOG_CODE_MILEAGE = 30;

	private boolean m_isForDelete = false;
	private boolean m_isForMileage = false;
	/**
	 * Year the list is limited to; -1 until onCreate reads the "YEAR" parameter.
	 */
	private int choosenYear = -1;
	/**
	 * Last bulk selection applied, so that pressing the same bulk button twice clears the
	 * selection instead of repeating it.
	 */
	private SelectionType lastSelectionType = SelectionType.none;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout is set again for the current mode before reloading, because CaricaDati binds
		// the list and labels found in the views that setContentView has just created.
		if (m_isForDelete) {
			setContentView(R.layout.tool_elencotracce_cancellare);
		} else if (m_isForMileage) {
			setContentView(R.layout.tool_elencotracce_mileage);
		} else {
			setContentView(R.layout.tool_elencotracce_esportare);
		}
		super.onConfigurationChanged(newConfig);
		CaricaDati();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryUtils.flurryOnEvent("SelezionaTracce", null);
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(
				getApplicationContext()));

		if (m_parametriPassati != null) {
			// A mode is on whenever its key holds any non-null string; if both are present, delete
			// wins because it is tested first below and in ChiediConfermaAction.
			m_isForDelete = (m_parametriPassati.getString(FOR_DELETE) != null);
			m_isForMileage = (m_parametriPassati.getString(FOR_MILEAGE) != null);
			m_lastFindText = m_parametriPassati.getString("FILTER");
		}

		if (m_isForDelete) {
			setContentView(R.layout.tool_elencotracce_cancellare);
		} else if (m_isForMileage) {
			setContentView(R.layout.tool_elencotracce_mileage);
		} else {
			setContentView(R.layout.tool_elencotracce_esportare);
		}

		// The year parameter must be a decimal integer string, otherwise Integer.valueOf throws.
		choosenYear = Integer.valueOf(m_parametriPassati.getString("YEAR"));

	}

	@Override
	public void onResume() {
		super.onResume();
		CaricaDati();
	}

	@Override
	public void DialogPressedButtonOk(int dialogCode) {
		// The returned action follows the dialog code; an unknown code leaves it unset, but the
		// ids are still returned.
		switch (dialogCode) {
		case DIALOG_CODE_DELETE:
			getIntent().putExtra(RETURNED_ACTION, ACTION_DELETE);
			break;
		case DIALOG_CODE_SEND:
			getIntent().putExtra(RETURNED_ACTION, ACTION_SEND);
			break;
		case DIALOG_CODE_MILEAGE:
			getIntent().putExtra(RETURNED_ACTION, ACTION_MILEAGE);
			break;
		}

		// Ids are joined with a trailing comma that is then cut off, e.g. ids 5 and 9 give "5,9,"
		// and then "5,9"; the order follows the Hashtable's enumeration, not the list. At least
		// one id must be selected, which ButtonClickHandler checks before asking, since an empty
		// string would make substring(0, -1) throw.
		Enumeration<String> ee = m_hashSelezionati.elements();
		String lista = "";
		while (ee.hasMoreElements())
			lista += ee.nextElement() + ",";

		String selezionati = lista.substring(0, lista.length() - 1);

		getIntent().putExtra(RETURNED_VALUE, selezionati);
		this.setResult(99995, getIntent());
		finish();
	}

	/**
	 * Builds an SQL condition that bounds start_time_ts to choosenYear, using millisecond values
	 * from the calendar that MiscUtils supplies.
	 */
	private String getTSInterval() {

		Calendar c2 = MiscUtils.getCalendar();

		String sql = " start_time_ts >= ";
		{
			// Calendar months are zero-based, so 0 is January here and 11 is December below.
			c2.set(choosenYear, 0, 1, 0, 0, 1);
			sql += c2.getTimeInMillis() + " and start_time_ts <= ";
		}
		{
			c2.set(choosenYear, 11, 31, 23, 59, 59);
			sql += c2.getTimeInMillis();
		}

		return sql;

	}

	@Override
	public void CaricaDati() {

		// The year spinner is disabled and hidden because the year comes fixed from the
		// parameters.
		fV(R.id.spinnerAnni).setEnabled(false);
		m_lu.TextView_SetText(fV(R.id.txtBici), m_descBici);
		m_lu.TextView_SetText(fV(R.id.labelElencoTracce), getString(R.string.label_elencotracce) + " " + choosenYear);

		fV(R.id.spinnerAnni).setVisibility(View.GONE);

		m_hashSelezionati = new Hashtable<String, String>();
		// Joins track headers with the bike table and keeps only the current bike's tracks within
		// the chosen year.
		String strSql = "select * from GpsTrkTesta t, ParcoBici p where " + getTSInterval();

		strSql += " and t.id_bici = p.id_bici and t.id_bici = " + m_idBici;

		if (m_isForMileage) {
			// In mileage mode only tracks not yet counted (added_mileage = 0) are offered.
			strSql += " and t.added_mileage = 0";
		}

		// The filter matches its text as an upper-cased substring of either the name or the
		// description.
		if (m_lastFindText != null && !m_lastFindText.equals("")) {
			// quotes are doubled so the filter text stays inside the SQL literal
			String filtro = m_lastFindText.toUpperCase(Locale.getDefault()).replace("'", "''");
			strSql += " and ( upper(name) like '%" + filtro + "%' or upper(description) like '%" + filtro + "%' ) ";
		}
		// Newest first; positions in m_arrDati are the list positions used by the click handler
		// and getView.
		strSql += " order by start_time_ts desc";

		m_arrDati = m_db.FastExecuteQuery(strSql);

		ListView lv1 = (ListView) fV(R.id.listView1);
		lv1.setItemsCanFocus(true);
		lv1.setTextFilterEnabled(true);
		lv1.setDividerHeight(0);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				// A click toggles the id in the selection and updates only this row's check icon,
				// without rebuilding the adapter.
				String idSelezionato = DBUtils.getValue(m_arrDati, position, "id_track");
				if (!m_hashSelezionati.containsKey(idSelezionato))
					m_hashSelezionati.put(idSelezionato, idSelezionato);
				else
					m_hashSelezionati.remove(idSelezionato);
				ImageView imageCheck = (ImageView) v.findViewById(R.id.imgCheck);
				imageCheck.setImageDrawable(m_hashSelezionati.containsKey(idSelezionato) ? getResources().getDrawable(R.drawable.btn_check_on) : getResources().getDrawable(R.drawable.btn_check_off));
			}

		});

		PopolaLista();

		// The base class load runs after the list is filled.
		super.CaricaDati();
		return;

	}

	private void PopolaLista() {
		ListView lv1 = (ListView) fV(R.id.listView1);
		// A new adapter on each call makes every row redraw its check icon from the current
		// m_hashSelezionati, which SelectAll relies on after changing the selection.
		m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.tool_elencotracce_seleziona_riga, m_arrDati);
		lv1.setAdapter(m_itemsAdapter);
		return;
	}

	@Override
	public void BackButtonPressed() {
		this.finish();
	}

	private ItemsAdapter m_itemsAdapter;

	private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> {

		private ArrayList<Hashtable<String, String>> items;

		public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Rows are inflated only when there is no recycled view to reuse.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.tool_elencotracce_seleziona_riga, null);
				System.gc();
			}

			v.setVerticalFadingEdgeEnabled(true);
			v.setHorizontalFadingEdgeEnabled(true);
			v.setBackgroundResource(R.color.transparent);

			// Timestamps and paused milliseconds must be numeric strings, or Long.valueOf throws.
			long lTSInizioTraccia = Long.valueOf(DBUtils.getValue(items, position, "start_time_ts"));
			long lTSFineTraccia = Long.valueOf(DBUtils.getValue(items, position, "end_time_ts"));
			long lMsPause = Long.valueOf(DBUtils.getValue(items, position, "paused_ms"));

			String strDataTraccia = GpxUtils.getStringDate(lTSInizioTraccia);

			// A start time of 0 or less counts as missing: the date, duration and average speed
			// then show "-".
			m_lu.TextView_SetText(v.findViewById(R.id.txtDataTraccia), (lTSInizioTraccia <= 0 ? "-" : strDataTraccia));
			m_lu.TextView_SetText(v.findViewById(R.id.txtNomeTraccia), DBUtils.getValue(items, position, "name"));
			// Distance is truncated to three decimals, e.g. "12.34567" times 1000 is 12345.67,
			// longValue gives 12345, and dividing by 1000 gives 12.345 km.
			BigDecimal kmBigDecimal = new BigDecimal(DBUtils.getValue(items, position, "distance_km")).multiply(new BigDecimal(1000));
			double kmTraccia = kmBigDecimal.longValue() / 1000D;
			m_lu.TextView_SetText(v.findViewById(R.id.txtDistanza), m_bikeSituation.GetConvertedDistanceOnString(kmTraccia) + " "
					+ getLabelKmMiles());

			// Elevation is truncated to whole units by longValue, e.g. 123.9 becomes 123 before
			// conversion.
			BigDecimal elevpos = new BigDecimal(DBUtils.getValue(items, position, "elevpos"));
			m_lu.TextView_SetText(v.findViewById(R.id.txtElevazione), m_bikeSituation.GetConvertedElevationOnString(
					elevpos.longValue()) + " " + getLabelMtFeet());

			m_lu.TextView_SetText(v.findViewById(R.id.txtDurata), (lTSInizioTraccia > 0 ? LibGPSUtils.getDuration(lTSInizioTraccia, lTSFineTraccia)
					: "-"));
			// Average speed comes from start, end, paused time and the truncated km, and is then
			// converted with the distance converter for display.
			m_lu.TextView_SetText(v.findViewById(R.id.txtMedia), (lTSInizioTraccia > 0 ? m_bikeSituation.GetConvertedDistanceOnString(LibGPSUtils
					.getSpeed(lTSInizioTraccia, lTSFineTraccia, lMsPause, (float) kmTraccia))
					+ " " + getLabelKmMilesPerHour() : "-"));

			ImageView imageCheck = (ImageView) v.findViewById(R.id.imgCheck);
			String idTraccia = DBUtils.getValue(items, position, "id_track");
			imageCheck.setImageDrawable(m_hashSelezionati.containsKey(idTraccia) ? getResources().getDrawable(R.drawable.btn_check_on) : getResources().getDrawable(R.drawable.btn_check_off));
			imageCheck = (ImageView) v.findViewById(R.id.imgFavorite);
			// Only the exact value "1" marks a favourite; any other value shows the placeholder
			// image.
			imageCheck.setImageDrawable(DBUtils.getValue(items, position, "favorite").equals("1") ? getResources().getDrawable(R.drawable.favorite) : getResources()
					.getDrawable(R.drawable.foo_img));

			m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);

			return v;
		}
	}

	/**
	 * Buttons are told apart by view id; the action button does nothing while no track is
	 * selected.
	 */
	public void ButtonClickHandler(View currentButton) {
		if (currentButton.getId() == R.id.btnAction) {
			if (!m_hashSelezionati.isEmpty()) {
				ChiediConfermaAction();
			}
			return;
		}
		if (currentButton.getId() == R.id.btnSelectAll) {
			SelectAll(SelectionType.all);
			return;
		}
		if (currentButton.getId() == R.id.btnSelectAllButFavorite) {
			SelectAll(SelectionType.all_but_favorite);
			return;
		}
		if (currentButton.getId() == R.id.btnSelectAllFavorite) {
			SelectAll(SelectionType.all_favorite);
			return;
		}
	}

	/**
	 * Always clears the selection first. Pressing the same type again sets it back to none and
	 * leaves nothing selected; otherwise the type's rows are added. E.g. with track A a favourite
	 * and track B not, all_but_favorite selects only B, and a second press clears it. Row clicks
	 * do not change lastSelectionType.
	 */
	private void SelectAll(SelectionType allButFavorite) {
		m_hashSelezionati.clear();
		if (lastSelectionType == allButFavorite) {
			lastSelectionType = SelectionType.none;
			PopolaLista();
		} else {
			lastSelectionType = allButFavorite;
			for (int i = 0; i < m_arrDati.size(); i++) {
				String idTraccia = DBUtils.getValue(m_arrDati, i, "id_track");
				String bIsFavorite = DBUtils.getValue(m_arrDati, i, "favorite");
				switch (allButFavorite) {
				case all:
					m_hashSelezionati.put(idTraccia, idTraccia);
					break;
				case all_but_favorite:
					if (!bIsFavorite.equals("1"))
						m_hashSelezionati.put(idTraccia, idTraccia);
					break;
				case all_favorite:
					if (bIsFavorite.equals("1"))
						m_hashSelezionati.put(idTraccia, idTraccia);
					break;
				}
			}
			PopolaLista();
		}
	}

	private void ChiediConfermaAction() {
		// Each mode shows its own dialog with its own code, which comes back through
		// DialogPressedButtonOk to pick the returned action.
		if (m_isForDelete) {
			ShowTwoButtonsDialog(getString(R.string.dialog_confermi_cancellazione_tracce), getString(R.string.buttons_elimina),
					getString(R.string.buttons_no), DIALOG_CODE_DELETE);
		} else if (m_isForMileage) {
			ShowTwoButtonsDialog(getString(R.string.dialog_confermi_mileage_tracce), getString(R.string.buttons_conferma),
					getString(R.string.buttons_no), DIALOG_CODE_MILEAGE);
		} else { // forExport
			ShowTwoButtonsDialog(getString(R.string.dialog_confermi_export_tracce), getString(R.string.buttons_esporta),
					getString(R.string.buttons_no), DIALOG_CODE_SEND);
		}
	}

}
