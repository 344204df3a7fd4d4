/*
 * Shows the waypoints stored in the local database, either all of them or only those linked to one
 * track when an ID_TRACK extra is passed. It also offers search, delete, export, e-mail, import,
 * unlink and proximity linking. CaricaDati builds a SQL query from the track id and the current
 * search text and binds the rows to ItemsAdapter, and every operation that changes data ends by
 * calling it again. Long work runs in task objects whose TaskEnded callbacks either post a
 * numbered message handled in onMessageReceived or show a result dialog. Multi-step flows chain
 * through dialog ids: the answer to a dialog comes back through DialogPressedButtonOk or
 * DialogPressedButtonCancel, which starts the next step.
 */
package it.obvaria.bikeactivitylib.tracce;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.skydoves.balloon.Balloon;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.EmailAttachmentBean;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.tasks.ExportWaypointsTask;
import it.obvaria.bikeactivitylib.tasks.ImportaWaypointTask;
import it.obvaria.bikeactivitylib.tasks.SearchWaypointsTask;
import it.obvaria.bikeactivitylib.tools.ToolFileDialog;
import it.obvaria.bikeactivitylib.tools.ToolFileDialogPortrait;
import it.obvaria.bikeactivitylib.tools.ToolSelezionaWaypoints;
import it.obvaria.bikeactivitylib.tools.ToolSelezionaWaypointsPortrait;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.bikeactivitylib.utils.XMLAdvancedUtils;
import it.obvaria.gpslib.utils.LibGPSUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class ElencoWaypoints extends CustomActivity {

	/* OPZIONI: */
	private static final int TARGET_IMPORTA = 1;
	/**
	 * TARGET_IMPORTA (1) has the same value as ACTION_DELETE, so an import permission request is
	 * handled by the ACTION_DELETE case in onRequestPermissionsResult, which opens the GPX file
	 * dialog.
	 */
	private static final int TARGET_ESPORTA = 2;
	private static final int TARGET_EMAIL = 3;

	/* DIALOGS: */
	private static final int DIALOG_IMPORTA_WAYPOINT = 10;
	/**
	 * Ids given to the two-button dialogs and handed back to DialogPressedButtonOk or
	 * DialogPressedButtonCancel to pick the next step of a flow.
	 */
	private static final int DIALOG_CERCA_WAY = 20;
	private static final int DIALOG_FOUND_WAY = 30;
	private static final int DIALOG_EXPORT_WPT_OK = 40;
	private static final int DIALOG_FIND_IN_TRACKS = 50;

	/* ACTIONS */
	private static final int ACTION_DELETE = 1;
	/**
	 * Permission request code used by the export button; onRequestPermissionsResult runs
	 * CheckEsportaWaypoints again when the permission is granted.
	 */
	private static final int ACTION_EXPORT = 2;


	private ItemsAdapter m_itemsAdapter;
	/**
	 * "-1" means no track: the list shows every waypoint and the track-only controls are hidden.
	 * Otherwise it holds the ID_TRACK extra, which is concatenated into SQL and parsed with
	 * Integer.valueOf.
	 */
	private String id_track = "-1";
	/**
	 * Set by the export and e-mail buttons before the permission check, so SegnalaEsitoExportWpt,
	 * which runs after the export task, knows whether to send the mail straight away.
	 */
	private boolean isMailExport = false;
	/**
	 * Filled from the export result and read by SpedisciEmail_Wpt, so the mail can also be sent
	 * later from the second button of the export dialog.
	 */
	String fileName = "", bodyEmail = "";
	/**
	 * Holds the chosen file between the import confirmation dialog and its OK answer.
	 */
	String waypointImportPathAndFile = "";
	/**
	 * Result of the proximity search; its size drives the found-count dialog, and the whole table
	 * is handed to linkWaypointsToExistingTrack.
	 */
	Hashtable<String, String> hashLinkableWaypoints;
	/**
	 * Tip balloon next to the search button, created on message 12123213 and destroyed when it is
	 * clicked or when the search button is pressed.
	 */
	Balloon balloon = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.d(getApplicationContext(), "ElencoWaypoints.onConfigurationChanged");
		setContentView(R.layout.elencowaypoints);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
	}   

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before the base onCreate call, so any use of it there already sees true.
		m_isGPSDashboard = true;
		super.onCreate(savedInstanceState);

		// From here on, uncaught exceptions on threads without their own handler go to
		// SuperExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		setContentView(R.layout.elencowaypoints);

		// No extras or no ID_TRACK leaves id_track at "-1" (all waypoints). The analytics event
		// name differs per mode and carries the orientation suffix.
		if (m_parametriPassati == null || m_parametriPassati.getString("ID_TRACK") == null) {
			FlurryUtils.flurryOnEvent("ElencoWaypoints-All" + m_portrait, null);			
		} else {
			id_track = m_parametriPassati.getString("ID_TRACK");
			FlurryUtils.flurryOnEvent("ElencoWaypoints" + m_portrait, null);			
		}		

		CaricaDati();
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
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
	public void DialogPressedButtonOk(int number) {
		super.DialogPressedButtonOk(number);

		switch (number) {
		case DIALOG_CERCA_WAY:
			SearchLinkableWaypoints(false);
			break;

		case DIALOG_FOUND_WAY:
			LinkWaypoints();
			break;

		case DIALOG_FIND_IN_TRACKS:
			CaricaDati();
			break;

		case DIALOG_IMPORTA_WAYPOINT:
			ImportaWaypoint(this.waypointImportPathAndFile, false);
			break;

		} 

	}   

	@Override
	public void DialogPressedButtonCancel(int number) {
		super.DialogPressedButtonCancel(number);
		switch (number) {
		case DIALOG_EXPORT_WPT_OK:
			SpedisciEmail_Wpt();
			break;
		}
	}

	/**
	 * Attaches the GPX file written by the export task, found by fileName in the public download
	 * folder, and uses the exported waypoint text as the body. It relies on SegnalaEsitoExportWpt
	 * having set both fields.
	 */
	private void SpedisciEmail_Wpt() {
		/* Creo un bean con gli attachments: */
		EmailAttachmentBean email = new EmailAttachmentBean();
		email.setContentType("application/gpx+xml");

		email.setFilePath(StorageUtils.PUBLIC_DOWNLOAD_FOLDER);
		email.setFileName(fileName);

		this.SendEmail(getString(R.string.label_waypoints), bodyEmail, email, true);

	}

	/**
	 * Links the waypoints found by the last proximity search to the current track; it is reached
	 * only from DIALOG_FOUND_WAY, which exists only in track mode. On success the list is reloaded
	 * before the count dialog is shown; on failure the result message is shown as it is.
	 */
	private void LinkWaypoints() {
		GpxUtils gpx = new GpxUtils(m_db);
		gpx.setIdBici(m_idBici);
		ResultBean result = gpx.linkWaypointsToExistingTrack(this.hashLinkableWaypoints, Integer.valueOf(id_track));

		if (result.isOk()) {
			CaricaDati();
			this.ShowOneButtonDialog(
					getString(R.string.dialog_added_waypoints)
					.replace("|NUM|", "" + hashLinkableWaypoints.size())
					,
					getString(R.string.buttons_chiudi));
		} else {
			this.ShowOneButtonDialog(result.getMessage(), getString(R.string.buttons_chiudi));
		}
	} 

	@Override
	public void CaricaDati() {
		super.CaricaDati();
		MyLog.d(getApplicationContext(), "CaricaDati");
		
		String sql = "";

		if (!id_track.equals("-1")) {

			m_lu.TextView_SetText(fV(R.id.txtBici), m_descBici);
			// The track label is prefixed with the formatted start date only when TIME_TS is
			// positive; a missing TIME_TS reads as 0 and gives just the name.
			m_lu.TextView_SetText(fV(R.id.txtTraccia), (m_parametriPassati.getLong("TIME_TS") > 0 ? GpxUtils.getStringDate(m_parametriPassati.getLong("TIME_TS")) + " - " : "") + m_parametriPassati.getString("NAME_TRACK"));			
			sql = "select * from Waypoints w, WaypointsTracks wt where wt.id_wpt = w.id_wpt and wt.id_track = " + id_track;
			// In track mode the free-text find button is hidden; in all-waypoints mode the track
			// header and the proximity search button are hidden instead.
			fV(R.id.btnFind).setVisibility(View.GONE);

		} else {
			m_lu.TextView_SetText(fV(R.id.labelElencoWaypoints), getString(R.string.label_waypoints_all));
			fV(R.id.trackLayout).setVisibility(View.GONE);
			fV(R.id.btnSearchWaypoints).setVisibility(View.GONE);
			sql = "select * from Waypoints w where 1=1";
		}

		// The search text is matched case-insensitively in name, desc, cmt and tags. For example
		// d'arco becomes D''ARCO and gives like '%D''ARCO%' for each column.
		if (!(m_lastFindText == null || m_lastFindText.equals(""))) {
			/* Raddoppio gli apici per non rompere la query SQL */
			String findText = m_lastFindText.toUpperCase(Locale.getDefault()).replace("'", "''");
			sql +=  " and ( upper(name) like '%" + findText +
					"%' or upper(desc) like '%" + findText + 
					"%' or upper(cmt) like '%" + findText + 
					"%'  or upper(tags) like '%" + findText + 					
					"%'  ) ";
		}
		ImageButton btnFind = (ImageButton) fV(R.id.btnFind);
		if (btnFind != null) {
			// Shows the active find icon whenever a filter is set, so the user can see the list is
			// filtered.
			btnFind.setImageDrawable(getResources().getDrawable(m_lastFindText.equals("") ? R.drawable.find : R.drawable.find_active));
		}

		// Ordered by lower-cased name so letter case does not split the sorting; positions in
		// m_arrDati match the list rows that ApriWaypoint indexes.
		sql +=  " order by lower(name)";	

		m_arrDati = m_db.FastExecuteQuery(sql);

		// With no rows the grey frame around the list is hidden but still keeps its space.
		if (m_arrDati.size() == 0) {
			this.fV(R.id.customGreyLayout).setVisibility(View.INVISIBLE);
		} else {
			this.fV(R.id.customGreyLayout).setVisibility(View.VISIBLE);
		}

		ListView listView = (ListView) fV(R.id.listView1);
		listView.setItemsCanFocus(true);

		m_itemsAdapter = new ItemsAdapter(
				getApplicationContext(),
				R.layout.elencowaypoints_riga,
				m_arrDati); 

		listView.setAdapter(m_itemsAdapter);
		listView.setTextFilterEnabled(true);		
		listView.setDividerHeight(0);
		// Before a waypoint opens, the first visible row is saved in m_globals so the reload after
		// returning can scroll back to it.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {		

				m_globals.setCurrFirstVisiblePosition(((ListView) findViewById(R.id.listView1)).getFirstVisiblePosition() + "");
				ApriWaypoint(position);

			} 
		}); 

		// Restores the saved scroll position only when it is set and still inside the new list;
		// for example, a saved 30 with 25 rows is ignored.
		if (m_globals.getCurrFirstVisiblePosition() != -1 && m_itemsAdapter.getCount() > m_globals.getCurrFirstVisiblePosition()) {
			listView.setSelection(m_globals.getCurrFirstVisiblePosition());
		}

	}

	/**
	 * Opens the detail screen for the tapped row, passing its id_wpt and, in track mode only, the
	 * track id; both screen classes are passed to StartActivityForResult.
	 */
	private void ApriWaypoint(int position) {
		String id_wpt = m_arrDati.get(position).get("id_wpt");
		Intent intent = new Intent(getApplicationContext(), VediWaypoint.class);
		if (!id_track.equals("-1")) {
			intent.putExtra("ID_TRACK", id_track);
		}
		intent.putExtra("ID_WAYPOINT", id_wpt);
		StartActivityForResult(VediWaypoint.class, VediWaypointPortrait.class, intent, 0);
	}

	/**
	 * Renders one row per database Hashtable. It keeps its own reference to the row list and a
	 * GpxUtils on a new DBClass, used only to turn the sym code into a readable type.
	 */
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> {

		private ArrayList<Hashtable<String, String>> items;
		GpxUtils gpx;

		public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			DBClass db = new DBClass(getApplicationContext());
			gpx = new GpxUtils(db);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row view when the ListView supplies one and inflates a new one
			// only otherwise.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.elencowaypoints_riga, null);
				System.gc();
			}

			v.setBackgroundResource(R.color.transparent);
			v.setVerticalFadingEdgeEnabled(true);
			v.setHorizontalFadingEdgeEnabled(true);

			ImageView img = (ImageView) v.findViewById(R.id.imgGps);

			// Rows whose favorite column is "1" get the heart icon; all others get the plain
			// geotag.
			if (DBUtils.getValue(items, position, "favorite").equals("1")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.geotag_love));
			} else {
				img.setImageDrawable(getResources().getDrawable(R.drawable.geotag));
			}

			m_lu.TextView_SetText(v.findViewById(R.id.txtNomeWaypoint), DBUtils.getValue(items, position, "name"));				
			m_lu.TextView_SetText(v.findViewById(R.id.txtTipoWaypoint), gpx.convertWaypointType(getResources(), DBUtils.getValue(items, position, "sym")));				
			// lat and lon are parsed as doubles and shown as degrees, minutes and seconds; a
			// non-numeric value throws here.
			m_lu.TextView_SetText(v.findViewById(R.id.txtLatitudine), LibGPSUtils.DegreesToDMS(Double.parseDouble(DBUtils.getValue(items, position, "lat"))));					
			m_lu.TextView_SetText(v.findViewById(R.id.txtLongitudine), LibGPSUtils.DegreesToDMS(Double.parseDouble(DBUtils.getValue(items, position, "lon"))));						
			// Elevation goes through BigDecimal and longValue, which drops the fraction toward
			// zero, so 123.9 becomes 123. Unit conversion and the metres or feet label come after
			// that.
			BigDecimal bi = new BigDecimal(DBUtils.getValue(items, position, "ele"));						
			m_lu.TextView_SetText(v.findViewById(R.id.txtElevazione), 
					m_bikeSituation.GetConvertedElevationOnString(bi.longValue()) + " " + getLabelMtFeet());	

			m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);		    				

			return v;
		}
	}


	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();
		finish(); 	    	
	}

	/**
	 * Handles the buttons of the screen layout by id. The proximity search first removes the tip
	 * balloon and then asks for confirmation. Find opens the search dialog, whose OK reloads
	 * through DIALOG_FIND_IN_TRACKS.
	 */
	public void ButtonClickHandler(View v) {
		
		if (v.getId() == R.id.btnOpzioni) {
			MostraOpzioni();
		} else if (v.getId() == R.id.btnSearchWaypoints) {
			this.DestroyBalloons(balloon, true);
			SearchLinkableWaypoints(true);
		} else if (v.getId() == R.id.btnFind) {
			this.ShowDialogFind(DIALOG_FIND_IN_TRACKS, tagsToBeFind.waypoints);
		}

	} 	

	/**
	 * Runs in two passes. With showAlert it only asks for confirmation, showing the 500 m radius
	 * converted to the user's unit. The OK comes back through DIALOG_CERCA_WAY as a call with
	 * showAlert false, which shows a progress dialog and starts the search task for the current
	 * track.
	 */
	private void SearchLinkableWaypoints(boolean showAlert) {
		/* questo metodo cerca i waypoint nel raggio di 500 m 
		 * da una traccia e poi richiede di collegarli alla traccia stessa. */

		if (showAlert) {
			ShowTwoButtonsDialog(getString(R.string.dialog_cerca_poi).replace(
					"|DIST|", this.m_bikeSituation.GetConvertedElevationOnString(500.0) + " " + getLabelMtFeet()), 
					getString(R.string.buttons_cerca_waypoints),
					getString(R.string.buttons_chiudi), 
					DIALOG_CERCA_WAY);
		} else {

			m_window = getWindow();
			ShowSimpleProgressDialog();

			SearchWaypointsTask searchTask = new SearchWaypointsTask(getApplicationContext()); 
			searchTask.setIdTrack(id_track);
			searchTask.setTaskEnded(new TaskEnded() {				
				@Override
				public void onTaskEnded(ResultBean result) {
					// The callback stores the found waypoints and posts message 1 instead of
					// showing the dialog directly; onMessageReceived then calls
					// EsitoRicercaWaypoints.
					hashLinkableWaypoints = result.getFurtherData();
					CloseSimpleProgressDialog();
					PostMessage(1);
				}
			});
			searchTask.execute(100);	
		}

	}

	

	/**
	 * With at least one match it asks to link them, and DIALOG_FOUND_WAY leads to LinkWaypoints;
	 * with none it only informs the user. hashLinkableWaypoints must already be set by the search
	 * task.
	 */
	private void EsitoRicercaWaypoints() {
		/* Esito di una ricerca di waypoint da collegare alla traccia */

		if (hashLinkableWaypoints.size() > 0 ) {
			ShowTwoButtonsDialog(getString(R.string.dialog_trovati_n_waypoints).replace("|NUM|",
					"" + hashLinkableWaypoints.size()) , 
					getString(R.string.buttons_collega),
					getString(R.string.buttons_annulla), 
					DIALOG_FOUND_WAY);
		} else {
			ShowOneButtonDialog(getString(R.string.dialog_non_trovati_waypoints), getString(R.string.buttons_chiudi));			
		}

	} 

	@Override
	public void MenuButtonPressed() {
		super.MenuButtonPressed();
		MostraOpzioni();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (permissions.length > 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			switch (requestCode) {

			case ACTION_DELETE:
				FileDialogGPX();
				break;

			case ACTION_EXPORT:
				CheckEsportaWaypoints();
				break;

			case TARGET_EMAIL:
				CheckEmailWaypoints();
				break;

			}

		}
	}

	/**
	 * Builds the options dialog each time it is shown. Each button dismisses it first, with any
	 * dismiss exception only logged, then starts its action. Export, e-mail and the older import
	 * path share one pattern: they act at once if storage permission is held, otherwise they show
	 * a rationale or request the permission with a code that onRequestPermissionsResult maps back
	 * to the action.
	 */
	private void MostraOpzioni() {
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.dialog_title_opzioni));		    	
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		m_dial.setContentView(R.layout.dialog_opzionielencowaypoints);

		ImageButton btnElimina = (ImageButton) m_dial.findViewById(R.id.btnElimina);
		btnElimina.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						try {
							m_dial.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							SuperExceptionHandler.LogException(getApplicationContext(), e);
						}
						CheckCancellaWaypoints();					
					} 
				});

		ImageButton btnEsporta = (ImageButton) m_dial.findViewById(R.id.btnEsporta);
		btnEsporta.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						try {
							m_dial.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							SuperExceptionHandler.LogException(getApplicationContext(), e);
						}
						// Recorded before the permission check, so the flag is already set when
						// the export resumes later from onRequestPermissionsResult.
						isMailExport = false;

						String message = getString(R.string.rationale_storage_tracks);
						if (!HasMissingPermission(permission.WRITE_EXTERNAL_STORAGE)) {
							CheckEsportaWaypoints();
						} else if (ShouldShowExplanations(permission.WRITE_EXTERNAL_STORAGE)) {
							ShowExplanationsDialog(permission.WRITE_EXTERNAL_STORAGE, message, ACTION_EXPORT);								
						} else {
							RequestPermission(permission.WRITE_EXTERNAL_STORAGE, ACTION_EXPORT);
						}

					} 
				});


		ImageButton btnEmail = (ImageButton) m_dial.findViewById(R.id.btnEmail);
		btnEmail.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						try {
							m_dial.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							SuperExceptionHandler.LogException(getApplicationContext(), e);
						}
						isMailExport = true;
						String message = getString(R.string.rationale_storage_tracks);
						if (!HasMissingPermission(permission.WRITE_EXTERNAL_STORAGE)) {
							CheckEmailWaypoints();	
						} else if (ShouldShowExplanations(permission.WRITE_EXTERNAL_STORAGE)) {
							ShowExplanationsDialog(permission.WRITE_EXTERNAL_STORAGE, message, TARGET_EMAIL);							
						} else {
							RequestPermission(permission.WRITE_EXTERNAL_STORAGE, TARGET_EMAIL);
						}

					} 
				});

		ImageButton btnImporta = (ImageButton) m_dial.findViewById(R.id.btnImporta);
		btnImporta.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						try {
							m_dial.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							SuperExceptionHandler.LogException(getApplicationContext(), e);
						}
						// The free build shows the paid-feature dialog instead of importing.
						if (LibProjectConstants.IS_FREE_VERSION) {
							DialogFunzioneAPagamento();
						} else {
							
							   // Above Android 10 (API 29) the import uses performFileSearch for
							   // gpx files and asks for no storage permission. Older versions use
							   // the in-app file browser, which starts at the public download
							   // folder.
							   if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
								   performFileSearch(getString(R.string.label_traccia), "gpx");
							   } else {
								   String message = getString(R.string.rationale_storage_tracks);
								   if (!HasMissingPermission(permission.WRITE_EXTERNAL_STORAGE)) {
									   FileDialogGPX();
								   } else if (ShouldShowExplanations(permission.WRITE_EXTERNAL_STORAGE)) {
									   ShowExplanationsDialog(permission.WRITE_EXTERNAL_STORAGE, message, TARGET_IMPORTA);
								   } else {
									   RequestPermission(permission.WRITE_EXTERNAL_STORAGE, TARGET_IMPORTA);
								   }  
								
								   
							   }				
							   
						}
					} 
				});


		ImageButton btnRimuovi = (ImageButton) m_dial.findViewById(R.id.btnRimuovi);
		// Unlinking from a track has no meaning in all-waypoints mode, so the button and its label
		// are hidden.
		if (id_track.equals("-1")) {
			btnRimuovi.setVisibility(View.GONE);
			m_dial.findViewById(R.id.labelRimuovi).setVisibility(View.GONE);
		} else {

			btnRimuovi.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							try {
								m_dial.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
								SuperExceptionHandler.LogException(getApplicationContext(), e);
							}
							CheckRimuoviWaypoints();					
						} 
					});

		}

		m_dial.show();

		ApplyDialogStyle(m_dial);

	}   	


	/**
	 * Opens the in-app file browser filtered to gpx files; the chosen path comes back through
	 * onActivityResult with result code 201123 and RESULT_PATH.
	 */
	private void FileDialogGPX() {
		Intent intent = new Intent(getApplicationContext(), ToolFileDialog.class);
		intent.putExtra("file_type", "gpx");
		intent.putExtra("START_PATH", StorageUtils.PUBLIC_DOWNLOAD_FOLDER);		
		StartActivityForResult(ToolFileDialog.class, ToolFileDialogPortrait.class, intent, 1);		
	}


	/**
	 * Opens the selection screen in delete mode, but only when the list has rows. It passes the
	 * current filter and, in track mode, the track details, so the choice is made from the same
	 * set shown here. The selected ids come back in onActivityResult with result code 99995.
	 */
	private void CheckCancellaWaypoints() {
		if (m_arrDati.size() > 0) {

			Bundle parameters = new Bundle();
			parameters.putString("forDelete", "true");
			parameters.putString("FILTER", m_lastFindText);

			if (!id_track.equals("-1")) {
				parameters.putString("ID_TRACK", id_track);
				parameters.putLong("TIME_TS", m_parametriPassati.getLong("TIME_TS"));
				parameters.putString("NAME_TRACK", m_parametriPassati.getString("NAME_TRACK"));
			}

			StartActivityForResult(ToolSelezionaWaypoints.class, ToolSelezionaWaypointsPortrait.class, parameters, 0);
		}
	}

	/**
	 * Same launcher in forExport mode. The result goes through onActivityResult, and isMailExport,
	 * not the launcher, later decides whether the exported file is mailed.
	 */
	private void CheckEsportaWaypoints() {
		if (m_arrDati.size() > 0) {

			Bundle parameters = new Bundle();
			parameters.putString("forExport", "true");
			parameters.putString("FILTER", m_lastFindText);

			if (!id_track.equals("-1")) {
				parameters.putString("ID_TRACK", id_track);
				parameters.putLong("TIME_TS", m_parametriPassati.getLong("TIME_TS"));
				parameters.putString("NAME_TRACK", m_parametriPassati.getString("NAME_TRACK"));
			}

			StartActivityForResult(ToolSelezionaWaypoints.class, ToolSelezionaWaypointsPortrait.class, parameters, 0);
		}
	}

	private void CheckEmailWaypoints() {
		if (m_arrDati.size() > 0) {

			Bundle parameters = new Bundle();
			parameters.putString("forEmail", "true");
			parameters.putString("FILTER", m_lastFindText);

			if (!id_track.equals("-1")) {
				parameters.putString("ID_TRACK", id_track);
				parameters.putLong("TIME_TS", m_parametriPassati.getLong("TIME_TS"));
				parameters.putString("NAME_TRACK", m_parametriPassati.getString("NAME_TRACK"));
			}

			StartActivityForResult(ToolSelezionaWaypoints.class, ToolSelezionaWaypointsPortrait.class, parameters, 0);
		}
	}

	/**
	 * Launches the selection in forRemoveFromTrack mode; it is reachable only from the remove
	 * button, which exists only in track mode.
	 */
	private void CheckRimuoviWaypoints() {
		if (m_arrDati.size() > 0) {

			Bundle parameters = new Bundle();
			parameters.putString("forRemoveFromTrack", "true");
			parameters.putString("FILTER", m_lastFindText);

			if (!id_track.equals("-1")) {
				parameters.putString("ID_TRACK", id_track);
				parameters.putLong("TIME_TS", m_parametriPassati.getLong("TIME_TS"));
				parameters.putString("NAME_TRACK", m_parametriPassati.getString("NAME_TRACK"));
			}

			StartActivityForResult(ToolSelezionaWaypoints.class, ToolSelezionaWaypointsPortrait.class, parameters, 0);
		}
	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 201124) {
			if (resultCode == Activity.RESULT_OK) {
				CopyFileToAppDirTask copyTask = new CopyFileToAppDirTask();
				copyTask.SetAllowedExtension(WANTED_EXTENSION);
				copyTask.execute(intent.getData());
			}
		} else if (resultCode == 99995) {
			// returnedVal is the selected id list and is passed on unchanged; saved_or_deleted
			// only reloads the list.
			if (intent.getExtras().getString("returnedAction").equals("delete")) {
				this.CancellaWaypoints(intent.getExtras().getString("returnedVal"));
			} else if (intent.getExtras().getString("returnedAction").equals("send")) {
				this.EsportaWaypoints(intent.getExtras().getString("returnedVal"));
			} else if (intent.getExtras().getString("returnedAction").equals("rem")) {
				this.RimuoviWaypoints(intent.getExtras().getString("returnedVal"));
			} else if (intent.getExtras().getString("returnedAction").equals("saved_or_deleted")) {
				CaricaDati();
			}
		} else if (resultCode == 201123) {
			this.ImportaWaypoint((String) intent.getExtras().get("RESULT_PATH"), true);
		}
	}


	/**
	 * Runs in two passes. With chiediConferma the file is only parsed to count its waypoints. A
	 * positive count saves the path and asks for confirmation, a negative count is reported as an
	 * import error, and zero as no waypoints found. Confirming calls back with chiediConferma
	 * false, which runs ImportaWaypointTask behind a progress dialog.
	 */
	private void ImportaWaypoint(String pathAndFile, boolean chiediConferma) {

		if (chiediConferma) {

			/* Recupero il numero di waypoints contenuti nel file: */

			XMLAdvancedUtils xml = new XMLAdvancedUtils(getApplicationContext());
			int numeroWpt = xml.getNumberOfWaypoints(pathAndFile);

			if (numeroWpt > 0) {
				this.waypointImportPathAndFile = pathAndFile;
				this.ShowTwoButtonsDialog(getString(R.string.dialog_confermi_import_waypoint).replace("|NUM|", "" + numeroWpt), 
						getString(R.string.buttons_conferma), 
						getString(R.string.buttons_chiudi), 
						DIALOG_IMPORTA_WAYPOINT);					
			} else if (numeroWpt < 0) {
				FlurryUtils.flurryOnEvent("waypoint_not_imported");
				this.ShowOneButtonDialog(getString(R.string.dialog_error_import_waypoints), getString(R.string.buttons_chiudi));	
			} else if (numeroWpt == 0) {
				this.ShowOneButtonDialog(getString(R.string.dialog_non_ho_trovato_waypoint),  getString(R.string.buttons_chiudi));	
			}

		} else {

			m_window = getWindow();		
			ShowSimpleProgressDialog();

			ImportaWaypointTask task = new ImportaWaypointTask(getApplicationContext());
			task.setFileAndPath(pathAndFile);
			task.setTaskEnded(new TaskEnded() {				
				@Override
				public void onTaskEnded(ResultBean result) {
					// Above API 29, message 347243 is posted before the result is handled; this
					// class has no case for it, so only the base handler can act on it.
					if (Build.VERSION.SDK_INT > 29) PostMessage(347243);
					CloseSimpleProgressDialog();					
					GestioneEsitoImport(result);
				}
			});
			task.execute(100);	


		}


	}

	/**
	 * On success it posts message 0, so the reload happens through onMessageReceived after the
	 * dialog is shown.
	 */
	private void GestioneEsitoImport(ResultBean result) {

		if (result.isOk()) {
			this.ShowOneButtonDialog(getString(R.string.dialog_waypoint_importati),  getString(R.string.buttons_chiudi));
			FlurryUtils.flurryOnEvent("waypoint_imported");
			PostMessage(0);
		} else {
			FlurryUtils.flurryOnEvent("waypoint_not_imported");
			this.ShowOneButtonDialog(getString(R.string.dialog_error_import_waypoints), getString(R.string.buttons_chiudi));	
		}


	}


	@Override
	protected void onMessageReceived(int which) {
		super.onMessageReceived(which);

		switch (which) {
		case 0:
			CaricaDati();
			break;

		case 347241:
			ImportaWaypoint(ImportPathAndFile, true);
			break;

		case 1:
			EsitoRicercaWaypoints();
			break;	

		case 12123213:
			// The tip is shown only while the proximity search button is visible, which is track
			// mode. Orientation 1 puts it under the button; any other value puts it to the right.
			if (fV(R.id.btnSearchWaypoints) != null && fV(R.id.btnSearchWaypoints).getVisibility() == View.VISIBLE) {
				this.SetBalloonOffsetOrientation();
				offset = ArrowOffset.middle;
				balloon = CreateBalloon(balloon, "waypointTracciaCerca", getString(R.string.balloon_cerca_waypoint), orientation, offset);
				if (balloon != null) {
					if (CURRENT_ORIENTATION == 1) {
						balloon.showAlignBottom(fV(R.id.btnSearchWaypoints));
					} else {
						balloon.showAlignRight(fV(R.id.btnSearchWaypoints));
					}
				}

			}	
			break;

		}
	}

	@Override
	public void onBalloonClick(View v) {
		super.onBalloonClick(v);
		this.DestroyBalloons(balloon, true);
	}

	private void CaricaMileageTracce(String sum) {
		this.MessageToast(sum);
	}

	/**
	 * Writes the selected ids to a GPX file in a background task, without a progress dialog, and
	 * hands the outcome to SegnalaEsitoExportWpt.
	 */
	private void EsportaWaypoints(String ids) {
		m_window = getWindow();

		ExportWaypointsTask task = new ExportWaypointsTask(ids, getApplicationContext());
		task.setTaskEnded(new TaskEnded() {				
			@Override
			public void onTaskEnded(ResultBean result) {
				SegnalaEsitoExportWpt(result);
			}
		});
		task.execute(100);				

	}


	/**
	 * On success the file name and waypoint text are saved for SpedisciEmail_Wpt. A plain export
	 * shows the target folder with an e-mail button, which is the cancel answer; an e-mail export
	 * sends at once. On failure the task message is appended to the error text.
	 */
	private void SegnalaEsitoExportWpt(ResultBean result) {

		if (result.isOk()) {

			this.fileName = (String) result.getFurtherData().get("file_name");
			this.bodyEmail = (String) result.getFurtherData().get("waypoints");

			if (!this.isMailExport) {
				ShowTwoButtonsDialog(getString(R.string.dialog_export_completato) + "\n\n" + StorageUtils.PUBLIC_DOWNLOAD_FOLDER, 
						getString(R.string.buttons_ok), getString(R.string.buttons_email), DIALOG_EXPORT_WPT_OK);				
			} else {
				SpedisciEmail_Wpt();						
			}

		} else {
			ShowOneButtonDialog(getString(R.string.dialog_export_non_completato) + 
					"\n\n" + result.getMessage(), getString(R.string.buttons_ok));				
		}

	}


	private void RimuoviWaypoints(String ids) {
		// The ids string goes straight into the SQL. It must be a comma separated list of numeric
		// ids as returned by the selection tool. This only unlinks waypoints from the current
		// track and leaves the Waypoints rows in place.
		String sql = "delete from waypointstracks where id_track = " + id_track + " and id_wpt in (" + ids + ")";
		this.m_db.FastExecuteUpdate(sql);
		this.MessageToast(getString(R.string.message_toast_waypoint_rimossi));
		CaricaDati();			
	}


	/**
	 * Deletes the selected waypoints through GpxUtils and reports the outcome; the list is
	 * reloaded in both cases.
	 */
	private void CancellaWaypoints(String ids) {
		GpxUtils gpx = new GpxUtils(m_db);
		if (gpx.CancellaWaypoints(ids)) {
			this.ShowOneButtonDialog(getString(R.string.dialog_cancellazione_waypoint_completata), getString(R.string.buttons_chiudi));				
		} else {
			this.ShowOneButtonDialog(getString(R.string.dialog_cancellazione_waypoint_non_completata), getString(R.string.buttons_chiudi));				
		}
		CaricaDati();	
	} 
}
