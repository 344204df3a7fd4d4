/*
 * Shows one recorded GPS track and lets the user act on it. CaricaDati reads the track header and
 * its computed statistics, fills the layout, works out the pace and draws the graph. It also sets
 * fields (mIdTrack, distance, m_trackYear, m_trackMonth, m_endTS, elevPos, duration) that the
 * later handlers read, so it must run before any of them. From the buttons and the options dialog
 * the user can edit the name or description, open the map or waypoints, toggle the favourite flag,
 * add the distance to the bike's monthly mileage, delete, export, email or upload to Strava. The
 * Strava upload chains login, a publishing dialog, a token request, a GPX export and the upload.
 */
package it.obvaria.bikeactivitylib.tracce;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.skydoves.balloon.Balloon;
import com.sweetzpot.stravazpot.authenticaton.api.AccessScope;
import com.sweetzpot.stravazpot.authenticaton.api.ApprovalPrompt;
import com.sweetzpot.stravazpot.authenticaton.api.StravaLogin;
import com.sweetzpot.stravazpot.authenticaton.model.Token;
import com.sweetzpot.stravazpot.authenticaton.ui.StravaLoginButton;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.EmailAttachmentBean;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.beans.StravaResultBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.db.MileageUtils;
import it.obvaria.bikeactivitylib.dialogs.DialogShare;
import it.obvaria.bikeactivitylib.dialogs.DialogSharePortrait;
import it.obvaria.bikeactivitylib.interfaces.StravaTaskEnded;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.interfaces.UpdateMessagesFinishedListener;
import it.obvaria.bikeactivitylib.tasks.ExportTracceTask;
import it.obvaria.bikeactivitylib.tasks.StravaGetTokenTask;
import it.obvaria.bikeactivitylib.tasks.StravaUploadActivityTask;
import it.obvaria.bikeactivitylib.tools.ToolInsDatiStrava;
import it.obvaria.bikeactivitylib.tools.ToolInsDatiStravaPortrait;
import it.obvaria.bikeactivitylib.tools.ToolNomeDescrizioneTraccia;
import it.obvaria.bikeactivitylib.tools.ToolNomeDescrizioneTracciaPortrait;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.beans.TrackDataBean;
import it.obvaria.gpslib.constants.LibConstants;
import it.obvaria.gpslib.utils.LibGPSUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import mabbas007.tagsedittext.TagsEditText;

public class VediTraccia extends CustomActivity {

	/**
	 * Result code that onActivityResult matches against resultCode, not requestCode, to reopen the
	 * track editor.
	 */
	public static final int DIALOG_RESULT_MODIFY_TRACK = 10;
	/**
	 * Dialog codes passed to ShowTwoButtonsDialog or ShowOneButtonDialog. They come back in
	 * DialogPressedButtonOk and DialogPressedButtonCancel, which tell the confirmations apart by
	 * them.
	 */
	private static final int DIALOG_SALVATAGGIO_OK = 20;
	private static final int DIALOG_CONFERMI_CANCELLAZIONE = 30;
	private static final int DIALOG_CONFERMI_EXPORT = 40;
	private static final int DIALOG_EXPORT_TRACK_OK = 50;
	private static final int DIALOG_CODE_MAPPA_GOOGLE = 70;
	private static final int DIALOG_CODE_MAPPA_GOOGLE_MODIFICA_TRACCIA = 75;
	private static final int DIALOG_AGGIUNGERE_PERCORRENZA = 80;
	private static final int DIALOG_PERCORRENZA_GIA_INSERITA_VUOI_REINSERIRE = 90;
	private static final int DIALOG_PERCORRENZA_INSERITA = 100;
	private static final int DIALOG_TRACCIA_CANCELLATA = 110;
	/**
	 * Request code for the Strava login activity. onActivityResult checks it before it dispatches
	 * on result codes.
	 */
	private static final int STRAVA_LOGIN_REQUEST = 150;
	public static final int DIALOG_ASK_FOR_STRAVA_INFOS_REQUEST_CODE = 160;
	/**
	 * Request codes for the storage permission. onRequestPermissionsResult uses them to resume the
	 * action that was waiting for the grant.
	 */
	private static final int TARGET_EMAIL_TRACK = 1;
	private static final int TARGET_EXPORT_TRACK = 2;
	private static final int TARGET_STRAVA = 3;
	/**
	 * Key of the track id in m_parametriPassati. A missing or unknown id falls back to the newest
	 * track.
	 */
	public static final String ID_TRACK = "IdTrack";
	/**
	 * Extra that Esci puts on the returned intent, together with result code 99995.
	 */
	public static final String RETURNED_ACTION = "returnedAction";
	public static final String ACTION_SAVED_OR_DELETED = "saved_or_deleted";

	/**
	 * Mirrors the favorite column of GpsTrkTesta. CaricaDati sets it and the favourite button
	 * flips it and writes it back.
	 */
	private boolean isFavorite;
	/**
	 * Id of the track actually shown. It can differ from the one passed in when that one is
	 * missing from the database.
	 */
	private String mIdTrack = "";
	private String pathToTraccia = "";
	/**
	 * Loaded by CaricaDati. SpedisciEmail_Track reloads it through idTraccia only when it is still
	 * null.
	 */
	TrackDataBean trackData = null;
	ArrayList<Hashtable<String, String>> mArrPunti;
	Balloon balloonMp = null;
	Balloon balloonPr = null;
	Balloon balloonMi = null;
	/**
	 * Year and 1-based month of the track start. AddMileage and AggiungiPercorrenza file the
	 * mileage under them.
	 */
	private int m_trackYear;
	private int m_trackMonth;
	/**
	 * End time in milliseconds. It gives the day, hour and minute of the inserted mileage row.
	 */
	private long m_endTS;
	/**
	 * Distance in km cut to one decimal, as inserted into the mileage tables.
	 */
	private double distance;
	/**
	 * Formatted strings that CaricaDati keeps so ApriGoogleMap can hand them to the map screen.
	 */
	private String duration;
	private String elevPos;
	private String elevNeg;

	/**
	 * Static, so these values are shared by every instance and outlive a recreated activity while
	 * the process lives. The login code and the publishing texts set here are read later by the
	 * token and upload tasks.
	 */
	private static String StravaGivenCode = "";
	private static String stravaActivityName;
	private static String stravaActivityDesc;
	/**
	 * Set when the token task succeeds and read by FinallyUploadTrackToStrava.
	 */
	Token stravaToken;
	/**
	 * Last id given to EsportaTraccia or EmailTraccia. SpedisciEmail_Track uses it only when
	 * trackData is null.
	 */
	String idTraccia;

	/**
	 * The new layout brings fresh views, so the content is inflated again and CaricaDati refills
	 * every label, the tags and the graph.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.d(getApplicationContext(), "VediTraccia.onConfigurationChanged");
		setContentView(R.layout.veditraccia);

		super.onConfigurationChanged(newConfig);
		CaricaDati();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Imposta il gestore delle eccezioni non catturate
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(
				getApplicationContext()));

		// The event name gets m_portrait appended, so each orientation is counted as its own
		// event.
		FlurryUtils.flurryOnEvent(
				"VediTraccia" + m_portrait, null);

		setContentView(R.layout.veditraccia);

		CaricaDati();
	}

	/**
	 * Fills the whole screen from the database with its own open and close of m_db. Every failure
	 * is logged by the catch, and the views set up to that point stay as they are.
	 */
	@Override
	public void CaricaDati() {

		super.CaricaDati();

		// The connection opened here is closed in the finally block. Every query in this method,
		// the graph included, has to run before that.
		m_db = new DBClass(getApplicationContext());
		m_db.OpenDb();

		try {

			String idTrack = m_parametriPassati.getString(ID_TRACK);

			// Se l'id traccia passato non esiste nel DB, prendo l'ultima traccia inserita
			String checkQry = "select 1 from GpsTrkTesta where id_track = " + idTrack;
			// Evaluation stops early for a non-numeric or null id, so no query runs with it, and
			// the newest track is taken instead. Example: "abc" makes isNumericId return false,
			// and the second query returns the highest id_track. An empty table makes get(0)
			// throw, and the catch below logs it.
			if (!isNumericId(idTrack) || m_db.ExecuteQuery(checkQry).size() == 0) {
				idTrack = m_db.ExecuteQuery("select id_track from GpsTrkTesta order by id_track desc").get(0).get("id_track");
			}
			mIdTrack = idTrack;

			GpxUtils gpxUtils = new GpxUtils(m_db);
			trackData = gpxUtils.GetTrackData(Integer.valueOf(mIdTrack), m_bikeSituation, m_globals.getUnitSystem(), getApplicationContext());

			// Only the exact text "1" counts as a favourite. Any other value, such as "0", leaves
			// the flag false.
			isFavorite = trackData.getFavorite().equals("1");

			((ImageButton) fV(R.id.btnPreferiti))
					.setImageDrawable(getResources().getDrawable(isFavorite ? R.drawable.favorite_outline : R.drawable.favorite));

			TagsEditText tags = (TagsEditText) fV(R.id.tags);

			tags.setTagsBackgroundColor(R.color.orange);
			tags.setTagsTextColor(R.color.white);

			// ifnull turns a NULL tags column into an empty string, so setText never gets null.
			String qry = "select ifnull(tags,'') tags from GpsTrkTesta where id_track = " + mIdTrack;

			String tagString = m_db.FastExecuteQuery(qry).get(0).get("tags");

			tags.setText(tagString);
			tags.append("\n");

			m_lu.TextView_SetText(fV(R.id.txtBici), trackData.getDescOwner());

			long timeClock = trackData.getMsPause();
			long timeClockStart = trackData.getMsOraInizio();

			// With no start time the track has no year or month for the mileage tables, so the
			// mileage button is turned off.
			if (timeClockStart == 0)
				fV(R.id.btnPercorrenze).setEnabled(false);

			String dataTraccia = GpxUtils.getStringDate(timeClockStart);
			m_trackYear = GpxUtils.getStringDatePart(timeClockStart, 1);
			// The +1 stores the month 1-based. The part returned for index 2 therefore counts from
			// zero.
			m_trackMonth = GpxUtils.getStringDatePart(timeClockStart, 2) + 1;

			String oraInizio = GpxUtils.getStringDateTime(timeClockStart);
			// Keeps the text from the first space onward, the time part with its leading space.
			// The date was already shown separately.
			oraInizio = oraInizio.substring(oraInizio.indexOf(" "));
			String oraFine = GpxUtils.getStringDateTime(m_endTS = trackData.getMsOraFine());
			oraFine = oraFine.substring(oraFine.indexOf(" "));

			// This local variable shadows the field. The field keeps the distance in km cut to one
			// decimal, as the mileage is stored, while the local keeps the raw track distance and
			// is used for the pace and for the distance label below.
			double distance = trackData.getDistanceDouble();
			this.distance = Double.valueOf(m_bikeSituation.DoubleToString(distance));

			// Kept in fields because ApriGoogleMap sends the climb figure to the map screen.
			this.elevPos = m_bikeSituation.GetConvertedElevationOnString(trackData.getVertGainUpDouble());
			this.elevNeg = m_bikeSituation.GetConvertedElevationOnString(trackData.getVertGainDownDouble());

			final String dislivMax = m_bikeSituation.GetConvertedElevationOnString(trackData.getMaxEle()) + " " + getLabelMtFeet();
			final String dislivMin = m_bikeSituation.GetConvertedElevationOnString(trackData.getMinEle()) + " " + getLabelMtFeet();

			if (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE)
				m_lu.TextView_SetText(fV(R.id.labelRitmo), getString(R.string.label_ritmo_minuti_miglia));
			else
				m_lu.TextView_SetText(fV(R.id.labelRitmo), getString(R.string.label_ritmo_minuti_km));

			// Pace is left as "-" without a start time or for under one unit of raw distance. This
			// avoids a pace built from missing timestamps or from a very short track.
			if (timeClockStart <= 0 || (distance < 1)) {

				m_lu.TextView_SetText(fV(R.id.txtRitmo), "-");

			} else {

				// il valore viene visualizzato in base al sistema di unita' di misura scelto
				double distanceKM = Double.valueOf(distance);

				// With unit system 1, the distance is converted first, so the same formula then
				// gives minutes per mile instead of minutes per kilometre. The local distance stays
				// in km, as the distance label converts it.
				if (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE) {
					distanceKM = Double.valueOf(m_bikeSituation.GetConvertedDistanceOnDouble("" + distanceKM));
				}

				// Pace works in seconds per 1000 distance units. Example: 18 km in 3600 s gives
				// 18000 / 3600 = 5 m/s, then 1000 / 5 = 200 s, then 200 / 60 = 3.333 minutes. The
				// whole part 3 becomes the minutes and 0.333 × 60 = 20 the seconds, shown as
				// "3:20".
				double distanceMETRI = distanceKM * 1000;

				// Moving time is measured from the start to the end minus the pause time, and the
				// minutes are turned into seconds by × 60.
				double timeHoursFromMetersSeconds = LibGPSUtils.getDurationInMinutes(trackData.getMsOraInizio(),
						trackData.getMsOraFine() - trackData.getMsPause()) * 60;

				double ritmo = distanceMETRI / timeHoursFromMetersSeconds;
				ritmo = 1000 / ritmo;
				ritmo = ritmo / 60;

				Double decPart = Math.floor(ritmo);
				double minuti = ritmo - decPart;
				minuti = minuti * 60;
				minuti = Math.floor(minuti);
				decPart = Math.floor(ritmo);
				// Carries the case where the seconds come out as 60 after rounding, so that 3:60
				// is shown as 4:00.
				if (minuti == 60) {
					decPart = decPart + 1;
					minuti = 0;
				}

				String minutesTxt = m_bikeSituation.DoubleToString(decPart);

				String secondsTxt = "00";

				// Zero seconds keep the preset "00" instead of a formatted zero.
				if (minuti > 0) {

					secondsTxt = m_bikeSituation.DoubleToString(minuti);
				}

				// Pads a one-character seconds text. For example, 5 becomes "05", giving "3:05".
				if (secondsTxt.length() == 1)
					secondsTxt = "0" + secondsTxt;

				m_lu.TextView_SetText(fV(R.id.txtRitmo), minutesTxt + ":" + secondsTxt);

			}

			final String media = trackData.getAverage();
			final String velMax = trackData.getMaxSpeed();

			m_lu.TextView_SetText(fV(R.id.txtNome), trackData.getNome());
			m_lu.TextView_SetText(fV(R.id.txtDescrizione), trackData.getDescrizione());
			m_lu.TextView_SetText(fV(R.id.txtDataTraccia), timeClockStart > 0 ? dataTraccia : "-");
			m_lu.TextView_SetText(fV(R.id.txtOraInizio), timeClockStart > 0 ? oraInizio : "-");
			m_lu.TextView_SetText(fV(R.id.txtOraFine), m_endTS > 0 ? oraFine : "-");
			// Total duration runs from start to end, pauses included. The next label shows the
			// pause time alone.
			m_lu.TextView_SetText(fV(R.id.txtDurata), timeClockStart > 0 ? LibGPSUtils.getDuration(trackData.getMsOraInizio(), trackData.getMsOraFine()) : "-");
			m_lu.TextView_SetText(fV(R.id.txtInSosta), timeClockStart > 0 ? LibGPSUtils.getDuration(timeClock) : "-");

			duration = trackData.getRunningTime();
			m_lu.TextView_SetText(fV(R.id.txtInMarcia), duration);
			m_lu.TextView_SetText(fV(R.id.txtInMarciaSalita), trackData.getRunningTimeUphill());
			m_lu.TextView_SetText(fV(R.id.txtInMarciaPianura), trackData.getRunningTimeFlat());
			m_lu.TextView_SetText(fV(R.id.txtInMarciaDiscesa), trackData.getRunningTimeDownhill());

			// Uses the raw local distance, converted to the chosen unit system for display.
			m_lu.TextView_SetText(fV(R.id.txtDistanzaPercorsa), m_bikeSituation.GetConvertedDistanceOnString(distance) + " " + getLabelKmMiles());
			m_lu.TextView_SetText(fV(R.id.txtDistanzaPercorsaSalita), trackData.getDistanceUphill());
			m_lu.TextView_SetText(fV(R.id.txtDistanzaPercorsaPianura), trackData.getDistanceFlat());
			m_lu.TextView_SetText(fV(R.id.txtDistanzaPercorsaDiscesa), trackData.getDistanceDownhill());
			m_lu.TextView_SetText(fV(R.id.txtMedia), timeClockStart > 0 ? media : "-");
			m_lu.TextView_SetText(fV(R.id.txtVelMax), timeClockStart > 0 ? velMax : "-");
			m_lu.TextView_SetText(fV(R.id.txtDislivello), elevPos + " " + getLabelMtFeet());
			m_lu.TextView_SetText(fV(R.id.txtDislivelloNegativo), elevNeg + " " + getLabelMtFeet());
			m_lu.TextView_SetText(fV(R.id.txtDislivelloMax), dislivMax);
			m_lu.TextView_SetText(fV(R.id.txtDislivelloMin), dislivMin);

			// Compact copies of the elevation strings with the spaces removed. For example, "350
			// m" becomes "350m".
			m_lu.TextView_SetText(fV(R.id.txt_max_ele), dislivMax.replace(" ", ""));
			m_lu.TextView_SetText(fV(R.id.txt_min_ele), dislivMin.replace(" ", ""));

			// The point count is the number of rows for this track in GpsTrkRighe.
			qry = "select count(id_trkpt) righe from GpsTrkRighe where id_track = " + mIdTrack;
			String qryCount = m_db.FastExecuteQuery(qry).get(0).get("righe");
			m_lu.TextView_SetText(fV(R.id.txtNumPunti), qryCount);

			// Shows a success or failure toast according to the ok flag that m_bikeSituation
			// reports when its message update finishes.
			m_bikeSituation.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener() {

				@Override
				public void onUpdateMessagesFinished(boolean ok) {

					if (ok) {
						VediTraccia.this.MessageToast(getString(R.string.message_toast_percorrenza_salvata));
					} else {
						VediTraccia.this.MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
					}
				}
			});

			// Draws the elevation graph while the connection is still open.
			m_lu.ShowGraph(m_db, mIdTrack, (LinearLayout) fV(R.id.graphHolder));

			// Shows the disabled icon for a sold or dismissed bike. The click handler blocks the
			// same case.
			if (isSoldOrDismissedBike())
				((ImageButton) fV(R.id.btnPercorrenze)).setImageDrawable(getResources().getDrawable(R.drawable.add_to_mileage_disabled));

		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		} finally {

			m_db.CloseDb();
		}

	}

	/**
	 * Starts the help balloons for message 12123213. It tries the map, favourite and mileage
	 * balloons in that order and shows the first one that CreateBalloon returns. A null return
	 * moves on to the next.
	 */
	@Override
	protected void onMessageReceived(int messageId) {

		super.onMessageReceived(messageId);

		if (messageId == 12123213) {

			try {

				SetBalloonOffsetOrientation();
				offset = ArrowOffset.middle;

				balloonMp = CreateBalloon(balloonMp, "tracciaMostraMappa", getString(R.string.balloon_mostra_mappa), orientation, offset);

				if (balloonMp != null) {

					// In portrait a balloon sits below its button, and in landscape to its right.
					if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
						balloonMp.showAlignBottom(fV(R.id.btnMappa));
					else
						balloonMp.showAlignRight(fV(R.id.btnMappa));

				} else {

					balloonPr = CreateBalloon(balloonPr, "tracciaImpostaPreferita", getString(R.string.balloon_imposta_preferita), orientation, offset);

					if (balloonPr != null) {

						if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
							balloonPr.showAlignBottom(fV(R.id.btnPreferiti));
						else
							balloonPr.showAlignRight(fV(R.id.btnPreferiti));

					} else {

						// In portrait the mileage balloon's arrow moves to the right edge, unlike
						// the other two.
						if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
							offset = ArrowOffset.rightmost;
						balloonMi = CreateBalloon(balloonMi, "tracciaAggiungiAPercorrenze", getString(R.string.balloon_aggiungi_a_percorrenze), orientation, offset);

						if (balloonMi != null) {

							if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
								balloonMi.showAlignBottom(fV(R.id.btnPercorrenze));
							else
								balloonMi.showAlignRight(fV(R.id.btnPercorrenze));

						}

					}

				}

			} catch (Exception e) {

				e.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), e);
			}

		}

	}

	/**
	 * Moves the balloon chain forward. Clicking the map balloon removes it and shows the favourite
	 * one, clicking that one shows the mileage one, and clicking any other balloon removes the
	 * mileage balloon.
	 */
	@Override
	public void onBalloonClick(View view) {

		super.onBalloonClick(view);

		SetBalloonOffsetOrientation();
		offset = ArrowOffset.middle;

		// The codes compared here are the same keys passed to CreateBalloon above.
		if (GetBalloonCode(view).equals("tracciaMostraMappa")) {

			DestroyBalloons(balloonMp, true);

			balloonPr = CreateBalloon(balloonPr, "tracciaImpostaPreferita", getString(R.string.balloon_imposta_preferita), orientation, offset);
			if (balloonPr != null) {

				if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
					balloonPr.showAlignBottom(fV(R.id.btnPreferiti));
				else
					balloonPr.showAlignRight(fV(R.id.btnPreferiti));

			}

		} else if (GetBalloonCode(view).equals("tracciaImpostaPreferita")) {

			DestroyBalloons(balloonPr, true);

			if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
				offset = ArrowOffset.rightmost;
			balloonMi = CreateBalloon(balloonMi, "tracciaAggiungiAPercorrenze", getString(R.string.balloon_aggiungi_a_percorrenze), orientation, offset);
			if (balloonMi != null) {

				if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
					balloonMi.showAlignBottom(fV(R.id.btnPercorrenze));
				else
					balloonMi.showAlignRight(fV(R.id.btnPercorrenze));

			}

		} else {

			DestroyBalloons(balloonMi, true);

		}

	}

	/**
	 * Handler dei bottoni.
	 * 
	 * @param v
	 *            - View
	 */
	public void ButtonClickHandler(View v) {
		
		// Dispatches on the clicked view id. The name and description can each be edited by
		// tapping the value, the label or the icon, and the icon gets no tap effect.
		if (v.getId() == R.id.btnWaypoints)
			VediWaypoints();
		else
			if (v.getId() == R.id.txtNome) {
				ApplyTapEffect(v.getId(), R.drawable.gps_dashboard_selected, R.drawable.gps_dashboard);
				ApriInsNome();
			} else
				if (v.getId() == R.id.labelNome || v.getId() == R.id.imgNome) {
					if (v.getId() != R.id.imgNome)
						ApplyTapEffect(v.getId(), R.drawable.selected, R.drawable.transparent);
					ApriInsNome();
				} else
					if (v.getId() == R.id.txtDescrizione) {
						ApplyTapEffect(v.getId(), R.drawable.gps_dashboard_selected, R.drawable.gps_dashboard);
						ApriInsDescrizione();
					} else
						if (v.getId() == R.id.labelDescrizione || v.getId() == R.id.imgDescrizione) {
							if (v.getId() != R.id.imgDescrizione)
								ApplyTapEffect(v.getId(), R.drawable.selected, R.drawable.transparent);
							ApriInsDescrizione();
						} else
							if (v.getId() == R.id.btnOpzioni) {
								MostraOpzioni();
							}
											else
												if (v.getId() == R.id.btnMappa) {
													DestroyBalloons(balloonMp, true);
													ApriGoogleMap(true);
												} else
													if (v.getId() == R.id.btnPercorrenze) {
														DestroyBalloons(balloonMi, true);
														// For a sold or dismissed bike the click only
														// removes the balloon and adds nothing.
														if (!isSoldOrDismissedBike())
															AddMileage();
													} else
														if (v.getId() == R.id.btnPreferiti) {
															DestroyBalloons(balloonPr, true);
															// Flips the flag, swaps the icon and stores 1 or 0
															// straight away, so no later save step is needed.
															isFavorite = !isFavorite;
															((ImageButton) fV(R.id.btnPreferiti)).setImageDrawable(getResources().getDrawable(
																	isFavorite ? R.drawable.favorite_outline : R.drawable.favorite));
															
															m_db.FastExecuteUpdate("update GpsTrkTesta set favorite = " + (isFavorite ? "1" : "0") + " where id_track = " + mIdTrack);
															
															if (isFavorite)
																MessageToast(getString(R.string.messagetoast_traccia_messa_nei_preferiti));
															else
																MessageToast(getString(R.string.messagetoast_traccia_tolta_nei_preferiti));
															
														}

	}

	@Override
	public void MenuButtonPressed() {

		// The hardware menu key opens the same options dialog as the options button.
		super.MenuButtonPressed();

		MostraOpzioni();

	}

	/**
	 * Resumes the action that asked for storage access, chosen by the TARGET code passed when the
	 * permission was requested. Only the first result is checked. A denial, or the empty arrays of
	 * an interrupted request, does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (permissions.length > 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			switch (requestCode) {

			case TARGET_EMAIL_TRACK: {

				EmailTraccia(mIdTrack);

				break;
			}

			case TARGET_EXPORT_TRACK: {

				ShowTwoButtonsDialog(getString(R.string.dialog_confermi_export_traccia), getString(R.string.buttons_esporta), getString(R.string.buttons_no), DIALOG_CONFERMI_EXPORT);

				break;
			}

			case TARGET_STRAVA: {

				ApriLinkToStrava();

				break;
			}

			default: {

				break;
			}

			}

		}

	}

	/**
	 * Builds a new options dialog in m_dial on each call. Every button first dismisses the dialog,
	 * and a failure there is logged so the action still runs. Email, export and Strava need
	 * WRITE_EXTERNAL_STORAGE: when it is missing the method shows the rationale or requests the
	 * permission with the matching TARGET code, and onRequestPermissionsResult finishes the job.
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

		m_dial.setContentView(R.layout.dialog_opzioniveditraccia);

		ImageButton ivEmail = (ImageButton) m_dial.findViewById(R.id.btnEmail);
		ivEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					m_dial.dismiss();

				} catch (Exception e) {

					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}

				String rationale = getString(R.string.rationale_storage_tracks);

				if (HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

					if (ShouldShowExplanations(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						ShowExplanationsDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE, rationale, TARGET_EMAIL_TRACK);
					else
						RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, TARGET_EMAIL_TRACK);

				} else
					EmailTraccia(mIdTrack);

			}
		});

		ImageButton ivElimina = (ImageButton) m_dial.findViewById(R.id.btnElimina);
		ivElimina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					m_dial.dismiss();

				} catch (Exception e) {

					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}

				// Deletion only asks for confirmation here. DialogPressedButtonOk runs
				// CancellaTraccia.
				ShowTwoButtonsDialog(getString(R.string.dialog_confermi_cancellazione_traccia), getString(R.string.buttons_elimina), getString(R.string.buttons_no),
						DIALOG_CONFERMI_CANCELLAZIONE);

			}
		});

		ImageButton ivEsporta = (ImageButton) m_dial.findViewById(R.id.btnEsporta);
		ivEsporta.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					m_dial.dismiss();

				} catch (Exception e) {

					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}

				String rationale = getString(R.string.rationale_storage_tracks);

				if (HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

					if (ShouldShowExplanations(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						ShowExplanationsDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE, rationale, TARGET_EXPORT_TRACK);
					else
						RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, TARGET_EXPORT_TRACK);

				} else
					ShowTwoButtonsDialog(getString(R.string.dialog_confermi_export_traccia), getString(R.string.buttons_esporta), getString(R.string.buttons_no),
							DIALOG_CONFERMI_EXPORT);

			}
		});

		ImageButton ivEdit = (ImageButton) m_dial.findViewById(R.id.btnEdit);
		ivEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					m_dial.dismiss();

				} catch (Exception e) {

					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}

				ModificaTraccia();

			}
		});
		
		StravaLoginButton stravaButton = (StravaLoginButton) m_dial.findViewById(R.id.btnStrava);
		stravaButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					m_dial.dismiss();

				} catch (Exception e) {

					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}

				String rationale = getString(R.string.rationale_storage_tracks);

				if (HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

					if (ShouldShowExplanations(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						ShowExplanationsDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE, rationale, TARGET_STRAVA);
					else
						RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, TARGET_STRAVA);

				} else
					ApriLinkToStrava();

			}
		});

		m_dial.show();
		// The style is applied after show().
		ApplyDialogStyle(m_dial);

	}

	/**
	 * Starts the Strava authorization with write scope and automatic approval. The client id is
	 * parsed from the constant as an int, and the code comes back in onActivityResult under
	 * STRAVA_LOGIN_REQUEST.
	 */
	private void ApriLinkToStrava() {

		int clientId = Integer.parseInt(LibProjectConstants.STRAVA_CLIENTID);
		String redirectUrl = LibProjectConstants.STRAVA_REDIRECTURL;
		
		Intent intent = StravaLogin.withContext(VediTraccia.this)
				.withClientID(clientId)
				.withRedirectURI(redirectUrl)
				.withApprovalPrompt(ApprovalPrompt.AUTO)
				.withAccessScope(AccessScope.WRITE)
				.makeIntent();
		
		startActivityForResult(intent, STRAVA_LOGIN_REQUEST);
	}

	/**
	 * Pre-fills the Strava form with the name and description currently on screen, with the upload
	 * footer appended to the description. onActivityResult reads the edited Name and Desc extras
	 * when the result code is 160.
	 */
	private void ShowStravaPublishingDialog() {

		String name = m_lu.View_getText(fV(R.id.txtNome));
		String desc = m_lu.View_getText(fV(R.id.txtDescrizione)) + getString(R.string.footer_strava_upload);

		Bundle b = new Bundle();

		b.putString("Title", getString(R.string.label_strava));
		b.putString("Name", name);
		b.putString("Desc", desc);

		StartActivityForResult(ToolInsDatiStrava.class, ToolInsDatiStravaPortrait.class, b, DIALOG_ASK_FOR_STRAVA_INFOS_REQUEST_CODE);

	}
	
	/**
	 * Hands the waypoint list the track id, its start time and the name shown on screen.
	 */
	private void VediWaypoints() {

		Intent intent = new Intent(getApplicationContext(), ElencoWaypoints.class);

		intent.putExtra("ID_TRACK", mIdTrack);
		intent.putExtra("TIME_TS", trackData.getMsOraInizio());
		intent.putExtra("NAME_TRACK", m_lu.View_getText(fV(R.id.txtNome)));

		StartActivity(ElencoWaypoints.class, ElencoWaypointsPortrait.class, intent);

	}

	/**
	 * Launched with request code 0. onActivityResult reacts to this screen only through the result
	 * code it returns.
	 */
	private void ModificaTraccia() {

		Intent intent = new Intent(getApplicationContext(), ModificaTracciaV2.class);

		intent.putExtra("DescBike", m_descBici);
		intent.putExtra("IdTrack", mIdTrack);
		intent.putExtra("NameTrack", m_lu.View_getText(fV(R.id.txtNome)));

		StartActivityForResult(ModificaTracciaV2.class, ModificaTracciaV2Portrait.class, intent, 0);

	}

	/**
	 * Asks for confirmation with the placeholders filled in. !ANNO! and !MESE! come from the track
	 * start, and !KMMIGLIA! is the stored distance converted and labelled for the unit system.
	 * Confirming leads to AggiungiPercorrenza(false).
	 */
	private void AddMileage() {

		ShowTwoButtonsDialog(getString(R.string.dialog_vuoi_davvero_aggiungere_la_percorrenza_della_traccia_alla_tua_bici_verranno_aggiunti_n_km_al_mese_di)
				.replace("!ANNO!", "" + m_trackYear).replace("!MESE!", m_decodifiche.decodificaMese(m_trackMonth))
				.replace("!KMMIGLIA!", (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE ? (m_bikeSituation.GetConvertedDistanceOnString("" + distance) + " " + getString(R.string.label_miglia)) : (m_bikeSituation.GetConvertedDistanceOnString(distance) + " " + getString(R.string.label_km)))), getString(R.string.buttons_si), getString(R.string.buttons_no),
				DIALOG_AGGIUNGERE_PERCORRENZA);

	}

	private void ApriGoogleMap(boolean returnOnTrack) {

		// The bundle carries already formatted display strings, not raw numbers, so the map screen
		// shows them as they are.
		Bundle bundle = new Bundle();

		bundle.putString("ID_BIKE", m_idBici);
		bundle.putString("DescBike", m_descBici);
		bundle.putString("IdTrack", mIdTrack);
		bundle.putString("MILEAGE", m_bikeSituation.GetConvertedDistanceOnString(distance) + " " + getLabelKmMiles());
		bundle.putString("GAIN", "+ " + elevPos + " " + getLabelMtFeet());
		bundle.putString("DURATION", duration);
		bundle.putString("NameTrack", m_lu.View_getText(fV(R.id.txtNome)));

		StartActivityForResult(VediTracciaSuMappaV2.class, VediTracciaSuMappaV2Portrait.class, bundle, 0);

	}

	/**
	 * The same tool screen edits both fields, and the extra passed (Name or Desc) tells it which
	 * one. The edited value comes back as result code 99995 for the name and 99999 for the
	 * description.
	 */
	private void ApriInsNome() {

		Intent i = new Intent(getApplicationContext(), ToolNomeDescrizioneTraccia.class);
		i.putExtra("Name", m_lu.View_getText(fV(R.id.txtNome)));

		StartActivityForResult(ToolNomeDescrizioneTraccia.class, ToolNomeDescrizioneTracciaPortrait.class, i, 0);

	}

	private void ApriInsDescrizione() {

		Intent i = new Intent(getApplicationContext(), ToolNomeDescrizioneTraccia.class);
		i.putExtra("Desc", m_lu.View_getText(fV(R.id.txtDescrizione)));

		StartActivityForResult(ToolNomeDescrizioneTraccia.class, ToolNomeDescrizioneTracciaPortrait.class, i, 0);

	}

	/**
	 * The Strava login is matched on the request code. Every other result is dispatched on
	 * resultCode alone, whatever screen returned it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Ottengo il code dallo step 1 di Strava
		if (requestCode == STRAVA_LOGIN_REQUEST && resultCode == Activity.RESULT_OK && data != null) {

			// Kept in a static field so StravaGetToken can exchange it after the publishing form
			// returns.
			StravaGivenCode = data.getStringExtra("StravaLoginActivity.RESULT_CODE");

			ShowStravaPublishingDialog();

		} else
			switch (resultCode) {

			case DIALOG_RESULT_MODIFY_TRACK:
				ModificaTraccia();
				break;

			case 99999:
				// Puts the edited text on screen and then saves the name and description together
				// without a dialog. SalvaDati reads both values back from the labels.
				String finalOut = data.getExtras().getString("RetVal");
				m_lu.TextView_SetText(fV(R.id.txtDescrizione), finalOut);
				SalvaDati(false);
				break;

			case 99995:
				String finalOut2 = data.getExtras().getString("RetVal");
				m_lu.TextView_SetText(fV(R.id.txtNome), finalOut2);
				SalvaDati(false);
				break;

			case 160: // Dialog di inserimento dati per Strava

				// nome
				stravaActivityName = data.getExtras().getString("Name");

				// descrizione
				stravaActivityDesc = data.getExtras().getString("Desc");

				StravaGetToken();

				break;

			case 100000:
				// Returns result 99995 with the returned-action extra and finishes, as Esci does.
				getIntent().putExtra(RETURNED_ACTION, ACTION_SAVED_OR_DELETED);
				setResult(99995, getIntent());
				Esci();
				
				break;

			default:
				break;

			}

	}

	/**
	 * The completed-export dialog passes label_share as its second button, so pressing it arrives
	 * here as a cancel and emails the exported GPX.
	 */
	@Override
	public void DialogPressedButtonCancel(int dialogCode) {

		super.DialogPressedButtonCancel(dialogCode);

		if (dialogCode == DIALOG_EXPORT_TRACK_OK) {
			SpedisciEmail_Track(false); // Pressione del tasto Condividi
		}

	}

	/**
	 * Builds the email for an exported track. The attachment points to PUBLIC_DOWNLOAD_FOLDER with
	 * a name from the track name, spaces turned into underscores and then cleaned. Example: "Giro
	 * lago" becomes "Giro_lago.gpx" before CleanFileName, or ".track.zip" when zipped is true.
	 */
	private void SpedisciEmail_Track(boolean zipped) {

		GpxUtils gpxUtils = new GpxUtils(m_db);

		// Reloads the track from idTraccia only when CaricaDati did not load it.
		if (trackData == null)
			trackData = gpxUtils.GetTrackData(Integer.valueOf(idTraccia), m_bikeSituation, m_globals.getUnitSystem(), getApplicationContext());

		String nomeFileExport = zipped ? MiscUtils.CleanFileName((trackData.getNome().replace(' ', '_') + ".track.zip")) : MiscUtils.CleanFileName((trackData.getNome().replace(
				' ', '_') + ".gpx"));

		ArrayList<EmailAttachmentBean> allegati = new ArrayList<EmailAttachmentBean>();

		EmailAttachmentBean attachment = new EmailAttachmentBean();

		if (zipped)
			attachment.setContentType("application/zip");
		else
			attachment.setContentType("application/gpx+xml");

		attachment.setFilePath(StorageUtils.PUBLIC_DOWNLOAD_FOLDER);
		attachment.setFileName(nomeFileExport);
		allegati.add(attachment);

		String infoTraccia = gpxUtils.getTrackDescription(trackData, m_globals.getUnitSystem());
		// When the start date is "-" the subject is empty. Otherwise it is the date, a dash and
		// the name.
		String subjectTraccia = trackData.getDataInizio().equals("-") ? "" : (trackData.getDataInizio() + " - " + trackData.getNome());
		SendEmailMultipleAttachments(subjectTraccia, infoTraccia, allegati, true);

	}

	/**
	 * Maps each confirmed dialog code to its action. The first mileage confirmation calls
	 * AggiungiPercorrenza(false). The already-added question calls it with true, which skips that
	 * check.
	 */
	@Override
	public void DialogPressedButtonOk(int dialogCode) {

		super.DialogPressedButtonOk(dialogCode);

		if (dialogCode == DIALOG_CODE_MAPPA_GOOGLE_MODIFICA_TRACCIA) // Modifica traccia
			ModificaTraccia();

		else
			if (dialogCode == DIALOG_CONFERMI_CANCELLAZIONE)
				CancellaTraccia();
			else
				if (dialogCode == DIALOG_CONFERMI_EXPORT)
					EsportaTraccia(mIdTrack, false);
				else
					if (dialogCode == DIALOG_AGGIUNGERE_PERCORRENZA)
						AggiungiPercorrenza(false);
					else
						if (dialogCode == DIALOG_PERCORRENZA_GIA_INSERITA_VUOI_REINSERIRE)
							AggiungiPercorrenza(true);

	}

	@Override
	public void DialogPressedButtonOk(int dialogCode, String wallMessage, String attachmentFileName, boolean checked) {

		super.DialogPressedButtonOk(dialogCode, wallMessage, attachmentFileName, checked);

		// Dialog 99998 passes the typed wall message on to the share screen.
		if (dialogCode == 99998) // Condividi
			MostraDialogCondividi(wallMessage);

	}

	private void MostraDialogCondividi(String wallMessage) {

		Intent intent = new Intent(getApplicationContext(), DialogShare.class);

		intent.putExtra("Title", getString(R.string.dialog_title_condividi_su_facebook));
		intent.putExtra("share_type", "wall");
		intent.putExtra("idBici", m_idBici);
		intent.putExtra("descBici", m_descBici);
		intent.putExtra("wallMessage", wallMessage);
		intent.putExtra("pathToTrack", pathToTraccia);

		StartActivity(DialogShare.class, DialogSharePortrait.class, intent);

	}

	/**
	 * Adds the track distance to the bike's mileage in two steps. Without forced, a stored
	 * added-mileage time shows a question instead, and confirming it calls back here with forced
	 * set. Otherwise the method updates the log, makes sure the year row exists, inserts the
	 * mileage row and, on success, records the time and refreshes the bike situation.
	 */
	private void AggiungiPercorrenza(boolean forced) {

		long addedMileageTs = trackData.getMsAddedMileage();

		if (!forced && addedMileageTs != 0) {

			// Puts the localized word for "at" between the date and the time, in place of the
			// first space.
			String dateAdded = GpxUtils.getStringDateTime(addedMileageTs).replace(" ", " " + getString(R.string.label_alle) + " ");

			ShowTwoButtonsDialog(getString(R.string.dialog_percorrenza_gia_inserita).replace("|DATA|", dateAdded), getString(R.string.buttons_aggiungi),
					getString(R.string.buttons_no), DIALOG_PERCORRENZA_GIA_INSERITA_VUOI_REINSERIRE);

		} else {

			// Opened here and closed after the last write below, before the bike situation is
			// generated again.
			m_db.OpenDb();

			MileageUtils mileageUtils = new MileageUtils(m_db);

			// Both the log and the mileage rows use the track's year and month, the distance field
			// in km and the track's climb and descent in metres.
			mileageUtils.updateLog(m_idBici, "" + m_trackYear, "" + m_trackMonth, "" + distance, "" + m_endTS, true, false, true, "" + trackData.getVertGainUpDouble(), "" + trackData.getVertGainDownDouble());

			// Day, hour and minute come from the track end time, while year and month come from
			// the start.
			Calendar c = MiscUtils.getCalendar();
			c.setTimeInMillis(m_endTS);
			int giorno = c.get(Calendar.DAY_OF_MONTH);
			int ore = c.get(Calendar.HOUR_OF_DAY);
			int minuti = c.get(Calendar.MINUTE);

			// Verifica dell'esistenza dell'anno nei DB
			String strAnno = "select 1 from mileage where id_bici = " + m_idBici + " and anno = " + m_trackYear;

			// The year row must exist before the month insert, so a missing year is created as the
			// range from that year to the same year.
			if (m_db.ExecuteQuery(strAnno).size() == 0) {

				mileageUtils.insertYears(m_idBici, Integer.valueOf(m_trackYear), Integer.valueOf(m_trackYear));

			}

			boolean insertMileage = mileageUtils.insertMileage(m_idBici, "" + m_trackYear, "" + m_trackMonth, "" + giorno, "" + ore, "" + minuti, distance + "", true, false, true, "" + trackData.getVertGainUpDouble(),
					"" + trackData.getVertGainDownDouble());

			if (insertMileage) {

				// The added-mileage time is stored only when the insert succeeded, in the database
				// and in trackData. That value is what triggers the question about adding mileage a
				// second time.
				trackData.setMsAddedMileage(System.currentTimeMillis());
				m_db.ExecuteUpdate("update GpsTrkTesta set added_mileage = " + trackData.getMsAddedMileage() + " where id_track = " + mIdTrack + " and id_bici = " + m_idBici);
			}

			m_db.CloseDb();

			// Only a successful insert refreshes the bike situation and logs the analytics event.
			// updateLog above has already run whatever the insert returned.
			if (insertMileage) {

				m_bikeSituation.GenerateBikeSituation(m_idBici);

				Map<String, String> event = new HashMap<String, String>();

				event.put("km_inseriti", distance + "");
				event.put("mese", m_trackMonth + "");
				event.put("tipologia_bike", m_globals.getTipologiaBici() + "");
				event.put("origine", "vedi_traccia");

				FlurryUtils.flurryOnEvent("mileage_inserted", event);

			} else {

				MessageToast(getString(R.string.message_toast_percorrenza_non_salvata));

			}

		}

	}

	/**
	 * Runs the GPX export in the background behind a progress dialog, with zip turned off.
	 * forStrava is passed to the task, and SegnalaEsitoExportTracce decides from the result
	 * whether to upload or just report.
	 */
	private void EsportaTraccia(String idTraccia, Boolean forStrava) {

		// Stored so SpedisciEmail_Track can reload the track when trackData is null.
		this.idTraccia = idTraccia;

		m_window = getWindow();
		ShowSimpleProgressDialog();

		ExportTracceTask exportTask = new ExportTracceTask(idTraccia, m_globals.getUnitSystem(), m_bikeSituation, getApplicationContext());
		exportTask.isZipAllowed(false);
		exportTask.isForStrava(forStrava);

		exportTask.setTaskEnded(new TaskEnded() {

			public void onTaskEnded(ResultBean r) {

				CloseSimpleProgressDialog();
				SegnalaEsitoExportTracce(r);

			}

		});

		exportTask.execute(100);

	}

	/**
	 * Same export, without the Strava flag. A successful export goes straight to the email with
	 * the GPX attached, and a failure shows the task's message.
	 */
	private void EmailTraccia(String idTraccia) {

		this.idTraccia = idTraccia;

		m_window = getWindow();
		ShowSimpleProgressDialog();

		ExportTracceTask exportTask = new ExportTracceTask(idTraccia, m_globals.getUnitSystem(), m_bikeSituation, getApplicationContext());
		exportTask.isZipAllowed(false);

		exportTask.setTaskEnded(new TaskEnded() {

			public void onTaskEnded(ResultBean r) {

				CloseSimpleProgressDialog();

				if (r.isOk())
					SpedisciEmail_Track(false);
				else
					ShowOneButtonDialog(getString(R.string.dialog_export_non_completato) + "\n\n" + r.getMessage(), getString(R.string.buttons_ok));

			}

		});

		exportTask.execute(Integer.valueOf(100));

	}

	private void ShowUploadActivityOnStravaResult(StravaResultBean sr) {

		// On success the upload time in milliseconds is stored in sent_to_strava for this track.
		if (sr.isOk()) {

				m_db.FastExecuteUpdate("update GpsTrkTesta set sent_to_strava = '" + MiscUtils.getCalendar().getTimeInMillis() + "' where id_track = " + mIdTrack);
			
				ShowOneButtonDialog(getString(R.string.dialog_message_upload_strava_completed), getString(R.string.buttons_ok));
			
		} else
			ShowOneButtonDialog(sr.getMessage(), getString(R.string.buttons_ok));

	}

	// Metodo che ottiene il token da Strava
	private void StravaGetToken() {

		m_window = getWindow();
		ShowSimpleProgressDialog();

		StravaGetTokenTask stravaGetTokenTask = new StravaGetTokenTask(getApplicationContext());
		// Uses the code saved from the login result. A successful exchange stores the token and
		// starts the Strava export, which leads to the upload.
		stravaGetTokenTask.setCode(StravaGivenCode);

		stravaGetTokenTask.setStravaTaskEnded(new StravaTaskEnded() {

			public void onTaskEnded(StravaResultBean sr) {

				CloseSimpleProgressDialog();

				if (sr.isOk()) {

					stravaToken = sr.getStravaToken();

					EsportaTraccia(mIdTrack, true);

				}

				else
					ShowOneButtonDialog(sr.getMessage(), getString(R.string.buttons_chiudi));

			}

		});

		stravaGetTokenTask.execute(100);

	}

	private void SegnalaEsitoExportTracce(ResultBean r) {

		// The task's extra data tells the two uses apart. A FORSTRAVA key continues to the upload,
		// and otherwise the user sees the folder with OK and share buttons.
		if (r.isOk()) {

			if (r.getFurtherData().containsKey("FORSTRAVA"))
				FinallyUploadTrackToStrava();
			else
				ShowTwoButtonsDialog(getString(R.string.dialog_export_completato) + "\n\n" + StorageUtils.PUBLIC_DOWNLOAD_FOLDER, getString(R.string.buttons_ok), getString(R.string.label_share), DIALOG_EXPORT_TRACK_OK);

		} else
			ShowOneButtonDialog(getString(R.string.dialog_export_non_completato) + "\n\n" + r.getMessage(), getString(R.string.buttons_ok));

	}

	/**
	 * Uploads the temporary GPX written for Strava. Example: track id 42 gives TMP_FOLDER followed
	 * by BikeActivity_track_42.gpx. The name and description come from the static fields filled by
	 * the publishing form.
	 */
	private void FinallyUploadTrackToStrava() {

		m_window = getWindow();
		ShowSimpleProgressDialog();

		StravaUploadActivityTask stravaUploadActivityTask = new StravaUploadActivityTask(getApplicationContext());
		stravaUploadActivityTask.setFilePathName(StorageUtils.TMP_FOLDER(getApplicationContext()) + "BikeActivity_track_<IDTRACK>.gpx".replace("<IDTRACK>", mIdTrack));
		stravaUploadActivityTask.setToken(stravaToken);
		stravaUploadActivityTask.setTrackName(stravaActivityName);
		stravaUploadActivityTask.setTrackDescription(stravaActivityDesc);
		stravaUploadActivityTask.setIdTrack(mIdTrack);

		stravaUploadActivityTask.setStravaTaskEnded(new StravaTaskEnded() {

			public void onTaskEnded(StravaResultBean sr) {

				CloseSimpleProgressDialog();
				ShowUploadActivityOnStravaResult(sr);

			}

		});

		stravaUploadActivityTask.execute(100);

	}

	/**
	 * A successful delete closes the screen through Esci, so the caller gets the saved-or-deleted
	 * result. A failure keeps the screen open with an error dialog.
	 */
	private void CancellaTraccia() {

		GpxUtils gpx = new GpxUtils(m_db);

		if (gpx.CancellaTracce(mIdTrack)) {

			MessageToast(getString(R.string.dialog_cancellazione_completata));
			Esci();

		} else {

			ShowOneButtonDialog(getString(R.string.dialog_cancellazione_non_completata), getString(R.string.buttons_chiudi));
		}

	}

	@Override
	public void onStart() {

		super.onStart();

		try {

			// The analytics session opened here is ended in onStop. A failure to start is logged
			// and does not stop the activity.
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

	/**
	 * Saves the tags before leaving, since nothing else writes them. Quotes are doubled for the
	 * SQL literal and the text is trimmed. Example: it's becomes it''s.
	 */
	@Override
	public void BackButtonPressed() {

		super.BackButtonPressed();

		// Deve essere salvato il contenuto del campo tags

		TagsEditText tags = (TagsEditText) fV(R.id.tags);

		m_db.FastExecuteUpdate("update GpsTrkTesta set tags = '" + tags.getText().toString().replace("'", "''").trim() + "' where id_track = " + mIdTrack);

		Esci();

	}

	/**
	 * Every exit (back, delete, the 100000 result) returns result 99995 with the returned-action
	 * extra, so the caller can refresh its list.
	 */
	private void Esci() {

		getIntent().putExtra(RETURNED_ACTION, ACTION_SAVED_OR_DELETED);
		setResult(99995, getIntent());
		finish();

	}

	/**
	 * True only when the text parses as an int. Null, "", "12a" and values outside the int range
	 * all give false.
	 */
	private static boolean isNumericId(String id) {

		try {
			Integer.parseInt(id);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}

	}

	/**
	 * Writes the name and description currently shown back to the track header, with quotes
	 * doubled for the SQL literals. Callers in this class pass false, so no confirmation dialog
	 * appears.
	 */
	private void SalvaDati(boolean visualizzaDialog) {

		String nome = m_lu.View_getText(fV(R.id.txtNome));
		String desc = m_lu.View_getText(fV(R.id.txtDescrizione));
		nome = nome.replace("'", "''");
		desc = desc.replace("'", "''");

		// Lanciare update
		m_db.FastExecuteUpdate("update GpsTrkTesta set name = '" + nome + "', description = '" + desc + "' where id_track = " + mIdTrack);

		if (visualizzaDialog)
			ShowOneButtonDialog(getString(R.string.dialog_dati_salvati), getString(R.string.buttons_chiudi), DIALOG_SALVATAGGIO_OK);

	}

}
