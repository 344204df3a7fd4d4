/*
 * Provides the base Activity that the app's screens extend. On creation it loads the language,
 * global settings and database, and it offers ready-made dialogs, input tools, navigation helpers,
 * help balloons, permission checks, e-mail, Google Drive upload and download, and file import.
 * Integer message codes travel from PostMessage through a Handler into onMessageReceived, which
 * then calls DRIVE_onMessageReceived. Work that finishes later comes back as a posted message or
 * an onActivityResult call, and the base handlers then call overridable hooks such as
 * DialogPressedButtonOk, DialogPressedButtonCancel, BackButtonPressed and the background-service
 * callbacks. The dialog code of the input in progress is kept in m_currentDialogcode, and each
 * Drive step reads the DRIVE_ fields that the previous step left. onCreate must run before the
 * helpers because it creates the language object, the globals and the layout utilities they use.
 */
package it.obvaria.bikeactivitylib.baseclasses;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.flurry.android.FlurryAgent;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.gson.Gson;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.OnBalloonClickListener;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.beans.EmailAttachmentBean;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.bici.ParcoBici;
import it.obvaria.bikeactivitylib.bici.ParcoBiciPortrait;
import it.obvaria.bikeactivitylib.bici.VediBici;
import it.obvaria.bikeactivitylib.bici.VediBiciPortrait;
import it.obvaria.bikeactivitylib.componenti.ElencoComponenti;
import it.obvaria.bikeactivitylib.componenti.ElencoComponentiPortrait;
import it.obvaria.bikeactivitylib.componenti.VediComponente;
import it.obvaria.bikeactivitylib.componenti.VediComponentePortrait;
import it.obvaria.bikeactivitylib.constants.Decodifiche;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.BikeSituation;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.helpers.DriveServiceHelper;
import it.obvaria.bikeactivitylib.helpers.GoogleDriveFileHolder;
import it.obvaria.bikeactivitylib.interfaces.HandleMessageInterface;
import it.obvaria.bikeactivitylib.interfaces.LinkToBackgroundServiceInterface;
import it.obvaria.bikeactivitylib.localization.Lang;
import it.obvaria.bikeactivitylib.percorrenze.ElencoAnniPercorrenze;
import it.obvaria.bikeactivitylib.percorrenze.ElencoAnniPercorrenzePortrait;
import it.obvaria.bikeactivitylib.progress.DefaultProgress;
import it.obvaria.bikeactivitylib.ricambi.ElencoRicambi;
import it.obvaria.bikeactivitylib.ricambi.ElencoRicambiPortrait;
import it.obvaria.bikeactivitylib.ricambi.VediRicambio;
import it.obvaria.bikeactivitylib.ricambi.VediRicambioPortrait;
import it.obvaria.bikeactivitylib.service.BackgroundService;
import it.obvaria.bikeactivitylib.softwareversion.SoftwareVersion;
import it.obvaria.bikeactivitylib.tools.ToolChooseFacebookStatusPercorrenze;
import it.obvaria.bikeactivitylib.tools.ToolChooseFacebookStatusPercorrenzePortrait;
import it.obvaria.bikeactivitylib.tools.ToolElencoBikeOrComponentsFiles;
import it.obvaria.bikeactivitylib.tools.ToolElencoBikeOrComponentsFilesPortrait;
import it.obvaria.bikeactivitylib.tools.ToolInsDate;
import it.obvaria.bikeactivitylib.tools.ToolInsDateTime;
import it.obvaria.bikeactivitylib.tools.ToolInsDateTimePortrait;
import it.obvaria.bikeactivitylib.tools.ToolInsDayTime;
import it.obvaria.bikeactivitylib.tools.ToolInsDayTimePortrait;
import it.obvaria.bikeactivitylib.tools.ToolListNumber1row;
import it.obvaria.bikeactivitylib.tools.ToolListNumber1rowAlternate;
import it.obvaria.bikeactivitylib.tools.ToolListNumber1rowAlternatePortrait;
import it.obvaria.bikeactivitylib.tools.ToolListNumber1rowPortrait;
import it.obvaria.bikeactivitylib.tools.ToolListNumber3rows;
import it.obvaria.bikeactivitylib.tools.ToolListNumber3rowsAlternate;
import it.obvaria.bikeactivitylib.tools.ToolListNumber3rowsAlternatePortrait;
import it.obvaria.bikeactivitylib.tools.ToolListNumber3rowsPortrait;
import it.obvaria.bikeactivitylib.tools.ToolListNumber5rows;
import it.obvaria.bikeactivitylib.tools.ToolListNumber5rowsAlternate;
import it.obvaria.bikeactivitylib.tools.ToolListNumber5rowsAlternatePortrait;
import it.obvaria.bikeactivitylib.tools.ToolListNumber5rowsPortrait;
import it.obvaria.bikeactivitylib.tools.ToolListNumber6rows;
import it.obvaria.bikeactivitylib.tools.ToolListNumber6rows.TipoDato;
import it.obvaria.bikeactivitylib.tools.ToolListNumber6rowsAlternate;
import it.obvaria.bikeactivitylib.tools.ToolListNumber6rowsAlternatePortrait;
import it.obvaria.bikeactivitylib.tools.ToolListNumber6rowsPortrait;
import it.obvaria.bikeactivitylib.tools.ToolListNumberMeseAnno;
import it.obvaria.bikeactivitylib.tools.ToolListNumberMeseAnnoAlternate;
import it.obvaria.bikeactivitylib.tools.ToolListNumberMeseAnnoAlternatePortrait;
import it.obvaria.bikeactivitylib.tools.ToolListNumberMeseAnnoPortrait;
import it.obvaria.bikeactivitylib.tools.ToolListSceltaBrand;
import it.obvaria.bikeactivitylib.tools.ToolListSceltaBrandAlternate;
import it.obvaria.bikeactivitylib.tools.ToolListSceltaBrandAlternatePortrait;
import it.obvaria.bikeactivitylib.tools.ToolListSceltaBrandPortrait;
import it.obvaria.bikeactivitylib.tracce.ElencoTracce;
import it.obvaria.bikeactivitylib.tracce.ElencoTraccePortrait;
import it.obvaria.bikeactivitylib.utils.DBBalloonsUtils;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.Eula;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GlobalsUtils;
import it.obvaria.bikeactivitylib.utils.HandleMessageActivities;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.LayoutUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.PreferencesUtils;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.constants.LibConstants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

@SuppressWarnings("ALL")
public class CustomActivity extends Activity implements OnBalloonClickListener, LifecycleOwner {
	/**
	 * Created at the very start of onCreate, then moved to STARTED in onStart, RESUMED in onResume
	 * and DESTROYED in onDestroy.
	 */
	private LifecycleRegistry lifecycleRegistry;

	@Override
	public Lifecycle getLifecycle() {
		// Returns null if called before onCreate has built the registry, so balloons must not be
		// created earlier.
		return lifecycleRegistry;
	}

	/**
	 * Text size passed to setTextSize for an alert message, which the platform reads as scaled
	 * pixels.
	 */
	final public static int DIALOG_FONT_SIZE = 17;
	/**
	 * Top and bottom margins in dip for an alert's message text; ApplyDialogTextStyle converts
	 * them to pixels through LayoutUtils before applying them.
	 */
	final public static int DIALOG_TEXT_MARGIN_TOP_DIP = 15;
	final public static int DIALOG_TEXT_MARGIN_BOTTOM_DIP = 10;
	/**
	 * Dialog code of the permission rationale dialog; when its OK button is pressed,
	 * DialogPressedButtonOk sends the stored permission request.
	 */
	final public static int PERMISSION_RATIONALE_SHOWN = 911922;
	/**
	 * Set to "Portrait" in onCreate when the component name contains that word, and left empty
	 * otherwise.
	 */
	public String m_portrait = "";
	/**
	 * Computed once when the class loads, from the free-version flag as it stands at that moment;
	 * onStart sets the flag later and does not recompute this title.
	 */
	public static final String DIALOG_TITLE = " Bike Activity" + (LibProjectConstants.IS_FREE_VERSION ? " Free" : "");
	final public static int COLORE_EVIDENZIATO = R.color.selected;
	/**
	 * Result codes that input tools send back; onActivityResult tests them before it looks at the
	 * request code.
	 */
	public static final int RESULT_SWITCH_INPUT_METHOD = 99999;
	public static final int RESULT_SWITCH_DATA_TYPE = 100003;
	/**
	 * Message codes that getLatestAvailableVersion posts to report whether a newer version was
	 * found.
	 */
	public static final int CHECK_VERSION_OK = 101010;
	public static final int CHECK_VERSION_KO = 111111;
	public static final String FILE_BROWSER_CACHE_DIR = "CertCache";
	/**
	 * Scroll states compared with the value that AbsListView passes to onScrollStateChanged.
	 */
	private static final int SCROLL_ENDED = 0;
	private static final int SCROLL_START = 1;
	private static final int SCROLL_ENDING = 2;
	/**
	 * Static, so every screen shares it; CaricaDati refreshes it from the WRITE_EXTERNAL_STORAGE
	 * check.
	 */
	public static boolean IS_MISSING_WRITE_PERMISSION = false;
	public String m_ApplicationTitle;
	/**
	 * Extras of the launching intent, read in onCreate; this is null when the intent carried no
	 * extras.
	 */
	public Bundle m_parametriPassati;
	final public static int DIALOG_THEME_CONST = R.style.AlertDialogStyle;
	public Typeface mFont = null;
	Drive googleDriveService;
	// permission
	public static int CURRENT_PERMISSION_TARGET = 0;
	/**
	 * Built in CaricaGlobals from the language object and the unit system, so it is null on
	 * MainMenu until CaricaGlobals runs there.
	 */
	public BikeSituation m_bikeSituation;
	/**
	 * ************
	 * help per balloon
	 */
	public static final String BALLOON_VAI_PARCOBICI = "vaiParcoBici";
	/**
	 * Each BALLOON_ code is both a key in the comma-wrapped list built by GetBalloonCodes and the
	 * tag set on a balloon's text view; a changed value no longer matches show or dismiss state
	 * already saved under the old value.
	 */
	public static final String BALLOON_MAIN_OPTIONS = "mainOptions";
	public static final String BALLOON_PARCOBICI_OPTIONS = "parcoBiciOptions";
	public static final String BALLOON_PARCOBICI_STATISTICHE = "parcoBiciStatistiche";
	public static final String BALLOON_PARCOBICI_RICAMBI = "parcoBiciRicambi";
	public static final String BALLOON_PARCOBICI_WAYPOINTS = "parcoBiciWaypoints";
	public static final String BALLOON_PARCOBICI_ALLBIKES = "parcoBiciAllBikes";
	public static final String BALLOON_VEDIBICI_MILEAGE = "vediBiciMileage";
	public static final String BALLOON_VEDIBICI_COMPONENTS = "vediBiciComponents";
	public static final String BALLOON_VEDIBICI_TRACKS = "vediBiciTracks";
	public static final String BALLOON_PERCMENSILI_MILEAGELOG = "percMensiliMileageLog";
	public static final String BALLOON_TRACCE_PREFERITI = "traccePreferiti";
	public static final String BALLOON_TRACCE_NUOVA = "tracceNuova";
	public static final String BALLOON_REGISTRATORE_AGGIUNGI_WAYPOINT = "registratoreAggiungiWaypoint";
	public static final String BALLOON_REGISTRATORE_INVIA_POSIZIONE = "registratoreInviaPosizione";
	public static final String BALLOON_REGISTRATORE_MOSTRA_MAPPA = "registratoreMostraMappa";
	public static final String BALLOON_REGISTRATORE_REGISTRA_O_PAUSA = "registratoreRegistraOPausa";
	public static final String BALLOON_TRACCIA_MOSTRA_MAPPA = "tracciaMostraMappa";
	public static final String BALLOON_TRACCIA_IMPOSTA_PREFERITA = "tracciaImpostaPreferita";
	public static final String BALLOON_TRACCIA_AGGIUNGI_A_PERCORRENZE = "tracciaAggiungiAPercorrenze";
	public static final String BALLOON_WAYPOINTTRACCIA_CERCA = "waypointTracciaCerca";
	public static final String BALLOON_PARTS_VISIBILITA_AVVISI = "partiVisibilitaAvvisi";
	public static final String BALLOON_PARTS_LAVORI_E_CONTROLLI = "partiLavoriControlli";
	public static final String BALLOON_PARTS_NOTE = "partiNote";
	public static final String BALLOON_PARTS_SCAMBIA = "partiScambiaAntPost";
	public static final String BALLOON_STATS_IMPOSTADATA = "statImpostaData";
	public static final String BALLOON_STATS_ALLBIKES = "statAllBikes";
	/**
	 * Message posted 500 ms after CaricaDati; this base class does not handle it, so subclasses
	 * create their balloons when it arrives, after their layout is in place.
	 */
	public static final int CREATE_BALLOONS = 12123213;
	public LayoutUtils m_lu;

	/**
	 * m_dial holds the find and text dialogs, and m_dial2 holds the brand and model dialog, so
	 * both can be open at once and each can be dismissed on its own.
	 */
	public Dialog m_dial;
	public Dialog m_dial2;
	/**
	 * Data type of the last number dialog that was opened, reused when a tool asks to switch data
	 * type.
	 */
	public ToolListNumber6rows.TipoDato selectedTipoDato;
	/**
	 * Arrow side and offset for balloons, filled in by SetBalloonOffsetOrientation from the
	 * current orientation.
	 */
	public ArrowOrientation orientation;
	public ArrowOffset offset;
	// Google Drive
	public DriveServiceHelper mDriveServiceHelper = null;
	/**
	 * Used both as the activity request code for the Drive permission prompt and as the message
	 * code posted once Drive is ready; the posted message passes through DRIVE_onMessageReceived
	 * untouched and reaches subclasses.
	 */
	final public static int DRIVE_REQUEST_CODE_SIGN_IN = 100211341;
	final public static int ACTIVITY_RESULT_GOOGLE_CLIENT_SIGN_IN = 100211342;
	/**
	 * Activity passed to GoogleSignIn.requestPermissions; it is saved by
	 * DRIVE_CheckForGooglePermissions and reused when the login is retried.
	 */
	private Activity DRIVE_Current_Invoking_Activity = null;
	private Activity m_drive_current_invoking_activity = null;
	/**
	 * Parameters of the Drive operation in progress, written by the public DRIVE_ entry points and
	 * read by the message-driven steps; starting a second operation before the first ends
	 * overwrites them.
	 */
	private String DRIVE_FILE_AND_PATH = "";
	private String DRIVE_FILE_NAME = "";
	private String DRIVE_FILE_ID = "";
	private String DRIVE_FOLDER_ON_DRIVE = "";
	private String DRIVE_FOLDER_ID = "";
	private String DRIVE_FILE_EXTENSION = "";
	/**
	 * Message codes that chain the Drive steps; only the download-success code is public, because
	 * subclasses must act on the downloaded file.
	 */
	private final int MESSAGE_DRIVE_SEARCH_FOLDER = 4321001;
	private final int MESSAGE_DRIVE_CREATE_FOLDER = 4321002;
	private final int MESSAGE_DRIVE_UPLOAD_FILE = 4321003;
	private final int MESSAGE_DRIVE_SEARCH_FILES_IN_FOLDER = 4321004;
	private final int MESSAGE_DRIVE_SHOW_FOUND_FILES = 4321005;
	private final int MESSAGE_DRIVE_DOWNLOAD_FILE = 4321006;
	public final int MESSAGE_DRIVE_DOWNLOAD_FILE_OK = 4321007;
	private final int DRIVE_PERFORM_LOGIN = 4321008;
	private final int MESSAGE_DRIVE_FILE_UPLOAD_OK = 4321010;
	private final int MESSAGE_DRIVE_OPERATION_KO = 4321011;
	private final int MESSAGE_DRIVE_OPERATION_KO_FOR_MISSING_AUTH = 4321012;
	/**
	 * Reset at each DRIVE_onMessageReceived call and set when a Drive case handled the message, so
	 * an overriding onMessageReceived can test it and skip the code; the search-files case does
	 * not set it.
	 */
	public boolean MESSAGE_WAS_FOR_DRIVE_USE = false;
	final public static int REQUEST_CODE_SEND_FILE_TO_DRIVE = 100004;
	final public static int REQUEST_CODE_RESOLUTION = 100005;
	final public static int REQUEST_CODE_GET_FILE_FROM_DRIVE = 100006;
	public static final int DIALOG_ONE_BUTTON = 1111111;
	/**
	 * Request codes for the input tools and result codes they return; DIALOG_RESULT_CONFIRM and
	 * DIALOG_RESULT_CONFIRM1 share one value, so the two names are the same result.
	 */
	final public static int DIALOG_ASK_FOR_NUMBER_REQUEST_CODE = 99991, DIALOG_ASK_FOR_2NUMBERS_REQUEST_CODE = 99992,
			DIALOG_ASK_FOR_DATE_REQUEST_CODE = 99993, DIALOG_ASK_FOR_PURCHASE_PRICE = 99994,
			DIALOG_RESULT_CONFIRM = 99995, DIALOG_RESULT_CONFIRM1 = 99995, DIALOG_RESULT_CONFIRM2 = 99999,
			DIALOG_RESULT_BACK = 99996, DIALOG_ASK_FOR_TEXT_REQUEST_CODE = 99997,
			DIALOG_ASK_FOR_STATUS_REQUEST_CODE = 99998, DIALOG_RESULT_TRACK_CHANGED = 100000,
			DIALOG_ASK_FOR_DATETIME_REQUEST_CODE = 100001, DIALOG_ASK_FOR_DAYTIME_REQUEST_CODE = 100002;
	/**
	 * Dialog code of the purchase prompt; pressing OK opens the store listing in
	 * DialogPressedButtonOk.
	 */
	private static final int DIALOG_ACQUISTA_VERSIONE_COMPLETA = 321233211;
	/**
	 * Query rows that getFirstValue and getValue read through DBUtils; subclasses fill it.
	 */
	public ArrayList<Hashtable<String, String>> m_arrDati;
	/**
	 * Drive files found by the last search; they are serialized to JSON when the picker activity
	 * starts.
	 */
	List<GoogleDriveFileHolder> listOfDriveFiles = null;
	public Decodifiche m_decodifiche;
	public String m_CurrentActivity = "";
	public DBClass m_db;
	public String m_locale = "";
	/**
	 * Code of the dialog or input tool opened last; results and button presses are passed back
	 * with it, and each new dialog overwrites it.
	 */
	public int m_currentDialogcode;
	public Lang ml;
	/**
	 * Separate code for the brand and model dialog, so it does not overwrite m_currentDialogcode.
	 */
	int m_currentDialogcode2;
	public boolean m_isADialogThemeActivity = false;
	public boolean m_isGPSDashboard = false;
	public boolean m_hideTitle = true;
	public boolean m_skipDBActions = false;
	public boolean m_onEmulator = false;
	public boolean m_onFastAudioNoteMode = false;
	/**
	 * Copied from the globals in CaricaGlobals and pasted straight into SQL text in several
	 * queries, so it must hold a numeric id.
	 */
	public String m_idBici = "";
	public String m_descBici = "";
	public String m_idComponente = "";
	public final int m_customButtonColor = Color.GREEN;
	public LibProjectConstants m_globals;
	public AlertDialog m_alert_2buttons;
	/**
	 * Calendar in the device's default time zone, created when the activity is built.
	 */
	public Calendar m_Calendar = Calendar.getInstance(TimeZone.getDefault());
	AlertDialog m_alert_1button;
	AlertDialog m_alert_3buttons;
	AlertDialog.Builder m_builder;
	ToolListNumber6rows m_dialog;
	public ProgressDialog m_ProgressDialog = null;
	public Window m_window = null;
	public boolean m_svuotaTipologia = false;
	public Locale m_SystemLocale = null;
	/**
	 * Helper that reloads the globals from storage; CaricaGlobals and onResume use it.
	 */
	GlobalsUtils globUtils = new GlobalsUtils();
	/**
	 * Background service state, filled in by mBackGConnection; mBoundBackG is true between connect
	 * and disconnect.
	 */
	public BackgroundService mBackGService = null;
	public BackgroundService.BackgroundServiceBinder<BackgroundService> mBackGBinder = null;
	public boolean mBoundBackG = false;
	/**
	 * Connection used by StartAndBindBackGService; once connected, it links the service's
	 * completion callbacks to this activity's hook methods.
	 */
	public ServiceConnection mBackGConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder binder) {
			try {
				// The binder is cast to the service's own binder type, so only BackgroundService
				// may be bound through this connection.
				mBackGBinder = (BackgroundService.BackgroundServiceBinder<BackgroundService>) binder;
				mBackGService = mBackGBinder.getService();
				mBoundBackG = true;
				// Each callback from the service is forwarded to the matching overridable method
				// at the end of this class, which does nothing here.
				mBackGService.setLink(new LinkToBackgroundServiceInterface() {

					@Override
					public void _onTrackImportEnded(ResultBean resultBean) {
						onTrackImportEnded(resultBean);
					}

					@Override
					public void _onTrackExportEnded(ResultBean resultBean) {
						onTrackExportEnded(resultBean);
					}

					@Override
					public void _onSparePartsImportEnded(ResultBean resultBean) {
						onSparePartsImportEnded(resultBean);
					}

					@Override
					public void _onSparePartsExportEnded(ResultBean resultBean) {
						onSparePartsExportEnded(resultBean);
					}

					@Override
					public void _onBikeImportEnded(ResultBean resultBean) {
						onBikeImportEnded(resultBean);
					}

					@Override
					public void _onBikeExportEnded(ResultBean resultBean) {
						onBikeExportEnded(resultBean);
					}

					@Override
					public void _onPendingResult(BackgroundService.BackgroundJobType jobCompleted, boolean success) {
						onPendingResult(jobCompleted, success);
					}

				});
				// Tells the subclass, through the message system, that mBackGService can now be
				// used.
				PostMessage(MESSAGE_BACKGROUND_SERVICE_BOUND);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed cast or link is logged, and the bound message is then not posted.
				SuperExceptionHandler.LogException(getApplicationContext(), e);
			}
		}

		// Called when the service process goes away unexpectedly; the references are cleared so
		// that onDestroy does not stop or unbind a dead service.
		public void onServiceDisconnected(ComponentName arg0) {
			mBackGService = null;
			mBoundBackG = false;
		}

	};
	//////////////
	// messages
	//////////////
	final public static int MESSAGE_BACKGROUND_SERVICE_BOUND = 12344321;
	/**
	 * Cleared in onResume and onConfigurationChanged when the app's process is not in the
	 * foreground; subclasses read it before starting GPS.
	 */
	public boolean checkAndStartGps = true;
	/**
	 * Although initialised with an ActivityInfo constant, it is overwritten with
	 * Configuration.orientation in onResume and onConfigurationChanged, and
	 * SetBalloonOffsetOrientation compares it with Configuration.ORIENTATION_PORTRAIT.
	 */
	public int CURRENT_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	public Locale currentLocale = Locale.ENGLISH;
	/**
	 * Set in onCreate so that the first onResume skips reloading globals that onCreate has just
	 * loaded.
	 */
	boolean isOnCreate = false;
	private String simpleProgressTitle;
	/**
	 * Created by SetMessagingSystem on the calling thread; PostMessage creates it on demand if it
	 * is still null.
	 */
	private Handler mHandler = null;
	/**
	 * Text for the next toast; it is held in a field because the toast is built later on the UI
	 * thread.
	 */
	String messageToastText = "";
	/**
	 * EditText that ShowSoftKeyboard will focus after its delay; a later call replaces it.
	 */
	private EditText et;
	/**
	 * Permission saved by ShowExplanationsDialog and requested once the rationale dialog's OK is
	 * pressed.
	 */
	private String CURRENT_PERMISSION_REQUESTED;
	/**
	 * Last text entered in the find dialog; subclasses read it when DialogPressedButtonOk arrives
	 * with the find code.
	 */
	public String m_lastFindText = "";
	/**
	 * Titles and values reused when a number tool asks to switch among mileage and positive or
	 * negative elevation; this class only reads them.
	 */
	public String lastValMileage = "";
	public String lastDialogTitleMileage = "";
	public String lastValElevPos = "";
	public String lastDialogTitleElevPos = "";
	public String lastValElevNeg = "";
	public String lastDialogTitleElevNeg = "";
	/**
	 * Balloons built by CreateBalloon, keyed by their tag; it stays null until the first balloon
	 * is built.
	 */
	Hashtable<String, Balloon> hashBalloons = null;

	/**
	 * Entry point for Drive use: it records the activity that must host the sign-in prompt and
	 * then checks the granted scopes.
	 */
	public void DRIVE_CheckForGooglePermissions(Activity callingActivity) {
		DRIVE_Current_Invoking_Activity = callingActivity;
		DRIVE_CheckUserHasPermissions();
	}

	/**
	 * Tells whether the user must sign in again before Drive can be used.
	 */
	public boolean DRIVE_NeedToSignAndAuthorizeAgain() {
		boolean ret = false;
		// True when no account has signed in yet, or when the last account lacks either the Drive
		// file scope or the email scope.
		if ((GoogleSignIn.getLastSignedInAccount(getApplicationContext()) == null) || !GoogleSignIn.hasPermissions(
				GoogleSignIn.getLastSignedInAccount(getApplicationContext()), new Scope(Scopes.DRIVE_FILE)) || !GoogleSignIn
				.hasPermissions(GoogleSignIn.getLastSignedInAccount(getApplicationContext()), new Scope("email"))) {
			ret = true;
		}
		MyLog.d(getApplicationContext(), "DRIVE_NeedToSignAndAuthorizeAgain, ret " + ret);
		return ret;
	}

	/**
	 * Revokes access through a client built with email-only options, so the next permission check
	 * must ask the user again.
	 */
	private void DRIVE_RevokeUserPermission() {
		MyLog.d(getApplicationContext(), "DRIVE_RevokeUserPermission");
		GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail().build();
		GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, signInOptions);
		if (googleSignInClient != null) {
			googleSignInClient.revokeAccess();
		}
	}

	/**
	 * When both scopes are already granted, Drive is set up and the ready message is posted;
	 * otherwise the system permission prompt opens, and its result comes back in onActivityResult
	 * under DRIVE_REQUEST_CODE_SIGN_IN.
	 */
	private void DRIVE_CheckUserHasPermissions() {
		if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(getApplicationContext()), new Scope(
				Scopes.DRIVE_FILE)) && GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(
				getApplicationContext()), new Scope("email"))) {
			if (DRIVE_driveSetUp(DRIVE_Current_Invoking_Activity)) {
				PostMessage(DRIVE_REQUEST_CODE_SIGN_IN);
			}
		} else {
			// Options extension whose only role is to list the two scopes the prompt must request.
			GoogleSignInOptionsExtension signInOptionsExtension = new GoogleSignInOptionsExtension() {

				@Override
				public List<Scope> getImpliedScopes() {
					List<Scope> scopeList = new ArrayList<>();
					scopeList.add(new Scope(Scopes.DRIVE_FILE));
					scopeList.add(new Scope("email"));
					return scopeList;
				}

				@Override
				public int getExtensionType() {
					return 0;
				}

				@Override
				public Bundle toBundle() {
					return null;
				}
			};
			GoogleSignIn.requestPermissions(DRIVE_Current_Invoking_Activity, DRIVE_REQUEST_CODE_SIGN_IN, GoogleSignIn
					.getLastSignedInAccount(getApplicationContext()), signInOptionsExtension);
		}
	}

	/**
	 * Builds the Drive client from the last signed-in account; it returns false and posts the
	 * missing-authorization message when there is no account or the build throws.
	 */
	private boolean DRIVE_driveSetUp(Activity context) {
		boolean ret = true;
		GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(CustomActivity.this);
		if (signInAccount == null) {
			ret = false;
		} else {
			try {
				// Use the authenticated account to sign in to the Drive
				// service.
				Collection<String> scopes = new ArrayList<String>();
				scopes.add("https://www.googleapis.com/auth/drive.file");
				scopes.add("email");
				// The credential requests the Drive file scope and email, the same pair that
				// DRIVE_NeedToSignAndAuthorizeAgain checks.
				GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), scopes);
				credential.setSelectedAccount(signInAccount.getAccount());
				// The root URL comes from DriveServiceHelper, and the helper wraps the finished
				// service for the later steps.
				googleDriveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(),
						credential).setApplicationName("Bike Activity").setRootUrl(DriveServiceHelper.DRIVE_ROOT_URL).build();
				mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
			} catch (Exception e) {
				ret = false;
				MyLog.e(getApplicationContext(), e.getMessage());
			}
		}
		// A single failure path shows the dialog that offers a login retry.
		if (!ret) {
			PostMessage(MESSAGE_DRIVE_OPERATION_KO_FOR_MISSING_AUTH);
		}
		return ret;
	}

	/***
	 * handle messages from posted messages with message driven operation system
	 * 
	 * @param what
	 */
	protected void DRIVE_onMessageReceived(int what) {
		// Cleared first so that a subclass reading the flag after this call sees whether this
		// particular code was a Drive one.
		MESSAGE_WAS_FOR_DRIVE_USE = false;
		switch (what) {
		case MESSAGE_DRIVE_OPERATION_KO:
			MESSAGE_WAS_FOR_DRIVE_USE = true;
			CloseSimpleProgressDialog();
			// A generic failure offers the login button only if the account or its scopes are
			// missing; otherwise only OK is shown.
			if (DRIVE_NeedToSignAndAuthorizeAgain()) {
				ShowTwoButtonsDialog(getString(R.string.errore_googledrive), getString(R.string.buttons_ok), getString(
						R.string.buttons_drive_login), DRIVE_PERFORM_LOGIN);
			} else {
				ShowOneButtonDialog(getString(R.string.errore_googledrive), getString(R.string.buttons_ok));
			}
			break;
		case MESSAGE_DRIVE_OPERATION_KO_FOR_MISSING_AUTH:
			MESSAGE_WAS_FOR_DRIVE_USE = true;
			CloseSimpleProgressDialog();
			// Login is the negative button here, and DialogPressedButtonCancel starts the
			// revoke-and-retry sequence for DRIVE_PERFORM_LOGIN.
			ShowTwoButtonsDialog(getString(R.string.errore_googledrive), getString(R.string.buttons_ok), getString(
					R.string.buttons_drive_login), DRIVE_PERFORM_LOGIN);
			break;
		case MESSAGE_DRIVE_FILE_UPLOAD_OK:
			MESSAGE_WAS_FOR_DRIVE_USE = true;
			CloseSimpleProgressDialog();
			String baseText;
			// The success text depends on the uploaded file's name: names ending in "bike" get the
			// bike label, and any other name gets the spare-parts label.
			if (DRIVE_FILE_NAME.toLowerCase().endsWith("bike")) {
				baseText = "" + getString(R.string.dialog_bici);
			} else {
				baseText = "" + getString(R.string.label_elenco_ricambi);
			}
			String msgText = baseText + "\n\n" + DRIVE_FILE_NAME + "\n\n" + getString(R.string.dialog_esportata_in) + "\n\n" + getString(
					R.string.label_googledrive);
			ShowOneButtonDialog(msgText, getString(R.string.buttons_ok));
			break;
		// Message-driven steps: download, show found files, search files, upload, create folder
		// and search folder; each runs an asynchronous Drive task whose listeners post the next
		// code.
		case MESSAGE_DRIVE_DOWNLOAD_FILE:
			MESSAGE_WAS_FOR_DRIVE_USE = true;
			DRIVE_MessageDriven_downloadFileFromDrive();
			break;
		case MESSAGE_DRIVE_SHOW_FOUND_FILES:
			MESSAGE_WAS_FOR_DRIVE_USE = true;
			// The picker depends on the extension passed to DRIVE_SearchForFiles; only the exact
			// string ".bike" opens the bike list, and any other extension opens the components
			// list.
			if (DRIVE_FILE_EXTENSION.equals(".bike"))
				DRIVE_DialogScegliBiciSuDrive();
			else
				DRIVE_DialogScegliComponentiSuDrive();
			break;
		case MESSAGE_DRIVE_SEARCH_FILES_IN_FOLDER:
			DRIVE_MessageDriven_SearchFilesInDriveFolder();
			break;
		case MESSAGE_DRIVE_UPLOAD_FILE:
			MESSAGE_WAS_FOR_DRIVE_USE = true;
			DRIVE_MessageDriven_uploadFileIntoDrive();
			break;
		case MESSAGE_DRIVE_CREATE_FOLDER:
			MESSAGE_WAS_FOR_DRIVE_USE = true;
			DRIVE_MessageDriven_CreateDriveFolder();
			break;
		case MESSAGE_DRIVE_SEARCH_FOLDER:
			MESSAGE_WAS_FOR_DRIVE_USE = true;
			DRIVE_MessageDriven_SearchDriveFolder();
			break;
		}
	}

	/**
	 * Marks the import as coming from Drive and opens the file-list tool with the search results
	 * as JSON; request code 0 matches no case in onActivityResult here.
	 */
	private void DRIVE_DialogScegliBiciSuDrive() {
		this.m_wantedImportType = "DRIVE";
		Bundle b = new Bundle();
		b.putString("FileType", "bike_on_drive");
		String jsonString = new Gson().toJson(listOfDriveFiles);
		b.putString("JsonDriveList", jsonString);
		StartActivityForResult(ToolElencoBikeOrComponentsFiles.class, ToolElencoBikeOrComponentsFilesPortrait.class, b,
				0);
	}

	private void DRIVE_DialogScegliComponentiSuDrive() {
		this.m_wantedImportType = "DRIVE";
		Bundle b = new Bundle();
		b.putString("FileType", "components_on_drive");
		String jsonString = new Gson().toJson(listOfDriveFiles);
		b.putString("JsonDriveList", jsonString);
		StartActivityForResult(ToolElencoBikeOrComponentsFiles.class, ToolElencoBikeOrComponentsFilesPortrait.class, b,
				0);
	}

	/**
	 * Records the Drive id and the local destination, then posts the download step; success
	 * arrives as MESSAGE_DRIVE_DOWNLOAD_FILE_OK for the subclass.
	 */
	public void DRIVE_DownloadFile(String file_id, String filePath) {
		DRIVE_FILE_ID = file_id;
		DRIVE_FILE_AND_PATH = filePath;
		PostMessage(MESSAGE_DRIVE_DOWNLOAD_FILE);
	}

	public String m_wantedImportType = "";

	/**
	 * Records the extension and folder, then posts the search step; the search itself filters by
	 * extension and zip type only.
	 */
	public void DRIVE_SearchForFiles(String ext, String folder) {
		DRIVE_FOLDER_ON_DRIVE = folder;
		DRIVE_FILE_EXTENSION = ext;
		PostMessage(MESSAGE_DRIVE_SEARCH_FILES_IN_FOLDER);
	}

	/**
	 * Starts the upload chain: find the folder, create it if missing, upload the file, then
	 * report.
	 */
	public void DRIVE_uploadFileIntoDrive(String fileAndPath, String fileName, String folder) {
		DRIVE_FILE_AND_PATH = fileAndPath;
		DRIVE_FILE_NAME = fileName;
		DRIVE_FOLDER_ON_DRIVE = folder;
		PostMessage(MESSAGE_DRIVE_SEARCH_FOLDER);
	}

	/***
	 * search the files with the wanted extension on drive
	 * 
	 */
	private void DRIVE_MessageDriven_SearchFilesInDriveFolder() {
		try {
			// Searches Drive for zip files with the wanted extension; a task failure is reported
			// as missing authorization, and a thrown exception as a generic failure.
			mDriveServiceHelper.searchFiles(DRIVE_FILE_EXTENSION, DriveServiceHelper.TYPE_ZIP).addOnSuccessListener(
					new OnSuccessListener<List<GoogleDriveFileHolder>>() {
						@Override
						public void onSuccess(List<GoogleDriveFileHolder> result) {
							Gson gson = new Gson();
							MyLog.d(getApplicationContext(),
									"DRIVE_MessageDriven_SearchFilesInDriveFolder->onSuccess: " + gson.toJson(result));
							// The results are kept for the picker before the show message is
							// posted, because the picker reads them from this field.
							listOfDriveFiles = result;
							PostMessage(MESSAGE_DRIVE_SHOW_FOUND_FILES);
						}
					}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					MyLog.e(getApplicationContext(), "DRIVE_MessageDriven_SearchFilesInDriveFolder->onFailure: " + e
							.getMessage());
					PostMessage(MESSAGE_DRIVE_OPERATION_KO_FOR_MISSING_AUTH);
				}
			});
		} catch (Exception e) {
			MyLog.e(getApplicationContext(), "Exception : " + e.getMessage());
			PostMessage(MESSAGE_DRIVE_OPERATION_KO);
		}
	}

	/***
	 * we have to download the file
	 * 
	 */
	private void DRIVE_MessageDriven_downloadFileFromDrive() {
		try {
			// Downloads the file with the stored id into the stored local path.
			File f = new File(DRIVE_FILE_AND_PATH);
			mDriveServiceHelper.downloadFile(f, DRIVE_FILE_ID).addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					MyLog.d(getApplicationContext(), "DRIVE_MessageDriven_downloadFileFromDrive->onSuccess");
					PostMessage(MESSAGE_DRIVE_DOWNLOAD_FILE_OK);
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					MyLog.e(getApplicationContext(), "DRIVE_MessageDriven_downloadFileFromDrive->onFailure: " + e
							.getMessage());
					PostMessage(MESSAGE_DRIVE_OPERATION_KO);
				}
			});
		} catch (Exception e) {
			MyLog.e(getApplicationContext(), "DRIVE_MessageDriven_downloadFileFromDrive->Exception : " + e
					.getMessage());
			PostMessage(MESSAGE_DRIVE_OPERATION_KO);
		}
	}

	/***
	 * we have to check if backup folder on drive exists
	 * 
	 */
	private void DRIVE_MessageDriven_SearchDriveFolder() {
		try {
			// Looks up the folder by name; a found id moves on to the upload, and a null id or a
			// failed search moves on to creating the folder.
			mDriveServiceHelper.searchFolder(DRIVE_FOLDER_ON_DRIVE)
					.addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
						@Override
						public void onSuccess(GoogleDriveFileHolder googleDriveFileHolder) {
							Gson gson = new Gson();
							MyLog.d(getApplicationContext(), "DRIVE_MessageDriven_SearchDriveFolder->onSuccess: "
									+ gson.toJson(googleDriveFileHolder));
							DRIVE_FOLDER_ID = googleDriveFileHolder.getId();
							if (DRIVE_FOLDER_ID != null) {
								PostMessage(MESSAGE_DRIVE_UPLOAD_FILE);
							} else {
								PostMessage(MESSAGE_DRIVE_CREATE_FOLDER);
							}
						}
					}).addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							MyLog.e(getApplicationContext(), "DRIVE_MessageDriven_SearchDriveFolder->onFailure: " + e
									.getMessage());
							PostMessage(MESSAGE_DRIVE_CREATE_FOLDER);
						}
					});
		} catch (Exception e) {
			MyLog.e(getApplicationContext(), "DRIVE_MessageDriven_SearchDriveFolder->Exception : " + e.getMessage());
			PostMessage(MESSAGE_DRIVE_OPERATION_KO);
		}
	}

	/***
	 * folder was not on drive, lets create it
	 * 
	 */
	private void DRIVE_MessageDriven_CreateDriveFolder() {
		try {
			// Creates the folder without a parent id; if Drive returns no id, the step is reported
			// as missing authorization rather than retried.
			mDriveServiceHelper.createFolder(DRIVE_FOLDER_ON_DRIVE, null)
					.addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
						@Override
						public void onSuccess(GoogleDriveFileHolder googleDriveFileHolder) {
							Gson gson = new Gson();
							MyLog.d(getApplicationContext(), "DRIVE_MessageDriven_CreateDriveFolder->onSuccess: "
									+ gson.toJson(googleDriveFileHolder));
							DRIVE_FOLDER_ID = googleDriveFileHolder.getId();
							if (DRIVE_FOLDER_ID != null) {
								PostMessage(MESSAGE_DRIVE_UPLOAD_FILE);
							} else {
								PostMessage(MESSAGE_DRIVE_OPERATION_KO_FOR_MISSING_AUTH);
							}
						}
					}).addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							MyLog.e(getApplicationContext(), "DRIVE_MessageDriven_CreateDriveFolder->onFailure: " + e
									.getMessage());
							PostMessage(MESSAGE_DRIVE_OPERATION_KO_FOR_MISSING_AUTH);
						}
					});
		} catch (Exception e) {
			MyLog.e(getApplicationContext(), "Exception : " + e.getMessage());
			PostMessage(MESSAGE_DRIVE_OPERATION_KO);
		}
	}

	/***
	 * remaining part of the workflow
	 * 
	 */
	private void DRIVE_MessageDriven_uploadFileIntoDrive() {
		try {
			// Uploads the local file as zip into the folder id left by the search or create step.
			File f = new File(DRIVE_FILE_AND_PATH);
			// create the file in Drive
			mDriveServiceHelper.uploadFile(f, DriveServiceHelper.TYPE_ZIP, DRIVE_FOLDER_ID).addOnSuccessListener(
					new OnSuccessListener<GoogleDriveFileHolder>() {
						@Override
						public void onSuccess(GoogleDriveFileHolder driveFileId) {
							MyLog.d(getApplicationContext(),
									"DRIVE_MessageDriven_uploadFileIntoDrive->Successfully Uploaded. File Id :" + driveFileId
											.getId());
							PostMessage(MESSAGE_DRIVE_FILE_UPLOAD_OK);
						}
					}).addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							MyLog.e(getApplicationContext(),
									"DRIVE_MessageDriven_uploadFileIntoDrive->Failed to Upload. File Id :" + e.getMessage());
							PostMessage(MESSAGE_DRIVE_OPERATION_KO);
						}
					});
		} catch (Exception e) {
			MyLog.e(getApplicationContext(), "DRIVE_MessageDriven_uploadFileIntoDrive->Exception : " + e.getMessage());
			PostMessage(MESSAGE_DRIVE_OPERATION_KO);
		}
	}

	/**
	 * Starting the service before binding keeps it running as a started service after the binding
	 * ends; onDestroy calls StopService explicitly.
	 */
	public void StartAndBindBackGService() {
		Intent i = new Intent(this, BackgroundService.class);
		startService(i);
		bindService(i, mBackGConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Data intervallo timestamp su anno passato per parametro
	 * 
	 * @param currentYear
	 * @return
	 */
	public String getTSInterval(int currentYear) {
		// Builds an SQL condition on start_time_ts that spans the given year, from 00:00:01 on 1
		// January to 23:59:59 on 31 December, in the milliseconds of the calendar from MiscUtils.
		Calendar c = MiscUtils.getCalendar();
		c.set(currentYear, 0, 1, 0, 0, 1);
		String dataTSDa = c.getTimeInMillis() + "";
		c.set(currentYear, 11, 31, 23, 59, 59);
		String dataTSA = c.getTimeInMillis() + "";
		// For year Y the result has the form " start_time_ts >= A and start_time_ts <= B", where A
		// and B are those two instants in milliseconds.
		String condpercorrenze = " start_time_ts >= " + dataTSDa + " and start_time_ts <= " + dataTSA;
		return condpercorrenze;
	}

	/**
	 * Joins bikes, the component list, components and translated names for the current bike and
	 * language, sorted by ordinamento; the translation is exposed as descrizione_componente.
	 */
	public ArrayList<Hashtable<String, String>> getElencoComponentiDettagliato() {
		String query = "SELECT *, langcomponenti.translation descrizione_componente "
				+ "FROM parcobici, elencocomponenti, componenti, langcomponenti "
				+ "where langcomponenti.id_componente = elencocomponenti.id_componente "
				+ "and elencocomponenti.id_componente = componenti.id_componente "
				+ "and parcobici.id_bici=elencocomponenti.id_bici and parcobici.id_bici = " + m_idBici
				+ " and langcomponenti.id_lang = " + ml.getCurLang() + " " + "order by ordinamento";

		ArrayList<Hashtable<String, String>> arrDati = m_db.FastExecuteQuery(query);
		return arrDati;
	}

	/**
	 * True only in the free version and when at least one bike is neither sold nor dismissed;
	 * ifnull treats a missing flag as '0'.
	 */
	public boolean LimitManagementOfBikes() {
		return LibProjectConstants.IS_FREE_VERSION && m_db.FastExecuteQuery("select id_bici from parcobici where ifnull(venduta,'0') = '0' and ifnull(dismessa,'0') = '0'").size() > 0;
	}

	public boolean isSoldOrDismissedBike() {
		// Sums the sold and dismissed flags, treating null as 0, so the current bike matches if
		// either flag is set.
		String sql = "select id_bici from parcobici where id_bici = " + m_idBici
				+ " and ifnull(venduta,0)+ifnull(dismessa,0)>0";
		ArrayList<Hashtable<String, String>> arrCheck = m_db.FastExecuteQuery(sql);
		boolean ret = arrCheck.size() > 0;
		MyLog.d(getApplicationContext(), "Sold or Dismissed: " + ret);
		return ret;
	}

	/**
	 * Builds an HTML fragment with one "Description:<br>Brand Model<br>" entry per component
	 * description; rows with a blank brand or model add nothing.
	 */
	public String getDatiMontaggioBici(ArrayList<Hashtable<String, String>> arrComponenti) {
		StringBuffer dati = new StringBuffer();

		// Used as a set of descriptions already seen; only the first row of each description is
		// examined, even when it is skipped for a blank brand or model.
		Hashtable<String, String> tmpRow = new Hashtable<String, String>();
		for (int i = 0; i < arrComponenti.size(); i++) {
			Hashtable<String, String> h = arrComponenti.get(i);
			if (!tmpRow.containsKey(h.get("descrizione_componente"))) {
				tmpRow.put(h.get("descrizione_componente"), "");

				if (!arrComponenti.get(i).get("marca").trim().equals("") && !arrComponenti.get(i).get("modello")
						.trim().equals("")) {
					String label = arrComponenti.get(i).get("marca") + " " + arrComponenti.get(i).get("modello");
					dati.append(MiscUtils.FirstUpperRestLower(arrComponenti.get(i).get("descrizione_componente")));
					dati.append(":<br>");
					dati.append(label);
					dati.append("<br>");
				}
			}
		}

		return dati.toString();
	}

	/**
	 * True when at least one installed activity accepts a VIEW intent for the application/pdf
	 * type.
	 */
	public static boolean canDisplayPdf(Context context) {
		PackageManager packageManager = context.getPackageManager();

		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType("application/pdf");
		List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Speed label for the unit system: km/h when metric, mi/h otherwise; the two helpers that
	 * follow pick km or miles, and metres or feet, in the same way.
	 */
	public String getLabelKmMilesPerHour() {
		return getString(m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? R.string.label_kmH
				: R.string.label_miH);
	}

	public String getLabelKmMiles() {
		String label = m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km)
				: getString(R.string.label_miglia);
		return label;
	}

	public String getLabelMtFeet() {
		String label = getString(m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? R.string.label_metri
				: R.string.label_piedi);
		return label;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void AttachScrollListener(ListView mListView) {
		// When scrolling ends, the selection is set to the first visible row, so the list settles
		// with that row aligned at the top.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int index = view.getFirstVisiblePosition();
				if (scrollState == SCROLL_ENDED) {
					view.setSelection(index);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the named package is absent, which maps to
	 * false; the next method uses the same check.
	 */
	public boolean hasWhatsApp() {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo("com.whatsapp", 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	public boolean hasGoogleCloudPrint() {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo("com.google.android.apps.cloudprint", 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Opens the store's details page for the package; this throws ActivityNotFoundException if no
	 * app handles the market scheme.
	 */
	public void startPlayStoreGoogleCloudPrint() {
		final String appName = "com.google.android.apps.cloudprint";
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
		startActivity(i);
	}

	/**
	 * Reads the system auto-rotate setting, treating a missing value as 0 (locked); StartActivity
	 * uses it to choose between the two activity classes.
	 */
	public boolean isDisplayRotationAllowed() {
		boolean automaticRotation = Settings.System.getInt(this.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
		return automaticRotation;
	}

	/**
	 * Shows the pressed drawable and restores the default one 100 ms later on the UI thread. Each
	 * restore works on the view and default of its own tap.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void ApplyTapEffect(int viewResId, final int drawableInt, final int defDrawable) {
		final View view = fV(viewResId);
		// Before API 16, View.setBackground does not exist, so setBackgroundDrawable is used
		// there.
		if (Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(getResources().getDrawable(drawableInt));
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						SuperExceptionHandler.LogException(getApplicationContext(), e);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							view.setBackgroundDrawable(getResources().getDrawable(defDrawable));
						}
					});
				}
			});
			t.start();
		} else {
			view.setBackground(getResources().getDrawable(drawableInt));
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						SuperExceptionHandler.LogException(getApplicationContext(), e);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							view.setBackground(getResources().getDrawable(defDrawable));
						}
					});
				}
			});
			t.start();
		}
	}

	/**
	 * Deletion of the last saved picture is delegated to ImageUtils; any failure is only logged.
	 */
	public void CancellaUltimaFoto(long id) {
		try {
			new ImageUtils(getApplicationContext()).DeleteLastSavedPicture(this, id);
		} catch (Exception e1) {
			WriteDebugLog(getApplicationContext(), "Errore in CancellaUltimaFoto: " + e1.getMessage());
		}
	}

	/**
	 * A missing active network counts as offline; connecting counts as online.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isConnectedOrConnecting() : false;
	}

	/**
	 * Asks for the network of type 0 and reports whether it is connected or connecting; null info
	 * counts as false.
	 */
	public boolean isOnline3G() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getNetworkInfo(0) != null ? cm.getNetworkInfo(0).isConnectedOrConnecting() : false;
	}

	/**
	 * INVISIBLE keeps the view's layout space; a null view is ignored.
	 */
	public void ChangeViewVisibility(View v, boolean visible) {
		if (v != null) {
			v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// The lifecycle is marked destroyed before cleanup, so that balloons tied to this owner
		// are released first.
		lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
		if (m_db != null) {
			if (m_db.isDataBaseOpen()) {
				m_db.CloseDb();
			}
		}
		// Only a service that is still connected is stopped and unbound, since
		// onServiceDisconnected clears the reference.
		if (mBackGService != null) {
			mBackGService.StopService();
			unbindService(mBackGConnection);
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed here because the orientation may have changed while the activity was paused.
		CURRENT_ORIENTATION = getResources().getConfiguration().orientation;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ActivityManager m = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = m.getRunningAppProcesses();
			if (runningAppProcesses != null) {
				// Only the first process in the list is checked; an importance above FOREGROUND
				// means the app is not in front, and GPS start is suppressed.
				ActivityManager.RunningAppProcessInfo runningAppProcessInfo = runningAppProcesses.get(0);
				if (runningAppProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					checkAndStartGps = false;
				}
			}
		}
		lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
		// ParcoBici and MainMenu load their globals in CaricaDati instead; for other screens, the
		// first resume after onCreate skips the reload because onCreate has just done it.
		if (!m_CurrentActivity.equals("ParcoBici") && !m_CurrentActivity.equals("MainMenu")) {
			if (!isOnCreate) {
				m_globals = globUtils.ricaricaGlobals(getApplicationContext());
			} else {
				isOnCreate = false;
			}
		}
		// Registers this activity as the receiver of posted messages each time it comes to the
		// front, so codes reach the visible screen.
		SetMessagingSystem();
		loadAdvertise(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Balloons are dismissed without being marked as seen, so they can be rebuilt for the new
		// orientation.
		DestroyBalloons(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ActivityManager m = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = m.getRunningAppProcesses();
			if (runningAppProcesses != null) {
				ActivityManager.RunningAppProcessInfo runningAppProcessInfo = runningAppProcesses.get(0);
				if (runningAppProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					checkAndStartGps = false;
				}
			}
		}
		CURRENT_ORIENTATION = getResources().getConfiguration().orientation;
		loadAdvertise(this);
	}

	/**
	 * In the paid version, both ad containers are hidden when the layout has them; the free
	 * version leaves them as laid out.
	 */
	public void loadAdvertise(Activity activity) {
		if (!LibProjectConstants.IS_FREE_VERSION) {
			View v = fV(R.id.layoutAd);
			if (v != null) {
				v.setVisibility(View.GONE);
			}
			v = fV(R.id.layoutAd2);
			if (v != null) {
				v.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Either auto-banner image opens the app's store listing; other views are ignored.
	 */
	public void ImageViewClickHandler(View v) {
		if (v.getId() == R.id.imageViewAutoBanner1 || v.getId() == R.id.imageViewAutoBanner2) {
			Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(
					"https://play.google.com/store/apps/details?id=com.example.bikeactivity"));
			startActivity(viewIntent);
		}
	}

	/**
	 * Returns true when versione1 is lower than or equal to versione2; each dotted part is
	 * weighted, major by 1,000,000 and minor by 1,000.
	 */
	public boolean compareVersions(String versione1, String versione2) {
		boolean isMyVersionHigherOrEqual = true;
		try {
			StringTokenizer versione1Tk = new StringTokenizer(versione1, ".");
			// Missing parts count as 0, so "2" compares as 2.0.0; a non-numeric part throws, and
			// the catch then leaves the result true.
			int primaVersione1Tk = versione1Tk.hasMoreTokens() ? Integer.valueOf(versione1Tk.nextToken()) : 0;
			int secondaVersione1Tk = versione1Tk.hasMoreTokens() ? Integer.valueOf(versione1Tk.nextToken()) : 0;
			int terzaVersione1Tk = versione1Tk.hasMoreTokens() ? Integer.valueOf(versione1Tk.nextToken()) : 0;
			StringTokenizer versione2Tk = new StringTokenizer(versione2, ".");
			int primaVersione2Tk = versione2Tk.hasMoreTokens() ? Integer.valueOf(versione2Tk.nextToken()) : 0;
			int secondaVersione2Tk = versione2Tk.hasMoreTokens() ? Integer.valueOf(versione2Tk.nextToken()) : 0;
			int terzaVersione2Tk = versione2Tk.hasMoreTokens() ? Integer.valueOf(versione2Tk.nextToken()) : 0;
			// Example: "1.2.3" gives 1,002,003 and "1.10.0" gives 1,010,000, so comparing them
			// returns true; a minor or patch part above 999 spills into the next weight.
			long valoreVersione1 = (long) (primaVersione1Tk * 1000000) + secondaVersione1Tk * 1000 + terzaVersione1Tk;
			long valoreVersione2 = (long) (primaVersione2Tk * 1000000) + secondaVersione2Tk * 1000 + terzaVersione2Tk;
			if (valoreVersione1 > valoreVersione2) {
				isMyVersionHigherOrEqual = false;
			}
		} catch (Exception e) {
			WriteDebugLog(getApplicationContext(), e.getMessage());
		}
		return isMyVersionHigherOrEqual;
	}

	/**
	 * Does nothing when offline; otherwise a worker thread fetches the latest version string and
	 * always posts CHECK_VERSION_OK or CHECK_VERSION_KO, KO also covering any error.
	 */
	public void getLatestAvailableVersion() {
		if (isOnline()) {
			new Thread(new Runnable() {
				public void run() {
					// Gives the thread a Looper so that PostMessage can build a Handler here if
					// none exists yet.
					Looper.prepare();
					boolean newerVersionAvailable = false;
					try {
						String strLatest = "";
						MyLog.d(getApplicationContext(), "Getting latest available version from: " + LibProjectConstants.LATEST_VERSION_URL_ADDRESS);
						URL url = new URL(LibProjectConstants.LATEST_VERSION_URL_ADDRESS);
						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						// Connect and read each time out after 3 seconds, which counts as no newer
						// version.
						urlConnection.setConnectTimeout(3000);
						urlConnection.setReadTimeout(3000);
						MyLog.d(getApplicationContext(), "conn. resp. code: " + urlConnection.getResponseCode());
						if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							try {
								InputStream in = new BufferedInputStream(urlConnection.getInputStream());
								// The body's newline is turned into a space and trimmed, so
								// "2.5.1\n" becomes "2.5.1".
								strLatest = convertStreamToString(in).replace('\n', ' ').trim();
							} catch (Exception e2) {
								MyLog.d(getApplicationContext(), "URL Connection time out !!");
							} finally {
								urlConnection.disconnect();
							}
						}
						// compareVersions returns false only when the fetched version is strictly
						// higher than the installed one, and that is the newer-version case.
						if (!strLatest.equals("") && !CustomActivity.this.compareVersions(strLatest, SoftwareVersion.getVersion()))
							newerVersionAvailable = true;
					} catch (Exception e) {
						e.printStackTrace();
						SuperExceptionHandler.LogException(getApplicationContext(), e);
					}
					if (newerVersionAvailable) {
						PostMessage(CHECK_VERSION_OK);
					} else {
						PostMessage(CHECK_VERSION_KO);
					}
				}
			}).start();
		}
	}

	/**
	 * Reads the whole stream as UTF-8, adding "\n" after each line, and always closes the stream;
	 * a read error is logged and the text read so far is returned.
	 */
	private String convertStreamToString(InputStream is) throws UnsupportedEncodingException {
		BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		try {
			String line = null;
			for (;;) {
				line = in.readLine();
				if (line == null)
					break;
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), e);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds a support report with device, OS and free or paid version, then the result message, a
	 * separator and, if requested and present, the contents of tmp/export.log; it is then handed
	 * to SendEmail for the support address.
	 */
	public void SpedisciSegnalazione(String subject, ResultBean res, boolean allegaugualmenteFileLog) {
		String mailBody = "Device: " + Build.MANUFACTURER + " " + Build.MODEL;
		mailBody += "\n";
		mailBody += "OS: " + Build.VERSION.RELEASE;
		mailBody += "\n";
		if (LibProjectConstants.IS_FREE_VERSION) {
			mailBody += "Version: free " + SoftwareVersion.getVersion();
		} else {
			mailBody += "Version: paid " + SoftwareVersion.getVersion();
		}
		mailBody += "\n";
		if (res != null) {
			mailBody += res.getMessage();
		}
		mailBody += "\n\n\n\n\n----------------------------\n\n";
		if (allegaugualmenteFileLog) {
			MiscUtils m = new MiscUtils(getApplicationContext());
			if (m.FileExists(LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN
					+ "/tmp", "export.log")) {
				// Each token that MiscUtils.ReadFile yields is added on its own line.
				StringTokenizer st = MiscUtils.ReadFile(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())
						+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp/export.log");
				while (st.hasMoreTokens()) {
					mailBody += st.nextToken() + "\n";
				}
			}
		}
		SendEmail("support@bikeactivity.example", subject, mailBody, null, false);
	}

	/**
	 * Sends without a preset recipient; the user picks one in the mail app.
	 */
	public void SendEmail(String _subject, String messageBody, EmailAttachmentBean bean, boolean addSignedText) {
		SendEmail("", _subject, messageBody, bean, addSignedText);
	}

	/**
	 * Opens the system chooser with an ACTION_SEND mail; an attachment sets the MIME type and a
	 * file URI, while no attachment means text/html; any exception is shown as a toast.
	 */
	public void SendEmail(String _mailAddress, String _subject, String _messageBody, EmailAttachmentBean bean,
			boolean addSignedText) {
		// The signature wording depends on the version; the free one also appends the invitation
		// to buy the full version.
		if (addSignedText) {
			if (!LibProjectConstants.IS_FREE_VERSION) {
				_messageBody += "\n\n\npowered by Bike Activity";
			} else {
				_messageBody += "\n\n\npowered by Bike Activity Free";
				_messageBody += "\n\n" + getString(R.string.dialog_considera_acquisto_versione_full);
			}
		}
		try {
			final Map<String, String> params = new HashMap<>();
			// Timestamp, subject and content type are logged as a Flurry event before the chooser
			// opens.
			params.put("timestamp", DBUtils.getDateForDb());
			params.put("subject", _subject);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { _mailAddress });
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, _subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, _messageBody);
			if (bean != null) {
				sendIntent.setType(bean.getContentType());
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
						"file://" + bean.getFilePath() + "/" + bean.getFileName()));
				params.put("content_type", bean.getContentType());
			} else {
				sendIntent.setType("text/html");
				params.put("content_type", "text/html");
			}
			// log event
			FlurryUtils.flurryOnEvent("send_email", params);
			// show chooser
			startActivity(Intent.createChooser(sendIntent, "Send Email"));
		} catch (Exception e) {
			MessageToast(e.getMessage());
		}
	}

	/**
	 * Same as SendEmail but with ACTION_SEND_MULTIPLE, plain text, a footer from MiscUtils, and
	 * one file URI per attachment built from its path and name.
	 */
	public void SendEmailMultipleAttachments(String _subject, String _messageBody,
			ArrayList<EmailAttachmentBean> arrAttachment, boolean addSignedText) {
		if (addSignedText) {
			MiscUtils m = new MiscUtils(getApplicationContext());
			_messageBody += m.getFooterSignature(getApplicationContext());
		}
		try {
			final Map<String, String> params = new HashMap<>();
			params.put("timestamp", DBUtils.getDateForDb());
			params.put("subject", _subject);
			Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, _subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, _messageBody);
			ArrayList<Uri> arrUri = new ArrayList<Uri>();
			for (int i = 0; i < arrAttachment.size(); i++) {
				EmailAttachmentBean bean = arrAttachment.get(i);
				arrUri.add(Uri.fromFile(new File(bean.getFilePath() + "/" + bean.getFileName())));
			}
			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrUri);
			// log event
			FlurryUtils.flurryOnEvent("send_email", params);
			// show chooser
			startActivity(Intent.createChooser(sendIntent, "Send Email"));
		} catch (Exception e) {
			MessageToast(e.getMessage());
		}
	}

	/**
	 * Stores the version row with "insert or replace"; single quotes in the note are doubled so
	 * that the SQL literal stays intact, so "it's" is written as 'it''s'.
	 */
	public void UpdateDatabaseVersion(int _versione, String _nota) {
		WriteDebugLog(getApplicationContext(), "aggiorno database version: " + _versione + ", " + _nota);
		m_db.ExecuteUpdate("insert or replace into DBVersion (id_version, nota) values (" + _versione + ", '"
				+ _nota.replace("'", "''") + "')");
	}

	/**
	 * Subclasses call this after their layout is set: it records the write-permission state,
	 * reloads globals on the three main screens, re-applies the language and the custom font, and
	 * schedules balloon creation.
	 */
	public void CaricaDati() {
		if (HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			IS_MISSING_WRITE_PERMISSION = true;
		} else {
			IS_MISSING_WRITE_PERMISSION = false;
		}
		if ((m_CurrentActivity.equals("ParcoBici") || m_CurrentActivity.equals("MainMenu") || m_CurrentActivity
				.equals("ToolGPSRecorder"))) {
			CaricaGlobals();
		}
		GetLanguage(getApplicationContext());
		// The font goes onto rootLinearLayout, or onto frameLayoutMain when the layout has no such
		// root.
		ViewGroup parent = (ViewGroup) findViewById(R.id.rootLinearLayout);
		if (parent == null) {
			parent = (ViewGroup) findViewById(R.id.frameLayoutMain);
		}
		m_lu.setFont(getApplicationContext(), parent, mFont);
		PostMessageDelayed(CREATE_BALLOONS, 500);
	}

	/**
	 * OK is the buy button; DialogPressedButtonOk opens the store for
	 * DIALOG_ACQUISTA_VERSIONE_COMPLETA, and the close button does nothing beyond logging.
	 */
	public void DialogFunzioneAPagamento() {
		ShowTwoButtonsDialog(getString(R.string.label_funzione_disponibile_versione_pagamento) + "\n\n" + getString(
				R.string.dialog_considera_acquisto_versione_full), getString(R.string.buttons_acquista), getString(
						R.string.buttons_chiudi), DIALOG_ACQUISTA_VERSIONE_COMPLETA);
	}

	/**
	 * Finds a bike id in the comma-separated id list of the globals: with "4,7,9", id "7" gives 1
	 * and an absent id gives -1.
	 */
	public int getListIndex(String _idBici) {
		int ret = -1;
		String ids[] = m_globals.getListOfId().split("\\,");
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].equals(_idBici)) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	@Override
	protected void attachBaseContext(Context _newBase) {
		// From API 28, the base context is wrapped with the stored language before it is attached;
		// older versions attach the plain context and rely on changeLocale later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			super.attachBaseContext(GetLanguage(_newBase));
		} else {
			super.attachBaseContext(_newBase);
		}
	}

	/**
	 * Reads the Config row, picks the language (a saved code unless it is "auto", otherwise the
	 * system one), applies it, and on API 28 and later returns a context configured for it; other
	 * paths return null.
	 */
	public Context GetLanguage(Context _newBase) {
		// attachBaseContext runs before onCreate, so the database object may have to be created
		// here; it is opened for this call and closed in the finally block.
		if (m_db == null) {
			m_db = new DBClass(_newBase);
		}
		m_db.OpenDb();
		try {
			// Config is read from its first row; an empty table throws and ends up in the catch,
			// returning null.
			Hashtable<String, String> rows = m_db.ExecuteQuery("select * from Config").get(0);
			String savedLangCode = rows.get("lang_code");
			String newSystemLangCode = null;
			// m_SystemLocale is set only in onCreate, so when called from attachBaseContext the
			// stored system code is used unchanged.
			if (m_SystemLocale != null) {
				if (!rows.get("system_lang_code").equals(m_SystemLocale.getLanguage())) {
					newSystemLangCode = m_SystemLocale.getLanguage();
					m_db.ExecuteUpdate("update " + "Config" + " set " + "system_lang_code"
							+ " = '" + newSystemLangCode.replace("'", "''") + "'");
				} else {
					newSystemLangCode = rows.get("system_lang_code");
				}
			} else {
				newSystemLangCode = rows.get("system_lang_code");
			}
			// imposta unit system
			if (m_globals != null) {
				// The unit system stored in Config is pushed into the globals whenever they are
				// loaded.
				m_globals.setUnitSystem(Integer.parseInt(rows.get("unit_measure")), true);
			}
			String newLang = newSystemLangCode;
			// A saved code other than "auto" overrides the system language and is copied into the
			// globals.
			if (!savedLangCode.equals("auto")) {
				WriteDebugLog(_newBase, "Setting custom locale: " + savedLangCode);
				if (m_globals != null) {
					m_globals.setLangCode(savedLangCode, true);
				}
				newLang = savedLangCode;
			} else {
				WriteDebugLog(_newBase, "phone driven locale: " + newSystemLangCode);
			}
			Locale locale = new Locale(newLang);
			Locale.setDefault(locale);
			// getBaseContext is still null during attachBaseContext, so this branch runs only on
			// later calls, such as from CaricaDati.
			if (_newBase != null && getBaseContext() != null) {
				changeLocale(this, locale.getLanguage(),
						getBaseContext().getResources() != null ? getBaseContext().getResources().getDisplayMetrics() : null);
				ImpostaVariabileLingua();
			}
			// start layout change
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				// The configuration's locale and layout direction are set so that right-to-left
				// languages mirror the layout.
				Configuration config = _newBase.getResources().getConfiguration();
				config.setLocale(locale);
				config.setLayoutDirection(locale);
				return _newBase.createConfigurationContext(config);
			}
			// end layout change
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(_newBase, e);
		} finally {
			if (m_db.isDataBaseOpen()) {
				m_db.CloseDb();
			}
		}
		return null;
	}

	/**
	 * Maps the resource language to the numeric id that Lang and the translation tables use: it 0,
	 * de 2, es 3, fr 4, ru 5, and any other language 1 with the UK locale.
	 */
	private void ImpostaVariabileLingua() {
		if (getApplicationContext() != null && getApplicationContext().getResources() != null) {
			m_locale = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
		}
		int id_lang = 1;
		currentLocale = Locale.UK;
		if (m_locale.equals("it")) {
			id_lang = 0;
			currentLocale = Locale.ITALY;
		} else if (m_locale.equals("es")) {
			id_lang = 3;
			currentLocale = Locale.getDefault();
		} else if (m_locale.equals("de")) {
			id_lang = 2;
			currentLocale = Locale.GERMANY;
		} else if (m_locale.equals("fr")) {
			id_lang = 4;
			currentLocale = Locale.FRANCE;
		} else if (m_locale.equals("ru")) {
			id_lang = 5;
			currentLocale = new Locale("ru", "RU");
		}
		ml = new Lang(id_lang);
	}

	/**
	 * Updates the resources' locale in place; a null or empty code uses the default locale.
	 */
	public static void changeLocale(Activity context, String lang, DisplayMetrics metrics) {
		Resources res = context.getResources();
		Configuration conf = res.getConfiguration();
		if (lang == null || lang.length() == 0) {
			conf.locale = Locale.getDefault();
		} else if (lang.indexOf('-') != -1) {
			String[] sLoc = lang.split("-");
			conf.locale = new Locale(sLoc[0], sLoc[1].substring(1));
		} else {
			conf.locale = new Locale(lang);
		}
		res.updateConfiguration(conf, metrics);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Open balloons are dismissed without being marked as seen when the screen stops.
		if (hashBalloons != null && hashBalloons.size() > 0) {
			DestroyBalloons(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
		// These static constants are filled from resources at each start, so code reading them
		// before any onStart sees their initial values.
		LibProjectConstants.FLURRY_APP_ID = getString(R.string.FLURRY_APP_ID);
		LibProjectConstants.TAG = getString(R.string.TAG);
		LibProjectConstants.FOLDER_APPLICATION_MAIN = getString(R.string.FOLDER_APPLICATION_MAIN);
		LibProjectConstants.LATEST_VERSION_URL_ADDRESS = getString(R.string.LATEST_VERSION_URL_ADDRESS);
		// The free version is recognised by "free" anywhere in the package name.
		LibProjectConstants.IS_FREE_VERSION = CustomActivity.this.getApplicationContext().getPackageName().contains("free");
		LibProjectConstants.PREFS_CONFIG_NAME = getString(R.string.PREFS_CONFIG_NAME);
		// Globals that exist but have lost their language code are reloaded.
		if (m_globals != null && (m_globals.getLangCode() == null)) {
			m_globals = new GlobalsUtils().ricaricaGlobals(getApplicationContext());
		}
	}

	/**
	 * Returns the system locale rather than the app's, reading the first entry of the locale list
	 * from API 24 on.
	 */
	public Locale getCurrentLocale(Context ctx) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			return Resources.getSystem().getConfiguration().getLocales().get(0);
		} else {
			return Resources.getSystem().getConfiguration().locale;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The registry is created before anything else so that getLifecycle works for the rest of
		// onCreate and the subclass.
		lifecycleRegistry = new LifecycleRegistry(this);
		lifecycleRegistry.markState(Lifecycle.State.CREATED);
		if (this.getComponentName().toString().contains("Portrait")) {
			m_portrait = "Portrait";
		}
		isOnCreate = true;
		// Every thread without its own handler reports uncaught exceptions through
		// SuperExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		if (m_SystemLocale == null) {
			m_SystemLocale = getCurrentLocale(getApplicationContext());
		}
		if (mFont == null) {
			mFont = Typeface.createFromAsset(getAssets(), "fonts/negotiateFree.ttf");
		}
		m_ApplicationTitle = getString(R.string.MAIN_TITLE);
		m_parametriPassati = getIntent().getExtras();
		m_onEmulator = "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT);
		// The language object must exist before CaricaGlobals, which passes it to BikeSituation.
		ImpostaVariabileLingua();
		// MainMenu loads its globals later, in CaricaDati.
		if (!m_CurrentActivity.equals("MainMenu")) {
			CaricaGlobals();
		}
		m_decodifiche = new Decodifiche(getResources());
		m_lu = new LayoutUtils(getApplicationContext());
		WriteDebugLog(getApplicationContext(), "Phone locale: " + m_locale);
		// super.onCreate runs last, after the shared state above is ready.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reloads the globals, clears the bike type once when m_svuotaTipologia asks for it, creates a
	 * database object and copies the current bike and component ids.
	 */
	private void CaricaGlobals() {
		m_globals = globUtils.ricaricaGlobals(getApplicationContext());
		if (m_svuotaTipologia) {
			// resetta la selezione
			m_svuotaTipologia = false;
			m_globals.setTipologiaBici(0);
		}
		m_db = new DBClass(getApplicationContext());
		m_idBici = m_globals.getId_bici();
		m_descBici = m_globals.getDescBici();
		m_idComponente = m_globals.getId_componente();
		m_bikeSituation = new BikeSituation(this, ml, m_globals.getUnitSystem());
	}

	private void SetMessagingSystem() {
		// A new Handler is bound to the calling thread's Looper, normally the UI thread during
		// onResume.
		mHandler = new HandlerExtension();
		// Registers a listener in HandleMessageActivities that turns a delivered message into
		// onMessageReceived(msg.what); each call replaces the registration.
		HandleMessageActivities.setHandleMessageInterface(new HandleMessageInterface() {
			@Override
			public void gotMessage(Message msg) {
				onMessageReceived(msg.what);
			}
		});
	}

	static private final class HandlerExtension extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Passes each message to HandleMessageActivities instead of handling it, so delivery
			// reaches the listener registered last.
			HandleMessageActivities.PostMessage(msg);
		}
	}

	/**
	 * State for SAF import: the extension required by performFileSearch and the path of the copy
	 * made by CopyFileToAppDirTask.
	 */
	public String WANTED_EXTENSION = "";
	public String ImportPathAndFile = "";
	public final String EXTENSION_BIKE_FILE = "bike";
	public final String EXTENSION_COMPONENTS_FILE = "components";
	public final String EXTENSION_GPX_FILE = "gpx";
	/**
	 * File-import messages: the copy is ready, the name has the wrong extension, or the temporary
	 * copy should be deleted.
	 */
	public final int MESSAGE_FILE_IS_READY = 347241;
	public final int MESSAGE_FILE_WRONG_EXTENSION = 347242;
	public final int MESSAGE_REMOVE_TEMP_FILE = 347243;

	/**
	 * Base message handler: it handles the file-import codes, then always passes the code to the
	 * Drive dispatcher; subclasses override it and call super for these codes.
	 */
	protected void onMessageReceived(int _msg) {
		switch (_msg) {
		case MESSAGE_FILE_WRONG_EXTENSION:
			ShowOneButtonDialog(getString(R.string.message_wrong_file_name).replace("EXT", WANTED_EXTENSION), getString(
					R.string.buttons_ok));
			break;
		case MESSAGE_REMOVE_TEMP_FILE:
			try {
				MiscUtils.DeleteFile(ImportPathAndFile);
			} catch (Exception ee) {
			}
			break;
		}
		// Every code reaches the Drive dispatcher, including codes handled above, since the Drive
		// codes do not overlap them.
		DRIVE_onMessageReceived(_msg);
	}

	/**
	 * Delivery is asynchronous even from the UI thread, so the caller returns before
	 * onMessageReceived runs.
	 */
	public void PostMessage(int _code) {
		Message msg = Message.obtain();
		msg.what = _code;
		if (mHandler == null) {
			SetMessagingSystem();
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Same as PostMessage, but delivered after the given delay in milliseconds.
	 */
	public void PostMessageDelayed(int _code, long _delaymillis) {
		Message msg = Message.obtain();
		msg.what = _code;
		if (mHandler == null) {
			SetMessagingSystem();
		}
		mHandler.sendMessageDelayed(msg, _delaymillis);
	}

	public void ShowSimpleProgressDialog() {
		ShowSimpleProgressDialog(getString(R.string.dialog_attendere_prego));
	}

	/**
	 * Keeps the screen on, then starts the DefaultProgress activity with the title as both title
	 * and text; CloseSimpleProgressDialog ends it through a broadcast.
	 */
	public void ShowSimpleProgressDialog(String title) {
		MyLog.d(getApplicationContext(), "ShowSimpleProgressDialog");
		simpleProgressTitle = title;
		try {
			if (m_window != null)
				m_window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Intent m_intent = new Intent(getApplicationContext(), DefaultProgress.class);
					m_intent.putExtra("Title", simpleProgressTitle);
					m_intent.putExtra("Text", simpleProgressTitle);
					startActivity(m_intent);
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
			}
		});
	}

	/**
	 * Clears keep-screen-on and sends the broadcast action that the progress activity listens for;
	 * both run on the UI thread, so this can be called from any thread.
	 */
	public void CloseSimpleProgressDialog() {
		MyLog.d(getApplicationContext(), "CloseSimpleProgressDialog");
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (m_window != null)
						m_window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
				try {
					Intent intent = new Intent();
					intent.setAction("it.obvaria.bikeactivitylib.progress.receiver.intent.action.CLOSE");
					sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
			}
		});
	}

	/**
	 * Back and menu are consumed and passed to the hooks below; back does not call super, so a
	 * screen closes only if its BackButtonPressed does so.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			BackButtonPressed();
			break;
		case KeyEvent.KEYCODE_MENU:
			MenuButtonPressed();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/***
	 * Handle back and menu buttons
	 */
	public void BackButtonPressed() {
	}

	/**
	 * Hooks that subclasses override; here they do nothing.
	 */
	public void MenuButtonPressed() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret;
		event.getAction();
		ret = super.onTouchEvent(event);
		return ret;
	}

	/**
	 * Tints the button's background drawable with a multiply filter, or removes the filter when
	 * flag is false.
	 */
	public void HighLight(Button button, boolean flag, int color) {
		Drawable d = button.getBackground();
		if (flag) {
			d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
		} else {
			button.invalidateDrawable(d);
			d.clearColorFilter();
		}
	}

	/**
	 * Builds the toast on the UI thread and applies the app font to its view; the font and layout
	 * utilities are created if still missing.
	 */
	public void MessageToast(String testo) {
		messageToastText = testo;
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), messageToastText, Toast.LENGTH_SHORT);
				if (mFont == null) {
					mFont = Typeface.createFromAsset(getAssets(), "fonts/negotiateFree.ttf");
				}
				if (m_lu == null) {
					m_lu = new LayoutUtils(getApplicationContext());
				}
				m_lu.setFont(getApplicationContext(), (ViewGroup) toast.getView(), mFont);
				toast.show();
			}
		});
	}

	public void MessageToastLong(String testo) {
		messageToastText = testo;
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), messageToastText, Toast.LENGTH_LONG);
				if (mFont == null) {
					mFont = Typeface.createFromAsset(getAssets(), "fonts/negotiateFree.ttf");
				}
				if (m_lu == null) {
					m_lu = new LayoutUtils(getApplicationContext());
				}
				m_lu.setFont(getApplicationContext(), (ViewGroup) toast.getView(), mFont);
				toast.show();
			}
		});
	}

	/**
	 * Short wrappers for findViewById; fTV casts to TextView, and Bd parses the view's text as a
	 * BigDecimal.
	 */
	public View fV(int _viewName) {
		return findViewById(_viewName);
	}

	public TextView fTV(int _viewName) {
		return (TextView) fV(_viewName);
	}

	public BigDecimal Bd(int _viewName) {
		// Text that is not a number throws NumberFormatException from the BigDecimal constructor.
		BigDecimal ret = new BigDecimal(m_lu.View_getText(fV(_viewName), true));
		return ret;
	}

	/**
	 * Read from m_arrDati through DBUtils, first row or given row.
	 */
	public String getFirstValue(String _fieldName) {
		return DBUtils.getFirstValue(m_arrDati, _fieldName);
	}

	public String getValue(int _index, String _fieldName) {
		return DBUtils.getValue(m_arrDati, _index, _fieldName);
	}

	/**
	 * Prefixes each log line with the current activity's name; WriteDebugLog goes through MyLog,
	 * WriteLog to Log.e.
	 */
	public void WriteDebugLog(Context v, String _message) {
		MyLog.d(v, m_CurrentActivity + " - " + _message);
	}

	public void WriteLog(String _message) {
		Log.e(LibProjectConstants.TAG, m_CurrentActivity + " - " + _message);
	}

	/*
	 * DIALOGS
	 */
	public void DialogPressedButtonOk(int _dialogCode) {
		MyLog.d(getApplicationContext(), "CustomActivity->DialogPressedButtonOk , _dialogCode : " + _dialogCode);
		// Base handling of an OK press: after the rationale dialog it sends the saved permission
		// request, and after the purchase prompt it opens the store; other codes are left to
		// subclasses.
		if (_dialogCode == PERMISSION_RATIONALE_SHOWN) {
			RequestPermission(CURRENT_PERMISSION_REQUESTED, CURRENT_PERMISSION_TARGET);
		} else if (_dialogCode == DIALOG_ACQUISTA_VERSIONE_COMPLETA) {
			Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(
					"https://play.google.com/store/apps/details?id=com.example.bikeactivity"));
			startActivity(viewIntent);
		}
	}

	/**
	 * Neutral presses are only logged here; subclasses override to react.
	 */
	public void DialogPressedButtonNeutral(int _dialogCode) {
		MyLog.d(getApplicationContext(), "CustomActivity->DialogPressedButtonNeutral , _dialogCode : " + _dialogCode);
	}

	/**
	 * Receives values from input tools and custom dialogs; the base version only dismisses both
	 * custom dialogs when asked, and subclasses override it to use the values.
	 */
	public void DialogPressedButtonOk(int _dialogCode, String _val1, String _val2, boolean closeAlsoAlertDialog) {
		if (closeAlsoAlertDialog) {
			if (m_dial != null) {
				try {
					m_dial.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
			}
		}
		if (closeAlsoAlertDialog) {
			if (m_dial2 != null) {
				try {
					m_dial2.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
			}
		}
	}

	public void DialogPressedButtonCancel(int _dialogCode) {
		MyLog.d(getApplicationContext(), "CustomActivity->DialogPressedButtonCancel , _dialogCode : " + _dialogCode);
		// The login offered after a Drive failure is the negative button: access is revoked and
		// permissions requested again from the saved activity.
		if (_dialogCode == DRIVE_PERFORM_LOGIN) {
			DRIVE_RevokeUserPermission();
			DRIVE_CheckForGooglePermissions(DRIVE_Current_Invoking_Activity);
		}
	}

	/**
	 * Not cancelable by default, so back or an outside tap cannot close it without a button.
	 */
	public void ShowTwoButtonsDialog(String _message, String _okButtonName, String _cancelButtonName, int _dialogCode) {
		ShowTwoButtonsDialog(_message, _okButtonName, _cancelButtonName, false, _dialogCode);
	}

	public void ShowTwoButtonsDialog(String _message, String _okButtonName, String _cancelButtonName,
			boolean booExitOnTouchOutside, int _dialogCode) {
		try {
			// The code is stored for the result paths, while each listener captures _dialogCode
			// itself, so a press reports its own dialog's code even if another dialog has since
			// changed m_currentDialogcode.
			m_currentDialogcode = _dialogCode;
			m_builder = new AlertDialog.Builder(new ContextThemeWrapper(this, DIALOG_THEME_CONST));
			m_builder.setTitle(DIALOG_TITLE);
			m_builder.setIcon(R.drawable.dialog_icon);
			// The cancelable flag controls both the back key and an outside tap.
			m_builder.setMessage(_message).setCancelable(booExitOnTouchOutside).setPositiveButton(_okButtonName,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
								SuperExceptionHandler.LogException(getApplicationContext(), e);
							}
							DialogPressedButtonOk(_dialogCode);
						}
					}).setNegativeButton(_cancelButtonName, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
								SuperExceptionHandler.LogException(getApplicationContext(), e);
							}
							DialogPressedButtonCancel(_dialogCode);
						}
					});
			m_alert_2buttons = m_builder.create();
			m_alert_2buttons.show();
			// Styling runs after show(), when the message and button views exist to be found.
			ApplyDialogTextStyle(m_alert_2buttons);
			ApplyFontStyle(m_alert_2buttons);
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}

	/**
	 * Uses the generic DIALOG_ONE_BUTTON code, which the base OK handler ignores.
	 */
	public void ShowOneButtonDialog(String _message, String _OkButtonName) {
		ShowOneButtonDialog(_message, _OkButtonName, DIALOG_ONE_BUTTON);
	}

	public void ShowOneButtonDialog(String _message, String _OkButtonName, int _dialogCode) {
		try {
			// The storage root path in a message is replaced with a readable label before it is
			// shown.
			if (_message.contains(LibProjectConstants.FOLDER_SDCARD(getApplicationContext()))) {
				_message = _message.replace(LibProjectConstants.FOLDER_SDCARD(getApplicationContext()),
						getString(R.string.dialog_scheda_di_memoria_cartella));
			}
			m_currentDialogcode = _dialogCode;
			m_builder = new AlertDialog.Builder(new ContextThemeWrapper(this, DIALOG_THEME_CONST));
			m_builder.setTitle(DIALOG_TITLE);
			m_builder.setIcon(R.drawable.dialog_icon);
			// Always non-cancelable, so the OK button is the only way out and always produces an
			// OK callback.
			m_builder.setMessage(_message).setCancelable(false).setPositiveButton(_OkButtonName,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
								SuperExceptionHandler.LogException(getApplicationContext(), e);
							}
							DialogPressedButtonOk(_dialogCode);
						}
					});
			m_alert_1button = m_builder.create();
			m_alert_1button.show();
			ApplyDialogTextStyle(m_alert_1button);
			ApplyFontStyle(m_alert_1button);
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}

	/**
	 * Adds a neutral button to the two-button dialog; the same code-capture and styling rules
	 * apply.
	 */
	public void ShowThreeButtonsDialog(String _message, String _okButtonName, String _neutralButtonName,
			String _cancelButtonName, int _dialogCode) {
		ShowThreeButtonsDialog(_message, _okButtonName, _neutralButtonName, _cancelButtonName, false, _dialogCode);
	}

	public void ShowThreeButtonsDialog(String _message, String _okButtonName, String _neutralButtonName,
			String _cancelButtonName, boolean booExitOnTouchOutside, int _dialogCode) {
		try {
			m_currentDialogcode = _dialogCode;
			m_builder = new AlertDialog.Builder(new ContextThemeWrapper(this, DIALOG_THEME_CONST));
			m_builder.setTitle(DIALOG_TITLE);
			m_builder.setIcon(R.drawable.dialog_icon);
			m_builder.setMessage(_message).setCancelable(booExitOnTouchOutside).setPositiveButton(_okButtonName,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
								SuperExceptionHandler.LogException(getApplicationContext(), e);
							}
							DialogPressedButtonOk(_dialogCode);
						}
					}).setNeutralButton(_neutralButtonName, new DialogInterface.OnClickListener() {
						// The neutral listener does not call dismiss itself and only reports the
						// press.
						public void onClick(DialogInterface dialog, int id) {
							DialogPressedButtonNeutral(_dialogCode);
						}
					}).setNegativeButton(_cancelButtonName, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
								SuperExceptionHandler.LogException(getApplicationContext(), e);
							}
							DialogPressedButtonCancel(_dialogCode);
						}
					});
			m_alert_3buttons = m_builder.create();
			m_alert_3buttons.show();
			ApplyDialogTextStyle(m_alert_3buttons);
			ApplyFontStyle(m_alert_3buttons);
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}

	/**
	 * Opens the date tool; blockYear adds BLOCK_YEAR so the tool keeps the year fixed.
	 */
	public void ShowDialogAskForDate(String titolo, String oldDate, int dialogCode) {
		ShowDialogAskForDate(titolo, oldDate, dialogCode, false);
	}

	public void ShowDialogAskForDate(String titolo, String oldDate, int dialogCode, boolean blockYear) {
		m_currentDialogcode = dialogCode;
		Intent intent = new Intent(this.getApplicationContext(), ToolInsDate.class);
		// The tool gets the numeric language id as a string.
		intent.putExtra("LangCode", "" + ml.getCurLang());
		intent.putExtra("Title", titolo);
		if (blockYear) {
			intent.putExtra("BLOCK_YEAR", "true");
		}
		if (!oldDate.equals(""))
			intent.putExtra("LastValue", oldDate);
		// The same class serves both orientations; the result returns under
		// DIALOG_ASK_FOR_DATE_REQUEST_CODE, which onActivityResult here does not handle, leaving
		// it to subclasses.
		this.StartActivityForResult(ToolInsDate.class, ToolInsDate.class, intent, DIALOG_ASK_FOR_DATE_REQUEST_CODE);
	}

	/**
	 * Opens the date-time tool, and its result comes back as one ReturnedValue for the current
	 * code.
	 */
	public void ShowDialogAskForDateTime(String titolo, String oldDateTime, int dialogCode) {
		m_currentDialogcode = dialogCode;
		Bundle intent = new Bundle();
		intent.putString("LangCode", "" + ml.getCurLang());
		intent.putString("Title", titolo);
		// A non-empty old value must have date and time separated by a space: "D T" becomes LastD
		// D and LastT T.
		if (!oldDateTime.equals("")) {
			intent.putString("LastD", oldDateTime.split(" ")[0]);
			intent.putString("LastT", oldDateTime.split(" ")[1]);
		}
		this.StartActivityForResult(ToolInsDateTime.class, ToolInsDateTimePortrait.class, intent,
				DIALOG_ASK_FOR_DATETIME_REQUEST_CODE);
	}

	/**
	 * Opens the day-and-time tool for a given month and year, preset to today's day of the month.
	 */
	public void ShowDialogAskForDayTime(String titolo, String oldYear, String oldMonth, int dialogCode) {
		m_currentDialogcode = dialogCode;
		Bundle intent = new Bundle();
		intent.putString("LangCode", "" + ml.getCurLang());
		intent.putString("Title", titolo);
		Calendar curCal = MiscUtils.getCalendar();
		int dd = curCal.get(Calendar.DAY_OF_MONTH);
		// The preset date is day/month/year: on the 9th, month "3" and year Y give "9/3/Y".
		intent.putString("LastD", dd + "/" + oldMonth + "/" + oldYear);
		this.StartActivityForResult(ToolInsDayTime.class, ToolInsDayTimePortrait.class, intent,
				DIALOG_ASK_FOR_DAYTIME_REQUEST_CODE);
	}

	/**
	 * Looks up the saved input style for a tool code; no row means "default", and only "alternate"
	 * switches the number and brand dialogs to their alternate classes.
	 */
	public String getInputMethod(String toolName) {
		String inputMethod;
		ArrayList<Hashtable<String, String>> arrInputMethod = m_db.FastExecuteQuery("select input_method from inputmethods where tool_code = '"
				+ toolName.replace("'", "''") + "'");
		// The tool name is quoted with doubled single quotes so that it cannot end the SQL literal
		// early.
		if (arrInputMethod.size() > 0) {
			inputMethod = arrInputMethod.get(0).get("input_method");
		} else {
			inputMethod = "default";
		}
		return inputMethod;
	}

	/**
	 * "insert or replace" saves the choice, so each later dialog of that tool opens in the chosen
	 * style.
	 */
	public void setInputMethod(String toolName, String inputMethod) {
		m_db.FastExecuteUpdate("insert or replace into inputmethods (tool_code, input_method) values ('"
				+ toolName.replace("'", "''") + "','" + inputMethod.replace("'", "''") + "')");
	}

	/**
	 * Opens the five-row number tool with the standard data type.
	 */
	public void ShowDialogAskForNumber5(String titolo, String oldValue, int dialogCode, boolean consentiAppend, boolean isEditText) {
		ShowDialogAskForNumber5(titolo, oldValue, dialogCode, consentiAppend, isEditText, TipoDato.standard);
	}

	/*
	 * ASK FOR NUMBER
	 */
	public void ShowDialogAskForNumber5(String titolo, String oldValue, int dialogCode, boolean consentiAppend, boolean isEditText,
			TipoDato tipoDato) {
		// Both values are kept so that a later switch of data type or input method can reopen a
		// matching tool.
		selectedTipoDato = tipoDato;
		m_currentDialogcode = dialogCode;
		String inputMethod = getInputMethod("Number5");
		boolean use_alternate = inputMethod.equals("alternate");
		Bundle intent = new Bundle();
		intent.putString("Title", titolo);
		if (!oldValue.equals(""))
			intent.putString("LastValue", oldValue.replace(',', '.').split("\\.")[0]);
		// Only the dialog code 22220 adds the KmMese flag and, if appending is allowed,
		// ConsentiAppend.
		if (dialogCode == 22220) {
			intent.putString("KmMese", "KmMese");
			if (consentiAppend)
				intent.putString("ConsentiAppend", "true");
		}
		// Elevation and mileage types are sent as SWITCH_DATA_TYPE so the tool can offer to
		// switch; the standard type sends none.
		String dataType = "";
		if (tipoDato == TipoDato.elevazioni_neg) {
			dataType = "ELEVAZIONI_NEG";
		} else if (tipoDato == TipoDato.elevazioni_pos) {
			dataType = "ELEVAZIONI_POS";
		} else if (tipoDato == TipoDato.percorrenze) {
			dataType = "PERCORRENZE";
		}
		if (!dataType.equals("")) {
			intent.putString("SWITCH_DATA_TYPE", dataType);
		}
		if (isEditText) {
			intent.putString("HideHint", "HideHint");
		}
		intent.putString("ToolInsName", "Number5");
		// The alternate or standard class is chosen from the saved input style, and the portrait
		// variant from the rotation setting.
		if (use_alternate) {
			this.StartActivityForResult(ToolListNumber5rowsAlternate.class, ToolListNumber5rowsAlternatePortrait.class,
					intent, DIALOG_ASK_FOR_NUMBER_REQUEST_CODE);
		} else {
			this.StartActivityForResult(ToolListNumber5rows.class, ToolListNumber5rowsPortrait.class, intent,
					DIALOG_ASK_FOR_NUMBER_REQUEST_CODE);
		}
	}

	/*
	 * ASK FOR NUMBER
	 */
	public void ShowDialogAskForNumber6(String titolo, String oldValue, int dialogCode, boolean consentiAppend, boolean isEditText) {
		// Opens the six-row number tool with the standard data type.
		ShowDialogAskForNumber6(titolo, oldValue, dialogCode, consentiAppend, isEditText, TipoDato.standard);
	}

	/**
	 * Same as the five-row version, except that the old value is passed unchanged, decimals
	 * included.
	 */
	public void ShowDialogAskForNumber6(String titolo, String oldValue, int dialogCode, boolean consentiAppend, boolean isEditText,
			TipoDato tipoDato) {
		selectedTipoDato = tipoDato;
		m_currentDialogcode = dialogCode;
		String inputMethod = getInputMethod("Number6");
		boolean use_alternate = inputMethod.equals("alternate");
		Bundle intent = new Bundle();
		intent.putString("Title", titolo);
		if (!oldValue.equals(""))
			intent.putString("LastValue", oldValue);
		if (dialogCode == 22220) {
			intent.putString("KmMese", "KmMese");
			if (consentiAppend)
				intent.putString("ConsentiAppend", "true");
		}
		String dataType = "";
		if (tipoDato == TipoDato.elevazioni_neg) {
			dataType = "ELEVAZIONI_NEG";
		} else if (tipoDato == TipoDato.elevazioni_pos) {
			dataType = "ELEVAZIONI_POS";
		} else if (tipoDato == TipoDato.percorrenze) {
			dataType = "PERCORRENZE";
		}
		if (!dataType.equals("")) {
			intent.putString("SWITCH_DATA_TYPE", dataType);
		}
		if (isEditText) {
			intent.putString("HideHint", "HideHint");
		}
		intent.putString("ToolInsName", "Number6");
		if (use_alternate) {
			this.StartActivityForResult(ToolListNumber6rowsAlternate.class, ToolListNumber6rowsAlternatePortrait.class,
					intent, DIALOG_ASK_FOR_NUMBER_REQUEST_CODE);
		} else {
			this.StartActivityForResult(ToolListNumber6rows.class, ToolListNumber6rowsPortrait.class, intent,
					DIALOG_ASK_FOR_NUMBER_REQUEST_CODE);
		}
	}

	/**
	 * Opens the three-row number tool; the old value is passed only when non-empty.
	 */
	public void ShowDialogAskForNumber3(String titolo, String oldValue, int dialogCode) {
		m_currentDialogcode = dialogCode;
		String inputMethod = getInputMethod("Number3");
		boolean use_alternate = inputMethod.equals("alternate");
		Bundle intent = new Bundle();
		intent.putString("Title", titolo);
		if (!oldValue.equals(""))
			intent.putString("LastValue", oldValue);
		intent.putString("ToolInsName", "Number3");
		if (use_alternate) {
			this.StartActivityForResult(ToolListNumber3rowsAlternate.class, ToolListNumber3rowsAlternatePortrait.class,
					intent, DIALOG_ASK_FOR_NUMBER_REQUEST_CODE);
		} else {
			this.StartActivityForResult(ToolListNumber3rows.class, ToolListNumber3rowsPortrait.class, intent,
					DIALOG_ASK_FOR_NUMBER_REQUEST_CODE);
		}
	}

	/**
	 * Opens the one-row number tool with the list of allowed values passed as a single string.
	 */
	public void ShowDialogAskForNumber1(String titolo, String oldValue, String elencoValori, int dialogCode) {
		m_currentDialogcode = dialogCode;
		String inputMethod = getInputMethod("Number1");
		boolean use_alternate = inputMethod.equals("alternate");
		Bundle intent = new Bundle();
		intent.putString("ElencoValori", elencoValori);
		intent.putString("Title", titolo);
		if (!oldValue.equals(""))
			intent.putString("LastValue", oldValue);
		intent.putString("ToolInsName", "Number1");
		if (use_alternate) {
			this.StartActivityForResult(ToolListNumber1rowAlternate.class, ToolListNumber1rowAlternatePortrait.class,
					intent, DIALOG_ASK_FOR_NUMBER_REQUEST_CODE);
		} else {
			this.StartActivityForResult(ToolListNumber1row.class, ToolListNumber1rowPortrait.class, intent,
					DIALOG_ASK_FOR_NUMBER_REQUEST_CODE);
		}
	}

	/**
	 * Tables whose tags ShowDialogFind offers as quick picks.
	 */
	public enum tagsToBeFind {
		elencoricambi, elencocomponenti, tracce, waypoints,
	}

	/**
	 * Finds with the default scope, which limits tracks to the current bike.
	 */
	public void ShowDialogFind(final int _dialogCode, tagsToBeFind tag) {
		ShowDialogFind(_dialogCode, tag, false);
	}

	/**
	 * Shows a search box with tag chips gathered from the chosen table; a search stores the text
	 * in m_lastFindText and calls DialogPressedButtonOk with the find code.
	 */
	public void ShowDialogFind(final int _dialogCode, tagsToBeFind tag, boolean isGross) {
		DBClass db;
		String sqlTable;
		String gross = "";
		switch (tag) {
		case waypoints:
			sqlTable = "Waypoints";
			break;
		case elencoricambi:
			sqlTable = "ElencoRicambi";
			break;
		case elencocomponenti:
			sqlTable = "ElencoComponenti";
			// Components are always limited to the current bike, tracks only when isGross is
			// false, and waypoints and spare parts are not filtered.
			gross = " and id_bici = " + m_idBici;
			break;
		case tracce:
			sqlTable = "GpsTrkTesta";
			if (!isGross) {
				gross = " and id_bici = " + m_idBici;
			}
			break;
		default:
			sqlTable = "";
			break;
		}
		db = new DBClass(getApplicationContext());
		// A new database object runs the query; rows with null or empty tags are excluded.
		ArrayList<Hashtable<String, String>> arr = db.FastExecuteQuery("select distinct tags from " + sqlTable + " where ifnull(tags,'') <> '' " + gross + " order by 1 ");
		String mytags = "";
		// Each row's tags value may itself hold commas, so all values are joined with commas and
		// split again below.
		for (Hashtable<String, String> tmpTable : arr) {
			mytags += tmpTable.get("tags") + ",";
		}
		// Empty entries are collapsed: rows "a," and "b" join as "a,,b," and become "a,b,"; split
		// then drops the trailing empty part.
		while (mytags.indexOf(",,") != -1) {
			mytags = mytags.replace(",,", ",");
		}
		m_currentDialogcode = _dialogCode;
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle("");
		m_dial.setContentView(R.layout.dialog_find);
		// The last search text is preset, so a repeated search starts from it.
		m_lu.TextView_SetText(m_dial.findViewById(R.id.txtInputText), m_lastFindText);
		((EditText) m_dial.findViewById(R.id.txtInputText))
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean handled = false;
						// Only the keyboard's search action triggers a search; other editor
						// actions are not consumed.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							EditText vw = (EditText) v.getRootView().findViewById(R.id.txtInputText);
							HideSoftKeyboard((EditText) m_dial.findViewById(R.id.txtInputText));
							m_lastFindText = vw.getText().toString().trim();
							try {
								m_dial.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
								SuperExceptionHandler.LogException(getApplicationContext(), e);
							}
							// The listeners read m_currentDialogcode when pressed, so another
							// dialog opened meanwhile changes the code reported here.
							DialogPressedButtonOk(m_currentDialogcode);
							handled = true;
						}
						return handled;
					}
				});
		((ImageButton) m_dial.findViewById(R.id.btnFind)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText vw = (EditText) v.getRootView().findViewById(R.id.txtInputText);
				HideSoftKeyboard((EditText) m_dial.findViewById(R.id.txtInputText));
				m_lastFindText = vw.getText().toString().trim();
				try {
					m_dial.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
				DialogPressedButtonOk(m_currentDialogcode);
			}
		});
		((ImageButton) m_dial.findViewById(R.id.btnElimina)).setOnClickListener(new View.OnClickListener() {
			// The clear button only empties the field and keeps the dialog open.
			public void onClick(View v) {
				EditText vw = (EditText) v.getRootView().findViewById(R.id.txtInputText);
				vw.setText("");
			}
		});
		m_dial.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				ShowSoftKeyboard((EditText) m_dial.findViewById(R.id.txtInputText));
			}
		});
		m_dial.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling calls onResume directly, which reloads globals and re-registers the
				// message receiver.
				onResume();
			}
		});
		m_dial.show();
		if (!mytags.equals("")) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			FlexboxLayout tagsRoot = (FlexboxLayout) m_dial.findViewById(R.id.linearTagsHolder);
			// Duplicate tags coming from different rows are not merged, so the same chip can
			// appear twice.
			String arrTag[] = mytags.split(",");
			for (int i = 0; i < arrTag.length; i++) {
				String nomeTag = arrTag[i];
				LinearLayout item = (LinearLayout) inflater.inflate(R.layout.inflatable_tag, null);
				item.setVerticalFadingEdgeEnabled(true);
				item.setHorizontalFadingEdgeEnabled(true);
				item.setBackgroundResource(R.color.transparent);
				TextView tagView = (TextView) item.findViewById(R.id.tagName);
				tagView.setText(" " + nomeTag + " ");
				tagView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping a chip copies its trimmed text into the search box without
						// starting the search.
						TextView tvSelectedTag = (TextView) v;
						EditText vw = (EditText) m_dial.findViewById(R.id.txtInputText);
						vw.setText(tvSelectedTag.getText().toString().trim());
					}
				});
				tagView.setBackground(getResources().getDrawable(R.drawable.tag));
				tagView.setTextSize(20);
				LinearLayout.LayoutParams itemPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Chips are added in order at index i inside the flexbox, which wraps them onto
				// new lines.
				tagsRoot.addView(item, i, itemPar);
			}
		}
		ApplyDialogStyle(m_dial);
	}

	/**
	 * Opens the brand picker with the values as an array; its result comes back under
	 * DIALOG_ASK_FOR_TEXT_REQUEST_CODE.
	 */
	public void ShowDialogAskForBrand(String titolo, String lastValue, String[] elencoValori, int dialogCode) {
		m_currentDialogcode = dialogCode;
		String inputMethod = getInputMethod("Brand");
		boolean use_alternate = inputMethod.equals("alternate");
		Bundle intent = new Bundle();
		intent.putStringArray("ElencoValori", elencoValori);
		intent.putString("Title", titolo);
		if (!lastValue.equals(""))
			intent.putString("LastValue", lastValue);
		intent.putString("ToolInsName", "Brand");
		if (use_alternate) {
			this.StartActivityForResult(ToolListSceltaBrandAlternate.class, ToolListSceltaBrandAlternatePortrait.class,
					intent, DIALOG_ASK_FOR_TEXT_REQUEST_CODE);
		} else {
			this.StartActivityForResult(ToolListSceltaBrand.class, ToolListSceltaBrandPortrait.class, intent,
					DIALOG_ASK_FOR_TEXT_REQUEST_CODE);
		}
	}

	/**
	 * Opens the status chooser for the current bike and the given year; its ReturnedValue comes
	 * back under DIALOG_ASK_FOR_STATUS_REQUEST_CODE.
	 */
	public void ShowDialogAskForFacebookStatusPercorrenze(String facebookMsgTitle, String anno, int currentDialogcode) {
		m_currentDialogcode = currentDialogcode;
		Intent i = new Intent(this.getApplicationContext(), ToolChooseFacebookStatusPercorrenze.class);
		i.putExtra("Title", facebookMsgTitle);
		i.putExtra("idBici", m_idBici);
		i.putExtra("descBici", m_descBici);
		i.putExtra("selAnno", anno);
		this.StartActivityForResult(ToolChooseFacebookStatusPercorrenze.class,
				ToolChooseFacebookStatusPercorrenzePortrait.class, i, DIALOG_ASK_FOR_STATUS_REQUEST_CODE);
	}

	/**
	 * Opens the month and year tool with two value lists; the result carries ReturnedValue1 and
	 * ReturnedValue2.
	 */
	public void ShowDialogAskForMonthYear(String titolo, String oldValue1, String oldValue2, String elencoValori1,
			String elencoValori2, int dialogCode) {
		m_currentDialogcode = dialogCode;
		String inputMethod = getInputMethod("MeseAnno");
		boolean use_alternate = inputMethod.equals("alternate");
		Bundle intent = new Bundle();
		intent.putString("ElencoValori1", elencoValori1);
		intent.putString("ElencoValori2", elencoValori2);
		intent.putString("Title", titolo);
		if (!oldValue1.equals(""))
			intent.putString("LastValue1", oldValue1);
		if (!oldValue2.equals(""))
			intent.putString("LastValue2", oldValue2);
		intent.putString("ToolInsName", "MeseAnno");
		if (use_alternate) {
			this.StartActivityForResult(ToolListNumberMeseAnnoAlternate.class,
					ToolListNumberMeseAnnoAlternatePortrait.class, intent, DIALOG_ASK_FOR_2NUMBERS_REQUEST_CODE);
		} else {
			this.StartActivityForResult(ToolListNumberMeseAnno.class, ToolListNumberMeseAnnoPortrait.class, intent,
					DIALOG_ASK_FOR_2NUMBERS_REQUEST_CODE);
		}
	}

	/**
	 * Shows a one-line text dialog; confirm passes the trimmed text to DialogPressedButtonOk
	 * without closing the dialog, so the subclass decides when to dismiss m_dial.
	 */
	public void ShowDialogAskForText(String titolo, String oldValue, int dialogCode) {
		m_currentDialogcode = dialogCode;
		// The dialog title is also used as the field hint.
		m_dial = new Dialog(this, R.style.ToolDialogStyle);
		m_dial.setCancelable(true);
		m_dial.setTitle(titolo);
		m_dial.setContentView(R.layout.dialog_chieditesto);
		m_lu.TextView_SetText(m_dial.findViewById(R.id.txtInputText), oldValue);
		m_lu.TextView_SetHint(m_dial.findViewById(R.id.txtInputText), titolo);
		((ImageButton) m_dial.findViewById(R.id.btnConferma)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText vw = (EditText) v.getRootView().findViewById(R.id.txtInputText);
				HideSoftKeyboard((EditText) m_dial.findViewById(R.id.txtInputText));
				// The "" second value and false flag mean one value only and the dialog stays
				// open.
				DialogPressedButtonOk(m_currentDialogcode, vw.getText().toString().trim(), "", false);
			}
		});
		((ImageButton) m_dial.findViewById(R.id.btnElimina)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText vw = (EditText) v.getRootView().findViewById(R.id.txtInputText);
				vw.setText("");
			}
		});
		m_dial.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				ShowSoftKeyboard((EditText) m_dial.findViewById(R.id.txtInputText));
			}
		});
		// Cancelling re-runs onResume, as in the find dialog.
		m_dial.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onResume();
			}
		});
		m_dial.show();
		ApplyDialogStyle(m_dial);
	}

	/**
	 * Applies the LayoutUtils dialog style, then the app font to the content root, or to
	 * rootLinearLayout when the dialog has no content root.
	 */
	public void ApplyDialogStyle(Dialog m_dial) {
		m_lu.ApplyDialogStyle(m_dial);
		if (mFont == null) {
			mFont = Typeface.createFromAsset(getAssets(), "fonts/negotiateFree.ttf");
		}
		// App font
		ViewGroup parent = (ViewGroup) m_dial.findViewById(android.R.id.content);
		if (parent == null) {
			parent = (ViewGroup) m_dial.findViewById(R.id.rootLinearLayout);
		}
		m_lu.setFont(getApplicationContext(), parent, mFont);
	}

	/**
	 * Restyles an AlertDialog: white centred message with the margins above, and orange text on
	 * the positive, negative, neutral and close buttons when they exist.
	 */
	public void ApplyDialogTextStyle(Dialog _dialog) {
		final LinearLayout.LayoutParams SPINNER_MARGIN_PARAMETERS = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The dip margins are turned into pixels for this screen's density.
		int marginTop = m_lu.PixelsFromDip(DIALOG_TEXT_MARGIN_TOP_DIP, getApplicationContext());
		int marginBottom = m_lu.PixelsFromDip(DIALOG_TEXT_MARGIN_BOTTOM_DIP, getApplicationContext());
		SPINNER_MARGIN_PARAMETERS.setMargins(0, marginTop, 0, marginBottom);
		TextView dTxt = (TextView) _dialog.findViewById(android.R.id.message);
		if (dTxt != null) {
			dTxt.setTextColor(getResources().getColor(R.color.white));
			dTxt.setLayoutParams(SPINNER_MARGIN_PARAMETERS);
			dTxt.setTextSize(DIALOG_FONT_SIZE);
			dTxt.setGravity(Gravity.CENTER);
		}
		Button dBtn1 = (Button) _dialog.findViewById(android.R.id.button1);
		if (dBtn1 != null) {
			dBtn1.setTextColor(getResources().getColor(R.color.orange));
		}
		Button dBtn2 = (Button) _dialog.findViewById(android.R.id.button2);
		if (dBtn2 != null) {
			dBtn2.setTextColor(getResources().getColor(R.color.orange));
		}
		Button dBtn3 = (Button) _dialog.findViewById(android.R.id.button3);
		if (dBtn3 != null) {
			dBtn3.setTextColor(getResources().getColor(R.color.orange));
		}
		Button dBtn5 = (Button) _dialog.findViewById(android.R.id.closeButton);
		if (dBtn5 != null) {
			dBtn5.setTextColor(getResources().getColor(R.color.orange));
		}
	}

	/**
	 * Applies only the app font, creating the typeface from assets on first use.
	 */
	public void ApplyFontStyle(Dialog _dialog) {
		if (mFont == null) {
			mFont = Typeface.createFromAsset(getAssets(), "fonts/negotiateFree.ttf");
		}
		// App font
		ViewGroup parent = (ViewGroup) _dialog.findViewById(android.R.id.content);
		if (parent == null) {
			parent = (ViewGroup) _dialog.findViewById(R.id.rootLinearLayout);
		}
		m_lu.setFont(getApplicationContext(), parent, mFont);
	}

	/**
	 * The same styling as the Dialog overload, applied to an activity shown as a dialog.
	 */
	public void ApplyDialogStyle(Activity m_dial) {
		m_lu.ApplyDialogStyle(m_dial);
		if (mFont == null) {
			mFont = Typeface.createFromAsset(getAssets(), "fonts/negotiateFree.ttf");
		}
		// App font
		ViewGroup parent = (ViewGroup) m_dial.findViewById(android.R.id.content);
		if (parent == null) {
			parent = (ViewGroup) m_dial.findViewById(R.id.rootLinearLayout);
		}
		m_lu.setFont(getApplicationContext(), parent, mFont);
	}

	@SuppressWarnings("unused")
	private static void tintView(View v, int color) {
		if (v != null) {
			PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
			// image views are left untouched
			if (!(v instanceof ImageView) && !(v instanceof ImageButton)) {
				Drawable bgd = v.getBackground();
				if (bgd != null) {
					bgd.setColorFilter(color, mode);
				}
			}
		}
	}

	/**
	 * Shows a two-field dialog tracked by m_dial2 and m_currentDialogcode2, so it can sit over
	 * m_dial without overwriting its code.
	 */
	public Dialog ShowDialogAskForMarcaModelloComponente(String titolo, String hintTesto1, String testo1,
			String hintTesto2, String testo2, int dialogCode) {
		m_currentDialogcode2 = dialogCode;
		m_dial2 = new Dialog(this, R.style.ToolDialogStyle);
		m_dial2.setTitle(titolo);
		m_dial2.setCancelable(true);
		m_dial2.setContentView(R.layout.dialog_chiedi_marca_modello_componente);
		m_lu.TextView_SetHint(m_dial2.findViewById(R.id.txtInputText1), hintTesto1);
		m_lu.EditText_SetHint(m_dial2.findViewById(R.id.txtInputText2), hintTesto2);
		m_lu.TextView_SetText(m_dial2.findViewById(R.id.txtInputText1), testo1);
		m_lu.TextView_SetText(m_dial2.findViewById(R.id.txtInputText2), testo2);
		((ImageButton) m_dial2.findViewById(R.id.btnConferma)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView vw1 = (TextView) v.getRootView().findViewById(R.id.txtInputText1);
				EditText vw2 = (EditText) v.getRootView().findViewById(R.id.txtInputText2);
				// Both texts are passed untrimmed and the dialog stays open; the caller can
				// dismiss the returned dialog.
				DialogPressedButtonOk(m_currentDialogcode2, vw1.getText().toString(), vw2.getText().toString(), false);
			}
		});
		m_dial2.show();
		ApplyDialogStyle(m_dial2);
		return m_dial2;
	}

	/**
	 * Reads the bike-brands asset into a '|'-separated, '|'-terminated string with case normalised
	 * and repeats dropped: lines "alpha" and "ALPHA" give "Alpha|".
	 */
	public String getBikesBrands() {
		String ret = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(this.getAssets().open("brands_bikes"),
					"UTF-8"));
			// read line by line until end of file
			String mLine;
			StringBuilder sb = new StringBuilder();
			while ((mLine = reader.readLine()) != null) {
				String marcaBici = MiscUtils.FirstUpperRestLower(mLine);
				// A repeat is detected by searching the text built so far for "Name|".
				if (!sb.toString().contains(marcaBici + "|")) {
					sb.append(marcaBici);
					sb.append('|');
				}
			}
			// The result is set only after the whole file is read, so a read error returns an
			// empty string.
			ret = sb.toString();
		} catch (IOException e) {
		} finally {
			closeStream(reader);
		}
		return ret;
	}

	/**
	 * Sorts in place with a bubble sort that ignores case and returns the same array:
	 * {"b","A","c"} becomes {"A","b","c"}.
	 */
	public String[] sortBrands(String[] arrBrands) {
		// bubble sorting
		for (int i = 0; i < arrBrands.length; i++) {
			for (int j = 0; j < arrBrands.length - 1; j++) {
				if (arrBrands[j].compareToIgnoreCase(arrBrands[j + 1]) > 0) {
					String c = arrBrands[j];
					arrBrands[j] = arrBrands[j + 1];
					arrBrands[j + 1] = c;
				}
			}
		}
		return arrBrands;
	}

	/**
	 * Same as getBikesBrands, for the parts-brands asset.
	 */
	public String getPartsBrands() {
		String ret = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(
					new InputStreamReader(this.getAssets().open("brands_parts"), "UTF-8"));
			// read line by line until end of file
			String mLine;
			StringBuilder sb = new StringBuilder();
			while ((mLine = reader.readLine()) != null) {
				String parts = MiscUtils.FirstUpperRestLower(mLine);
				if (!sb.toString().contains(parts + "|")) {
					sb.append(parts);
					sb.append('|');
				}
			}
			ret = sb.toString();
		} catch (IOException e) {
		} finally {
			closeStream(reader);
		}
		return ret;
	}

	/**
	 * Close errors are ignored, and a null stream is skipped.
	 */
	private void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns the value or the default, never null; the bundle itself must not be null.
	 */
	private String bundleGetString(Bundle bundle, String key) {
		return this.bundleGetString(bundle, key, "");
	}

	private String bundleGetString(Bundle bundle, String key, String default_value) {
		return (bundle.getString(key) != null) ? bundle.getString(key) : default_value;
	}

	/**
	 * Handles Drive sign-in results first, then a tool's switch request, then ordinary tool
	 * results by request code; results it does not know are left to subclasses.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean _tempActivityResultOverride = true;
		switch (requestCode) {
		case REQUEST_CODE_SEND_FILE_TO_DRIVE:
		case REQUEST_CODE_RESOLUTION:
		case REQUEST_CODE_GET_FILE_FROM_DRIVE:
			break;
		// After the permission prompt, Drive is set up and the ready message is posted whether or
		// not the setup succeeded.
		case DRIVE_REQUEST_CODE_SIGN_IN:
			DRIVE_driveSetUp(DRIVE_Current_Invoking_Activity);
			PostMessage(DRIVE_REQUEST_CODE_SIGN_IN);
			break;
		// After a sign-in result, the scope check runs again.
		case ACTIVITY_RESULT_GOOGLE_CLIENT_SIGN_IN:
			DRIVE_CheckUserHasPermissions();
			break;
		default:
			_tempActivityResultOverride = false;
			break;
		}
		// Drive request codes stop here, so their result codes are never read as tool results.
		if (_tempActivityResultOverride) {
			return;
		}
		String extra_param;
		boolean consentiAppend;
		extra_param = "";
		// A number tool asked to switch data type: the six-row tool is reopened with the saved
		// title and value of the new type, whatever tool sent the request.
		if (resultCode == RESULT_SWITCH_DATA_TYPE) {
			String titoloInput = "";
			Bundle result = data.getExtras();
			String dataType = bundleGetString(result, "DataType");
			if (dataType.equals("PERCORRENZE")) {
				titoloInput = lastValMileage;
				extra_param = lastDialogTitleMileage;
				selectedTipoDato = TipoDato.percorrenze;
			} else if (dataType.equals("ELEVAZIONI_NEG")) {
				titoloInput = lastValElevNeg;
				extra_param = lastDialogTitleElevNeg;
				selectedTipoDato = TipoDato.elevazioni_neg;
			} else if (dataType.equals("ELEVAZIONI_POS")) {
				titoloInput = lastValElevPos;
				extra_param = lastDialogTitleElevPos;
				selectedTipoDato = TipoDato.elevazioni_pos;
			}
			// Appending is allowed only when the tool returned ConsentiAppend as "true"; a missing
			// key gives false.
			consentiAppend = bundleGetString(result, "ConsentiAppend").equals("") ? false : bundleGetString(result,
					"ConsentiAppend").equals("true");
			ShowDialogAskForNumber6(extra_param, titoloInput, m_currentDialogcode, consentiAppend,
					!bundleGetString(result, "HideHint", "").equals(""), selectedTipoDato);
		} else if (resultCode == RESULT_SWITCH_INPUT_METHOD) {
			Bundle result = data.getExtras();
			String tool_name = bundleGetString(result, "ToolInsName");
			String input_method = bundleGetString(result, "InputMethod");
			// The new input style is saved first, so that the dialog reopened below uses the
			// alternate or standard class just chosen.
			setInputMethod(tool_name, input_method);
			// The tool is reopened from the extras it sent back, so each input tool must return
			// Title, LastValue and its lists for this path to work.
			if (tool_name.equals("Brand")) {
				ShowDialogAskForBrand(bundleGetString(result, "Title", ""), bundleGetString(result, "LastValue", ""),
						result.getStringArray("ElencoValori"), m_currentDialogcode);
			} else if (tool_name.equals("MeseAnno")) {
				ShowDialogAskForMonthYear(bundleGetString(result, "Title", ""), bundleGetString(result, "LastValue1",
						""), bundleGetString(result, "LastValue2", ""), bundleGetString(result, "ElencoValori1", ""),
						bundleGetString(result, "ElencoValori2", ""), m_currentDialogcode);
			} else if (tool_name.equals("Number1")) {
				ShowDialogAskForNumber1(bundleGetString(result, "Title", ""), bundleGetString(result, "LastValue", ""),
						bundleGetString(result, "ElencoValori", ""), m_currentDialogcode);
			} else if (tool_name.equals("Number3")) {
				ShowDialogAskForNumber3(bundleGetString(result, "Title", ""), bundleGetString(result, "LastValue", ""),
						m_currentDialogcode);
			} else if (tool_name.equals("Number5")) {
				// bundleGetString falls back to "", so a missing ConsentiAppend gives false and a
				// missing SWITCH_DATA_TYPE leaves the standard type.
				consentiAppend = bundleGetString(result, "ConsentiAppend") != null
						? bundleGetString(result, "ConsentiAppend").equals("true")
						: false;
				TipoDato tipoDato = TipoDato.standard;
				if (bundleGetString(result, "SWITCH_DATA_TYPE") != null) {
					String dataType = bundleGetString(result, "SWITCH_DATA_TYPE");
					if (dataType.equals("PERCORRENZE")) {
						tipoDato = TipoDato.percorrenze;
					} else if (dataType.equals("ELEVAZIONI_NEG")) {
						tipoDato = TipoDato.elevazioni_neg;
					} else if (dataType.equals("ELEVAZIONI_POS")) {
						tipoDato = TipoDato.elevazioni_pos;
					}
				}
				ShowDialogAskForNumber5(bundleGetString(result, "Title", ""), bundleGetString(result, "LastValue", ""),
						m_currentDialogcode, consentiAppend, !bundleGetString(result, "HideHint", "").equals(""),
						tipoDato);
			} else if (tool_name.equals("Number6")) {
				consentiAppend = bundleGetString(result, "ConsentiAppend") != null
						? bundleGetString(result, "ConsentiAppend").equals("true")
						: false;
				TipoDato tipoDato = TipoDato.standard;
				if (bundleGetString(result, "SWITCH_DATA_TYPE") != null) {
					String dataType = bundleGetString(result, "SWITCH_DATA_TYPE");
					if (dataType.equals("PERCORRENZE")) {
						tipoDato = TipoDato.percorrenze;
					} else if (dataType.equals("ELEVAZIONI_NEG")) {
						tipoDato = TipoDato.elevazioni_neg;
					} else if (dataType.equals("ELEVAZIONI_POS")) {
						tipoDato = TipoDato.elevazioni_pos;
					}
				}
				ShowDialogAskForNumber6(bundleGetString(result, "Title", ""), bundleGetString(result, "LastValue", ""),
						m_currentDialogcode, consentiAppend, !bundleGetString(result, "HideHint", "").equals(""),
						tipoDato);
			}
		} else {
			// Ordinary tool results: confirm passes the returned values with the current dialog
			// code, and back calls the cancel hook.
			switch (requestCode) {
			case DIALOG_ASK_FOR_NUMBER_REQUEST_CODE:
				switch (resultCode) {
				case DIALOG_RESULT_CONFIRM:
					String retour = data.getExtras().getString("ReturnedValue");
					// Tools that return a second value pass it on; otherwise the string "false" is
					// passed as the second value.
					if (data.getExtras().getString("ReturnedValue2") != null) {
						String retour2 = data.getExtras().getString("ReturnedValue2");
						DialogPressedButtonOk(m_currentDialogcode, retour, retour2, false);
					} else {
						DialogPressedButtonOk(m_currentDialogcode, retour, "false", false);
					}
					break;
				case DIALOG_RESULT_BACK:
					DialogPressedButtonCancel(m_currentDialogcode);
					break;
				}
				break;
			case DIALOG_ASK_FOR_DATETIME_REQUEST_CODE:
			case DIALOG_ASK_FOR_DAYTIME_REQUEST_CODE:
				switch (resultCode) {
				case DIALOG_RESULT_CONFIRM:
					String returnVal = data.getExtras().getString("ReturnedValue");
					DialogPressedButtonOk(m_currentDialogcode, returnVal, "", false);
					break;
				case DIALOG_RESULT_BACK:
					DialogPressedButtonCancel(m_currentDialogcode);
					break;
				}
				break;
			case DIALOG_ASK_FOR_TEXT_REQUEST_CODE:
				switch (resultCode) {
				case DIALOG_RESULT_CONFIRM:
					String retour = data.getExtras().getString("ReturnedValue");
					DialogPressedButtonOk(m_currentDialogcode, retour, "", false);
					break;
				case DIALOG_RESULT_BACK:
					DialogPressedButtonCancel(m_currentDialogcode);
					break;
				}
				break;
			case DIALOG_ASK_FOR_STATUS_REQUEST_CODE:
				switch (resultCode) {
				case DIALOG_RESULT_CONFIRM:
					String retour = data.getExtras().getString("ReturnedValue");
					DialogPressedButtonOk(m_currentDialogcode, retour, "", false);
					break;
				case DIALOG_RESULT_BACK:
					DialogPressedButtonCancel(m_currentDialogcode);
					break;
				}
				break;
			case DIALOG_ASK_FOR_2NUMBERS_REQUEST_CODE:
				switch (resultCode) {
				case DIALOG_RESULT_CONFIRM:
					String retour1 = data.getExtras().getString("ReturnedValue1");
					String retour2 = data.getExtras().getString("ReturnedValue2");
					DialogPressedButtonOk(m_currentDialogcode, retour1, retour2, false);
					break;
				case DIALOG_RESULT_BACK:
					DialogPressedButtonCancel(m_currentDialogcode);
					break;
				}
				break;
			}
		}
	}

	/**
	 * Shows the keyboard for the field after a 150 ms pause on a worker thread, giving the dialog
	 * time to attach its window.
	 */
	public void ShowSoftKeyboard(EditText vw) {
		et = vw;
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// An interrupted sleep is logged and the keyboard is still requested.
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (et != null) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
							}
						} catch (Exception e) {
							e.printStackTrace();
							SuperExceptionHandler.LogException(getApplicationContext(), e);
						}
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Hides the keyboard through the field's window token; a null field is ignored.
	 */
	public void HideSoftKeyboard(EditText vw) {
		if (vw != null) {
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(vw.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), e);
			}
		}
	}

	public void WakeMeUp() {
		try {
			// isWakeLockLevelSupported exists only from API 21, hence the version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				if (pm.isWakeLockLevelSupported(PowerManager.PARTIAL_WAKE_LOCK)) {
					pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LibProjectConstants.TAG);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e1);
		}
	}

	/**
	 * Opens the first class when auto-rotate is on and the second, fixed-orientation class when
	 * rotation is locked.
	 */
	public void StartActivity(Class<?> activityClass, Class<?> activityClassRot90) {
		StartActivity(activityClass, activityClassRot90, new Bundle());
	}

	/**
	 * An intent with no extras gives a null bundle, which the Bundle overload skips.
	 */
	public void StartActivity(Class<?> activityClass, Class<?> activityClassRot90, Intent extras) {
		StartActivity(activityClass, activityClassRot90, extras.getExtras());
	}

	public void StartActivity(Class<?> activityClass, Class<?> activityClassRot90, Bundle extras) {
		Intent xu;
		if (isDisplayRotationAllowed()) {
			xu = new Intent(this.getApplicationContext(), activityClass);
		} else {
			xu = new Intent(this.getApplicationContext(), activityClassRot90);
		}
		if (extras != null) {
			xu.putExtras(extras);
		}
		this.startActivity(xu);
	}

	/**
	 * Same class choice as StartActivity, started for a result under the given request code.
	 */
	public void StartActivityForResult(Class<?> activityClass, Class<?> activityClassRot90, int resultValue) {
		StartActivityForResult(activityClass, activityClassRot90, new Bundle(), resultValue);
	}

	public void StartActivityForResult(Class<?> activityClass, Class<?> activityClassRot90, Intent extras,
			int resultValue) {
		StartActivityForResult(activityClass, activityClassRot90, extras.getExtras(), resultValue);
	}

	/**
	 * As in StartActivity, a null Bundle (an Intent with no extras) is skipped.
	 */
	public void StartActivityForResult(Class<?> activityClass, Class<?> activityClassRot90, Bundle extras,
			int resultValue) {
		Intent xu;
		if (isDisplayRotationAllowed()) {
			xu = new Intent(this.getApplicationContext(), activityClass);
		} else {
			xu = new Intent(this.getApplicationContext(), activityClassRot90);
		}
		if (extras != null) {
			xu.putExtras(extras);
		}
		this.startActivityForResult(xu, resultValue);
	}

	/**
	 * Navigation helpers: each opens a screen through StartActivity, and some always finish the
	 * current one while others finish it only on request.
	 */
	public void ParcoBici(boolean finishCurrentActivity) {
		StartActivity(ParcoBici.class, ParcoBiciPortrait.class);
		if (finishCurrentActivity) {
			this.finish();
		}
	}

	public void VediBici() {
		// Marks the navigation as not coming from the main menu before the bike screen opens.
		m_globals.setFromMainMenu(false);
		StartActivity(VediBici.class, VediBiciPortrait.class);
		this.finish();
	}

	public void VediRicambio(boolean finishCurrentActivity, Bundle bParams) {
		StartActivity(VediRicambio.class, VediRicambioPortrait.class, bParams);
		if (finishCurrentActivity) {
			this.finish();
		}
	}

	public void ElencoRicambi(boolean resetIndicePosizioneAlbero) {
		if (resetIndicePosizioneAlbero) {
			// Resetting the saved scroll position to "-1" makes the list open at the top.
			m_globals.setCurrFirstVisiblePosition("-1");
		}
		StartActivity(ElencoRicambi.class, ElencoRicambiPortrait.class);
		this.finish();
	}

	public void ElencoTracce() {
		m_globals.setFromMainMenu(false);
		StartActivity(ElencoTracce.class, ElencoTraccePortrait.class);
		this.finish();
	}

	public void ElencoComponenti(boolean resetIndicePosizioneAlbero) {
		m_globals.setFromMainMenu(false);
		if (resetIndicePosizioneAlbero) {
			m_globals.setCurrFirstVisiblePosition("-1");
		}
		StartActivity(ElencoComponenti.class, ElencoComponentiPortrait.class);
		this.finish();
	}

	public void ElencoAnniPercorrenze(boolean resetIndicePosizioneAlbero, boolean finishCurrentActivity) {
		if (resetIndicePosizioneAlbero) {
			m_globals.setCurrFirstVisiblePosition("-1");
		}
		StartActivity(ElencoAnniPercorrenze.class, ElencoAnniPercorrenzePortrait.class);
		if (finishCurrentActivity) {
			this.finish();
		}
	}

	public void VediComponente(boolean finishCurrentActivity) {
		StartActivity(VediComponente.class, VediComponentePortrait.class);
		if (finishCurrentActivity) {
			this.finish();
		}
	}

	/**
	 * Arrow positions that CreateBalloon turns into fractions of the balloon width.
	 */
	public enum ArrowOffset {
		middle, rightmost, leftmost, midright, midleft
	}

	/**
	 * Portrait puts the arrow on top at the left; any other orientation puts it on the left side,
	 * in the middle.
	 */
	public void SetBalloonOffsetOrientation() {
		if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
			orientation = ArrowOrientation.TOP;
			offset = ArrowOffset.leftmost;
		} else {
			orientation = ArrowOrientation.LEFT;
			offset = ArrowOffset.middle;
		}
	}

	/**
	 * Dismisses one balloon through the array overload.
	 */
	public void DestroyBalloons(Balloon balloon, boolean immediate) {
		Balloon[] arrBalloons = { balloon };
		DestroyBalloons(arrBalloons, immediate);
	}

	/**
	 * Dismisses each non-null balloon and forgets its tag; with immediate, the code is also
	 * removed from the saved list so it never shows again.
	 */
	public void DestroyBalloons(Balloon[] arrBalloons, boolean immediate) {
		for (Balloon balloon : arrBalloons) {
			if (balloon != null) {
				String balloonCode = GetBalloonCode(balloon);
				if (immediate) {
					MarkBalloonAsDismissed(balloon.getContentView().findViewById(R.id.balloon_text).getTag().toString());
				}
				balloon.dismiss();
				if (hashBalloons.containsKey(balloonCode)) {
					hashBalloons.remove(balloonCode);
				}
			}
		}
	}

	/**
	 * Dismisses every registered balloon; immediate also marks each one as seen.
	 */
	public void DestroyBalloons(boolean immediate) {
		if (hashBalloons != null) {
			Enumeration<String> k = hashBalloons.keys();
			while (k.hasMoreElements()) {
				Balloon tmpBalloon = hashBalloons.get(k.nextElement());
				Balloon[] arrBalloon = { tmpBalloon };
				DestroyBalloons(arrBalloon, immediate);
			}
		}
	}

	/**
	 * Removes "code," from the saved list and writes the result to both the database and
	 * preferences; ",a,b," without "a" becomes ",b,".
	 */
	public void MarkBalloonAsDismissed(String balloonCode) {
		PreferencesUtils pu = new PreferencesUtils(getApplicationContext());
		// If preferences hold no list yet, the database's list is used as the starting value.
		String oldVal = pu.getFromPreferences("BALLOONS_TO_SHOW",
				new DBBalloonsUtils(getApplicationContext()).getBalloonsToBeShown());
		oldVal = oldVal.replace(balloonCode + ",", "");
		DBBalloonsUtils bu = new DBBalloonsUtils(getApplicationContext());
		bu.setBalloonsToBeShown(oldVal);
		pu.setInPreferences("BALLOONS_TO_SHOW", bu.getBalloonsToBeShown());
	}

	/**
	 * A balloon is showable only while ",code," appears in the saved list; if preferences hold no
	 * list, none is shown.
	 */
	public boolean BalloonCanBeShown(String balloonCode) {
		PreferencesUtils pu = new PreferencesUtils(getApplicationContext());
		String val = pu.getFromPreferences("BALLOONS_TO_SHOW", "");
		if (val.contains("," + balloonCode + ",")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the balloon tag set by CreateBalloon; a null view or balloon gives "NULL".
	 */
	public String GetBalloonCode(View v) {
		return v == null ? "NULL" : v.findViewById(R.id.balloon_text).getTag() + "";
	}

	public String GetBalloonCode(Balloon b) {
		return b == null ? "NULL" : b.getContentView().findViewById(R.id.balloon_text).getTag() + "";
	}

	/**
	 * Builds a balloon with the arrow in the middle.
	 */
	public Balloon CreateBalloon(Balloon oldBalloon, String tag, String text, ArrowOrientation _orientation) {
		return CreateBalloon(oldBalloon, tag, text, _orientation, ArrowOffset.middle);
	}

	/**
	 * Returns the old balloon if it is still showable; otherwise it dismisses the old one and
	 * builds a new balloon only when the code is still in the saved list, returning null when it
	 * is not.
	 */
	public Balloon CreateBalloon(Balloon oldBalloon, String tag, String text, ArrowOrientation _orientation,
			ArrowOffset _offset) {
		if (oldBalloon != null) {
			if (BalloonCanBeShown(tag)) {
				return oldBalloon;
			} else {
				try {
					oldBalloon.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Balloon balloon = null;
		try {
			if (BalloonCanBeShown(tag)) {
				float arrow_offset = 0.0f;
				// Offsets are fractions of the width: leftmost 0.125, midleft 0.25, middle 0.5,
				// midright 0.75, rightmost 0.825.
				switch (_offset) {
				case leftmost:
					arrow_offset = 0.125f;
					break;
				case rightmost:
					arrow_offset = 0.825f;
					break;
				case midleft:
					arrow_offset = 0.25f;
					break;
				case midright:
					arrow_offset = 0.75f;
					break;
				case middle:
				default:
					arrow_offset = 0.5f;
					break;
				}
				// Half the screen width, 65 high, orange text on dark grey, and bound to this
				// activity's lifecycle so the library can release it.
				balloon = new Balloon.Builder(getApplicationContext())//
						.setArrowSize(10)//
						.setArrowOrientation(_orientation)//
						.setArrowVisible(true)//
						.setWidthRatio(0.5f)//
						.setHeight(65)//
						.setTextSize(20)//
						.setArrowPosition(arrow_offset)//
						.setCornerRadius(4f)//
						.setAlpha(0.9f)//
						.setText(text)//
						.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.orange))//
						.setIconDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.info_balloon))//
						.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.darkestgrey))//
						.setOnBalloonClickListener(this)//
						.setBalloonAnimation(BalloonAnimation.OVERSHOOT)//
						.setLifecycleOwner(this).build();
				// The tag on the text view is how GetBalloonCode and MarkBalloonAsDismissed later
				// identify the balloon.
				balloon.getContentView().findViewById(R.id.balloon_text).setTag(tag);
				if (hashBalloons == null) {
					hashBalloons = new Hashtable<String, Balloon>();
				}
				// A balloon with the same tag replaces the earlier entry in the table.
				hashBalloons.put(tag, balloon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return balloon;
	}

	/**
	 * Hook for balloon taps; nothing happens here unless a subclass overrides it.
	 */
	@Override
	public void onBalloonClick(View view) {
	}

	/**
	 * Background location is a separate permission only from API 29, so older versions report it
	 * as present.
	 */
	public boolean IsMissingBackgroundPermission() {
		boolean toBeChecked;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			toBeChecked = true;
		} else {
			toBeChecked = false;
		}
		if (toBeChecked) {
			return HasMissingPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		} else {
			return false;
		}
	}

	/**
	 * Below API 23, permissions are granted at install and this returns false.
	 */
	public boolean HasMissingPermission(String permission) {
		boolean toBeChecked;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			toBeChecked = true;
		} else {
			toBeChecked = false;
		}
		if (toBeChecked) {
			try {
				// checkSelfPermission is called by reflection and its int result is parsed from
				// its string form.
				int value = Integer.parseInt(Activity.class.getMethod("checkSelfPermission", new Class[] { String.class })
				.invoke(this, new Object[] { permission }).toString());
				if (value == PackageManager.PERMISSION_GRANTED) {
					return false;
				} else {
					return true;
				}
			} catch (Exception e) {
				// A reflection failure counts as granted.
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Asks for one permission by reflection with the given request code; failures are only
	 * printed.
	 */
	public void RequestPermission(String permission, int target) {
		try {
			Activity.class.getMethod("requestPermissions", new Class[] { String[].class, int.class })
			.invoke(this, new Object[] { new String[] { permission }, target });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls shouldShowRequestPermissionRationale by reflection; a failure gives false.
	 */
	public boolean ShouldShowExplanations(String permission) {
		try {
			return Boolean.parseBoolean("" + Activity.class.getMethod("shouldShowRequestPermissionRationale", new Class[] { String.class })
					.invoke(this, new Object[] { permission }));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Saves the permission and request code, then shows the rationale; its OK button sends the
	 * request through DialogPressedButtonOk.
	 */
	public void ShowExplanationsDialog(String permission, String explanationText, int targetCode) {
		CURRENT_PERMISSION_REQUESTED = permission;
		CURRENT_PERMISSION_TARGET = targetCode;
		ShowOneButtonDialog(explanationText + "\n\n" + getString(R.string.rationale_footer), getString(
				R.string.buttons_chiudi), PERMISSION_RATIONALE_SHOWN);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		try {
			// Only the first permission of the result is checked; when it is granted write
			// storage, the app folders are created.
			if ((permissions.length > 0) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (permissions[0].equals(
					Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
				ControllaCreaCartelle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the app's folder tree under the storage root and the public folders, then writes the
	 * licence and the two EULA files when they are absent; any failure is logged to Flurry and
	 * shown as a toast.
	 */
	public void ControllaCreaCartelle() {
		try {
			MiscUtils m = new MiscUtils(getApplicationContext());
			m.MakeDirectory(LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN
					+ "/jpg");
			m.MakeDirectory(LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN
					+ "/dat");
			m.MakeDirectory(LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN
					+ "/tmp");
			m.MakeDirectory(LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN
					+ "/tmp/.camera");
			m.MakeDirectory(LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN
					+ "/lic");
			m.MakeDirectory(LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN
					+ "/.thumbs");
			m.MakeDirectory(LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN
					+ "/.spare_thumbs");
			m.MakeDirectory(LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN
					+ "/.enc");
			m.MakeDirectory(LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN
					+ "/.spare_enc");
			m.MakeDirectory(LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN
					+ "/log");
			// folders for public files
			m.MakeDirectory(StorageUtils.PUBLIC_DOWNLOAD_FOLDER);
			m.MakeDirectory(StorageUtils.PUBLIC_IMAGES_FOLDER);
			// Each file is written only when missing, so existing copies are kept.
			if (!m.FileExists(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())
					+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/lic", "apw.license")) {
				m.WritePlainFile(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())
						+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/lic/apw.license", MiscUtils.readAsset(this, "apw"));
			}
			if (!m.FileExists(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())
					+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/lic", "eula_ita.bikeactivity")) {
				m.WritePlainFile(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())
						+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/lic/eula_ita.bikeactivity", Eula.readEula(this, 0)
						.toString());
			}
			if (!m.FileExists(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())
					+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/lic", "eula_eng.bikeactivity")) {
				m.WritePlainFile(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())
						+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/lic/eula_eng.bikeactivity", Eula.readEula(this, 1)
						.toString());
			}
		} catch (Exception e1) {
			FlurryAgent.onError("sdcard_in_use", e1.getMessage(), "MainMenu");
			MessageToast(getString(R.string.message_toast_sdCardInUse));
		}
	}

	// import a file using SAF (storage access framework)
	public void performFileSearch(String message, String _ext) {
		// The extension is kept for the wrong-extension message; the check itself is done by
		// CopyFileToAppDirTask.
		WANTED_EXTENSION = _ext;
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Read and persistable URI permission flags are requested for the picked document, which
		// may be of any MIME type.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		intent.setType("*/*");
		// The pick returns under request code 201124, which this base onActivityResult does not
		// handle.
		startActivityForResult(Intent.createChooser(intent, message), 201124);
	}

	/**
	 * Copies the document into the backup folder under its display name, replacing any file of
	 * that name, and returns the new path or null.
	 */
	private String writeFileContent(final Uri uri) throws IOException {
		InputStream inputStream = getContentResolver().openInputStream(uri);
		if (inputStream != null) {
			try {
				File dir = new File(StorageUtils.BACKUP_FOLDER(getApplicationContext()));
				// Only the last path part of the display name is kept, so "a/b.bike" is saved as
				// "b.bike".
				String fileName = new File(getFileDisplayName(uri)).getName();
				String outputFile = dir.getAbsolutePath() + "/" + fileName;
				// A name that resolves outside the backup folder, such as "..", is rejected; the
				// exception is caught below, so the result is null.
				if (!new File(outputFile).getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					throw new IOException("Invalid file name: " + fileName);
				}
				// The old file is deleted first, and the copy is written in 1 KB chunks.
				MiscUtils.DeleteFile(outputFile);
				OutputStream output = new FileOutputStream(outputFile);
				byte[] buffer = new byte[1024];
				int bytesRead;
				while ((bytesRead = inputStream.read(buffer)) > 0) {
					output.write(buffer, 0, bytesRead);
				}
				output.flush();
				output.close();
				return outputFile;
			} catch (Exception e) {
				SuperExceptionHandler.LogException(getApplicationContext(), e);
				return null;
			} finally {
				inputStream.close();
			}
		}
		return null;
	}

	/**
	 * Returns the document's display name from the first row of a content-resolver query, or null
	 * when there are no rows; the cursor closes automatically.
	 */
	private String getFileDisplayName(final Uri uri) {
		String ret = null;
		try (final Cursor cursor = getContentResolver().query(uri, null, null, null, null, null)) {
			if ((cursor != null) && cursor.moveToFirst()) {
				ret = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				MyLog.d(getApplicationContext(), "Display Name {}" + ret);
			}
		}
		return ret;
	}

	/**
	 * Copies a picked document off the UI thread; SetAllowedExtension must be called before
	 * execute, and the result comes back as a message.
	 */
	public class CopyFileToAppDirTask extends AsyncTask<Uri, Void, String> {
		private String allowedExtension;

		public void SetAllowedExtension(String v) {
			allowedExtension = v;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(final Uri... params) {
			try {
				// A document with no display name is reported as a wrong extension.
				String fileDisplayName = getFileDisplayName(params[0]);
				// Only the display name is lowercased, so the allowed extension must be given in
				// lowercase.
				if (fileDisplayName != null && fileDisplayName.toLowerCase(Locale.ROOT).endsWith(allowedExtension)) {
					return writeFileContent(params[0]);
				} else {
					return "WRONG_EXTENSION";
				}
			} catch (final IOException e) {
				MyLog.d(getApplicationContext(), "Failed to copy file {}" + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String destinationPath) {
			if (destinationPath != null) {
				// The "WRONG_EXTENSION" marker becomes a message; a real result is an absolute
				// path and cannot equal it.
				if (destinationPath.equals("WRONG_EXTENSION")) {
					PostMessage(MESSAGE_FILE_WRONG_EXTENSION);
				} else {
					// The path is stored before the ready message is posted, so the handler can
					// read it; a null result is only logged.
					ImportPathAndFile = destinationPath;
					PostMessage(MESSAGE_FILE_IS_READY);
					MyLog.d(getApplicationContext(), "Cached file path {}" + destinationPath);
				}
			} else {
				MyLog.d(getApplicationContext(), "Writing failed {}");
			}
		}
	}

	/**
	 * Visits every descendant of a view group in depth-first order, parents before children: a
	 * root with A containing A1, followed by B, yields A, A1, B.
	 */
	public static class ChildrenIterator<V extends View> implements Iterator<V> {
		ArrayList<V> list;
		private int position;

		/**
		 * The list is built once, so later changes to the view tree are not seen; a null group
		 * throws.
		 */
		public ChildrenIterator(ViewGroup vg) {
			if (vg != null) {
				init();
				findChildrenAndAddToList(vg, list);
			} else {
				throw new RuntimeException("ChildrenIterator needs a ViewGroup != null to find its children");
			}
		}

		private void init() {
			this.list = new ArrayList<V>();
			this.position = 0;
		}

		@Override
		public boolean hasNext() {
			return this.position < list.size();
		}

		@Override
		public V next() {
			// Returns the next view and advances; calling it past the end throws from the list.
			return this.list.get(this.position++);
		}

		@Override
		public void remove() {
			list.remove(this.position);
		}

		@SuppressWarnings("unchecked")
		private void findChildrenAndAddToList(ViewGroup vg, ArrayList<V> list) {
			for (int index = 0; index < vg.getChildCount(); index++) {
				V child = (V) vg.getChildAt(index);
				list.add(child);
				if (child instanceof ViewGroup) {
					findChildrenAndAddToList((ViewGroup) child, list);
				}
			}
		}
	}

	/**
	 * All balloons strings
	 * 
	 * @return
	 */
	public static String GetBalloonCodes() {
		// Wraps the list in commas at both ends, so every code, the first and last included,
		// matches the ",code," test in BalloonCanBeShown.
		String BALLOONS_CODES = "," + BALLOON_VAI_PARCOBICI + "," + BALLOON_MAIN_OPTIONS + "," + BALLOON_PARCOBICI_OPTIONS + ","
				+ BALLOON_PARCOBICI_STATISTICHE + "," + BALLOON_PARCOBICI_RICAMBI + "," + BALLOON_PARCOBICI_WAYPOINTS + ","
				+ BALLOON_PARCOBICI_ALLBIKES + "," + BALLOON_VEDIBICI_MILEAGE + "," + BALLOON_VEDIBICI_COMPONENTS + ","
				+ BALLOON_VEDIBICI_TRACKS + "," + BALLOON_PERCMENSILI_MILEAGELOG + "," + BALLOON_TRACCE_PREFERITI + ","
				+ BALLOON_TRACCE_NUOVA + "," + BALLOON_REGISTRATORE_AGGIUNGI_WAYPOINT + "," + BALLOON_REGISTRATORE_INVIA_POSIZIONE + ","
				+ BALLOON_REGISTRATORE_MOSTRA_MAPPA + "," + BALLOON_REGISTRATORE_REGISTRA_O_PAUSA + "," + BALLOON_TRACCIA_MOSTRA_MAPPA + ","
				+ BALLOON_TRACCIA_IMPOSTA_PREFERITA + "," + BALLOON_TRACCIA_AGGIUNGI_A_PERCORRENZE + "," + BALLOON_WAYPOINTTRACCIA_CERCA
				+ "," + BALLOON_PARTS_VISIBILITA_AVVISI + "," + BALLOON_PARTS_LAVORI_E_CONTROLLI + "," + BALLOON_PARTS_NOTE + ","
				+ BALLOON_PARTS_SCAMBIA + "," + BALLOON_STATS_IMPOSTADATA + "," + BALLOON_STATS_ALLBIKES + ",";
		return BALLOONS_CODES;
	}

	/**
	 * Callbacks from the background service through the link set in mBackGConnection; they do
	 * nothing here, and subclasses override the ones they need.
	 */
	public void onBikeExportEnded(ResultBean resultBean) {
	}

	public void onBikeImportEnded(ResultBean resultBean) {
	}

	public void onTrackImportEnded(ResultBean resultBean) {
	}

	public void onSparePartsExportEnded(ResultBean resultBean) {
	}

	public void onSparePartsImportEnded(ResultBean resultBean) {
	}

	public void onTrackExportEnded(ResultBean resultBean) {
	}

	/**
	 * Reports which background job ended and whether it succeeded.
	 */
	public void onPendingResult(BackgroundService.BackgroundJobType jobCompleted, boolean success) {
	}

}
