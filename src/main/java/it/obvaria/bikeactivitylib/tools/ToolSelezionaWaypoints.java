/*
 * Shows the waypoints linked to one track, or all waypoints, optionally filtered by search text,
 * and lets the user tick rows. After a confirmation dialog it returns the ticked ids as a
 * comma-joined string with result code 99995. Launch parameters set the mode flags, which choose
 * the layout and the confirmation dialog. The selection hashtable is shared by the row click
 * listener, the adapter, the bulk-select buttons and the OK handler. CaricaDati recreates it, so
 * every reload (onResume, configuration change) empties the selection.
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
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.utils.LibGPSUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class ToolSelezionaWaypoints extends CustomActivity {
    /**
     * Mode keys: only whether the string extra is non-null matters, not its value. When several
     * are present, the first in the order delete, export, remove, email picks the layout and
     * dialog.
     */
    public final static String FOR_DELETE = "forDelete";
    public final static String FOR_EXPORT = "forExport";
    public final static String FOR_REMOVE_FROM_TRACK = "forRemoveFromTrack";
    public final static String FOR_EMAIL = "forEmail";
    public final static String RETURNED_ACTION = "returnedAction";
    public final static String RETURNED_VALUE = "returnedVal";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_EXP = "send";
    public static final String ACTION_REMOVE = "rem";
    public static final String ACTION_MILEAGE = "mileage";
    /**
     * Ids passed to ShowTwoButtonsDialog and handed back to DialogPressedButtonOk to choose the
     * returned action.
     */
    private static final int DIALOG_CODE_DELETE = 10;
    private static final int DIALOG_CODE_EXP = 20;
    private static final int DIALOG_CODE_REMOVE = 30;

    private ItemsAdapter m_itemsAdapter;
    /**
     * Used as a set, with each waypoint id stored as both key and value; Hashtable enumeration
     * order is unspecified, so the returned ids are in no guaranteed order.
     */
    Hashtable<String, String> m_hashSelezionati;
    private boolean m_isForDelete = false;
    private boolean m_isForExport = false;
    private boolean m_isForEmail = false;
    private boolean m_isForRemoveFromTrack = false;
    /**
     * "-1" means no track was passed, so every waypoint is listed and the track header is hidden.
     */
    private String id_track = "-1";
    /**
     * Last bulk-select button pressed, so that pressing the same button again clears the selection
     * instead of repeating it.
     */
    private ToolSelezionaTracce.SelectionType lastSelectionType = ToolSelezionaTracce.SelectionType.none;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is set again so the views match the new configuration; the old views are
        // gone, so CaricaDati must rebind the list and its listener afterwards.
        if (m_isForDelete)
            setContentView(R.layout.tool_elencowaypoints_cancellare);
        else if (m_isForExport)
            setContentView(R.layout.tool_elencowaypoints_esportare);
        else if (m_isForRemoveFromTrack)
            setContentView(R.layout.tool_elencowaypoints_rimuovere);
        else if (m_isForEmail)
            setContentView(R.layout.tool_elencowaypoints_email);

        super.onConfigurationChanged(newConfig);
        this.CaricaDati();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        m_isGPSDashboard = true;
        super.onCreate(savedInstanceState);
        // m_parametriPassati is only read after super.onCreate has run.
        if (m_parametriPassati != null && m_parametriPassati.getString("ID_TRACK") != null) {
            id_track = m_parametriPassati.getString("ID_TRACK");
            FlurryUtils.flurryOnEvent("SelezionaWaypoints" + m_portrait, null);
        }
        else {
            FlurryUtils.flurryOnEvent("SelezionaWaypoints-All" + m_portrait, null);
        }
        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

        if (m_parametriPassati != null) {
            m_isForDelete = m_parametriPassati.getString(FOR_DELETE) != null;
            m_isForExport = m_parametriPassati.getString(FOR_EXPORT) != null;
            m_isForRemoveFromTrack = m_parametriPassati.getString(FOR_REMOVE_FROM_TRACK) != null;
            m_isForEmail = m_parametriPassati.getString(FOR_EMAIL) != null;
            // Search text kept in m_lastFindText and applied as a LIKE filter in CaricaDati.
            m_lastFindText = m_parametriPassati.getString("FILTER");
        }
        if (m_isForDelete)
            setContentView(R.layout.tool_elencowaypoints_cancellare);
        else if (m_isForExport)
            setContentView(R.layout.tool_elencowaypoints_esportare);
        else if (m_isForRemoveFromTrack)
            setContentView(R.layout.tool_elencowaypoints_rimuovere);
        else if (m_isForEmail)
            setContentView(R.layout.tool_elencowaypoints_email);
    }

    @Override
    public void onResume() {
        super.onResume();
        CaricaDati();
    }

    @Override
    public void DialogPressedButtonOk(int ID) {
        switch (ID) {
            case DIALOG_CODE_DELETE:
                getIntent().putExtra(RETURNED_ACTION, ACTION_DELETE);
                break;
            case DIALOG_CODE_EXP:
                getIntent().putExtra(RETURNED_ACTION, ACTION_EXP);
                break;
            case DIALOG_CODE_REMOVE:
                getIntent().putExtra(RETURNED_ACTION, ACTION_REMOVE);
                break;
        }
        // Joins the selected ids, e.g. ids 3 and 7 build "7,3," and the substring cuts the
        // trailing comma to "7,3"; the cut needs at least one id, which ButtonClickHandler ensures
        // by opening the dialog only when the selection is not empty.
        Enumeration<String> en = m_hashSelezionati.elements();
        String stringheConcatenate = "";
        while (en.hasMoreElements()) {
            stringheConcatenate += en.nextElement() + ",";
        }
        stringheConcatenate = stringheConcatenate.substring(0, stringheConcatenate.length() - 1);
        getIntent().putExtra(RETURNED_VALUE, stringheConcatenate);

        // The caller receives the action and id list through this same intent, under result code
        // 99995.
        setResult(99995, getIntent());
        finish();
    }

    @Override
    public void CaricaDati() {
        // A fresh table on every load, so a reload drops any ticks made before it.
        m_hashSelezionati = new Hashtable<String, String>();
        String sql;
        if (!id_track.equals("-1")) {
            m_lu.TextView_SetText(this.fV(R.id.txtBici), m_descBici);
            // The track label gets a date prefix only when TIME_TS is positive, giving e.g.
            // "<date> - name" or just the name.
            m_lu.TextView_SetText(this.fV(R.id.txtTraccia), (m_parametriPassati.getLong("TIME_TS") > 0 ? GpxUtils.getStringDate(m_parametriPassati.getLong("TIME_TS")) + " - " : "") + m_parametriPassati.getString("NAME_TRACK"));

            // id_track is parsed to a long before it is concatenated, so only a number reaches the
            // SQL and non-numeric text throws NumberFormatException.
            sql = "select * from Waypoints w, WaypointsTracks wt where wt.id_wpt = w.id_wpt and wt.id_track = " + Long.parseLong(id_track.trim());
        } else {
            m_lu.TextView_SetText(this.fV(R.id.labelElencoWaypoints), this.getString(R.string.label_waypoints_all));
            this.fV(R.id.trackLayout).setVisibility(View.GONE);

            // "where 1=1" lets the filter below always start with " and" in both branches.
            sql = "select * from Waypoints w where 1=1";
        }
        // Case-insensitive match on name, desc or cmt; quotes are doubled, so "l'alpe" becomes
        // '%L''ALPE%'.
        if (m_lastFindText != null && !m_lastFindText.equals("")) {
            // Gli apici vengono raddoppiati per l'uso nel letterale SQL
            sql += " and ( upper(name) like '%" + m_lastFindText.toUpperCase(Locale.getDefault()).replace("'", "''") + "%'" + " or upper(desc) like '%" + m_lastFindText.toUpperCase(Locale.getDefault()).replace("'", "''") + "%'" + " or upper(cmt) like '%" + m_lastFindText.toUpperCase(Locale.getDefault()).replace("'", "''") + "%' ) ";
        }
        // Sorted on lower(name), so names order without regard to case.
        sql += " order by lower(name)";
        m_arrDati = m_db.FastExecuteQuery(sql);
        ListView lv;
        lv = (ListView) fV(R.id.listView1);
        lv.setItemsCanFocus(true);
        lv.setTextFilterEnabled(true);
        lv.setDividerHeight(0);
        // A click toggles the row's id in the set and redraws only that row's check image. The
        // position indexes m_arrDati, which is the same list the adapter shows.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                String id_wpt = DBUtils.getValue(m_arrDati, position, "id_wpt");
                if (!m_hashSelezionati.containsKey(id_wpt)) {
                    m_hashSelezionati.put(id_wpt, id_wpt);
                } else {
                    m_hashSelezionati.remove(id_wpt);
                }
                ((ImageView) view.findViewById(R.id.imgCheck)).setImageDrawable((m_hashSelezionati.containsKey(id_wpt) ? getResources().getDrawable(R.drawable.btn_check_on) : getResources().getDrawable(R.drawable.btn_check_off)));
            }
        });
        PopolaLista();
        super.CaricaDati();
    }

    private void PopolaLista() {
        ListView lv;
        lv = (ListView) fV(R.id.listView1);
        // The adapter keeps the m_arrDati reference and reads each row from it by position.
        m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.tool_elencowaypoints_seleziona_riga, m_arrDati);
        lv.setAdapter(m_itemsAdapter);
    }

    @Override
    public void BackButtonPressed() {
        finish();
    }

    public void ButtonClickHandler(View target) {
        // With nothing selected, the action button does nothing and no dialog opens.
        if (target.getId() == R.id.btnAction) {
            if (!m_hashSelezionati.isEmpty()) {
                ChiediConfermaAction();
            }
        }
        else if (target.getId() == R.id.btnSelectAll) {
            SelectAll(ToolSelezionaTracce.SelectionType.all);
        }
        else if (target.getId() == R.id.btnSelectAllButFavorite) {
            SelectAll(ToolSelezionaTracce.SelectionType.all_but_favorite);
        }
        else if (target.getId() == R.id.btnSelectAllFavorite) {
            SelectAll(ToolSelezionaTracce.SelectionType.all_favorite);
        }
    }

    private void SelectAll(ToolSelezionaTracce.SelectionType selectionType) {
        String id_campo;
        String favorite;
        // Cleared in both branches, so a bulk button replaces the current selection rather than
        // adding to it.
        m_hashSelezionati.clear();
        // Pressing All twice selects every row and then clears them all. Single-row clicks do not
        // reset lastSelectionType, so All, then a manual untick, then All again still clears
        // everything.
        if (lastSelectionType == selectionType) {
            // Stessa selezione ripetuta: deseleziona tutto
            lastSelectionType = ToolSelezionaTracce.SelectionType.none;
            PopolaLista();
        }
        else {
            lastSelectionType = selectionType;
            for (int i = 0; i < m_arrDati.size(); i++) {
                id_campo = DBUtils.getValue(m_arrDati, i, "id_wpt");
                favorite = DBUtils.getValue(m_arrDati, i, "favorite");
                switch (selectionType) {
                    case all:
                        m_hashSelezionati.put(id_campo, id_campo);
                        break;
                    case all_but_favorite:
                        // Any favorite value other than "1" counts as not favourite.
                        if (!favorite.equals("1"))
                            m_hashSelezionati.put(id_campo, id_campo);
                        break;
                    case all_favorite:
                        if (favorite.equals("1"))
                            m_hashSelezionati.put(id_campo, id_campo);
                        break;
                }
            }
            // A new adapter is built so every visible row redraws its check image from the updated
            // set.
            PopolaLista();
        }
    }

    private void ChiediConfermaAction() {
        if (m_isForDelete) {
            ShowTwoButtonsDialog(this.getString(R.string.dialog_confermi_cancellazione_waypoints), this.getString(R.string.buttons_elimina), this.getString(R.string.buttons_no), DIALOG_CODE_DELETE);
        } else if (m_isForExport) {
            ShowTwoButtonsDialog(this.getString(R.string.dialog_confermi_export_waypoints), this.getString(R.string.buttons_esporta), this.getString(R.string.buttons_no), DIALOG_CODE_EXP);
        } else if (m_isForRemoveFromTrack) {
            ShowTwoButtonsDialog(this.getString(R.string.dialog_confermi_remove_waypoints), this.getString(R.string.buttons_rimuovi), this.getString(R.string.buttons_no), DIALOG_CODE_REMOVE);
        } else if (m_isForEmail) {
            // Email confirmation reuses the export dialog code, so it returns ACTION_EXP ("send")
            // just as export does.
            ShowTwoButtonsDialog(this.getString(R.string.dialog_confermi_email_waypoints), this.getString(R.string.buttons_email), this.getString(R.string.buttons_no), DIALOG_CODE_EXP);
        }
    }

    /**
     * Binds one query row per list item; the check state comes from the activity's selection set,
     * not from the row data.
     */
    private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> {
        private ArrayList<Hashtable<String, String>> items;
        GpxUtils gpx;

        public ItemsAdapter(Context ctx, int textViewResourceId, ArrayList<Hashtable<String, String>> rows) {
            super(ctx, textViewResourceId, rows);
            this.items = rows;
            // One GpxUtils per adapter, used only to turn the "sym" value into a readable waypoint
            // type.
            gpx = new GpxUtils(new DBClass(getApplicationContext()));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            String id_wpt;
            ImageView imgCheck;
            // A recycled row view is reused and only a null convertView is inflated; all fields
            // are rewritten below, so no data from the row's earlier position remains.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.tool_elencowaypoints_seleziona_riga, null);
                System.gc();
            }
            v.setVerticalFadingEdgeEnabled(true);
            v.setHorizontalFadingEdgeEnabled(true);
            v.setBackgroundResource(R.color.transparent);

            m_lu.TextView_SetText(v.findViewById(R.id.txtNomeWaypoint), DBUtils.getValue(items, position, "name"));
            m_lu.TextView_SetText(v.findViewById(R.id.txtTipoWaypoint), gpx.convertWaypointType(getResources(), DBUtils.getValue(items, position, "sym")));
            // Latitude and longitude are stored as text, parsed to double and shown in
            // degrees-minutes-seconds.
            m_lu.TextView_SetText(v.findViewById(R.id.txtLatitudine), LibGPSUtils.DegreesToDMS(Double.parseDouble(DBUtils.getValue(items, position, "lat"))));
            m_lu.TextView_SetText(v.findViewById(R.id.txtLongitudine), LibGPSUtils.DegreesToDMS(Double.parseDouble(DBUtils.getValue(items, position, "lon"))));
            // longValue drops the fraction, e.g. "123.9" becomes 123 before conversion to the
            // chosen unit.
            BigDecimal elevazione = new BigDecimal(DBUtils.getValue(items, position, "ele"));
            m_lu.TextView_SetText(v.findViewById(R.id.txtElevazione), m_bikeSituation.GetConvertedElevationOnString(elevazione.longValue()) + " " + getLabelMtFeet());

            imgCheck = (ImageView) v.findViewById(R.id.imgCheck);
            id_wpt = DBUtils.getValue(items, position, "id_wpt");
            // Recomputed on every bind, so a recycled view shows the check state of its current
            // waypoint.
            imgCheck.setImageDrawable((m_hashSelezionati.containsKey(id_wpt) ? getResources().getDrawable(R.drawable.btn_check_on) : getResources().getDrawable(R.drawable.btn_check_off)));
            m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);

            return v;
        }
    }
}
