/*
 * Shows the audio notes stored for the current bike, newest first, and opens either a chosen note
 * or the recorder. onCreate sets the layout and CaricaDati does the rest: it reads the noteaudio
 * rows for m_idBici into m_arrDati, binds them to the ListView through ItemsAdapter and sends a
 * row tap to ToolNoteAudio. CaricaDati runs on every resume and again after a configuration
 * change. Tapping btnRegistra goes through RegistraNota to the recorder. An analytics session is
 * opened in onStart and closed in onStop.
 */
package it.obvaria.bikeactivitylib.bici;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.tools.ToolNoteAudio;
import it.obvaria.bikeactivitylib.tools.ToolNoteAudioPortrait;
import it.obvaria.bikeactivitylib.tools.ToolRegistratore;
import it.obvaria.bikeactivitylib.tools.ToolRegistratorePortrait;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.Hashtable;

public class ElencoNoteAudio extends CustomActivity {

	@Override
	public void onStart() {
		super.onStart();
		try {
			// A failure to start the analytics session is logged and swallowed, so the screen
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
	public void BackButtonPressed() {
		super.BackButtonPressed();
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// setContentView replaces every view, so the layout is set again and CaricaDati then
		// rebinds the labels, the adapter and the click listener to the new views.
		MyLog.d(getApplicationContext(), "ElencoNoteAudio.onConfigurationChanged");
		setContentView(R.layout.elenconoteaudio);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elenconoteaudio);
		
        // set exception handler
        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));	
        
		// m_portrait is appended to the logged name, so its value ends up after "ElencoNoteAudio"
		// in the analytics entry.
		FlurryUtils.flurryInsertActivity("ElencoNoteAudio" +m_portrait);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume makes the list pick up notes added while another activity, such
		// as the recorder, was in front.
		CaricaDati();
	}
	
	Dialog m_dial2;
	@Override
	public void CaricaDati() {
		super.CaricaDati();
		
		m_lu.SetLocalizedText(fV(R.id.labelElencoNoteAudio), getString(R.string.label_elenco_note_audio));
		m_lu.TextView_SetText(fV(R.id.labelDescBici), "<B>"+m_descBici+"</B>");
		
		m_db.OpenDb();
		try {
			// Ordering by id_nota descending puts the highest id, the newest note, at the top of
			// the list.
			String query = "select * from noteaudio" +
					" where id_bici = "+m_idBici +
					" order by id_nota desc";
			m_arrDati = m_db.ExecuteQuery(query);

		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		} finally {
			m_db.CloseDb();
		}
	    ListView lv = (ListView)findViewById(R.id.listView1);
        lv.setItemsCanFocus(true);
        // Each call builds a new adapter over m_arrDati and replaces the previous one, which
        // m_itemsAdapter then holds.
        lv.setAdapter(m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.elenconoteaudio_riga, m_arrDati));
        lv.setTextFilterEnabled(true);
        // The adapter is backed by m_arrDati, so pos is a row index into it; after wiring, the
        // grey panel is shown only when there is at least one note, otherwise it is made INVISIBLE
        // and keeps its space.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				ToolNoteAudio(pos);
			}
		} );

        // riquadro grigio
        fV(R.id.customGreyLayout).setVisibility((m_arrDati.size()>0) ?  View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Reads id_nota and dataRec from row iRow and passes them on as id_nota and data_rec. The
	 * language value is turned into a String by appending an empty string.
	 */
	private void ToolNoteAudio(int iRow) {

		Bundle bundle = new Bundle();
		bundle.putString("LangCode", ml.getCurLang()+"");
		bundle.putString("id_nota", getValue(iRow,"id_nota"));
		bundle.putString("data_rec", getValue(iRow,"dataRec"));
		
		// Both the class and its Portrait subclass go to the inherited StartActivity together with
		// the bundle.
		StartActivity(ToolNoteAudio.class, ToolNoteAudioPortrait.class, bundle);
	}

	public void ButtonClickHandler(View v) {
		// Only btnRegistra is handled; any other view id is ignored.
		if (v.getId() == R.id.btnRegistra) {
			RegistraNota();
		}
	}

	private void RegistraNota() {
		// Clears the from-main-menu flag in the shared globals before the recorder is launched.
		m_globals.setFromMainMenu(false);
		StartActivity(ToolRegistratore.class, ToolRegistratorePortrait.class);
	}
	
	ItemsAdapter m_itemsAdapter;
	/************************************************************
	 * Adapter per elenco note audio
	 ***********************************************************/
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String,String>> {

        /**
         * The same list is passed to super, so getView reads rows straight from the data the
         * adapter counts.
         */
        private ArrayList<Hashtable<String, String>> items;

        public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        /**
         * Reuses convertView when one is given, otherwise inflates a new row, then rewrites every
         * field, so a recycled row never shows stale text. It shows descNota in bold and dataRec
         * below it, and sets the font on the whole row group each time.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.elenconoteaudio_riga, null);
                }
                v.setVerticalFadingEdgeEnabled(true);
                v.setHorizontalFadingEdgeEnabled(true);
                v.setBackgroundResource(R.color.transparent);
                
                View o = v.findViewById(R.id.txtAvviso);
                m_lu.TextView_SetText(o, "<B>"+DBUtils.getValue(items, position, "descNota")+"</B>");
                o = v.findViewById(R.id.txtDataAvviso);
                m_lu.TextView_SetText(o, DBUtils.getValue(items, position, "dataRec"));

                m_lu.setFont(getApplicationContext(), (ViewGroup)v, mFont);

                return v;
        }
		
	}
	
}
