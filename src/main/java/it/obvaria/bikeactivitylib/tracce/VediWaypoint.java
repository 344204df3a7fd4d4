/*
 * Shows one row of the Waypoints table and lets the user edit its name, description, comment, POI
 * type, tags and favorite flag, and offers map, navigation, export, email, delete and
 * remove-from-track actions. CaricaDati reads the row and fills the views, then replaces m_arrDati
 * with the POI-type list that the spinner, Salva and the spinner lookup depend on. Taps on a text
 * field open ToolInserisciDatiPOI, and lastTextView remembers which field was tapped so
 * onActivityResult can write the returned text back and save at once. Confirmation dialogs come
 * back through DialogPressedButtonOk by id. Export and email share EsportaWaypoint, run only after
 * the storage permission check, and are told apart by isMailExport. Leaving through back, delete
 * or removal calls Esci, which returns result code 99995 with RETURNED_ACTION set.
 */
package it.obvaria.bikeactivitylib.tracce;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.EmailAttachmentBean;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.beans.SpinnerSettingsBean;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.tasks.ExportWaypointsTask;
import it.obvaria.bikeactivitylib.tools.ToolInserisciDatiPOI;
import it.obvaria.bikeactivitylib.tools.ToolInserisciDatiPOIPortrait;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.utils.LibGPSUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import mabbas007.tagsedittext.TagsEditText;

public class VediWaypoint extends CustomActivity 
{
	/**
	 * Dialog ids passed to the dialog helpers; DialogPressedButtonOk switches on them to pick the
	 * action after the user confirms.
	 */
	private final static int DIALOG_SALVA_POI = 10;
	private final static int DIALOG_CONFERMI_CANCELLAZIONE = 30;
	private final static int DIALOG_CONFERMI_EXPORT = 40;
	private final static int DIALOG_CONFERMI_EMAIL = 110;
	/**
	 * Permission request codes; onRequestPermissionsResult uses them to reopen the matching export
	 * or email confirmation once access is granted.
	 */
	private final static int TARGET_ESPORTA = 2;
	private final static int TARGET_EMAIL = 3;
	private final static int DIALOG_CODE_MAPPA_GOOGLE = 70;
	private final static int DIALOG_CONFERMI_RIMOZIONE_DA_TRACCIA = 80;
	private final static int DIALOG_ESCI = 90;
	private static final int DIALOG_NAVIGA_POI = 100;
	
	/**
	 * Value that Esci puts under RETURNED_ACTION, the same for save, delete and removal from a
	 * track.
	 */
	public final static String ACTION_SAVED_OR_DELETED = "saved_or_deleted";
	public final static String RETURNED_ACTION = "returnedAction";

	/**
	 * Concatenated unquoted into every SQL statement as the id_wpt value, so it must hold the
	 * numeric id from the ID_WAYPOINT extra.
	 */
	private String id_waypoint = "";
	/**
	 * "-1" means the screen was not opened from a track; MostraOpzioni then hides the
	 * remove-from-track option.
	 */
	private String id_track = "-1";
	
	private boolean isFavorite;
	/**
	 * Set right before EsportaWaypoint; the task callback reads it to choose between emailing the
	 * file and just reporting the export.
	 */
	private boolean isMailExport = false;
	/**
	 * Filled from the row in CaricaDati; lat and lon are reused later by both navigation methods.
	 */
	double lat, ele, lon;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		MyLog.d(getApplicationContext(), "VediWaypoint.onConfigurationChanged");
		
		// The layout is inflated again and the data reloaded, since the freshly inflated views
		// start empty.
		setContentView(R.layout.vediwaypoint);
		super.onConfigurationChanged(newConfig);	
		CaricaDati();
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		// Set before super.onCreate, so the flag is already in place during the base class setup.
		m_isGPSDashboard = true;
		
		super.onCreate(savedInstanceState);
	    
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

		FlurryUtils.flurryOnEvent("VediWaypoint" + m_portrait, null);
		
		setContentView(R.layout.vediwaypoint);
		
		// An ID_TRACK extra means the caller is a track view; it enables the remove-from-track
		// option.
		if (m_parametriPassati != null && m_parametriPassati.getString("ID_TRACK") != null)
		{
			id_track = m_parametriPassati.getString("ID_TRACK");
			
			FlurryUtils.flurryOnEvent("VediWaypoint_da_Traccia", null);
		}
		else
		{
			FlurryUtils.flurryOnEvent("VediWaypoint_da_Elenco", null);			
		}

		id_waypoint = m_parametriPassati.getString("ID_WAYPOINT");
	
		CaricaDati();
	}

	/**
	 * Field being edited: 0 name, 1 description, 2 comment, -1 none; set in ButtonClickHandler and
	 * read back in onActivityResult.
	 */
	int lastTextView = -1;
	
	@Override
	public void CaricaDati() 
	{
		super.CaricaDati();
		
		// ifnull gives a column aliased tag that is an empty string when tags is null, so the tag
		// view never gets a null.
		String query = "select *, ifnull(tags,'') tag from Waypoints where id_wpt = " + id_waypoint;
		// m_arrDati holds this query result only until it is replaced by the POI-type list further
		// down, so every row value must be read before then.
		m_arrDati = m_db.FastExecuteQuery(query);
		
		TagsEditText tagsEditText = (TagsEditText) fV(R.id.tags);
		tagsEditText.setTagsBackgroundColor(R.color.orange);
		tagsEditText.setTagsTextColor(R.color.white);
		tagsEditText.setText(getFirstValue("tag"));
		tagsEditText.append("\n");
		
		MiscUtils mu = new MiscUtils(getApplicationContext());
		
		// parseDouble throws on an empty or non-numeric value, so lat, lon and ele must be present
		// in the row.
		lat = Double.parseDouble(getFirstValue("lat"));
		m_lu.TextView_SetText(fV(R.id.txtLatitudine), LibGPSUtils.DegreesToDMS(lat));
		
		lon = Double.parseDouble(getFirstValue("lon"));
		m_lu.TextView_SetText(fV(R.id.txtLongitudine), LibGPSUtils.DegreesToDMS(lon));
		
		ele = Double.parseDouble(getFirstValue("ele"));
		// Elevation is converted by m_bikeSituation, formatted with zero decimals and followed by
		// the meters or feet label.
		m_lu.TextView_SetText(fV(R.id.txtAltitudine), mu.FormatNumber(m_bikeSituation.GetConvertedElevationOnDouble(ele), 0, false) + getLabelMtFeet());
		m_lu.TextView_SetText(fV(R.id.txtNome), getFirstValue("name"));
		m_lu.TextView_SetText(fV(R.id.txtDescrizione), getFirstValue("desc"));
		m_lu.TextView_SetText(fV(R.id.txtCommento), getFirstValue("cmt"));

		// Only the exact string "1" counts as favorite; "0", an empty value or anything else does
		// not.
		isFavorite = getFirstValue("favorite").equals("1") ? true : false;
		((ImageButton)fV(R.id.btnPreferiti)).setImageDrawable(getResources().getDrawable(isFavorite ? R.drawable.favorite_outline : R.drawable.favorite));
		
		// sym is read now, before m_arrDati is replaced, and used at the end to preselect the
		// spinner entry.
		String sym = getFirstValue("sym");
		
		// From here m_arrDati is the POI-type list; Salva and Spinner_SetToValue look up its "id"
		// key, so it must stay this list while the screen is open.
		m_arrDati = new ArrayList<Hashtable<String, String>>();
		
		String str = getString(R.string.poi_types);
		// poi_types is a pipe-separated list of "description,id" pairs; an entry "Fountain,12"
		// becomes desc "Fountain" and id "12", and an entry without a comma throws at strArr2[1].
		String[] strArr = sortBrands(str.split("\\|"));
		for (int i = 0; i < strArr.length; i++)
		{
			Hashtable<String, String> record2 = new Hashtable<String, String>();
			String[] strArr2 = strArr[i].split("\\,");
			record2.put("id", strArr2[1]);
			record2.put("desc", strArr2[0]);
			m_arrDati.add((Hashtable<String, String>) record2.clone());
		}
		
		Hashtable<String, String> images = new Hashtable<String, String>();
		// Builds twenty image entries keyed "0" to "19", all pointing at the same small icon.
		for (int i = 0; i < 20; i++)
			images.put(i + "", R.drawable.geotag_little + "");
		
		SpinnerSettingsBean ssBean = new SpinnerSettingsBean();
		ssBean.setPrimaRigaVuota(false);
		ssBean.setColorTestoDropdown(getResources().getColor(R.color.orange));
		ssBean.setColorTestoSpinnerPrimaRiga(getResources().getColor(R.color.black));
		ssBean.setColorTestoSpinnerSelezionato(getResources().getColor(R.color.black));
		ssBean.setSpinnerSimple(false);
		m_lu.SpinnerComplex_Carica(getApplicationContext(), fV(R.id.spinnerPOIType), m_arrDati, "desc", ssBean, images, mFont);
		
		
		// Selects the entry whose id equals the stored sym.
		m_lu.Spinner_SetToValue(fV(R.id.spinnerPOIType), m_arrDati, "id", sym);
	}

	@Override
	public void BackButtonPressed() 
	{	
		super.BackButtonPressed();
		
		// Name, description, comment and type are saved first; tags are not part of Salva, so they
		// get their own update.
		Salva();
		
		TagsEditText tagsEditText = (TagsEditText) fV(R.id.tags);
		// Single quotes are doubled to stay inside the SQL literal, e.g. "Bob's" becomes "Bob''s",
		// and surrounding spaces are trimmed.
		m_db.FastExecuteUpdate("update Waypoints set tags = '" + tagsEditText.getText().toString().replace("'", "''").trim() + "' where id_wpt = " + id_waypoint);
		
		Esci();
	}

	public void ButtonClickHandler(View v) 
	{
		Intent b = null;
		
		// Reset on every tap, so a result that comes back after a tap that is not a text field
		// maps to no field and is ignored.
		this.lastTextView = -1;
		
		if (v.getId() == R.id.txtNome)
		{
			// Tapping the value itself uses the dashboard tap effect; the label uses the selected
			// effect and the icon none.
			ApplyTapEffect(v.getId(), R.drawable.gps_dashboard_selected, R.drawable.gps_dashboard);
			this.lastTextView = 0;
			b = new Intent(getApplicationContext(), ToolInserisciDatiPOI.class);
			// TIPODATO carries the field index as a string, "0" in this case.
			b.putExtra("TIPODATO", this.lastTextView + "");
			b.putExtra("TEXT", m_lu.View_getText(fV(R.id.txtNome)));
		}
		else if (v.getId() == R.id.labelNome || v.getId() == R.id.imgNome)
		{
			if (v.getId() != R.id.imgNome)
				ApplyTapEffect(v.getId(), R.drawable.selected, R.drawable.transparent);
			this.lastTextView = 0;
			b = new Intent(getApplicationContext(), ToolInserisciDatiPOI.class);
			b.putExtra("TIPODATO", this.lastTextView + "");
			b.putExtra("TEXT", m_lu.View_getText(fV(R.id.txtNome)));
		}
		else if (v.getId() == R.id.txtDescrizione)
		{
			ApplyTapEffect(v.getId(), R.drawable.gps_dashboard_selected, R.drawable.gps_dashboard);
			this.lastTextView = 1;
			b = new Intent(getApplicationContext(), ToolInserisciDatiPOI.class);
			b.putExtra("TIPODATO", this.lastTextView + "");
			b.putExtra("TEXT", m_lu.View_getText(fV(R.id.txtDescrizione)));
		}
		else if (v.getId() == R.id.labelDescrizione || v.getId() == R.id.imgDescrizione)
		{
			if (v.getId() != R.id.imgDescrizione)
				ApplyTapEffect(v.getId(), R.drawable.selected, R.drawable.transparent);
			this.lastTextView = 1;
			b = new Intent(getApplicationContext(), ToolInserisciDatiPOI.class);
			b.putExtra("TIPODATO", this.lastTextView + "");
			b.putExtra("TEXT", m_lu.View_getText(fV(R.id.txtDescrizione)));
		}
		else if (v.getId() == R.id.txtCommento)
		{
			ApplyTapEffect(v.getId(), R.drawable.gps_dashboard_selected, R.drawable.gps_dashboard);
			this.lastTextView = 2;
			b = new Intent(getApplicationContext(), ToolInserisciDatiPOI.class);
			b.putExtra("TIPODATO", this.lastTextView + "");
			b.putExtra("TEXT", m_lu.View_getText(fV(R.id.txtCommento)));
		}
		else if (v.getId() == R.id.labelCommento || v.getId() == R.id.imgCommento)
		{
			if (v.getId() != R.id.imgCommento)
				ApplyTapEffect(v.getId(), R.drawable.selected, R.drawable.transparent);
			this.lastTextView = 2;
			b = new Intent(getApplicationContext(), ToolInserisciDatiPOI.class);
			b.putExtra("TIPODATO", this.lastTextView + "");
			b.putExtra("TEXT", m_lu.View_getText(fV(R.id.txtCommento)));
		}
		else if (v.getId() == R.id.btnMappa)
		{
			ApriGoogleMap(true);
		}
		else if (v.getId() == R.id.btnOpzioni)
		{
			MostraOpzioni();
		}
		else if (v.getId() == R.id.btnNaviga)
		{
			ShowTwoButtonsDialog(getString(R.string.dialog_vuoi_navigare_punto), getString(R.string.buttons_si), getString(R.string.buttons_chiudi), DIALOG_NAVIGA_POI);
		}
		else if (v.getId() == R.id.btnPreferiti)
		{
			isFavorite = !isFavorite;
			((ImageButton)fV(R.id.btnPreferiti)).setImageDrawable(getResources().getDrawable(isFavorite ? R.drawable.favorite_outline : R.drawable.favorite));
			m_db.FastExecuteUpdate("update Waypoints set favorite = " + (isFavorite ? "1" : "0") + " where id_wpt = " + id_waypoint);
			
			if (isFavorite)
				MessageToast(getString(R.string.messagetoast_waypoint_messo_nei_preferiti));
			else
				MessageToast(getString(R.string.messagetoast_waypoint_tolto_nei_preferiti));
		}
		
		// Only the text-field branches build an intent; the editor is started with request code 1
		// and its result is handled in onActivityResult.
		if (b != null)
			StartActivityForResult(ToolInserisciDatiPOI.class, ToolInserisciDatiPOIPortrait.class, b, 1);
	}

	private void ApriGoogleMap(boolean spostagli)
	{
		// Opens the map screen for this waypoint, passing its id and the name currently shown.
		Intent b = new Intent(getApplicationContext(), VediTracciaSuMappaV2.class);
		b.putExtra("IdWpt", id_waypoint);
		b.putExtra("NameTrack", m_lu.View_getText(fV(R.id.txtNome)));
		StartActivityForResult(VediTracciaSuMappaV2.class, VediTracciaSuMappaV2Portrait.class, b, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// 99995 marks a confirmed edit from the editor, the same code Esci returns; data and its
		// extras are expected to be present.
		if (resultCode == 99995)
		{
			String returnedValue = data.getExtras().getString("RetVal");
			
			// Maps lastTextView back to its view; -1 stays -1, so nothing is written.
			int tipoTest = -1;
			if (lastTextView == 0)
				tipoTest = R.id.txtNome;
			else if (lastTextView == 1)
				tipoTest = R.id.txtDescrizione;
			else if (lastTextView == 2)
				tipoTest = R.id.txtCommento;
				
			if (tipoTest != -1 && returnedValue != null)
			{
				m_lu.TextView_SetText(fV(tipoTest), returnedValue);
				// Each confirmed edit is saved at once, not only when leaving the screen.
				Salva();	
			}
		}
	}

	@Override
	public void DialogPressedButtonOk(int id) 
	{
		super.DialogPressedButtonOk(id);
		
		// Ids with no case here need no extra action after OK.
		switch (id)
		{
			case DIALOG_CONFERMI_CANCELLAZIONE:
				CancellaWaypoint();
				break;
				
			case DIALOG_CONFERMI_EXPORT:
				// The flag has to be set before EsportaWaypoint, because the task callback reads
				// it when the export ends.
				isMailExport = false;
				EsportaWaypoint();
				break;
				
			case DIALOG_CONFERMI_EMAIL:
				isMailExport = true;
				EsportaWaypoint();
				break;
				
			case DIALOG_CONFERMI_RIMOZIONE_DA_TRACCIA:
				RimuoviWaypointDaTraccia();
				break;
				
			case DIALOG_ESCI:
				Esci();
				break;
				
			case DIALOG_NAVIGA_POI:
				NavigateTo();
				break;
		}
	}

	private void NavigateTo()
	{
		try
		{
			// If no app handles the navigation URI, startActivity throws and the web maps URL is
			// tried instead.
			startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:ll=" + lat + "," + lon + "&mode=c")));
		}
		catch (Exception ex)
		{
			NavigateToAlternate();
		}
	}

	private void NavigateToAlternate()
	{
		try
		{
			startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lon)));
		}
		catch (Exception ex)
		{
			// Reached only when neither the navigation URI nor the web URL can be opened.
			MessageToast(getString(R.string.message_toast_error_navigatore));
		}
	}
	
	private void RimuoviWaypointDaTraccia()
	{
		// Deletes only the link row to this track in waypointstracks; the waypoint record itself stays.
		m_db.FastExecuteUpdate("delete from waypointstracks where id_track = " + id_track + " and id_wpt = " + id_waypoint);
		
		MessageToast(getString(R.string.message_toast_waypoint_rimosso));
		Esci();
	}
	
	private void Salva()
	{
		// Writes the four fields from the views as they are now; on failure only a toast is shown,
		// and a caller such as BackButtonPressed still goes on.
		GpxUtils gpx = new GpxUtils(m_db);
		
		if (!gpx.UpdateWaypoint(id_waypoint, 
							m_lu.View_getText(fV(R.id.txtNome)),
							m_lu.View_getText(fV(R.id.txtDescrizione)),
							m_lu.View_getText(fV(R.id.txtCommento)),
							m_lu.Spinner_GetValue(fV(R.id.spinnerPOIType), m_arrDati, "id")))
		{
			MessageToast(getString(R.string.messagetoast_salvataggio_poi_ko));
		}
	}	
	
	private void Esci()
	{
		// The launching intent is sent back as the result, so the caller receives its own extras
		// plus RETURNED_ACTION.
		getIntent().putExtra(RETURNED_ACTION, ACTION_SAVED_OR_DELETED);	
		setResult(99995, getIntent());
		finish();
	}
	
	public void MenuButtonPressed()
	{
		super.MenuButtonPressed();
		MostraOpzioni();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An interrupted request comes back with empty arrays and is ignored; only the first grant
		// result is checked.
		if (permissions.length > 0 && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				switch (requestCode) {
					case TARGET_ESPORTA:
						ShowTwoButtonsDialog(getString(R.string.dialog_confermi_export_waypoint), getString(R.string.buttons_esporta), getString(R.string.buttons_no), DIALOG_CONFERMI_EXPORT);
						break;

					case TARGET_EMAIL:
						ShowTwoButtonsDialog(getString(R.string.dialog_confermi_email_waypoint), getString(R.string.buttons_email), getString(R.string.buttons_no), DIALOG_CONFERMI_EMAIL);
						break;
				}
			}
		}
	}
	
	private void MostraOpzioni()
	{
		// m_dial is the shared dialog field; each option dismisses it before opening its own
		// confirmation.
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.dialog_title_opzioni));
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
			}
		});
		m_dial.setContentView(R.layout.dialog_opzionivediwaypoint);
	
		((ImageButton) m_dial.findViewById(R.id.btnElimina)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				try
				{
					m_dial.dismiss();
				}
				catch (Exception ex)
				{
					// A dismiss failure is only logged, so the confirmation dialog still opens.
					ex.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), ex);
				}

				ShowTwoButtonsDialog(getString(R.string.dialog_confermi_cancellazione_waypoint), getString(R.string.buttons_elimina), getString(R.string.buttons_no), DIALOG_CONFERMI_CANCELLAZIONE);
			}
        });
		
		((ImageButton) m_dial.findViewById(R.id.btnEmail)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				try {
					m_dial.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), ex);
				}

				String toDisplay = getString(R.string.rationale_storage_tracks);
				// Without the permission, either the rationale dialog or the system request is
				// shown with TARGET_EMAIL, and the confirmation follows from
				// onRequestPermissionsResult; with it, the confirmation shows at once.
				if (HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == true) {
					if (ShouldShowExplanations(Manifest.permission.WRITE_EXTERNAL_STORAGE) == true) {
						ShowExplanationsDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE, toDisplay, TARGET_EMAIL);
					} else {
						RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, TARGET_EMAIL);
					}
				} else {
					ShowTwoButtonsDialog(getString(R.string.dialog_confermi_email_waypoint), getString(R.string.buttons_email), getString(R.string.buttons_no), DIALOG_CONFERMI_EMAIL);
				}
			}
        });
		
		((ImageButton) m_dial.findViewById(R.id.btnEsporta)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				try
				{
					m_dial.dismiss();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), ex);
				}

				String toDisplay = getString(R.string.rationale_storage_tracks);
				// Same permission flow as the email option, with TARGET_ESPORTA as the code that
				// leads back to the export confirmation.
				if (HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == true) {
					if (ShouldShowExplanations(Manifest.permission.WRITE_EXTERNAL_STORAGE) == true) {
						ShowExplanationsDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE, toDisplay, TARGET_ESPORTA);
					} else {
						RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, TARGET_ESPORTA);
					}
				} else {
					ShowTwoButtonsDialog(getString(R.string.dialog_confermi_export_waypoint), getString(R.string.buttons_esporta), getString(R.string.buttons_no), DIALOG_CONFERMI_EXPORT);
				}
			}
        });
		
		ImageButton btnRimuovi = (ImageButton) m_dial.findViewById(R.id.btnRimuovi);
		if (!id_track.equals("-1")) // posso rimuovere il waypoint dalla traccia
		{
			btnRimuovi.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					try
					{
						m_dial.dismiss();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						SuperExceptionHandler.LogException(getApplicationContext(), ex);
					}

					ShowTwoButtonsDialog(getString(R.string.dialog_confermi_rimozione_waypoint), getString(R.string.buttons_rimuovi), getString(R.string.buttons_no), DIALOG_CONFERMI_RIMOZIONE_DA_TRACCIA);
				}
			});
		}
		else
		{
			// The label is hidden too, so no orphan caption is left in the dialog.
			btnRimuovi.setVisibility(View.GONE);
			m_dial.findViewById(R.id.labelRimuovi).setVisibility(View.GONE);
		}
		
        m_dial.show();
        
        ApplyDialogStyle(m_dial);
	}
	
	//////////////////////
	////
	//// TASK ESPORTAZIONE GPX WAYPOINTs
	////
	/////////////////////
	
	private void EsportaWaypoint()
	{
		m_window = getWindow();
		ExportWaypointsTask ewt = new ExportWaypointsTask(id_waypoint, getApplicationContext());
		// The callback is the only path to SegnalaEsitoExportWpt, which handles both success and
		// failure.
		ewt.setTaskEnded(new TaskEnded() {
			@Override
			public void onTaskEnded(ResultBean result) {
				SegnalaEsitoExportWpt(result);
			}
		});
		ewt.execute(100);
	}

	private void SegnalaEsitoExportWpt(ResultBean result) {
		// On success with email, the file name and waypoint text from the task's further data are
		// stored and emailed; without email, the download folder is shown; on failure the task
		// message is shown.
		if (result.isOk()) {
			if (isMailExport) {
				fileName = (String) result.getFurtherData().get("file_name");
				bodyEmail = (String) result.getFurtherData().get("waypoints");
				SpedisciEmail_Wpt();
			} else {
				ShowOneButtonDialog(getString(R.string.dialog_export_completato) + "\n\n" + StorageUtils.PUBLIC_DOWNLOAD_FOLDER, getString(R.string.buttons_ok));
			}
		} else {
			ShowOneButtonDialog(getString(R.string.dialog_export_non_completato) + "\n\n" + result.getMessage(), getString(R.string.buttons_ok));
		}
	}
	
	/**
	 * Filled only by SegnalaEsitoExportWpt just before SpedisciEmail_Wpt reads them.
	 */
	String fileName = "", bodyEmail = "";
	
	//////////////////////
	////
	//// SPEDIZIONE EMAIL
	////
	/////////////////////
	
	private void SpedisciEmail_Wpt() {
		// Attaches the exported GPX file from the public download folder and uses the exported
		// waypoint text as the mail body.
		EmailAttachmentBean mailBean = new EmailAttachmentBean();
		mailBean.setContentType("application/gpx+xml");
		mailBean.setFilePath(StorageUtils.PUBLIC_DOWNLOAD_FOLDER);
		mailBean.setFileName(fileName);
		
		SendEmail(getString(R.string.label_waypoints), bodyEmail, mailBean, true);
	}

	//////////////////////
	////
	//// CANCELLAZIONE WAYPOINT
	////
	/////////////////////
	
	private void CancellaWaypoint()
	{	
		GpxUtils gpx = new GpxUtils(m_db);
		
		if (gpx.CancellaWaypoints(id_waypoint))
		{
			// The success dialog carries DIALOG_ESCI, so its button leads to Esci and closes the
			// screen; the failure dialog has no id, so the screen stays open.
			ShowOneButtonDialog(getString(R.string.dialog_cancellazione_waypoint_completata), getString(R.string.buttons_chiudi), DIALOG_ESCI);
		}
		else
		{
			ShowOneButtonDialog(getString(R.string.dialog_cancellazione_waypoint_non_completata), getString(R.string.buttons_chiudi));
		}
	}

}
