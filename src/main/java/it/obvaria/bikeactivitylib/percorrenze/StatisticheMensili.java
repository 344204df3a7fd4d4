/*
 * Shows a comparison of the bike's monthly distance, elevation gain or elevation loss across five
 * consecutive years, as a line or bar chart plus a table with one row per month and a totals row.
 * A spinner picks the kind of value, and each load goes through CaricaDati, which calls getPoints
 * once per year, builds the chart and table, and finds the best and worst months. The load can be
 * cut off at a day and month returned by the date dialog, and can cover the current bike or every
 * bike. Sharing turns the statistics area into a JPEG through a short chain of posted messages,
 * driven by ExportStatTask, that ends by opening a share screen.
 */
package it.obvaria.bikeactivitylib.percorrenze;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.flurry.android.FlurryAgent;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.skydoves.balloon.Balloon;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.SpinnerSettingsBean;
import it.obvaria.bikeactivitylib.constants.Decodifiche;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.dialogs.DialogShare;
import it.obvaria.bikeactivitylib.dialogs.DialogSharePortrait;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.utils.LibImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * Screen of monthly statistics. The fields m_currAnno, m_currMese and m_currGiorno hold the year
 * and the optional cutoff that every query in CaricaDati and getPoints reads.
 */
public class StatisticheMensili extends CustomActivity {
	/**
	 * Id passed to ShowDialogAskForDate when the comparison date is requested.
	 */
	public final static int DIALOG_DATE_COMPARISON = 1;

    /**
     * Request code for the storage permission, checked again in onRequestPermissionsResult before
     * the picture is shared.
     */
    public static final int TARGET_STORAGE_PICTURES = 9;

	/**
	 * Message codes handled by onMessageReceived. They need to differ from one another and from
	 * the other case value that switch handles, because one switch dispatches all of them.
	 */
	private static final int SCREENSHOT_SHOW = 0;
	private static final int SCREENSHOT_HIDE = 20;
	private static final int TAKE_SCREENSHOT = 30;
	private static final int SNAPSHOT_READY = 40;
	private static final int SNAPSHOT_ERROR = 50;

	/**
	 * Dialog id for the capture-failed dialog. It shares its value with TAKE_SCREENSHOT, but the
	 * two belong to separate id spaces: one names a dialog, the other a message.
	 */
	private static final int DIALOG_SCREENSHOT_KO = 30;

	/**
	 * Picks the share screen opened once the capture succeeds. SharePicture always sets facebook.
	 */
	enum EnumTipoScreenshot {
		facebook, whatsapp
	}

	/**
	 * Kind of value charted. CaricaDati, getPoints and the adapter each turn it into the same
	 * column sums or the matching unit conversion.
	 */
	public static enum TypeOfValue {
		mileage, vert_gain_uphill, vert_gain_downhill
	}

	/**
	 * The last string returned by the date dialog, passed back to it as its starting value. Empty
	 * means no cutoff.
	 */
	public String lastDate = "";
	/**
	 * Set by CaricaDati and read by the adapter to choose distance or elevation formatting, and by
	 * reloads that keep the same kind of value.
	 */
	private TypeOfValue curTypeOfValue; 
	/**
	 * Year of the first, most recent column. The four older columns are this year minus 1 to 4.
	 */
	private String m_currAnno = "";
	private String m_currMese = "";
	private String m_currGiorno = "";
	/**
	 * true draws line series with a fixed 0..maxVal vertical range. false draws bars with
	 * automatic bounds.
	 */
	boolean showLines = true;
	/**
	 * When true the per-year queries drop the bike filter. It is forced on by the all_bikes
	 * parameter.
	 */
	boolean showAllBikes = false;
	String fileName = "";
	/**
	 * Read in onMessageReceived to route the capture result. It must be set before ExportStatTask
	 * runs.
	 */
	private EnumTipoScreenshot tipoScreenshot = null;
	Balloon balloonSt = null;
	Balloon balloonAb = null;
	/**
	 * Spinner entries, each a table with "codice" (1 to 3, mapped to TypeOfValue in the spinner
	 * listener) and "desc" (the label shown).
	 */
	ArrayList<Hashtable<String, String>> arrTipiDato = new ArrayList<Hashtable<String, String>>();
	Decodifiche dec = null;
	/**
	 * Code of the last spinner choice, or -1 for none. SetSpinner restores it after the layout is
	 * rebuilt.
	 */
	int m_lastSelectedSpinnerValue = -1;
	/**
	 * Guards the spinner listener while SetSpinner is binding it.
	 */
	private boolean onLoad = false;
	/**
	 * Largest monthly value among all five years, used as the top of the line chart. CaricaDati
	 * resets it to -100 before the getPoints calls, so it is the maximum over all of them.
	 */
	private double maxVal = -100;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An empty returned string goes back to whole-year mode using the year from the start
		// parameters. Otherwise the string is split on "/" with the year at index 2.
		if ((requestCode == 99993) && (resultCode == 99995)) {// scelta
			// data
			// per
			// il
			// confronto
			this.lastDate = data.getExtras().getString("ReturnedValue");
			if (this.lastDate.equals("")) {
				this.m_currAnno = this.m_parametriPassati.getString("anno");
				this.m_currMese = "";
				this.m_currGiorno = "";
			} else {
				// With cur lang 1 the parts are read as month/day/year, and with any other
				// language as day/month/year. So "3/15/Y" under lang 1 gives month 3, day 15.
				final String[] arrDate = this.lastDate.split("/");
				this.m_currAnno = arrDate[2];
				if (this.ml.getCurLang() == 1) {
					this.m_currMese = arrDate[0];
					this.m_currGiorno = arrDate[1];
				} else {
					this.m_currMese = arrDate[1];
					this.m_currGiorno = arrDate[0];
				}
			}
			// Reloads with the kind of value already shown, so picking a date keeps the spinner
			// choice.
			this.CaricaDati(this.curTypeOfValue);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		try {
			// Flurry Analytics //////////////////////////////////////////////
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
			//////////////////////////////////////////////////////////////////
		} catch (final Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(this.getApplicationContext(), e);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Flurry Analytics /////////////////////////////////////////////
		FlurryAgent.onEndSession(this);
		////////////////////////////////////////////////////////////////
	}
	
	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();
		this.finish();
	}

	/**
	 * Click handler for the toolbar buttons. Each toggle flips its flag and reloads, and the date
	 * and all-bikes buttons first remove their tip balloon so it does not stay over the changed
	 * screen.
	 */
	public void ButtonClickHandler(final View v) {
		if (v.getId() == R.id.btnOpzioni) {
			this.MostraOpzioni();
		} else if (v.getId() == R.id.btnChangeStats) {
			// Flipping the flag alone does nothing on screen. The chart is rebuilt only by the
			// CaricaDati call that follows.
			this.showLines = !this.showLines;
			this.CaricaDati(this.curTypeOfValue);
		} else if (v.getId() == R.id.btnSetDate) {
			this.DestroyBalloons(this.balloonSt, true);
			this.ShowDialogAskForDate(this.getString(R.string.dialog_set_date_comparison), 
					this.lastDate, DIALOG_DATE_COMPARISON, true);
		} else if (v.getId() == R.id.btnAllBikes) {
			this.DestroyBalloons(this.balloonAb, true);
			this.showAllBikes = !this.showAllBikes;
			this.CaricaDati(this.curTypeOfValue);
		}
	}

	/**
	 * Builds the options dialog. Its only wired control is the share button, which closes the
	 * dialog and then either shows the paid-feature dialog or, once storage permission is present,
	 * starts the capture.
	 */
	private void MostraOpzioni() {
		this.m_dial = new Dialog(StatisticheMensili.this);
		this.m_dial.setCancelable(true);
		this.m_dial.setTitle(this.getString(R.string.dialog_title_opzioni));
		this.m_dial.setCanceledOnTouchOutside(true);
		this.m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(final DialogInterface arg0) {

			}
		});
		this.m_dial.setContentView(R.layout.dialog_opzionistatistichemensili);
	
		final ImageButton btnShare = (ImageButton) this.m_dial
				.findViewById(R.id.btnShare);
		// The free build gets a different share icon here, and a tap below leads to
		// DialogFunzioneAPagamento instead of a capture.
		if (LibProjectConstants.IS_FREE_VERSION) {
			btnShare.setImageDrawable(this.getResources().getDrawable(
					R.drawable.share_free_version));
		}

		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View arg0) {
				try {
					StatisticheMensili.this.m_dial.dismiss();
				} catch (final Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(StatisticheMensili.this.getApplicationContext(), e);
				}
				if (LibProjectConstants.IS_FREE_VERSION) {
					StatisticheMensili.this.DialogFunzioneAPagamento();
				} else {
                	final String internalStoragePermission = getString(R.string.rationale_storage_pictures);
                    // If permission is missing, the capture happens later in
                    // onRequestPermissionsResult. Shown explanations use the same request code so
                    // that the path ends there too.
                    if (HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (ShouldShowExplanations (Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ShowExplanationsDialog (Manifest.permission.WRITE_EXTERNAL_STORAGE, internalStoragePermission, TARGET_STORAGE_PICTURES);
                        } else {
                            RequestPermission (Manifest.permission.WRITE_EXTERNAL_STORAGE, TARGET_STORAGE_PICTURES);
                        }
                    } else {
						SharePicture();
                    }
				}
			}
		});
		this.m_dial.show();
		this.ApplyDialogStyle(m_dial);
	}
	
	/**
	 * Starts the share only when the first result is a grant and the request code is
	 * TARGET_STORAGE_PICTURES. A denial or an empty result array does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissions.length > 0) {
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (requestCode == TARGET_STORAGE_PICTURES) {
						this.SharePicture();
					}
				}
			}
		}
	}
	
	/**
	 * Starts the capture. fileName and m_window are set first because captureStatScreen and the
	 * share screens read them. The progress dialog stays open until onMessageReceived handles
	 * SNAPSHOT_READY or SNAPSHOT_ERROR.
	 */
	private void SharePicture() {
		this.fileName = "stat_screenshot.jpg";
		this.m_window = getWindow();
		this.ShowSimpleProgressDialog();
		final ExportStatTask task = new ExportStatTask();
		this.tipoScreenshot = EnumTipoScreenshot.facebook;
		task.execute(0);
	}

	/**
	 * Runs the steps of the capture chain that touch views, and shows the first-run tip balloons.
	 * The usual order is SCREENSHOT_SHOW, TAKE_SCREENSHOT, SNAPSHOT_READY or SNAPSHOT_ERROR, then
	 * SCREENSHOT_HIDE.
	 */
	@Override
	protected void onMessageReceived(final int what) {
		super.onMessageReceived(what);
		switch (what) {
		// SCREENSHOT_SHOW shows the static label in place of the spinner, so the captured picture
		// holds plain text instead of a dropdown widget.
		case SCREENSHOT_SHOW:
			this.screenshotViewsVisible(true);
			break;
		case SCREENSHOT_HIDE:
			this.screenshotViewsVisible(false);
			break;
		case TAKE_SCREENSHOT:
			this.captureStatScreen();
			break;
		// Both outcomes close the progress dialog first, then tipoScreenshot picks the share path.
		case SNAPSHOT_READY:
			this.CloseSimpleProgressDialog();
			switch (this.tipoScreenshot) {
			case facebook:
				this.EsitoPrepareFacebook(true);
				break;
			case whatsapp:
				this.EsitoPrepareWhatsapp(true);
				break;
			}
			break;
		case SNAPSHOT_ERROR:
			this.CloseSimpleProgressDialog();
			switch (this.tipoScreenshot) {
			case facebook:
				this.EsitoPrepareFacebook(false);
				break;
			case whatsapp:
				this.EsitoPrepareWhatsapp(false);
				break;
			}
			break;
		// Tip sequence. The date-comparison balloon comes first, and the all-bikes balloon is
		// tried only when CreateBalloon returns null for the first one and the all-bikes button is
		// enabled.
		case 12123213:
			this.SetBalloonOffsetOrientation();
			this.offset = ArrowOffset.middle;
			this.balloonSt = this.CreateBalloon(this.balloonSt, "statImpostaData", this.getString(R.string.balloon_set_date_comparison), this.orientation, this.offset);
			if (this.balloonSt != null) {
				// The orientation value picks whether the balloon hangs below the button or to its
				// right.
				if (this.CURRENT_ORIENTATION == 1) {	
					this.balloonSt.showAlignBottom(this.fV(R.id.btnSetDate));
				} else {
					this.balloonSt.showAlignRight(this.fV(R.id.btnSetDate));
				}
			} else {
				if (this.fV(R.id.btnAllBikes).isEnabled()) {
					if (this.CURRENT_ORIENTATION == 1) {	
						this.offset = ArrowOffset.midright;
					} 
					this.balloonAb = this.CreateBalloon(this.balloonAb, "statAllBikes", this.getString(R.string.balloon_set_all_bikes), this.orientation, this.offset);				
					if (this.balloonAb != null) {
						if (this.CURRENT_ORIENTATION == 1) {	
							this.balloonAb.showAlignBottom(this.fV(R.id.btnAllBikes));
						} else {
							this.balloonAb.showAlignRight(this.fV(R.id.btnAllBikes));
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Chains the tips. Tapping the date balloon closes it and opens the all-bikes one (when that
	 * button is enabled), and tapping any other balloon closes the all-bikes balloon.
	 */
	@Override
	public void onBalloonClick(View v) {
		super.onBalloonClick(v);
		SetBalloonOffsetOrientation();
		offset = ArrowOffset.middle;
		String balloonCode = GetBalloonCode(v);
		if (balloonCode.equals("statImpostaData")) {
			this.DestroyBalloons(this.balloonSt, true);
			if (this.fV(R.id.btnAllBikes).isEnabled()) {
				if (this.CURRENT_ORIENTATION == 1) {
					this.offset = ArrowOffset.midright;
				}
				this.balloonAb = this.CreateBalloon(this.balloonAb, "statAllBikes",
						this.getString(R.string.balloon_set_all_bikes),
						this.orientation, this.offset);
				if (this.balloonAb != null) {
					if (this.CURRENT_ORIENTATION == 1) {
						this.balloonAb.showAlignBottom(this.fV(R.id.btnAllBikes));
					} else {
						this.balloonAb.showAlignRight(this.fV(R.id.btnAllBikes));
					}
				}
			}
		} else {
			this.DestroyBalloons(this.balloonAb, true);
		}
	}

	/**
	 * Handles the capture result for the whatsapp choice: it sends the file on success, or shows
	 * the one-button failure dialog.
	 */
	private void EsitoPrepareWhatsapp(final boolean esito) {
		if (esito) {
			this.PubblicaSuWhatsapp();
		} else {
			this.ShowOneButtonDialog(this.getString(R.string.dialog_screenshot_ko), this.getString(R.string.buttons_chiudi), DIALOG_SCREENSHOT_KO);
		}
	}

	/**
	 * Same as EsitoPrepareWhatsapp, but success opens the share dialog screen.
	 */
	private void EsitoPrepareFacebook(final boolean esito) {
		if (esito) {
			this.PubblicaSuFacebook();
		} else {
			this.ShowOneButtonDialog(this.getString(R.string.dialog_screenshot_ko), this.getString(R.string.buttons_chiudi), DIALOG_SCREENSHOT_KO);
		}
	}

	/**
	 * Sends the captured JPEG from the temporary folder as an image stream to the app package set
	 * below, through a chooser.
	 */
	private void PubblicaSuWhatsapp() {
		final Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
		whatsappIntent.setType("image/*");
		whatsappIntent.setPackage("com.whatsapp");
		whatsappIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(StorageUtils.TMP_FOLDER(this.getApplicationContext()) + this.fileName)));
		this.startActivity(Intent.createChooser(whatsappIntent, "Share with"));
	}

	/**
	 * Opens DialogShare, or its portrait variant chosen by StartActivity, with the path of the
	 * capture and an empty photo description.
	 */
	private void PubblicaSuFacebook() {
		final Intent intent = new Intent(this.getApplicationContext(), DialogShare.class);
		intent.putExtra("Title", this.getString(R.string.dialog_title_condividi_su_facebook));
		intent.putExtra("share_type", "miscimage");
		intent.putExtra("filePathName", StorageUtils.TMP_FOLDER(this.getApplicationContext()) + this.fileName);
		intent.putExtra("descFoto", "");
		this.StartActivity(DialogShare.class, DialogSharePortrait.class, intent);
	}

	/**
	 * true shows the static type label and hides the spinner (capture layout). false restores the
	 * spinner, the same state CaricaDati sets.
	 */
	private void screenshotViewsVisible(final boolean visible) {
		if (visible) {
			this.fV(R.id.txtTipoDato).setVisibility(View.VISIBLE);
			this.fV(R.id.spinnerTipoDato).setVisibility(View.INVISIBLE);
		} else {
			this.fV(R.id.txtTipoDato).setVisibility(View.INVISIBLE);
			this.fV(R.id.spinnerTipoDato).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Saves the drawing cache of layoutForScreenshot as fileName in the temporary folder, then
	 * posts the outcome. Any exception posts SNAPSHOT_ERROR, so the progress dialog is always
	 * closed.
	 */
	public void captureStatScreen() {
		try {
			final View view = this.fV(R.id.layoutForScreenshot);
			// The drawing cache is turned on just for this capture and off again once the bitmap
			// is written, so later redraws do not keep a cached copy.
			view.setDrawingCacheEnabled(true);
			final LibImageUtils utils = new LibImageUtils();
			utils.BitmapToDisk(view.getDrawingCache(), StorageUtils.TMP_FOLDER(this.getApplicationContext()), this.fileName);
			view.setDrawingCacheEnabled(false);
			this.PostMessage(SNAPSHOT_READY);
		} catch (final Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(this.getApplicationContext(), e);
			this.PostMessage(SNAPSHOT_ERROR);
		}
	}

	/**
	 * Rebuilds the layout on rotation. It is set before super so that the base class sees the new
	 * views, and SetSpinner then binds the fresh spinner again and restores the last choice.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		MyLog.d(this.getApplicationContext(), "StatisticheMensili" + this.m_portrait + ".onConfigurationChanged");
		this.setContentView(R.layout.graficopercorrenzemensili);
		super.onConfigurationChanged(newConfig);
		this.SetSpinner();
	}

	/**
	 * Builds the value-type list and the spinner. No data is queried here: the first chart load
	 * comes from the spinner's selection callback calling CaricaDati.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.dec = new Decodifiche(this.getResources());
		this.setContentView(R.layout.graficopercorrenzemensili);
		
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(StatisticheMensili.this
				.getApplicationContext()));
		// Flurry Analytics /////////////////////////////////////////////
		FlurryUtils.flurryInsertActivity("StatisticheMensili" + this.m_portrait);
		////////////////////////////////////////////////////////////////
		this.m_currAnno = this.m_parametriPassati.getString("anno");
		// SetUpValues
		final Hashtable<String, String> ar = new Hashtable<String, String>();
		ar.put("codice", "1");
		ar.put("desc", this.getString(R.string.label_mileage));
		// Each entry is a shallow clone, because the same table is cleared and reused for the next
		// entry.
		this.arrTipiDato.add((Hashtable<String, String>) ar.clone());
		ar.clear();
		ar.put("codice", "2");
		ar.put("desc", this.getString(R.string.label_dislivello));
		this.arrTipiDato.add((Hashtable<String, String>) ar.clone());
		ar.clear();
		ar.put("codice", "3");
		ar.put("desc", this.getString(R.string.label_dislivello_negativo));
		this.arrTipiDato.add((Hashtable<String, String>) ar.clone());
		this.SetSpinner();
	}

	/**
	 * Returns one point per month for the given year, from month 1 up to the highest month with
	 * rows, with zero for months without rides. It returns null when the query returns no rows. It
	 * also raises maxVal.
	 */
	private DataPoint[] getPoints(final int anno, final TypeOfValue tipodato) {
    	final TimeZone tz = TimeZone.getDefault();
    	final Calendar currCal = Calendar.getInstance(tz);
    	final int currAnno = currCal.get(Calendar.YEAR);
    	// Calendar.MONTH counts from 0, so 1 is added to match the 1-based mese column.
    	final int currMese = currCal.get(Calendar.MONTH) + 1;
		DataPoint[] result = null;
		String tipoDato = "";
		double value;
		switch (tipodato) {
		case mileage:
			tipoDato = "sum(ifnull(km,0))";
			break;
		case vert_gain_downhill:
			tipoDato = "sum(ifnull(elevneg,0))";
			break;
		case vert_gain_uphill:
			tipoDato = "sum(ifnull(elevpos,0))";
			break;
		}
		String query = "";
		// Whole-year mode: the year is cut at the current month, comparing anno*100+mese. With
		// current month 4, rows of the current year up to month 4 pass, and all months of earlier
		// years pass.
		if (this.m_currMese.equals("") && this.m_currGiorno.equals("")) {
			query = "select mese, " + tipoDato + " somma from mileage where ";
			if (!this.showAllBikes) {
				query += " id_bici = " + this.m_idBici + " and ";
			}
			query += " anno = " + anno + " and (anno*100+mese) <= ("
					+ currAnno + "*100+" + currMese + ") group by mese order by mese";
		} else {
			query = "select mese, " + tipoDato + " somma from mileage where ";
			if (!this.showAllBikes) {
				query += " id_bici = " + this.m_idBici + " and ";
			}
			// Cutoff mode: both sides use the same year, so only month and day matter. With month
			// 3 and day 15 the limit is 315 within each year, and every compared year stops at the
			// same day.
			query += " anno = " + anno + " and (anno*10000+mese*100+giorno) <= ("
					+ anno + "*10000+" + this.m_currMese + "*100+" + this.m_currGiorno + ") group by mese order by mese";
		}
		this.m_arrDati = this.m_db.ExecuteQuery(query);
		if (this.m_arrDati.size() > 0) {
			// Rows are ordered by month, so the last row has the highest month and sets the
			// length. Rows for months 2 and 5 give 5 points: [0, v2, 0, 0, v5].
			result = new DataPoint[Integer.parseInt(this.getValue(this.m_arrDati.size() - 1, "mese"))];
			for (int i = 0; i < result.length; i++) {
				result[i] = new DataPoint(i, 0);
			}
			for (int i = 0; i < this.m_arrDati.size(); i++) {
				value = Double.parseDouble(this.getValue(i, "somma"));
				MyLog.d(getApplicationContext(), "anno "+anno+" , mese "+i+", tipodato "+tipoDato+", valore "+value);
				// maxVal is not reset here, so across the five calls it ends as the largest month
				// of any year.
				if (value > this.maxVal) {
					this.maxVal = value;
				}
				// The x value is the month number minus one. Months with no recorded rides keep
				// a zero point, so points and table rows stay on their own month labels.
				final int mese = Integer.parseInt(this.getValue(i, "mese"));
				final DataPoint phaseCoordinate = new DataPoint(mese - 1, value);
				result[mese - 1] = phaseCoordinate;
			}
		}    
		return result;
	}
	
	/**
	 * Binds the value-type spinner. onLoad is true only while this method runs, so selection
	 * callbacks delivered during that window do not trigger a reload.
	 */
	private void SetSpinner() {
		this.onLoad = true;
		final SpinnerSettingsBean ssb = new SpinnerSettingsBean();
		ssb.setPrimaRigaVuota(false);
		ssb.setColorTestoDropdown(this.getResources().getColor(R.color.orange));
		ssb.setColorTestoSpinnerPrimaRiga(this.getResources().getColor(R.color.black));
		ssb.setColorTestoSpinnerSelezionato(this.getResources().getColor(R.color.black));
		ssb.setSpinnerSimple(true);
		
		this.m_lu.SpinnerComplex_Carica(this.getApplicationContext(), this.fV(R.id.spinnerTipoDato), this.arrTipiDato, "desc",
				ssb, null, this.mFont);
		final Spinner spinner = (Spinner) fV(R.id.spinnerTipoDato);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {

            if (onLoad) return;
            int codice = Integer.valueOf(arrTipiDato.get(position).get("codice"));
            m_lastSelectedSpinnerValue = codice;
            switch (codice) {
            case 1:
            	CaricaDati(TypeOfValue.mileage);
    			m_lu.TextView_SetText(fV(R.id.txtTipoDato), getString(R.string.label_mileage));
            	break;
            case 2:
            	CaricaDati(TypeOfValue.vert_gain_uphill);
    			m_lu.TextView_SetText(fV(R.id.txtTipoDato), getString(R.string.label_dislivello));
            	break;
            case 3:
            	CaricaDati(TypeOfValue.vert_gain_downhill);
    			m_lu.TextView_SetText(fV(R.id.txtTipoDato), getString(R.string.label_dislivello_negativo));
            	break;
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {
        
          }
        });				
       // After a layout rebuild, reselects the previous choice by its codice, so the reload keeps
       // the same kind of value.
       if (this.m_lastSelectedSpinnerValue != -1) {
            this.m_lu.Spinner_SetToValue(spinner, this.arrTipiDato, "codice", ""+this.m_lastSelectedSpinnerValue);		    	
       }
		this.onLoad = false;
	}
	
	/**
	 * Rebuilds the whole screen for one kind of value. It fills the year labels, gets five years
	 * of points, builds matching series and table rows, sets the axes, finds the best and worst
	 * months, and adds the table. The database is opened here and closed in finally even when a
	 * step throws, and exceptions are logged rather than passed on.
	 */
	public void CaricaDati(final TypeOfValue tipodato) {
		super.CaricaDati();
		DataPoint[] arrValuesAnno1 = null;
		DataPoint[] arrValuesAnno2 = null;
		DataPoint[] arrValuesAnno3 = null;
		DataPoint[] arrValuesAnno4 = null;
		DataPoint[] arrValuesAnno5 = null;
		// The all_bikes parameter "1" forces all-bikes mode and disables its button on every load,
		// so the toggle cannot turn it off.
		final String showAllBikesCmd = this.m_parametriPassati.getString("all_bikes");
		if ((showAllBikesCmd != null) && (showAllBikesCmd.equals("1"))) {
			this.showAllBikes = true;
			this.fV(R.id.btnAllBikes).setEnabled(false);
		}

		if (this.showAllBikes) {
			this.m_lu.TextView_SetText(this.fV(R.id.txtBike), this.getString(R.string.label_tutte_le_mie_bici));
		} else {
			this.m_lu.TextView_SetText(this.fV(R.id.txtBike), "<B>" + this.m_globals.getDescBici() + "</B>");
		}

		((ImageButton) this.fV(R.id.btnAllBikes)).setImageDrawable(this.getResources().getDrawable(this.showAllBikes ? R.drawable.parcobici_on : R.drawable.parcobici));
		((ImageButton) this.fV(R.id.btnChangeStats)).setImageDrawable(this.getResources().getDrawable(this.showLines ? R.drawable.column_chart : R.drawable.stats));
		this.fV(R.id.txtTipoDato).setVisibility(View.INVISIBLE);
		this.fV(R.id.spinnerTipoDato).setVisibility(View.VISIBLE);
		
		this.m_db.OpenDb();
		try {
			int anno1, anno2,anno3, anno4, anno5;

			Decodifiche dec = new Decodifiche(this.getResources());
			// A cutoff is in force when either month or day is set. Its label reads day and month,
			// with an English ordinal suffix when cur lang is 1, so day 2 of month 3 reads "2nd"
			// followed by the month name.
			final boolean mostraGiornoMese = !this.m_currMese.equals("") || !this.m_currGiorno.equals("");
			if (mostraGiornoMese) {
				// Going through Integer drops leading zeros, so "05" is shown as "5".
				String day = "" + Integer.valueOf(this.m_currGiorno);
				if (this.ml.getCurLang() == 1) {
					if (day.equals("1")) {
						day += "st";
					} else if (day.equals("2")) {
						day += "nd";
					} else if (day.equals("3")) {
						day += "rd";
					} else {
						day += "th";
					}
				}
				day = day + " " + dec.decodificaMese(this.m_currMese);
				this.m_lu.TextView_SetText(this.fV(R.id.txtDataInserita), day);
				this.fV(R.id.linearDateChoosen).setVisibility(View.VISIBLE);
			} else {
				this.fV(R.id.linearDateChoosen).setVisibility(View.INVISIBLE);				
			}

			this.curTypeOfValue = tipodato;
			BarGraphSeries<DataPoint> mySeries1, mySeries2, mySeries3, mySeries4, mySeries5;
			LineGraphSeries<DataPoint> myLineSeries1, myLineSeries2, myLineSeries3, myLineSeries4, myLineSeries5;
			myLineSeries1 = myLineSeries2 = myLineSeries3 = myLineSeries4 = myLineSeries5 = null; 
			mySeries1 = mySeries2 = mySeries3 = mySeries4 = mySeries5 = null; 
			// Reset before the five getPoints calls so that the top of the chart comes only from
			// this load.
			this.maxVal = -100;
			
			// A new graph is made on each load and swapped into graphHolder below, so no series
			// from an earlier load stays.
			final GraphView graph = new GraphView(this.getApplicationContext());
			final GridLabelRenderer gridRender = graph.getGridLabelRenderer();

			// Columns go from the chosen year back four years. Year 1 is the newest column and
			// year 5 the oldest.
			anno1 = Integer.valueOf(this.m_currAnno);
			anno2 = Integer.valueOf(this.m_currAnno) - 1;
			anno3 = Integer.valueOf(this.m_currAnno) - 2;
			anno4 = Integer.valueOf(this.m_currAnno) - 3;
			anno5 = Integer.valueOf(this.m_currAnno) - 4;
			this.m_lu.TextView_SetText(this.fV(R.id.txtAnno), "" + anno1);
			this.m_lu.TextView_SetText(this.fV(R.id.txtAnno2), "" + anno2);
			this.m_lu.TextView_SetText(this.fV(R.id.txtAnno3), "" + anno3);
			this.m_lu.TextView_SetText(this.fV(R.id.txtAnno4), "" + anno4);
			this.m_lu.TextView_SetText(this.fV(R.id.txtAnno5), "" + anno5);

			// aggiorno
			// scritte
			double totkm1, totkm2, totkm3, totkm4, totkm5;
			totkm1 = totkm2 = totkm3 = totkm4 = totkm5 = 0;
			ArrayList<Hashtable<String, String>> arr = new ArrayList<Hashtable<String, String>>();
			// ****************** anno 1
			arrValuesAnno1 = this.getPoints(anno1, tipodato);
			// Year 1 starts the table: one row per month, as "month name|value". Later years
			// append to these rows by index, so row i is always month i+1.
			if (arrValuesAnno1 != null) {
				for (int i = 0; i < arrValuesAnno1.length; i++) {
					final DataPoint phaseCoordinate = arrValuesAnno1[i];
					final Hashtable<String, String> ht = new Hashtable<String, String>();
					ht.put("val", dec.decodificaMese(i+1) + "|" + phaseCoordinate.getY());
					arr.add((Hashtable<String, String>) ht.clone());
					totkm1 += phaseCoordinate.getY();
				}
				if (this.showLines) {
					myLineSeries1 = new LineGraphSeries<DataPoint>(arrValuesAnno1);
					myLineSeries1.setColor(this.getResources().getColor(R.color.red));
					myLineSeries1.setThickness(5);
					myLineSeries1.setBackgroundColor(this.getResources().getColor(R.color.alphagraphred));
					myLineSeries1.setDrawBackground(false);
				} else {
					mySeries1 = new BarGraphSeries<DataPoint>(arrValuesAnno1);
					mySeries1.setColor(this.getResources().getColor(R.color.red));
					mySeries1.setSpacing(2);
				}
			}
			// ****************** anno 2
			arrValuesAnno2 = this.getPoints(anno2, tipodato);
			if (arrValuesAnno2 != null) {
				for (int i = 0; i < arrValuesAnno2.length; i++) {
					final DataPoint phaseCoordinate = arrValuesAnno2[i];
					// A matching row gets "|value". A month that year 1 lacks gets a new row with
					// an empty year 1 column, "month||value".
					if (arr.size() > i) {
						Hashtable<String, String> ht = arr.get(i);
						arr.remove(i);
						ht.put("val", ht.get("val") + "|" + phaseCoordinate.getY());
						arr.add(i, (Hashtable<String, String>) ht.clone());
					} else {
						Hashtable<String, String> ht = new Hashtable<String, String>();
						ht.put("val", dec.decodificaMese(i+1) + "||" + phaseCoordinate.getY());
						arr.add((Hashtable<String, String>) ht.clone());
					}
					totkm2 += phaseCoordinate.getY();
				}
				if (this.showLines) {
					myLineSeries2 = new LineGraphSeries<DataPoint>(arrValuesAnno2);
					myLineSeries2.setColor(this.getResources().getColor(R.color.darkergreen));
					myLineSeries2.setThickness(5);
					myLineSeries2.setBackgroundColor(this.getResources().getColor(R.color.alphagraphgreen));
					myLineSeries2.setDrawBackground(false);
				} else {
					mySeries2 = new BarGraphSeries<DataPoint>(arrValuesAnno2);
					mySeries2.setColor(this.getResources().getColor(R.color.darkergreen));
					mySeries2.setSpacing(2);		
				}
			}
			// ****************** anno 3
			arrValuesAnno3 = this.getPoints(anno3, tipodato);
			if (arrValuesAnno3 != null) {
				for (int i = 0; i < arrValuesAnno3.length; i++) {
					final DataPoint phaseCoordinate = arrValuesAnno3[i];
					if (arr.size() > i) {
						Hashtable<String, String> ht = arr.get(i);
						arr.remove(i);
						// The pipe prefix is cut by the row's current field count. A row
						// "Mag|v1|v2" has 3 fields, so substring(2) leaves "|" and it becomes
						// "Mag|v1|v2|v3". A row "Mag|v1" has 2 fields, gets "||" and becomes
						// "Mag|v1||v3", putting v3 in the third year column. The -1 limit keeps
						// trailing empty fields in the count.
						ht.put("val", ht.get("val") + "|||".substring(ht.get("val").split("\\|", -1).length - 1) + phaseCoordinate.getY());
						arr.add(i, (Hashtable<String, String>) ht.clone());
					} else {
						Hashtable<String, String> ht = new Hashtable<String, String>();
						// For year 3 and later, a new row gets one empty column for each newer
						// year, and an existing row is first padded with the columns of the newer
						// years that lack this month, so the value lands in its own year's column.
						ht.put("val", dec.decodificaMese(i+1) + "|||" + phaseCoordinate.getY());
						arr.add((Hashtable<String, String>) ht.clone());
					}
					totkm3 += phaseCoordinate.getY();
				}
				if (this.showLines) {
					myLineSeries3 = new LineGraphSeries<DataPoint>(arrValuesAnno3);
					myLineSeries3.setColor(this.getResources().getColor(R.color.blue));
					myLineSeries3.setThickness(5);
					myLineSeries3.setBackgroundColor(this.getResources().getColor(R.color.alphagraphblue));
					myLineSeries3.setDrawBackground(false);
				} else {
					mySeries3 = new BarGraphSeries<DataPoint>(arrValuesAnno3);
					mySeries3.setColor(this.getResources().getColor(R.color.blue));
					mySeries3.setSpacing(2);
				}
			}
			// ****************** anno 4
			arrValuesAnno4 = this.getPoints(anno4, tipodato);
			if (arrValuesAnno4 != null) {
				for (int i = 0; i < arrValuesAnno4.length; i++) {
					final DataPoint phaseCoordinate = arrValuesAnno4[i];
					if (arr.size() > i) {
						Hashtable<String, String> ht = arr.get(i);
						arr.remove(i);
						// Same padding with four pipes. A row with 3 fields gets substring(2) =
						// "||" and becomes "month|v1|v2||v4", leaving the year 3 column empty.
						ht.put("val", ht.get("val") + "||||".substring(ht.get("val").split("\\|", -1).length - 1) + phaseCoordinate.getY());
						arr.add(i, (Hashtable<String, String>) ht.clone());
					} else {
						Hashtable<String, String> ht = new Hashtable<String, String>();
						ht.put("val", dec.decodificaMese(i+1) + "||||" + phaseCoordinate.getY());
						arr.add((Hashtable<String, String>) ht.clone());
					}
					totkm4 += phaseCoordinate.getY();
				}
				if (this.showLines) {
					myLineSeries4 = new LineGraphSeries<DataPoint>(arrValuesAnno4);
					myLineSeries4.setColor(this.getResources().getColor(R.color.orange));
					myLineSeries4.setThickness(5);
					myLineSeries4.setBackgroundColor(this.getResources().getColor(R.color.alphagraphorange));
					myLineSeries4.setDrawBackground(false);
				} else {
					mySeries4 = new BarGraphSeries<DataPoint>(arrValuesAnno4);
					mySeries4.setColor(this.getResources().getColor(R.color.orange));			
					mySeries4.setSpacing(2);
				}
			}
			// ****************** anno 5
			arrValuesAnno5 = this.getPoints(anno5, tipodato);
			if (arrValuesAnno5 != null) {
				for (int i = 0; i < arrValuesAnno5.length; i++) {
					final DataPoint phaseCoordinate = arrValuesAnno5[i];
					if (arr.size() > i) {
						Hashtable<String, String> ht = arr.get(i);
						arr.remove(i);
						// Same padding with five pipes, so the oldest year always lands in the
						// sixth field whatever the newer years supplied.
						ht.put("val", ht.get("val") + "|||||".substring(ht.get("val").split("\\|", -1).length - 1) + phaseCoordinate.getY());
						arr.add(i, (Hashtable<String, String>) ht.clone());
					} else {
						Hashtable<String, String> ht = new Hashtable<String, String>();
						ht.put("val", dec.decodificaMese(i+1) + "|||||" + phaseCoordinate.getY());
						arr.add((Hashtable<String, String>) ht.clone());
					}					
					totkm5 += phaseCoordinate.getY();
				}
				if (this.showLines) {
					myLineSeries5 = new LineGraphSeries<DataPoint>(arrValuesAnno5);
					myLineSeries5.setColor(this.getResources().getColor(R.color.darkgrey));
					myLineSeries5.setThickness(5);
					myLineSeries5.setBackgroundColor(this.getResources().getColor(R.color.alphagraphgrey));
					myLineSeries5.setDrawBackground(false);				
				} else {
					mySeries5 = new BarGraphSeries<DataPoint>(arrValuesAnno5);
					mySeries5.setColor(this.getResources().getColor(R.color.darkgrey));
					mySeries5.setSpacing(2);
				}
			}
			// Only the series kind matching showLines was built, so only that set is added. Years
			// with no rows are left out.
			if (this.showLines) {
				if (myLineSeries1 != null) graph.addSeries(myLineSeries1);
				if (myLineSeries2 != null) graph.addSeries(myLineSeries2);
				if (myLineSeries3 != null) graph.addSeries(myLineSeries3);
				if (myLineSeries4 != null) graph.addSeries(myLineSeries4);
				if (myLineSeries5 != null) graph.addSeries(myLineSeries5);
			} else {
				if (mySeries1 != null) graph.addSeries(mySeries1);
				if (mySeries2 != null) graph.addSeries(mySeries2);
				if (mySeries3 != null) graph.addSeries(mySeries3);
				if (mySeries4 != null) graph.addSeries(mySeries4);
				if (mySeries5 != null) graph.addSeries(mySeries5);
			}
		    // The horizontal axis spans the longest year. With year 1 cut at month 4 and year 2
		    // covering 12 months there are 12 labels.
		    int maxMonths = 0;
		    if (arrValuesAnno1 != null) {if (arrValuesAnno1.length > 0) { maxMonths = arrValuesAnno1.length; }}
		    if (arrValuesAnno2 != null) {if (arrValuesAnno2.length > maxMonths) { maxMonths = arrValuesAnno2.length; }}
		    if (arrValuesAnno3 != null) {if (arrValuesAnno3.length > maxMonths) { maxMonths = arrValuesAnno3.length; }}
		    if (arrValuesAnno4 != null) {if (arrValuesAnno4.length > maxMonths) { maxMonths = arrValuesAnno4.length; }}
		    if (arrValuesAnno5 != null) {if (arrValuesAnno5.length > maxMonths) { maxMonths = arrValuesAnno5.length; }}
		    
		    final String[] horizontalLabels = new String[maxMonths];
			for (int i = 1; i < maxMonths + 1; i++) {
				horizontalLabels[i-1] = dec.decodificaMese(i).substring(0, 1);
			}
			// The month-initial labels are applied only when there are at least two months.
			if (maxMonths > 1) {
				// month initials as horizontal labels
				final StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graph);
				staticLabelsFormatter.setHorizontalLabels(horizontalLabels);
				graph.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
			}
			final Viewport viewport = graph.getViewport();
			// Line mode fixes the vertical range at 0 to maxVal. Bar mode keeps automatic bounds.
			if (this.showLines) {
				viewport.setXAxisBoundsManual(false);
				viewport.setYAxisBoundsManual(true);
				viewport.setMinY(0);
				viewport.setMaxY(this.maxVal);	
			}
		
			viewport.calcCompleteRange();

			gridRender.setHorizontalLabelsVisible(true);
			gridRender.setVerticalLabelsVisible(false);
			graph.setBackgroundColor(this.getResources().getColor(R.color.transparent));
			gridRender.setGridColor(this.getResources().getColor(R.color.black));
			gridRender.setHighlightZeroLines(false);
			gridRender.setHorizontalLabelsColor(this.getResources().getColor(R.color.black));
			
			// Clears graphHolder and adds the new graph, so the screen shows only the chart of
			// this load.
			final LinearLayout flo = (LinearLayout) this.findViewById(R.id.graphHolder);
			flo.removeAllViews();
			flo.addView(graph);

			String tipoDato = "";
			switch (tipodato) {
			case mileage:
				tipoDato = "sum(ifnull(km,0))";
				break;
			case vert_gain_downhill:
				tipoDato = "sum(ifnull(elevneg,0))";
				break;
			case vert_gain_uphill:
				tipoDato = "sum(ifnull(elevpos,0))";
				break;
			}

			String query;
			// Ranks months with a value above zero for m_idBici by value, highest first, with
			// later months first when values tie. In cutoff mode it keeps earlier years whole and
			// the chosen year up to the cutoff, comparing anno*10000+mese*100+giorno.
			if (this.m_currMese.equals("") && this.m_currGiorno.equals("")) {
				query = "SELECT  anno, mese, " + tipoDato
						+ " val FROM mileage where id_bici = " + this.m_idBici	
						+ " group by anno, mese having " 
						+ tipoDato + " > 0 order by 3 desc, anno*100+mese desc";
			} else {
				query = "SELECT  anno, mese, " + tipoDato
						+ " val FROM mileage where id_bici = " + this.m_idBici	
						+ " and (anno*10000+mese*100+giorno) <= (" + this.m_currAnno + "*10000+"
						+ this.m_currMese + "*100+" + this.m_currGiorno
						+ ") group by anno, mese having "
						+ tipoDato + " > 0 order by 3 desc, anno*100+mese desc";
			}
			this.m_arrDati = this.m_db.ExecuteQuery(query);
			String meseMax = "", annoMax = "";
			String meseMin = "", annoMin = "";
			// The first row is the best month and the last is the lowest month above zero. With no
			// rows the four fields stay empty.
			if (this.m_arrDati.size() > 0) {
				annoMax = this.getFirstValue("anno");
				meseMax = dec.decodificaMese(this.getFirstValue("mese"));
				annoMin = this.getValue(this.m_arrDati.size() - 1, "anno");
				meseMin = dec.decodificaMese(this.getValue(this.m_arrDati.size() - 1, "mese"));
			}
			final LinearLayout valori = (LinearLayout) this
					.fV(R.id.linearListOfValuesHolder);
			valori.removeAllViews();
			// aggiungo totali
			Hashtable<String, String> ht = new Hashtable<String, String>();
			// The totals row goes last. Its label must start with "total" in any letter case for
			// getView to show the total-row styling.
			ht.put("val", this.getString(R.string.label_totale) + "|" + totkm1 + "|" + totkm2 + "|" + totkm3 + "|" + totkm4 + "|" + totkm5);
			arr.add((Hashtable<String, String>) ht.clone());
			final ItemsAdapter adapt = new ItemsAdapter(this.getApplicationContext(), R.layout.inflatable_grafico_valori_mese, arr);
			adapt.anno_max = annoMax;
			adapt.mese_max = meseMax;
			adapt.anno_min = annoMin;
			adapt.mese_min = meseMin;
			// Rows are inflated through the adapter and added straight into the LinearLayout, one
			// view per table row, without a list view.
			for (int i = 0; i < arr.size(); i++) {
				valori.addView(adapt.getView(i, null, valori));
			}
			
			// With only one bike in parcobici, the all-bikes toggle is disabled, since it could
			// not change the result.
			final int bikeCount = this.m_db.ExecuteQuery("select id_bici from parcobici").size();
			if (bikeCount == 1) {
				this.fV(R.id.btnAllBikes).setEnabled(false);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(this.getApplicationContext(), e);
		} finally {
			// Closed in finally so that a failing query or view step does not leave the database
			// open.
			this.m_db.CloseDb();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Turns one "|"-separated row string (month, then up to five year values) into a row view.
	 * Each year value is converted to the user's distance or elevation units.
	 */
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> {

		private ArrayList<Hashtable<String, String>> items;
		public String anno_max = "";
		public String mese_max = "";
		public String anno_min = "";
		public String mese_min = "";

		public ItemsAdapter(final Context context, final int textViewResourceId,
				final ArrayList<Hashtable<String, String>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		/**
		 * Inflates a new row when no view is given, as is always the case from CaricaDati. Missing
		 * year fields show "-".
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final String divisoreValori = "\\|";
			View v = convertView;
			if (v == null) {
				final LayoutInflater vi = 
						(LayoutInflater) StatisticheMensili.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.inflatable_grafico_valori_mese, null);
			}
			String mese = "";
			v.setVerticalFadingEdgeEnabled(true);
			v.setHorizontalFadingEdgeEnabled(true);
			v.setBackgroundResource(R.color.transparent);
			final Hashtable<String, String> arValori = this.items.get(position);
			// split without a limit drops trailing empty fields, so "Mag|v1" gives 2 parts and
			// years 2 to 5 show "-". An empty middle field such as in "Mag||v2" is kept and passed
			// on to the converter.
			final String[] valori = arValori.get("val").split(divisoreValori);
			String valoreAnno1, valoreAnno2, valoreAnno3, valoreAnno4, valoreAnno5;
			valoreAnno1 = valoreAnno2 = valoreAnno3 = valoreAnno4 = valoreAnno5 = "";
			mese = valori[0];
			StatisticheMensili.this.m_lu.TextView_SetText(v.findViewById(R.id.mese), mese);
			// Shows the total-row layout only for the row whose label starts with "total", matched
			// in lower case.
			if (mese.toLowerCase().startsWith("total")) {
				v.findViewById(R.id.linearTotalRow).setVisibility(View.VISIBLE);
			} else {
				v.findViewById(R.id.linearTotalRow).setVisibility(View.INVISIBLE);
			}

			// Both elevation kinds share the elevation converter, while mileage uses the distance
			// converter.
			switch (StatisticheMensili.this.curTypeOfValue) {
			case mileage:
				valoreAnno1 = valori.length > 1 ? StatisticheMensili.this.m_bikeSituation
						.GetConvertedDistanceOnString(valori[1]) : "-";
				valoreAnno2 = valori.length > 2 ? StatisticheMensili.this.m_bikeSituation
						.GetConvertedDistanceOnString(valori[2]) : "-";
				valoreAnno3 = valori.length > 3 ? StatisticheMensili.this.m_bikeSituation
						.GetConvertedDistanceOnString(valori[3]) : "-";
				valoreAnno4 = valori.length > 4 ? StatisticheMensili.this.m_bikeSituation
						.GetConvertedDistanceOnString(valori[4]) : "-";
				valoreAnno5 = valori.length > 5 ? StatisticheMensili.this.m_bikeSituation
						.GetConvertedDistanceOnString(valori[5]) : "-";
				break;
			case vert_gain_downhill:
			case vert_gain_uphill:
				valoreAnno1 = valori.length > 1 ? StatisticheMensili.this.m_bikeSituation
						.GetConvertedElevationOnString(valori[1]) : "-";
				valoreAnno2 = valori.length > 2 ? StatisticheMensili.this.m_bikeSituation
						.GetConvertedElevationOnString(valori[2]) : "-";
				valoreAnno3 = valori.length > 3 ? StatisticheMensili.this.m_bikeSituation
						.GetConvertedElevationOnString(valori[3]) : "-";
				valoreAnno4 = valori.length > 4 ? StatisticheMensili.this.m_bikeSituation
						.GetConvertedElevationOnString(valori[4]) : "-";
				valoreAnno5 = valori.length > 5 ? StatisticheMensili.this.m_bikeSituation
						.GetConvertedElevationOnString(valori[5]) : "-";
				break;
			}
			StatisticheMensili.this.m_lu.TextView_SetText(v.findViewById(R.id.valore_anno_1), valoreAnno1);
			StatisticheMensili.this.m_lu.TextView_SetText(v.findViewById(R.id.valore_anno_2), valoreAnno2);
			StatisticheMensili.this.m_lu.TextView_SetText(v.findViewById(R.id.valore_anno_3), valoreAnno3);
			StatisticheMensili.this.m_lu.TextView_SetText(v.findViewById(R.id.valore_anno_4), valoreAnno4);
			StatisticheMensili.this.m_lu.TextView_SetText(v.findViewById(R.id.valore_anno_5), valoreAnno5);
			StatisticheMensili.this.m_lu.setFont(StatisticheMensili.this.getApplicationContext(), (ViewGroup) v, StatisticheMensili.this.mFont);
			return v;
		}

	}

	/**
	 * Background driver of the capture chain: it only posts messages, and every view step runs in
	 * onMessageReceived. The Integer argument is not read.
	 */
	public class ExportStatTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(final Integer... timeoutsec) {
			final Boolean result = true;
			StatisticheMensili.this.PostMessage(SCREENSHOT_SHOW);
			try {
				Thread.sleep(1 * 1000);
			} catch (final InterruptedException e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(StatisticheMensili.this
						.getApplicationContext(), e);
			}
			// TAKE_SCREENSHOT is posted ahead of SCREENSHOT_HIDE, so the capture is requested
			// before the spinner is brought back.
			StatisticheMensili.this.PostMessage(TAKE_SCREENSHOT);
			StatisticheMensili.this.PostMessage(SCREENSHOT_HIDE);
			return result;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
		}

	}
}
