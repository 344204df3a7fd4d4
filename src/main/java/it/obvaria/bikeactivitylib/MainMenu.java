/*
 * Main-menu activity. Each load creates any missing database tables and columns, binds the GPS
 * listener service, shows the current year's riding totals, and opens a file passed in the launch
 * parameters. Menu buttons go through PostButtonClickHandler, which asks for runtime permissions
 * and, unless a database upgrade has to start first, opens a bike picker leading to audio notes,
 * monthly mileage, GPS recording, track import or bike export. Upgrades and thumbnail builds run
 * on worker threads or AsyncTasks. When an upgrade thread posts its message, the default branch of
 * onMessageReceived replays the action saved in m_afterUpdateTarget. Dialog answers return through
 * the DialogPressedButton* callbacks, keyed by the dialog codes declared at the top, and Chiusura
 * ends the session by stopping the GPS service and killing the process.
 */
package it.obvaria.bikeactivitylib;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;

import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.EmailAttachmentBean;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.beans.StatisticalDataBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBFoto;
import it.obvaria.bikeactivitylib.db.MileageUtils;
import it.obvaria.bikeactivitylib.interfaces.ChangeLogActions;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.interfaces.UpdateDBListener;
import it.obvaria.bikeactivitylib.service.BackgroundService;
import it.obvaria.bikeactivitylib.softwareversion.SoftwareVersion;
import it.obvaria.bikeactivitylib.tasks.ImportaTracciaTask;
import it.obvaria.bikeactivitylib.tools.ToolGPSRecorder;
import it.obvaria.bikeactivitylib.tools.ToolGPSRecorderPortrait;
import it.obvaria.bikeactivitylib.tools.ToolRegistratore;
import it.obvaria.bikeactivitylib.tools.ToolRegistratorePortrait;
import it.obvaria.bikeactivitylib.utils.ChangeLog;
import it.obvaria.bikeactivitylib.utils.DBBalloonsUtils;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.Eula;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.ImportUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.PreferencesUtils;
import it.obvaria.bikeactivitylib.utils.SignedAppUtils;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.bikeactivitylib.utils.XMLAdvancedUtils;
import it.obvaria.gpslib.beans.GPXTrackInfoBean;
import it.obvaria.gpslib.constants.LibConstants;
import it.obvaria.gpslib.db.LibDBUtils;
import it.obvaria.gpslib.service.ServiceGPSListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;

/**
 * Besides the base-activity hooks it overrides, this class implements the EULA callback.
 * CaricaDati calls onEulaAgreedTo itself the first time it runs in an instance, using
 * onEulaAgreedIssued as the guard.
 */
public class MainMenu extends CustomActivity implements Eula.OnEulaAgreedTo {

    /**
     * Boolean key in the config preferences file. Both answers to the imperial-units question set
     * it to true, so TestImperialSystem never asks again once it is stored.
     */
    private static final String PREFS_IMPERIAL_KEY = "Imperial";
    /**
     * Dialog reason codes. Each is passed to a Show*Dialog call and comes back unchanged in
     * DialogPressedButtonOk, Neutral or Cancel, which switch on it to run the answer.
     */
    private static final int DIALOG_PASSARE_AD_IMPERIALE = 40;
    protected static final int DIALOG_VAI_PARCO_BICI = 220;
    protected static final int DIALOG_CONSIGLIATO_BACKUP = 230;
    protected static final int DIALOG_PERMISSION_MISSING = 240;
    protected static final int DIALOG_CODE_BATTERY_OPTIMIZATION = 250;
    protected static final int DIALOG_CODE_WHAT_TO_DO_WITH_BALLOONS = 260;
    /**
     * Target codes for DialogScegliBici, a separate namespace from the dialog codes. ESPORTA_BICI
     * has the same value as DIALOG_AGGIORNA_VERSIONE, but the two never meet because they are
     * switched on in different methods.
     */
    private static final int ESPORTA_BICI = 30;
    private static final int SCEGLI_BICI_NOTE_AUDIO = 10;
    private static final int SCEGLI_BICI_KM_MESE = 20;
    private static final int SCEGLI_BICI_GPS = 25;
    private static final int SCEGLI_BICI_IMPORT_GPX = 26;

    /**
     * Reason code for the exit dialog that the free edition shows on back press; its three buttons
     * open the paid listing, the free listing, or just close.
     */
    private static final int DIALOG_RICHIESTA_USCITA = 0;
    private static final int RICHIESTA_USCITA = 1;
    protected static final int DIALOG_SPEDISCI_SEGNALAZIONE = 190;
    protected static final int DIALOG_BICI_ESPORTATA_OK = 180;
    protected static final int DIALOG_DOMANDA_ESPORTARE_BICI = 130;
    protected static final int DIALOG_IMPORTA_DATI = 200;
    protected static final int DIALOG_IMPORT_BIKE = 210;

    /**
     * Database version ids, as stored in DBVersion.id_version. The names do not follow numeric
     * order (for example VERSIONE_TEDESCO is 2 and VERSIONE_RUSSO_3 is 26). isDatabaseUpdating
     * maps each id to the upgrade routine that brings it to DATABASE_LAST_VERSION.
     */
    public static final int VERSIONE_CANCELLAZIONE_MINIMIDI_THUMB = 6;
    private static final int VERSIONE_DISCHI_MONOCOR_PERNOANT = 18;
    public static final int VERSIONE_ELENCO_COMPONENTI = 4;
    private static final int DIALOG_AGGIORNA_DB_CANCELLA_MINI_MIDI = 100;
    private static final int DIALOG_AGGIORNA_VERSIONE = 30;
    private static final int TASK_EXPORT_BICI = 2;
    public static final int VERSIONE_NUOVI_COMPONENTI = 5;
    private static final int VERSIONE_INIZIALE = 1;
    private static final int VERSIONE_UPDATE_TEDESCO_1 = 3;
    private static final int VERSIONE_TEDESCO_NEW = 16;
    private static final int VERSIONE_TEDESCO_NEW_2 = 17;
    private static final int VERSIONE_ORDINE_COMPONENTI = 19;
    private static final int VERSIONE_SPAGNOLO = 7;
    private static final int VERSIONE_SPAGNOLO_UPDATE_1 = 8;
    private static final int VERSIONE_ENG_DEU_UPDATE = 9;
    private static final int VERSIONE_FRANCESE = 10;
    private static final int VERSIONE_RUSSO_1 = 24;
    private static final int VERSIONE_RUSSO_2 = 25;
    private static final int VERSIONE_RUSSO_3 = 26;
    private static final int VERSIONE_SPLIT_RUOTE = 12;
    private static final int VERSIONE_UPD_GERMAN_LANG = 13;
    private static final int VERSIONE_UPD_SPLIT_FRENI = 14;
    private static final int VERSIONE_UPD_MILEAGE = 15;
    private static final int VERSIONE_UPD_RUOTALIBERA = 11;
    private static final int VERSIONE_TEDESCO = 2;
    private static final int VERSIONE_UNIQUE_BIKE_ID = 20;
    private static final int VERSIONE_UPDATE_MACRO_ID_TIPOCOMP = 21;
    private static final int VERSIONE_UPDATE_UTILIZZO_BIKE = 22;
    private static final int VERSIONE_UPDATE_DOTAZIONE_INIZIALE = 23;
    /**
     * Name and folder of the last exported bike archive. EsportaBiciTerminata sets them, and
     * SpedisciEmail_ExportBike reads them to build the zip attachment.
     */
    private String m_attachmentFileName = "";
    private String m_attachmentFolder = "";

    /**
     * Actions remembered in m_afterUpdateTarget so they can resume after a database upgrade. They
     * also serve as request codes for RequestPermission, so onRequestPermissionsResult can pass
     * the request code straight back into PostButtonClickHandler.
     */
    public static final int TARGET_PARCO_BICI = 1;
    public static final int TARGET_KM_MESE = 2;
    public static final int TARGET_NOTE_AUDIO = 3;
    public static final int TARGET_GPS = 4;
    public static final int TARGET_OPEN_FILE = 5;
    public static final int TARGET_STORAGE_BACKUP = 6;
    /**
     * Flags kept in the UPDATE_DB_PREFERENCES file. isDatabaseUpdating loads them into
     * m_updatedBikePark*, writes them as true once the database is at the last version, and the
     * language-refresh upgrades pass them on to RefreshLocalizedTablesUpdateParcoBici.
     */
    private static final String PREF_KEY_SPLIT_RIMS_ALERTS = "SplitRimsAlerts";
    private static final String PREF_KEY_SPLIT_DISKS_ALERTS = "SplitDisksAlerts";
    private static final String PREF_KEY_SPLIT_BRAKES_ALERTS = "SplitBrakesAlerts";
    // key per SharedPreferences
    private static final String UPDATE_DB_PREFERENCES = "UpdateDbPreferences";
    /**
     * Every upgrade routine writes this version together with DATABASE_LAST_DESCRIPTION, so a
     * single run jumps from any older version straight to the latest. Only this value makes
     * isDatabaseUpdating return false, and then only if the component-count recovery does not
     * trigger.
     */
    public final static int DATABASE_LAST_VERSION = 27;
    public final static String DATABASE_LAST_DESCRIPTION = "componente corona";

    /**
     * m_dial is reused for the bike picker, the options dialog, export options, language and
     * units. Each opener replaces the field, and the click handlers dismiss through the field, so
     * a handler always acts on whichever of these dialogs was created last. m_dial2 and m_dial3
     * are reset to null when dismissed.
     */
    Dialog m_dial, m_dial2, m_dial3;

    /**
     * Each SELECT returns one row per Config row, and UNION removes duplicates, so the result is
     * exactly seven language codes as long as Config has at least one row; ControllaCreaTabelle
     * inserts that row when it creates the table. The order of the codes is whatever SQLite
     * returns for the union.
     */
    private String m_queryLingue = "select 'en' codice from config union select 'it' codice from config union select 'de' codice from config union select 'es' codice from config union select 'fr' codice from config union select 'ru' codice from config union select 'auto' codice from config";
    /**
     * Result sets that back the spinners and the bike list. KmMese, NoteAudio, ImportaGpx,
     * RegistraTracciaGPS and EsportaBici read m_arrBici by the list position the user tapped, so
     * it must still hold the rows the adapter was built from.
     */
    ArrayList<Hashtable<String, String>> m_arrLingue;
    ArrayList<Hashtable<String, String>> m_arrSistemi;
    ArrayList<Hashtable<String, String>> m_arrBici;
    ItemsAdapterScegliBici m_itemsAdapterScegliBici;
    private ItemsLangAdapter m_arrayLangAdapter;
    private ItemsSistemiAdapter m_arraySistemiAdapter;
    /**
     * Same UNION trick, giving the values 0 and 1. Value 1 matches what the imperial-dialog answer
     * writes to Config.unit_measure, and ItemsSistemiAdapter labels 0 as decimal and 1 as
     * imperial.
     */
    private String m_querySistemaMetrico = "select 0 sistema_metrico from config union select 1 sistema_metrico from config";

    /**
     * Thumbnail generation runs at most once per activity instance: on the first CaricaDati that
     * finds the storage write permission granted.
     */
    private boolean m_refreshThumbnails = true;
    private Window m_window = null;

    /**
     * File passed in the launch parameters. CaricaDati sets both fields; SwitchOpenFile turns
     * gpx_to_be_def into a track or waypoint type and then starts the import. A null path means
     * there is nothing to open.
     */
    EnumToBeOpenedFileType toBeOpenedFileType = null;
    String toBeOpenedFileAndPath = null;
    /**
     * Result of the last export. The error-report answer sends it to SpedisciSegnalazione.
     */
    ResultBean exportBean;
    private String mFilePathToSave;

    /**
     * Hint balloons anchored to the bike and options buttons. Message 12123213 creates them, and
     * either a click on the balloon or a press of its button destroys them.
     */
    public Balloon balloonBici = null;
    public Balloon balloonOpzioni = null;
    /**
     * -1 means no pending action. Any value without a case in RunTargetedAction, including
     * TARGET_STORAGE_BACKUP, is ignored there.
     */
    public int m_afterUpdateTarget = -1;
    /**
     * Chosen in OpzioniExportBike. It decides whether onBikeExportEnded uploads the finished
     * archive to Google Drive or shows the local export result.
     */
    private boolean isExportToDrive = false;
    private String driveSavingFileName = "";

    /**
     * Listener for database-update progress: on end it closes the progress dialog, and on error it
     * reports the error and its detail to Flurry as "Update_DB_Error". onBegin does nothing.
     */
    UpdateDBListener m_updateDBListener = new UpdateDBListener() {
        @Override
        public void onEnd() {
            ChiudiDialog();
        }

        @Override
        public void onError(String error, String detail) {
            FlurryAgent.onError("Update_DB_Error", detail, error);
        }

        @Override
        public void onBegin() {
        }
    };

    /**
     * Resumes the action the user asked for before a database upgrade started. It is called from
     * the default branch of onMessageReceived, which the upgrade threads reach by posting message
     * 0 when they finish.
     */
    private void RunTargetedAction() {
        switch (m_afterUpdateTarget) {
            case TARGET_PARCO_BICI:
                // Clears the from-main-menu flag before opening the bike park, the same as the
                // direct path in PostButtonClickHandler.
                m_globals.setFromMainMenu(false);
                ParcoBici(false);
                break;

            case TARGET_NOTE_AUDIO:
                DialogScegliBici(SCEGLI_BICI_NOTE_AUDIO);
                break;

            case TARGET_GPS:
                DialogScegliBici(SCEGLI_BICI_GPS);
                break;

            case TARGET_KM_MESE:
                DialogScegliBici(SCEGLI_BICI_KM_MESE);
                break;

            case TARGET_OPEN_FILE:
                SwitchOpenFile();
                break;
        }
    }

    /**
     * For gpx_to_be_def the type is decided from the file content: tracks are checked before
     * waypoints, so a file holding both is imported as a track. bike asks for confirmation before
     * importing; any other type does nothing.
     */
    private void SwitchOpenFile() {
        switch (toBeOpenedFileType)  {
            case gpx_to_be_def:
                // scoprire che tipo
                XMLAdvancedUtils xmlU = new XMLAdvancedUtils(getApplicationContext());
                if (xmlU.fileContainsTracks(toBeOpenedFileAndPath)) {
                    toBeOpenedFileType = EnumToBeOpenedFileType.gpx_track;
                }
                else if (xmlU.fileContainsWaypoints(toBeOpenedFileAndPath)) {
                    toBeOpenedFileType = EnumToBeOpenedFileType.gpx_wpt;
                }

                // If the file has neither tracks nor waypoints, the type stays gpx_to_be_def and
                // the method stops without any message.
                if (toBeOpenedFileType != EnumToBeOpenedFileType.gpx_track && toBeOpenedFileType != EnumToBeOpenedFileType.gpx_wpt) {
                    break;
                }
                // Paid edition: tracks and waypoints both import. Free edition: only tracks
                // import; a waypoint file gets a toast explaining the feature needs the full
                // version.
                if (! LibProjectConstants.IS_FREE_VERSION || toBeOpenedFileType == EnumToBeOpenedFileType.gpx_track) {
                    // step1 = true only reads the track info and shows a confirmation. The import
                    // itself starts when the user confirms DIALOG_IMPORTA_DATI.
                    ImportaTraccia(toBeOpenedFileAndPath, true);
                }
                else {
                    MessageToastLong(getString(R.string.label_importa) + " " + getString(R.string.label_waypoints) + "\n\n" + getString(R.string.message_toast_funzione_solo_versione_completa));
                }
                break;
            case bike:
                ImportaBike(true);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the content behind a content Uri into the app's files directory, optionally inside a
     * one-level subfolder, and returns the destination path. The file name comes from the
     * provider's DISPLAY_NAME column.
     */
    private String copyFileToInternalStorage(Uri uri, String newDirName) {
        Context context = getApplicationContext();
        Uri returnUri = uri;

        Cursor returnCursor = context.getContentResolver().query(returnUri, new String[]{
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE
        }, null, null, null);


        /*
         * Get the column indexes of the data in the Cursor,
         * move to the first row in the Cursor and get the data.
         */
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        // Reads only the first row, which is the row for the single Uri queried.
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        // getName keeps only the last segment of the display name, so the copy always lands
        // directly in the chosen folder. For example, a display name "a/b.gpx" is saved as
        // "b.gpx".
        String name = new File(returnCursor.getString(nameIndex)).getName();
        String size = (Long.toString(returnCursor.getLong(sizeIndex)));

        File file;
        // An empty newDirName writes straight into the files directory. A non-empty one creates
        // that single folder when it is missing.
        if (! newDirName.equals("")) {
            File dir = new File(context.getFilesDir() + "/" + newDirName);
            if (!dir.exists()) {
                dir.mkdir();
            }

            file = new File(context.getFilesDir() + "/" + newDirName + "/" + name);
        }
        else {
            file = new File(context.getFilesDir() + "/" + name);
        }

        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            FileOutputStream outputStream = new FileOutputStream(file);
            int read = 0;
            // Copies in 1 KB chunks and writes only the bytes each read returned. read gives -1 at
            // the end of the stream, which ends the loop.
            byte[] buffers = new byte[1024];
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }
            inputStream.close();
            outputStream.close();

        } catch (Exception e) {
            // A failure during the copy is only logged. The path is returned anyway, so the caller
            // may receive a missing or partial file.
            Log.e("Exception", e.getMessage());
        }

        return file.getPath();
    }

    /**
     * Two-step bike import. With fromFile = true it stores the path and file name and asks for
     * confirmation. The DIALOG_IMPORT_BIKE Ok answer calls it again with false, which hands the
     * work to the background service; the result comes back through ImportaBiciTerminato.
     */
    private void ImportaBike(boolean fromFile) {
        if (fromFile) {
            importPath = toBeOpenedFileAndPath;
            // Takes the text after the last '/'. For example, "/x/y/bike.zip" gives "bike.zip".
            // With no slash, lastIndexOf returns -1, so +1 makes it 0 and the whole string is
            // kept.
            importFile = importPath.substring(
                    importPath.lastIndexOf("/") + 1);
            ShowTwoButtonsDialog(getString(R.string.dialog_importare_la_bicicletta_dal_file) + "\n" + importFile + "?", getString(R.string.buttons_importa), getString(R.string.buttons_annulla), DIALOG_IMPORT_BIKE);
        }
        else {
            m_window = getWindow();

			// When the background service is not bound, nothing happens: no progress dialog opens
			// and no import starts.
			if (mBackGService != null) {
				ShowSimpleProgressDialog(getString(R.string.dialog_import_in_corso_puo_richiedere_alcuni_minuti));
				mBackGService.ImportBike(importPath, importFile, m_globals.getUnitSystem(), m_bikeSituation);
			}
        }
    }

    /**
     * Import result handler. It closes the progress dialog, logs an "import_bike" event with the
     * outcome and a timestamp, and on success offers DIALOG_VAI_PARCO_BICI, whose Ok answer opens
     * the bike park.
     */
    public void ImportaBiciTerminato(final boolean importOk) {
		CloseSimpleProgressDialog();
        Map<String,String> params = new HashMap<>();
        params.put("esito", importOk ? "success" : "error");
        params.put("timestamp", DBUtils.getDateForDb());
        FlurryUtils.flurryOnEvent("import_bike", params);
        if (importOk) {
            ShowOneButtonDialog(getString(R.string.dialog_bicicletta_importata), getString(R.string.buttons_ok), DIALOG_VAI_PARCO_BICI);
        } else {
            ShowOneButtonDialog(getString(R.string.dialog_bicicletta_non_importata), getString(R.string.buttons_ok));
        }
    }

    /**
     * Closes the progress dialog and writes a debug log line first.
     */
    private void ChiudiDialog() {
        WriteDebugLog(getApplicationContext(), "Update: chiudo progress dialog");
        CloseSimpleProgressDialog();
    }

    /**
     * Opens the Flurry session; onStop ends it. A failure here is logged and does not block the
     * activity.
     */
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

    /**
     * The service is started before it is bound, so it keeps running after this activity unbinds.
     * The connection callbacks arrive later, on the main thread. CaricaDati calls this on every
     * load.
     */
    private void StartAndBindGPSService() {
        gpsServiceIntent = new Intent(this, ServiceGPSListener.class);
        startService(gpsServiceIntent);
        bindService(gpsServiceIntent, mGPSConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * mGPSService and mBoundGPS are set in onServiceConnected. mGPSService is cleared on
     * disconnect and in ChiudiServizioGPS. The binder stays stored, which lets hasGPSService fetch
     * the service again.
     */
    ServiceGPSListener mGPSService = null;
    ServiceGPSListener.ServiceGPSListenerBinder<ServiceGPSListener> mGPSBinder = null;
    boolean mBoundGPS = false;
    Intent gpsServiceIntent = null;
    /**
     * Comma-separated list of bike ids that DialogScegliBici inserts into an IN clause to narrow
     * the list. It holds the owner of a recording in progress, or the bikes due for backup; an
     * empty string means no filter.
     */
    String idWantedBike = "";

    private ServiceConnection mGPSConnection = new ServiceConnection() {
        @SuppressWarnings("unchecked")
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                mGPSBinder = (ServiceGPSListener.ServiceGPSListenerBinder<ServiceGPSListener>) service;
                mGPSService = mGPSBinder.getService();
                mBoundGPS = true;

                if (mGPSService.isRecording() || mGPSService.isOnPause()) {
                    idWantedBike = mGPSService.getIdOwner();
                    DialogScegliBici(SCEGLI_BICI_GPS);
                }
                else {
                    idWantedBike = "";
                    if (mGPSService.isGpsOnStartup()) {
                        mGPSService.StartListener(R.drawable.service_gps_bar, R.string.label_connesso_GPS_di_sistema);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                SuperExceptionHandler.LogException(getApplicationContext(), e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mGPSService = null;
            mBoundGPS = false;
        }
    };


    /**
     * When resultOk is false, the pending result bean held by the service is routed by the current
     * job type: an export goes to EsportaBiciTerminata with the file name and save folder from its
     * further data, and any other job is treated as an import ending with the bean's own ok flag.
     */
    @Override
    public void onPendingResult(BackgroundService.BackgroundJobType jobType, boolean resultOk) {
        super.onPendingResult(jobType, resultOk);
        if (! resultOk) {
            if (mBackGService.getCurrentBackgroundJobType() == BackgroundService.BackgroundJobType.export_bike) {
                EsportaBiciTerminata(mBackGService.getPendingResultBean(),
                        (String)mBackGService.getPendingResultBean().getFurtherData().get("filename"),
                        (String)mBackGService.getPendingResultBean().getFurtherData().get("savefolder"));
            }
            else {
                // import ended
                ImportaBiciTerminato(mBackGService.getPendingResultBean().isOk());
            }
        }
    }

    /**
     * Makes the free-edition exit dialog alternate. After it has been shown, the next back press
     * takes the else branch, which resets the flag and closes the app directly.
     */
    boolean dialogMostrato = false;
    @Override
    public void onBikeExportEnded(ResultBean res) {
        super.onBikeExportEnded(res);
        if (isExportToDrive) {
            if (res.isOk()) {
                mFilePathToSave = (String)res.getFurtherData().get("savefolder") + "/" + (String)res.getFurtherData().get("filename");
                driveSavingFileName = (String)res.getFurtherData().get("filename");

                // With no Drive helper available, the upload cannot start: the progress dialog
                // closes and an error dialog opens.
                if (mDriveServiceHelper != null) {
                    DRIVE_uploadFileIntoDrive(mFilePathToSave, driveSavingFileName, "BikeActivity");
                }
                else {
                    CloseSimpleProgressDialog();
                    ShowOneButtonDialog(getString(R.string.errore_googledrive), getString(R.string.buttons_ok));
                }
            }
            else {
                CloseSimpleProgressDialog();
                ShowTwoButtonsDialog(getString(R.string.dialog_bici_non_esportata) + "\n\n" + getString(R.string.dialog_spedisci_segnalazione_sviluppatori), getString(R.string.buttons_email), getString(R.string.buttons_chiudi), DIALOG_SPEDISCI_SEGNALAZIONE);
            }
        }
        else {
            EsportaBiciTerminata(res,
                    (String) res.getFurtherData().get("filename"),
                    (String) res.getFurtherData().get("savefolder"));
        }
    }


    /**
     * Ends the Flurry session. If a background job is still running, the progress dialog is
     * closed; onResume shows it again through message 12344321 when the job is still working.
     */
    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        if (mBackGService != null) {
            if (mBackGService.isWorkingInBackground()) {
                CloseSimpleProgressDialog();
            }
        }
    }

    @Override
    public void MenuButtonPressed() {
        super.MenuButtonPressed();
        MostraOpzioni();
    }

    @Override
    public void BackButtonPressed() {
        super.BackButtonPressed();
        Calendar cal = MiscUtils.getCalendar();
        long now = cal.getTimeInMillis();

        if (! LibProjectConstants.IS_FREE_VERSION) {
            Chiusura();
        }
        else {
            // size() > 4 means at least five seen rows in avvisi. FastExecuteQuery is called on
            // every free-edition back press.
            if (now % 3 == 0 && m_db.FastExecuteQuery("select 1 from avvisi where visto = 1").size() > 4 && !dialogMostrato) {
                dialogMostrato = true;
                ShowThreeButtonsDialog(getString(R.string.dialog_uscita), getString(R.string.buttons_acquista), getString(R.string.buttons_valuta), getString(R.string.buttons_esci), DIALOG_RICHIESTA_USCITA);
            } else {
                dialogMostrato = false;
                Chiusura();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (checkAndStartGps) {
			if (! mBoundBackG) {
				StartAndBindBackGService();
			}
            else {
                PostMessage(12344321);
            }
        }
        else {
            CaricaDati();
        }
        onClosing = false;
    }

    @Override
    public void CaricaDati() {
        super.CaricaDati();
        StartAndBindGPSService();

        // aggiustamento layout schermi bassa risoluzione
        LibProjectConstants constants = new LibProjectConstants(getApplicationContext());

        Display display = getWindowManager().getDefaultDisplay();
        int w, h;
        // API levels above 12 read the display size with getRectSize; older levels use the
        // deprecated getWidth and getHeight.
        if (Build.VERSION.SDK_INT > 12) {
            Rect bounds = new Rect() ;
            display.getRectSize(bounds);
            w = bounds.width() ;
            h =  bounds.height();
        }
        else {
            w= display.getWidth() ;
            h=display.getHeight() ;
        }

        // Only the longer side is tested. A 240x320 screen is low-res because 320 < 480; a 320x480
        // screen is not, because 480 is not below 480.
        if(w > h){
            if(w < 480){
                constants.setLowResScreen(true);
            }
        }else{
            if(h < 480)
                constants.setLowResScreen(true);
        }

        // These are static fields, so on a low-res screen the larger shadow sizes apply to the
        // whole process.
        if (constants.isLowResScreen()) {
            LibProjectConstants.SHADOW_PIXELS_3ROWS = 40;
            LibProjectConstants.SHADOW_PIXELS_5ROWS = 60;
        }

        m_skipDBActions = true;
        m_svuotaTipologia = true;

        // The system locale is captured only when onCreate has not already set it.
        if (m_SystemLocale == null) {
            m_SystemLocale = getBaseContext().getResources().getConfiguration().locale;
        }

        SignedAppUtils signedUtils = new SignedAppUtils();
        // Library debug logging is turned on only when SignedAppUtils reports the app as
        // debuggable.
        LibConstants.wantDebugLog(signedUtils.isDebuggable(getApplicationContext()));

        // Folders and tables must exist before the GpsTrkTesta fix below and the statistics query
        // at the end.
        ControllaCreaCartelle();
        ControllaCreaTabelle();

        // correggo id_bici caricati con 0
        m_db.FastExecuteUpdate("update GpsTrkTesta set id_bici = (select max(lastRecorderBike) from AppVariables) where id_bici = 0");

        LibConstants.setTag(LibProjectConstants.TAG);
        LibConstants.setLogFolder(LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/log");

        this.GetLanguage(getApplicationContext());

        // Replaces the default uncaught-exception handler for the process on every load.
        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

        Log.v(LibProjectConstants.TAG, Build.MODEL);
        PackageManager m = getPackageManager();
        String pkgname = getPackageName();
        try {
            // Stores the version name in SoftwareVersion. It is later used for the version label,
            // the changelog preference key, and the "b"-suffix test in onEulaAgreedTo.
            PackageInfo p = m.getPackageInfo(pkgname, 0);
            // salvo versione software
            SoftwareVersion.setVersion(p.versionName);
            Map<String,String> params = new HashMap<String,String>();
            params.put("versionCode", "" + p.versionCode);
            params.put("versionName", p.versionName);
            params.put("locale", m_locale);
            params.put("customLocale", m_globals.getLangCode());
            params.put("system unit", m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? "decimal" : "imperial");
            FlurryUtils.flurryOnEvent("current_version", params);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), e);
        }


        // open_gpx is checked first. open_bike is used only when there is no open_gpx and only in
        // the paid edition. Values are URL-decoded as ISO-8859-1, so "%2Fdata%2Ft.gpx" becomes
        // "/data/t.gpx". A decode failure leaves the path null, and nothing is opened.
        if (m_parametriPassati != null) {
			if (m_parametriPassati.getString("open_gpx") != null) {
                try {
                    toBeOpenedFileAndPath = URLDecoder.decode(m_parametriPassati.getString("open_gpx"), "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    toBeOpenedFileAndPath = null;
                }
                toBeOpenedFileType = EnumToBeOpenedFileType.gpx_to_be_def;
            }
            else if (m_parametriPassati.getString("open_bike") != null && ! LibProjectConstants.IS_FREE_VERSION) {
                try {
                    toBeOpenedFileAndPath = URLDecoder.decode(m_parametriPassati.getString("open_bike"), "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    toBeOpenedFileAndPath = null;
                }
                toBeOpenedFileType = EnumToBeOpenedFileType.bike;
            }
        }

        // The target is set before isDatabaseUpdating runs. If an upgrade starts, the file opens
        // afterwards through RunTargetedAction; otherwise it opens right away.
        if (toBeOpenedFileAndPath != null) {
            m_afterUpdateTarget = TARGET_OPEN_FILE;
            if (! isDatabaseUpdating()) {
                SwitchOpenFile();
            }
        }

        // The EULA callback runs once per activity instance, not on every reload.
        if (! onEulaAgreedIssued) {
            onEulaAgreedIssued = true;
            onEulaAgreedTo();
        }

        m_lu.TextView_SetText(fV(R.id.labelSoftwareVersion), "v " + SoftwareVersion.getVersion());

        // se il parco bici è vuoto, non mostro il pulsante a forma di bici
        ArrayList<Hashtable<String,String>> bici = m_db.FastExecuteQuery("select 1 from parcobici where ifnull(parcobici.venduta,'0') <> '1' and ifnull(parcobici.dismessa,'0') <> '1' ");
        if (bici.size() == 0) {
            fV(R.id.linearLayoutPulsantiSceltaRapida).setVisibility(View.INVISIBLE);
        } else {
            fV(R.id.linearLayoutPulsantiSceltaRapida).setVisibility(View.VISIBLE);
        }

        // Thumbnails are written to external storage, so they are generated only when the write
        // permission is granted. The flag is cleared so later reloads in this instance skip the
        // check.
        if (m_refreshThumbnails && ! HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            m_refreshThumbnails = false;
            CreaThumbnails();
        }

        GpxUtils g = new GpxUtils(m_db);
        Calendar cal = MiscUtils.getCalendar();
        int anno = cal.get(Calendar.YEAR);
        // Statistics for the current calendar year, passing -1 as the second argument and the
        // current unit system. A null result leaves the four labels as they were.
        StatisticalDataBean dati = g.GetStatistics(anno, -1 ,m_bikeSituation, m_globals.getUnitSystem(), getApplicationContext());

        if (dati != null) {
            m_lu.TextView_SetText(fV(R.id.txtYear), "" + anno);
            m_lu.TextView_SetText(fV(R.id.txtDuration), dati.getRunningTime());
            m_lu.TextView_SetText(fV(R.id.txtMileage), dati.getDistance());
            m_lu.TextView_SetText(fV(R.id.txtElevGain), dati.getVertGainUp() + " / " + dati.getVertGainDown());
        }
    }

    @Override
    public void onBalloonClick(View v) {
        super.onBalloonClick(v);
        if (GetBalloonCode(v).equals(GetBalloonCode(balloonBici))) {
            DestroyBalloons(balloonBici, true);
        }
        else if (GetBalloonCode(v).equals(GetBalloonCode(balloonOpzioni))) {
            DestroyBalloons(balloonOpzioni, true);
        }
    }

    /**
     * Fades out the first button row and, when the fade ends, finishes the activity and kills the
     * process. If the row is not VISIBLE, nothing happens, including no finish.
     */
    private void Anim_DissolviPulsanti1finish() {
        View fader = findViewById(R.id.linearLayoutPulsanti1);
        if (fader.getVisibility() == View.VISIBLE) {
            Animation animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout500);
            animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    findViewById(R.id.linearLayoutPulsanti1).setVisibility(View.INVISIBLE);
                    finish();
                    KillMe();
                }

            });
            fader.startAnimation(animFadeOut);
        }
    }

    /**
     * Kills the app's own process. Callers call finish() first so the activity is marked finished
     * before the process goes away.
     */
    private void KillMe() {
        try {
            WriteDebugLog(getApplicationContext(), "killing app ...");
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), e);
        }
    }

    /**
     * Guards Chiusura against running twice, for example when an exit dialog answer and a back
     * press both close the app. onResume resets it.
     */
    private boolean onClosing = false;
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.d(getApplicationContext(), "MainMenu.onDestroy");

        if (hasGPSService()) {
            unbindService(mGPSConnection);
            stopService(gpsServiceIntent);
        }
    }

    /**
     * Fades in the quick-choice row only when it is INVISIBLE. Visibility is set in
     * onAnimationEnd, after the fade.
     */
    private void Anim_MostraPulsantiSceltaRapida() {
        View fader = findViewById(R.id.linearLayoutPulsantiSceltaRapida);
        if (fader.getVisibility() == View.INVISIBLE) {
            Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
            animFadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    findViewById(R.id.linearLayoutPulsantiSceltaRapida).setVisibility(View.VISIBLE);
                }
            });
            fader.startAnimation(animFadeIn);
        }
    }

    /**
     * Fades out the second button row with the 250 ms animation and makes it INVISIBLE when the
     * fade ends; a row that is not VISIBLE is left alone.
     */
    private void Anim_DissolviPulsanti2() {
        View fader = findViewById(R.id.linearLayoutPulsanti2);
        if (fader.getVisibility() == View.VISIBLE) {
            // FadeOut
            Animation animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout250);
            animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    findViewById(R.id.linearLayoutPulsanti2).setVisibility(View.INVISIBLE);
                }

            });
            fader.startAnimation(animFadeOut);
        }
    }

    /**
     * Bike thumbnails take priority: spare-part thumbnails are built only on a run where no bike
     * thumbnail is missing. Combined with m_refreshThumbnails, that means a later activity
     * instance. The percentage argument handed to execute is not read by either task.
     */
    private void CreaThumbnails() {
        ArrayList<String> bikes = ElencoThumbsBiciDaCreare();
        ArrayList<String> spareParts = ElencoThumbsRicambiDaCreare();
        if (bikes.size() > 0) {
            m_window = getWindow();
            int percentage = 100;
            new SalvaThumbnailsBiciTask(bikes, getApplicationContext()).execute(percentage);
        }
        else if (spareParts.size() > 0) {
            m_window = getWindow();
            int percentage = 100;
            new SalvaThumbnailsRicambiTask(spareParts, getApplicationContext()).execute(percentage);
        }
    }

    /**
     * Returns ids of bikes that have a photo row and still exist in ParcoBici but lack a mini or
     * midi thumbnail. Thumbnails live in per-bike folders: bike 7 uses .thumbs/7/7_mini.jpg and
     * .thumbs/7/7_midi.jpg. The database is always closed in finally, and an error returns
     * whatever ids were collected before it.
     */
    private ArrayList<String> ElencoThumbsBiciDaCreare() {
        ArrayList<String> out = new ArrayList<String>();
        String path = LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/";
        m_db.OpenDb();
        try {
            MiscUtils mu = new MiscUtils(getApplicationContext());
            ArrayList<Hashtable<String, String>> table = m_db.ExecuteQuery("select FotoBici.id_bici id_bici from FotoBici, ParcoBici where FotoBici.id_bici = ParcoBici.id_bici");
            for (int i = 0; i < table.size(); i++) {
                String idBici = table.get(i).get("id_bici");
                if (! mu.FileExists(path + idBici, idBici + "_mini.jpg") ||
                        ! mu.FileExists(path + idBici, idBici + "_midi.jpg")) {
                    out.add(idBici);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), e);
        } finally {
            m_db.CloseDb();
        }
        return out;
    }

    /**
     * Same check for spare parts, using a flat folder and a file name prefix instead of per-item
     * folders. Part 12 of component 3 is checked as 12_3_mini.jpg and 12_3_midi.jpg, and is
     * returned as "12|3" for the task to split.
     */
    private ArrayList<String> ElencoThumbsRicambiDaCreare() {
        ArrayList<String> out = new ArrayList<String>();
        String path = LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.spare_thumbs/";
        m_db.OpenDb();
        try {
            MiscUtils mu = new MiscUtils(getApplicationContext());
            ArrayList<Hashtable<String, String>> table = m_db.ExecuteQuery("select FotoRicambi.id_ricambio id_ricambio, FotoRicambi.id_componente id_componente from FotoRicambi, ElencoRicambi where FotoRicambi.id_ricambio = ElencoRicambi.id_ricambio and FotoRicambi.id_componente = ElencoRicambi.id_componente");
            for (int i = 0; i < table.size(); i++) {
                String idRicambio = table.get(i).get("id_ricambio");
                String idComponente = table.get(i).get("id_componente");

                if (! mu.FileExists(path, idRicambio + "_" + idComponente + "_" + "mini.jpg") ||
                        ! mu.FileExists(path, idRicambio + "_" + idComponente + "_" + "midi.jpg")) {
                    out.add(idRicambio + "|" + idComponente);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), e);
        } finally {
            m_db.CloseDb();
        }
        return out;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        m_CurrentActivity = "MainMenu";
        m_SystemLocale = getCurrentLocale(getApplicationContext());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.mainmenu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MyLog.d(getApplicationContext(), "MainMenu.onConfigurationChanged");

        setContentView(R.layout.mainmenu);
        CaricaDati();
    }

    /**
     * Asks once to switch to imperial units, when the country in parentheses in the phone locale's
     * display name is United Kingdom (English or Italian name) and units are still metric. Both
     * answers to that dialog store the preference, so it is never asked again. Returns false while
     * the question is pending, which delays the backup check.
     */
    private boolean TestImperialSystem() {
        // The key is written only by the dialog answers. A UK locale that is already imperial
        // continues without storing it, so the same check runs again on the next start.
        boolean continua = false;

        if (! isInPreferences(LibProjectConstants.PREFS_CONFIG_NAME, PREFS_IMPERIAL_KEY)) {
            String phoneLocale = m_SystemLocale.getDisplayName();
            if (phoneLocale.indexOf("(") != -1 && phoneLocale.indexOf(")") != -1
                    && "|united kingdom|regno unito|".indexOf("|" + phoneLocale.substring(phoneLocale.indexOf("(") + 1, phoneLocale.indexOf(")")).toLowerCase() + "|") != -1) {
                if (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE) {
                    continua = true;
                } else {
                    ChiediPassaggioImperiale();
                }
            } else {
                continua = true;
            }
        }
        else {
            continua = true;
        }
        return continua;
    }

    /**
     * Asks the imperial question. Ok switches units; cancel only records the key. Both are handled
     * in the DialogPressedButton callbacks.
     */
    private void ChiediPassaggioImperiale() {
        ShowTwoButtonsDialog(getString(R.string.dialog_domanda_sistema_imperiale), getString(R.string.buttons_ok), getString(R.string.buttons_annulla),
                DIALOG_PASSARE_AD_IMPERIALE);
    }

    /**
     * A missing key reads as false, so an unknown key means the question has not been answered.
     */
    private boolean isInPreferences(String preferencesName, String key) {
        SharedPreferences prefs = getSharedPreferences(preferencesName, MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the value is on disk before the next check reads it.
     */
    private void setInPreferences(String preferencesName, String key, boolean value) {
        SharedPreferences prefs = getSharedPreferences(preferencesName, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    // visualizzazione eula
    private void ForzaEula() {
        SharedPreferences prefs = getSharedPreferences("eula", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("eula.accepted");
        editor.commit();
    }

    // visualizzazione changelog
    private void ForzaChangeLog() {
        SharedPreferences prefs = getSharedPreferences("changelog", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("changelog<VERSION>.closed".replace("<VERSION>", SoftwareVersion.getVersion()));
        editor.commit();
    }

    /**
     * Seed inserts run only when CheckAndCreateTable returns true, which these calls treat as "the
     * table was just created", so seeding happens once. Config, AppVariables and GPSConfig get one
     * default row each. The first error stops the remaining steps, is logged, and the database is
     * closed in finally.
     */
    private void ControllaCreaTabelle() {
        m_db.OpenDb();

        try {
            if (DBUtils.CheckAndCreateTable(m_db, "ScheduleBackup", "create table ScheduleBackup ( id_bici INTEGER PRIMARY KEY,  ts_last_backup TEXT,  interval TEXT)")) {
                // New ScheduleBackup rows are seeded from component rows that have a non-empty
                // timestamp, using the earliest timestamp and interval 'M', which
                // CheckIsTimeToBackupBike compares against its 31-day period.
                m_db.ExecuteUpdate("insert into schedulebackup (id_bici, ts_last_backup, interval) SELECT distinct id_bici, min(timestamp), 'M' FROM elencocomponenti where ifnull(timestamp,'') <> ''");
            }

            DBUtils.CheckAndCreateTable(m_db, "StaticParams3", "create table StaticParams3 ( FacebookAppId TEXT,  FlurryAppId TEXT,  Tag TEXT,  FolderApplicationMain TEXT,  LatestVersionUrlAddress TEXT,  IsFreeVersion TEXT,  PrefsConfigName TEXT )");

            if (DBUtils.CheckAndCreateTable(m_db, "Config", "create table Config (lang_code STRING, unit_measure INTEGER, separatore_csv STRING, system_lang_code STRING)")) {
                m_db.ExecuteUpdate("insert into Config (lang_code, unit_measure, separatore_csv) values ('auto',0,';')");
            }

            // A new DBVersion table starts at version 1 when LangComponenti has no rows for
            // language 2, and at version 2 otherwise. isDatabaseUpdating then upgrades from that
            // value.
            if (DBUtils.CheckAndCreateTable(m_db, "DBVersion", "create table DBVersion ( id_version INTEGER PRIMARY KEY ,  nota TEXT)")) {
                if (MancaLinguaTedesca()) {
                    UpdateDatabaseVersion(VERSIONE_INIZIALE, "prima installazione");
                }
                else {
                    UpdateDatabaseVersion(VERSIONE_TEDESCO, "lingua tedesca");
                }
            }

            if (DBUtils.CheckAndCreateTable(m_db, "SlideShow", "create table SlideShow ( screenAlwaysOn TEXT,  wantCaption TEXT,  slideTiming INTEGER,  placesPictures TEXT,  partsPictures TEXT,  bikesPictures TEXT ) ")) {
                m_db.ExecuteUpdate("insert into SlideShow ( screenAlwaysOn , wantCaption, slideTiming, placesPictures , partsPictures , bikesPictures ) values ('true','true',5,'true','true','true')");
            }

            DBUtils.CheckAndCreateTable(m_db, "NoteComponenti", "create table NoteComponenti (  id_bici INTEGER not null,  id_componente INTEGER not null,  id_nota INTEGER not null,  titolo STRING not null,  nota STRING not null,  pdf_officina INTEGER not null,  pdf_bici INTEGER not null,  PRIMARY KEY (id_bici, id_componente, id_nota))");

            DBUtils.CheckAndCreateTable(m_db, "ScadenzeCustom", "create table ScadenzeCustom (  id_bici INTEGER not null,  id_componente INTEGER not null,  id_scadenza INTEGER not null,  valore INTEGER not null,  index_progress INTEGER not null,  PRIMARY KEY (id_bici, id_componente, id_scadenza))");

            if (DBUtils.CheckAndCreateTable(m_db, "AppVariables", "create table AppVariables ( id_bici INTEGER,  id_componente INTEGER,  descbici TEXT , marcabici TEXT , tipologiabici INTEGER,  langcode TEXT,  unitsystem INTEGER,  csvseparator TEXT,  lowresscreen TEXT,  hiresscreen TEXT,  lastfolder TEXT,  keywords TEXT,  frommainmenu TEXT,  currfirstvisibleposition TEXT, showsolddisused TEXT, lastRecorderBike INTEGER)")) {
                m_db.ExecuteUpdate("insert into AppVariables (  id_bici ,  id_componente ,  descbici , marcabici , tipologiabici ,  langcode ,  unitsystem ,  csvseparator ,  lowresscreen,  hiresscreen, lastfolder, frommainmenu, keywords, currfirstvisibleposition) values (0,0,'','',0,'',0,'','false','false','','false','','-1')");
            }

            DBUtils.CheckAndCreateTable(m_db, "ElencoRicambi", "create table ElencoRicambi ( id_ricambio INTEGER not null,  id_componente INTEGER not null,  id_macrotipocomponente INTEGER not null,  usatokm INTEGER ,  usatomesi INTEGER ,  vediinfo INTEGER,  vediattn INTEGER,  vedisost INTEGER,  descrizione TEXT ,  marca TEXT ,  modello TEXT ,  dataacquisto TEXT ,  costoacquisto  TEXT ,  timestamp TEXT ,  tags TEXT,  PRIMARY KEY (id_ricambio))");

            DBUtils.CheckAndCreateTable(m_db, "FotoRicambi", "create table FotoRicambi (id_ricambio INTEGER, id_componente INTEGER, datascatto TEXT, base64 TEXT, PRIMARY KEY (id_ricambio, id_componente))");

            DBUtils.CheckAndCreateTable(m_db, "RicambiAvvisi", "create table RicambiAvvisi (id_ricambio INTEGER not null, id_avviso INTEGER not null, id_scadenza INTEGER not null , id_componente INTEGER not null , tipoavviso INTEGER not null , anno_avviso INTEGER not null , mese_avviso INTEGER not null , vita_mesi INTEGER, vita_km INTEGER, avviso TEXT, visto INTEGER, anno_visto INTEGER, mese_visto INTEGER,  giorno_visto INTEGER ,  ora_visto INTEGER ,  minuto_visto INTEGER , costo_sostenuto TEXT, avviso_custom INTEGER ,  PRIMARY KEY (id_ricambio, id_avviso, id_scadenza))");

            DBUtils.CheckAndCreateTable(m_db, "RicambiScadenzeCustom", "create table RicambiScadenzeCustom (  id_ricambio INTEGER not null,  id_componente INTEGER not null,  id_scadenza INTEGER not null,  valore INTEGER not null,  index_progress INTEGER not null,  PRIMARY KEY (id_ricambio, id_componente, id_scadenza))");

            DBUtils.CheckAndCreateTable(m_db, "RicambiNoteComponenti", "create table RicambiNoteComponenti (  id_ricambio INTEGER not null,  id_componente INTEGER not null,  id_nota INTEGER not null,  titolo STRING not null,  nota STRING not null,  pdf_officina INTEGER not null,  pdf_bici INTEGER not null,  PRIMARY KEY (id_ricambio, id_componente, id_nota))");

            DBUtils.CheckAndCreateTable(m_db, "TmpElencoRicambi", "create table TmpElencoRicambi ( id_ricambio INTEGER not null,  id_componente INTEGER not null,  id_macrotipocomponente INTEGER not null,  usatokm INTEGER ,  usatomesi INTEGER ,  vediinfo INTEGER,  vediattn INTEGER,  vedisost INTEGER,  descrizione TEXT ,  marca TEXT ,  modello TEXT ,  dataacquisto TEXT ,  costoacquisto  TEXT ,  timestamp TEXT ,  tags TEXT ,  PRIMARY KEY (id_ricambio))");

            DBUtils.CheckAndCreateTable(m_db, "TmpRicambiAvvisi", "create table TmpRicambiAvvisi (id_ricambio INTEGER not null, id_avviso INTEGER not null, id_scadenza INTEGER not null , id_componente INTEGER not null , tipoavviso INTEGER not null , anno_avviso INTEGER not null , mese_avviso INTEGER not null , vita_mesi INTEGER, vita_km INTEGER, avviso TEXT, visto INTEGER, anno_visto INTEGER, mese_visto INTEGER,  giorno_visto INTEGER ,  ora_visto INTEGER ,  minuto_visto INTEGER , costo_sostenuto TEXT, avviso_custom INTEGER ,  PRIMARY KEY (id_ricambio, id_avviso, id_scadenza))");

            DBUtils.CheckAndCreateTable(m_db, "TmpRicambiScadenzeCustom", "create table TmpRicambiScadenzeCustom (  id_ricambio INTEGER not null,  id_componente INTEGER not null,  id_scadenza INTEGER not null,  valore INTEGER not null,  index_progress INTEGER not null,  PRIMARY KEY (id_ricambio, id_componente, id_scadenza))");

            DBUtils.CheckAndCreateTable(m_db, "TmpRicambiNoteComponenti", "create table TmpRicambiNoteComponenti (  id_ricambio INTEGER not null,  id_componente INTEGER not null,  id_nota INTEGER not null,  titolo STRING not null,  nota STRING not null,  pdf_officina INTEGER not null,  pdf_bici INTEGER not null,  PRIMARY KEY (id_ricambio, id_componente, id_nota))");

            if (DBUtils.CheckAndCreateTable(m_db, "MileageLog", "create table MileageLog (  id_bici INTEGER not null,  mese INTEGER not null,  anno INTEGER not null,  km INTEGER not null,  timestamp INTEGER not null,  elev_pos INTEGER,  elev_neg INTEGER,  fromgps INTEGER,  PRIMARY KEY (id_bici, mese, anno, timestamp)) ")) {
                // Copies every percorrenze row into MileageLog using the same timestamp, the
                // current millisecond count, for all of them. The timestamp is part of the primary
                // key.
                String queryInsertMileageLog = "insert into mileagelog (id_bici, mese, anno, km, timestamp) select id_bici, mese, anno, km, " + (new Date()).getTime() + " from percorrenze";
                m_db.ExecuteUpdate(queryInsertMileageLog);
            }

            DBUtils.CheckAndCreateTable(m_db, "Waypoints", "create table Waypoints (  id_wpt INTEGER not null,  lat TEXT,  lon TEXT,  ele TEXT,  time_ts TEXT,  name TEXT,  cmt TEXT,  desc TEXT,  sym TEXT, favorite INTEGER, tags TEXT,  PRIMARY KEY (id_wpt)) ");

            DBUtils.CheckAndCreateTable(m_db, "WaypointsTracks", "create table WaypointsTracks (  id_wpt INTEGER not null,  id_track INTEGER not null,  PRIMARY KEY (id_wpt, id_track)) ");

            DBUtils.CheckAndCreateTable(m_db, "GpsTrkTesta", "create table GpsTrkTesta (  id_track INTEGER not null,  id_bici INTEGER not null,  start_time_ts INTEGER,  end_time_ts INTEGER,  paused_ms INTEGER,  maxlat TEXT,  maxlon TEXT,  minlat TEXT,  minlon TEXT,  name TEXT,  description TEXT,  distance_km INTEGER,  maxele TEXT,  minele TEXT,  elevpos TEXT,  elevneg TEXT,  added_mileage INTEGER, favorite INTEGER, sent_to_strava TEXT, tags TEXT,  PRIMARY KEY (id_track)) ");

            DBUtils.CheckAndCreateTable(m_db, "GpsTrkRighe", "create table GpsTrkRighe (  id_track INTEGER not null,  id_trkpt INTEGER not null,  time_ts INTEGER,  paused_ms INTEGER,  lat TEXT,  lon TEXT,  ele TEXT,  acc TEXT,  pdop TEXT,  hdop TEXT,  vdop TEXT,  PRIMARY KEY (id_track, id_trkpt)) ");

            if (DBUtils.CheckAndCreateTable(m_db, "GPSConfig", "create table GPSConfig (sound_effects INTEGER, auto_pause INTEGER, auto_pause_level INTEGER, detail_level INTEGER, use_geoid INTEGER )")) {
                // The tabs inside the VALUES list are just whitespace in SQL; the values inserted
                // are 1, 1, 2, 2.
                m_db.ExecuteUpdate("insert into GPSConfig (sound_effects, auto_pause, auto_pause_level, detail_level ) values (1,\t\t\t1,\t\t\t2,\t\t\t\t  2\t\t\t   )");
            }

            DBUtils.CheckAndCreateTable(m_db, "InputMethods", "create table InputMethods ( tool_code  TEXT PRIMARY KEY ,  input_method  TEXT )");

            ImportUtils iu = new ImportUtils(m_db, false);
            // A newly created Mileage table is filled from percorrenze by ImportUtils, with an
            // empty string as argument.
            if (DBUtils.CheckAndCreateTable(m_db, "Mileage", "create table Mileage ( id_bici INTEGER not null,  anno INTEGER not null,  mese INTEGER not null,  giorno INTEGER not null,  ora INTEGER not null,  minuto INTEGER not null,  km INTEGER,  elevpos INTEGER,  elevneg INTEGER,  fromgps INTEGER, PRIMARY KEY (id_bici, anno, mese, giorno, ora, minuto))")) {
                iu.UpdateInsMileageFromPercorrenze("");
            }

            DBUtils.CheckAndCreateTable(m_db, "ContaInterventi", "create table ContaInterventi (  id_componente INTEGER PRIMARY KEY,  contatore INTEGER not null )");

            DBUtils.CheckAndCreateTable(m_db, "ContaInterventiRicambi", "create table ContaInterventiRicambi (  id_componente INTEGER,  id_ricambio INTEGER,  contatore INTEGER not null,  PRIMARY KEY (id_componente, id_ricambio))");

            DBUtils.CheckAndCreateTable(m_db, "MontaggiRicambio", "create table MontaggiRicambio ( id_ricambio INTEGER not null,  unique_bike_id TEXT not null,  id_componente INTEGER not null,  ts_ultimo_smontaggio TEXT,  usatokm INTEGER,  usatomesi INTEGER,  PRIMARY KEY (id_ricambio, unique_bike_id))");

            DBUtils.CheckAndCreateTable(m_db, "TmpMontaggiRicambio", "create table TmpMontaggiRicambio (  id_ricambio INTEGER not null,  unique_bike_id TEXT not null,  id_componente INTEGER not null,  ts_ultimo_smontaggio TEXT,  usatokm INTEGER,  usatomesi INTEGER,  PRIMARY KEY (id_ricambio, unique_bike_id))");

            DBUtils.CheckAndCreateTable(m_db, "BalloonsToBeShown", "create table BalloonsToBeShown (balloon_codes TEXT,  PRIMARY KEY (balloon_codes))");

            // Column checks run in the same open database session as the table checks, so the
            // tables they alter already exist here.
            ControllaCreaColonne();
        } catch (Exception e) {
            e.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), e);
        } finally {
            m_db.CloseDb();
        }
    }

    /**
     * Each block adds a missing column and runs its backfill only when the ALTER reports success,
     * so every backfill runs at most once, on the run that adds the column. The method runs inside
     * ControllaCreaTabelle's open database and finishes with the GPS library's own column checks.
     */
    private void ControllaCreaColonne() {
            if (! DBUtils.CheckColumnExists(m_db, "Avvisi", "avviso_custom")) {
                if (m_db.ExecuteUpdate("ALTER TABLE Avvisi ADD COLUMN avviso_custom INTEGER")) {
                    m_db.ExecuteUpdate("update Avvisi set avviso_custom = 0");
                }
            }

            if (! DBUtils.CheckColumnExists(m_db, "AppVariables", "lastfolder")) {
                m_db.ExecuteUpdate("ALTER TABLE AppVariables ADD COLUMN lastfolder TEXT");
            }

            if (! DBUtils.CheckColumnExists(m_db, "AppVariables", "keywords")) {
                m_db.ExecuteUpdate("ALTER TABLE AppVariables ADD COLUMN keywords TEXT");
            }

            if (! DBUtils.CheckColumnExists(m_db, "AppVariables", "frommainmenu")) {
                m_db.ExecuteUpdate("ALTER TABLE AppVariables ADD COLUMN frommainmenu TEXT");
            }

            if (! DBUtils.CheckColumnExists(m_db, "AppVariables", "currfirstvisibleposition")) {
                m_db.ExecuteUpdate("ALTER TABLE AppVariables ADD COLUMN currfirstvisibleposition TEXT");
            }

            if (! DBUtils.CheckColumnExists(m_db, "AppVariables", "showsolddisused")) {
                if (m_db.ExecuteUpdate("ALTER TABLE AppVariables ADD COLUMN showsolddisused TEXT")) {
                    m_db.ExecuteUpdate("update AppVariables set showsolddisused = 'true' ");
                }
            }

            if (! DBUtils.CheckColumnExists(m_db, "AppVariables", "lastRecorderBike")) {
                // lastRecorderBike is added as TEXT and set to 0. CaricaDati's
                // max(lastRecorderBike) query relies on it.
                if (m_db.ExecuteUpdate("ALTER TABLE AppVariables ADD COLUMN lastRecorderBike TEXT")) {
                    m_db.ExecuteUpdate("update AppVariables set lastRecorderBike = 0");
                }
            }

            if (! DBUtils.CheckColumnExists(m_db, "ElencoComponenti", "timestamp")) {
                m_db.ExecuteUpdate("ALTER TABLE ElencoComponenti ADD COLUMN timestamp TEXT");
            }
            if (! DBUtils.CheckColumnExists(m_db, "Config", "system_lang_code")) {
                if (m_db.ExecuteUpdate("ALTER TABLE Config ADD COLUMN system_lang_code STRING")) {
                    m_db.ExecuteUpdate("update Config set system_lang_code = ''");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "GpsTrkTesta", "added_mileage")) {
                if (m_db.ExecuteUpdate("ALTER TABLE GpsTrkTesta ADD COLUMN added_mileage INTEGER")) {
                    m_db.ExecuteUpdate("update GpsTrkTesta set added_mileage = 0");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "GpsTrkTesta", "favorite")) {
                if (m_db.ExecuteUpdate("ALTER TABLE GpsTrkTesta ADD COLUMN favorite INTEGER")) {
                    m_db.ExecuteUpdate("update GpsTrkTesta set favorite = 0");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "GpsTrkRighe", "pdop")) {
                m_db.ExecuteUpdate("ALTER TABLE GpsTrkRighe ADD COLUMN pdop TEXT");
            }
            if (! DBUtils.CheckColumnExists(m_db, "GpsTrkRighe", "hdop")) {
                m_db.ExecuteUpdate("ALTER TABLE GpsTrkRighe ADD COLUMN hdop TEXT");
            }
            if (! DBUtils.CheckColumnExists(m_db, "GpsTrkRighe", "vdop")) {
                m_db.ExecuteUpdate("ALTER TABLE GpsTrkRighe ADD COLUMN vdop TEXT");
            }
            if (! DBUtils.CheckColumnExists(m_db, "GPSConfig", "use_geoid")) {
                if (m_db.ExecuteUpdate("ALTER TABLE GPSConfig ADD COLUMN use_geoid INTEGER")) {
                    m_db.ExecuteUpdate("update GPSConfig set use_geoid = 1");
                }
            }
            // ok resta true solo se tutte le colonne seguenti sono appena state aggiunte e inizializzate
            boolean ok = false;
            // ok becomes true only when giornomontaggio is added here and its update succeeds.
            // Each later block can only keep ok true or turn it false.
            if (! DBUtils.CheckColumnExists(m_db, "ElencoComponenti", "giornomontaggio")) {
                if (m_db.ExecuteUpdate("ALTER TABLE ElencoComponenti ADD COLUMN giornomontaggio INTEGER")) {
                    ok = m_db.ExecuteUpdate("update ElencoComponenti set giornomontaggio = 1");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "ElencoComponenti", "oramontaggio")) {
                if (m_db.ExecuteUpdate("ALTER TABLE ElencoComponenti ADD COLUMN oramontaggio INTEGER")) {
                    if (ok) ok = m_db.ExecuteUpdate("update ElencoComponenti set oramontaggio = 0");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "ElencoComponenti", "minutomontaggio")) {
                if (m_db.ExecuteUpdate("ALTER TABLE ElencoComponenti ADD COLUMN minutomontaggio INTEGER")) {
                    if (ok) ok = m_db.ExecuteUpdate("update ElencoComponenti set minutomontaggio = 0");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "Waypoints", "favorite")) {
                if (m_db.ExecuteUpdate("ALTER TABLE Waypoints ADD COLUMN favorite INTEGER")) {
                    if (ok) ok = m_db.ExecuteUpdate("update Waypoints set favorite = 0");
                }
            }
            ImportUtils iu = new ImportUtils(m_db, false);
            // Example: if giornomontaggio already existed, ok stays false and
            // UpdateInsElencoComponenti is skipped even when the three other columns are added
            // now.
            if (ok) { iu.UpdateInsElencoComponenti(""); }

            if (! DBUtils.CheckColumnExists(m_db, "Avvisi", "giorno_visto")) {
                if (m_db.ExecuteUpdate("ALTER TABLE Avvisi ADD COLUMN giorno_visto INTEGER")) {
                    m_db.ExecuteUpdate("update Avvisi set giorno_visto = 1");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "Avvisi", "ora_visto")) {
                if (m_db.ExecuteUpdate("ALTER TABLE Avvisi ADD COLUMN ora_visto INTEGER")) {
                    m_db.ExecuteUpdate("update Avvisi set ora_visto = 0");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "Avvisi", "minuto_visto")) {
                if (m_db.ExecuteUpdate("ALTER TABLE Avvisi ADD COLUMN minuto_visto INTEGER")) {
                    m_db.ExecuteUpdate("update Avvisi set minuto_visto = 0");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "TmpRicambiAvvisi", "giorno_visto")) {
                if (m_db.ExecuteUpdate("ALTER TABLE TmpRicambiAvvisi ADD COLUMN giorno_visto INTEGER")) {
                    m_db.ExecuteUpdate("update TmpRicambiAvvisi set giorno_visto = 1");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "TmpRicambiAvvisi", "ora_visto")) {
                if (m_db.ExecuteUpdate("ALTER TABLE TmpRicambiAvvisi ADD COLUMN ora_visto INTEGER")) {
                    m_db.ExecuteUpdate("update TmpRicambiAvvisi set ora_visto = 0");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "TmpRicambiAvvisi", "minuto_visto")) {
                if (m_db.ExecuteUpdate("ALTER TABLE TmpRicambiAvvisi ADD COLUMN minuto_visto INTEGER")) {
                    m_db.ExecuteUpdate("update TmpRicambiAvvisi set minuto_visto = 0");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "RicambiAvvisi", "giorno_visto")) {
                if (m_db.ExecuteUpdate("ALTER TABLE RicambiAvvisi ADD COLUMN giorno_visto INTEGER")) {
                    m_db.ExecuteUpdate("update RicambiAvvisi set giorno_visto = 1");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "RicambiAvvisi", "ora_visto")) {
                if (m_db.ExecuteUpdate("ALTER TABLE RicambiAvvisi ADD COLUMN ora_visto INTEGER")) {
                    m_db.ExecuteUpdate("update RicambiAvvisi set ora_visto = 0");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "RicambiAvvisi", "minuto_visto")) {
                if (m_db.ExecuteUpdate("ALTER TABLE RicambiAvvisi ADD COLUMN minuto_visto INTEGER")) {
                    m_db.ExecuteUpdate("update RicambiAvvisi set minuto_visto = 0");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "MileageLog", "fromgps")) {
                if (m_db.ExecuteUpdate("ALTER TABLE MileageLog ADD COLUMN fromgps INTEGER")) {
                    // Existing MileageLog rows get their origin filled by ImportUtils right after
                    // fromgps is added.
                    iu.UpdateOriginMileageLog("");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "Mileage", "fromgps")) {
                if (m_db.ExecuteUpdate("ALTER TABLE Mileage ADD COLUMN fromgps INTEGER")) {
                    iu.UpdateOriginMileage("");
                }
            }
            // elevpos is added without a backfill. The elevation backfill runs only after elevneg
            // is added, by which point both columns exist. The same order is used for Mileage
            // below.
            if (! DBUtils.CheckColumnExists(m_db, "MileageLog", "elevpos")) {
                m_db.ExecuteUpdate("ALTER TABLE MileageLog ADD COLUMN elevpos INTEGER");
            }
            if (! DBUtils.CheckColumnExists(m_db, "MileageLog", "elevneg")) {
                if (m_db.ExecuteUpdate("ALTER TABLE MileageLog ADD COLUMN elevneg INTEGER")) {
                    iu.UpdateMileageLogForElevations("");
                }

            }
            if (! DBUtils.CheckColumnExists(m_db, "Mileage", "elevpos")) {
                m_db.ExecuteUpdate("ALTER TABLE Mileage ADD COLUMN elevpos INTEGER");
            }
            if (! DBUtils.CheckColumnExists(m_db, "Mileage", "elevneg")) {
                if (m_db.ExecuteUpdate("ALTER TABLE Mileage ADD COLUMN elevneg INTEGER")) {
                    iu.UpdateMileageForElevations("");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "ParcoBici", "unique_bike_id")) {
                if (m_db.ExecuteUpdate("ALTER TABLE ParcoBici ADD COLUMN unique_bike_id TEXT")) {
                    // Existing bikes get unique ids generated right after the column is added.
                    iu.UpdateBikeUniqueID("");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "ParcoBici", "venduta")) {
                // Sold and disused flags start at '0' for existing bikes. Queries elsewhere still
                // wrap them in ifnull(...,'0') for rows inserted without them.
                if (m_db.ExecuteUpdate("ALTER TABLE ParcoBici ADD COLUMN venduta TEXT")) {
                    m_db.ExecuteUpdate("update ParcoBici set venduta = '0'");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "ParcoBici", "dismessa")) {
                if (m_db.ExecuteUpdate("ALTER TABLE ParcoBici ADD COLUMN dismessa TEXT")) {
                    m_db.ExecuteUpdate("update ParcoBici set dismessa = '0'");
                }
            }
            if (! DBUtils.CheckColumnExists(m_db, "ElencoComponenti", "id_ricambio")) {
                m_db.ExecuteUpdate("ALTER TABLE ElencoComponenti ADD COLUMN id_ricambio INTEGER");
            }
            if (! DBUtils.CheckColumnExists(m_db, "ElencoComponenti", "tags")) {
                m_db.ExecuteUpdate("ALTER TABLE ElencoComponenti ADD COLUMN tags TEXT");
            }
            if (! DBUtils.CheckColumnExists(m_db, "ElencoRicambi", "tags")) {
                m_db.ExecuteUpdate("ALTER TABLE ElencoRicambi ADD COLUMN tags TEXT");
            }
            if (! DBUtils.CheckColumnExists(m_db, "TmpElencoRicambi", "tags")) {
                m_db.ExecuteUpdate("ALTER TABLE TmpElencoRicambi ADD COLUMN tags TEXT");
            }
            if (! DBUtils.CheckColumnExists(m_db, "GpsTrkTesta", "tags")) {
                m_db.ExecuteUpdate("ALTER TABLE GpsTrkTesta ADD COLUMN tags TEXT");
            }
            if (! DBUtils.CheckColumnExists(m_db, "GpsTrkTesta", "sent_to_strava")) {
                m_db.ExecuteUpdate("ALTER TABLE GpsTrkTesta ADD COLUMN sent_to_strava TEXT");
            }
            if (! DBUtils.CheckColumnExists(m_db, "Waypoints", "tags")) {
                m_db.ExecuteUpdate("ALTER TABLE Waypoints ADD COLUMN tags TEXT");
            }
        // The GPS library checks its own tables through its own helper, after this class's
        // columns.
        new LibDBUtils(getApplicationContext()).ControllaCreaColonne();
    }

    /**
     * True when LangComponenti has no row for language id 2; ControllaCreaTabelle uses it to pick
     * the starting database version.
     */
    private boolean MancaLinguaTedesca() {
        ArrayList<Hashtable<String,String>> table = m_db.FastExecuteQuery("select 1 from LangComponenti where id_lang = 2");
        return table.size() == 0;
    }

    /**
     * Entry point for the menu actions. onRequestPermissionsResult calls it again with the granted
     * request code, so after each grant the same case runs and moves past the permission it just
     * obtained. When isDatabaseUpdating starts an upgrade and returns true, the action waits in
     * m_afterUpdateTarget for RunTargetedAction.
     */
    public void PostButtonClickHandler(int afterUpdateTarget) {
        switch (afterUpdateTarget) {

            case TARGET_PARCO_BICI:
                m_afterUpdateTarget = TARGET_PARCO_BICI;
                if (! isDatabaseUpdating()) {
                    m_globals.setFromMainMenu(false);
                    MiscUtils mu = new MiscUtils(getApplicationContext());
                    // If any getdb.jpeg, getdb.jpg or getdb.png file is in the app folder on
                    // external storage, the database is copied to the public download folder
                    // instead of opening the bike park. All three markers are deleted first, so
                    // the next tap opens the bike park normally.
                    if (mu.FileExists(Environment.getExternalStorageDirectory().getAbsolutePath() + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/getdb.jpeg") ||
                            mu.FileExists(Environment.getExternalStorageDirectory().getAbsolutePath() + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/getdb.jpg") ||
                            mu.FileExists(Environment.getExternalStorageDirectory().getAbsolutePath() + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/getdb.png")) {
                        try {
                            MiscUtils.DeleteFile(Environment.getExternalStorageDirectory().getAbsolutePath() + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/getdb.jpeg");
                            MiscUtils.DeleteFile(Environment.getExternalStorageDirectory().getAbsolutePath() + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/getdb.jpg");
                            MiscUtils.DeleteFile(Environment.getExternalStorageDirectory().getAbsolutePath() + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/getdb.png");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        CopyDB();
                    }
                    else {
                        ParcoBici(false);
                    }
                }
                break;

            case TARGET_KM_MESE:
                m_afterUpdateTarget = TARGET_KM_MESE;
                if (! isDatabaseUpdating()) {
                    DialogScegliBici(SCEGLI_BICI_KM_MESE);
                }
                break;

            case TARGET_NOTE_AUDIO:
                m_afterUpdateTarget = TARGET_NOTE_AUDIO;
                String rationale = getString(R.string.rationale_recorder);
                // Audio needs RECORD_AUDIO. The rationale dialog is shown first when the system
                // asks for one; otherwise the permission is requested directly with this target as
                // the request code.
                if (HasMissingPermission(Manifest.permission.RECORD_AUDIO)) {
                    if (ShouldShowExplanations(Manifest.permission.RECORD_AUDIO)) {
                        ShowExplanationsDialog(Manifest.permission.RECORD_AUDIO, rationale, m_afterUpdateTarget);
                    }
                    else {
                        RequestPermission(Manifest.permission.RECORD_AUDIO, m_afterUpdateTarget);
                    }
                }
                else {
                    if (! isDatabaseUpdating()) {
                        DialogScegliBici(SCEGLI_BICI_NOTE_AUDIO);
                    }
                }
                break;

            case TARGET_GPS:
                m_afterUpdateTarget = TARGET_GPS;
                String rationaleLocation = getString(R.string.rationale_localization);
                // Location is requested in two rounds: fine location first, then, once it is
                // granted, background location. Each grant re-enters this case, so the bike picker
                // opens only when both are present and no upgrade starts.
                if (HasMissingPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (ShouldShowExplanations(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        ShowExplanationsDialog(Manifest.permission.ACCESS_FINE_LOCATION, rationaleLocation, m_afterUpdateTarget);
                    }
                    else {
                        RequestPermission(Manifest.permission.ACCESS_FINE_LOCATION, m_afterUpdateTarget);
                    }
                }
                else {
                    String rationaleBackgroundLocation = getString(R.string.rationale_background_localization);
                    if (IsMissingBackgroundPermission()) {
                        if (ShouldShowExplanations(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            ShowExplanationsDialog(Manifest.permission.ACCESS_BACKGROUND_LOCATION, rationaleBackgroundLocation, m_afterUpdateTarget);
                        }
                        else {
                            RequestPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, m_afterUpdateTarget);
                        }
                    }
                    else {
                        if (! isDatabaseUpdating()) {
                            DialogScegliBici(SCEGLI_BICI_GPS);
                        }
                    }
                }
                break;

            case TARGET_STORAGE_BACKUP:
                // The storage-backup target skips the database-version check and opens the export
                // options directly.
                OpzioniExportBike();
                break;
        }
    }

    public void ButtonClickHandler(View btn) {
        // Handler for the menu buttons, dispatched by view id. Pressing the bike park or options
        // button also destroys that button's hint balloon.
        if (btn.getId() == R.id.btnNoteAudio) {
            PostButtonClickHandler(TARGET_NOTE_AUDIO);
        } else if (btn.getId() == R.id.btnGPS) {
            // gestione traccia GPS
            PostButtonClickHandler(TARGET_GPS);
        } else if (btn.getId() == R.id.btnKmMese) {
            PostButtonClickHandler(TARGET_KM_MESE);
        } else if (btn.getId() == R.id.btnParcoBici) {
            DestroyBalloons(balloonBici, true);
            PostButtonClickHandler(TARGET_PARCO_BICI);
        } else if (btn.getId() == R.id.btnOpzioni) {
            DestroyBalloons(balloonOpzioni, true);
            MostraOpzioni();
        }
    }

    /**
     * Returns the app's private data directory from its PackageInfo; used to locate the database
     * file.
     */
    private String getDataDir(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.dataDir;
    }

    /**
     * Shows a progress dialog naming the destination folder, then copies the database on a
     * background task, which closes the dialog when it finishes.
     */
    private void CopyDB() {
        m_window = getWindow();
        ShowSimpleProgressDialog("saving database in " + StorageUtils.PUBLIC_DOWNLOAD_FOLDER + "/");
        new ExportDBTask().execute(0);
    }

    private class ExportDBTask extends AsyncTask<Integer, Integer, Boolean> {

        public ExportDBTask() {

        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                // trovo path database locale

                String path = getDataDir(getApplicationContext()) + "/databases/bikeactivitydb";
                String newpath = StorageUtils.PUBLIC_DOWNLOAD_FOLDER + "/bikeactivitydb.sqlite";
                MiscUtils.CopyFile(getApplicationContext(), path, newpath);
            } catch (Exception e) {
                e.printStackTrace();
                SuperExceptionHandler.LogException(getApplicationContext(), e);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean visible) {
            // Closes the progress dialog in every case, so a failed copy shows up only in the log.
            CloseSimpleProgressDialog();
        }

    }

    /**
     * Opens the store listing for the free or the paid edition, depending on the build flag.
     */
    private void VaiSuMarket() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (LibProjectConstants.IS_FREE_VERSION) {
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.bikeactivityfree"));
        }
        else {
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.bikeactivitypaid"));
        }
        startActivity(i);
    }

    /**
     * Each row gets haFotobici ('mini' when a non-empty photo exists) and kmtot, the mileage
     * summed from the purchase month on. Months are compared as year*100+month: purchase 202003
     * counts a 202101 row but not a 202002 row. With no mileage rows, kmtot is NULL.
     */
    private void DialogScegliBici(int targetAction) {
        String querySelectBici = "select * , " +
                " ifnull((select 'mini' from FotoBici where FotoBici.id_bici = parcobici.id_bici and ifnull(base64,'') <> '' ),'') as haFotobici," +
                " (select sum(km) from mileage where mileage.id_bici = parcobici.id_bici and (anno*100)+mese >= (annoacquisto*100)+meseacquisto ) as kmtot " +
                "from parcobici ";

        querySelectBici += " where 1=1 ";
        // The id list is inserted into an IN clause as is, for example "3,5" gives "in (3,5)".
        if (! idWantedBike.equals("")) {
            querySelectBici += " and parcobici.id_bici in (" + idWantedBike + ")";
        }
        if (targetAction == SCEGLI_BICI_KM_MESE || targetAction == SCEGLI_BICI_GPS) {
            // Mileage and GPS recording list only bikes that are neither sold nor disused. Other
            // targets list every bike.
            querySelectBici += " and ifnull(parcobici.venduta,'0') <> '1' and ifnull(parcobici.dismessa,'0') <> '1'";
        }
        // '0' sorts before '1', so active bikes come first, then sold, then disused, each group
        // ordered by brand and model.
        querySelectBici += " order by ifnull(parcobici.venduta,'0'), ifnull(parcobici.dismessa,'0'), marca, modello";

        m_arrBici = m_db.FastExecuteQuery(querySelectBici);
        // With exactly one bike, the action runs on position 0 without showing a dialog.
        if (m_arrBici.size() == 1) {
            switch (targetAction) {
                case SCEGLI_BICI_NOTE_AUDIO:
                    NoteAudio(0);
                    break;
                case SCEGLI_BICI_KM_MESE:
                    KmMese(0);
                    break;
                case SCEGLI_BICI_GPS:
                    RegistraTracciaGPS(0);
                    break;
                case SCEGLI_BICI_IMPORT_GPX:
                    ImportaGpx(0);
                    break;
                case ESPORTA_BICI:
                    EsportaBici(0);
                    break;
            }
        } else {
            m_dial = new Dialog(this);
            m_dial.setCanceledOnTouchOutside(true);
            m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                }
            });

            m_dial.setContentView(R.layout.dialog_sceglibici);
            m_dial.setCancelable(true);
            m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelBiciArchivio), getString(R.string.label_bici_in_archivio));

            ListView lv = (ListView) m_dial.findViewById(R.id.listView1);
            lv.setItemsCanFocus(true);

            // With no bikes, the dialog still opens with its list hidden, so the user sees only
            // the labels.
            if (m_arrBici.size() == 0) {
                lv.setVisibility(View.INVISIBLE);
            } else {
                lv.setVisibility(View.VISIBLE);
            }
            m_itemsAdapterScegliBici = new ItemsAdapterScegliBici(getApplicationContext(), R.layout.dialog_sceglibici_riga,
                    m_arrBici);
            lv.setAdapter(m_itemsAdapterScegliBici);

            lv.setTextFilterEnabled(true);
            // Each target sets its own title and an item handler that runs the action for the
            // tapped position and then dismisses the dialog. A dismiss failure is only logged.
            switch (targetAction) {
                case SCEGLI_BICI_NOTE_AUDIO:
                    m_dial.setCancelable(true);
                    m_dial.setTitle(getString(R.string.dialog_title_registra_nota));
                    m_lu.TextView_SetText(m_dial.findViewById(R.id.title2), getString(R.string.dialog_title2_seleziona_bike));
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            NoteAudio(position);
                            try {
                                m_dial.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                SuperExceptionHandler.LogException(getApplicationContext(), e);
                            }
                        }
                    });
                    break;
                case SCEGLI_BICI_KM_MESE:
                    m_dial.setCancelable(true);
                    m_dial.setTitle(getString(R.string.dialog_title_kmmese));
                    m_lu.TextView_SetText(m_dial.findViewById(R.id.title2), getString(R.string.dialog_title2_seleziona_bike));
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            KmMese(position);
                            try {
                                m_dial.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                SuperExceptionHandler.LogException(getApplicationContext(), e);
                            }
                        }
                    });
                    break;
                case SCEGLI_BICI_IMPORT_GPX:
                    m_dial.setCancelable(true);
                    m_dial.setTitle(getString(R.string.label_scegli_una_bici));
                    m_lu.TextView_SetText(m_dial.findViewById(R.id.title2), getString(R.string.dialog_title2_seleziona_bike));
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            ImportaGpx(position);
                            try {
                                m_dial.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                SuperExceptionHandler.LogException(getApplicationContext(), e);
                            }
                        }
                    });
                    break;
                case SCEGLI_BICI_GPS:
                    m_dial.setCancelable(true);
                    m_dial.setTitle(getString(R.string.dialog_title_registra_traccia_gps));
                    m_lu.TextView_SetText(m_dial.findViewById(R.id.title2), getString(R.string.dialog_title2_seleziona_bike));
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            RegistraTracciaGPS(position);
                            try {
                                m_dial.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                SuperExceptionHandler.LogException(getApplicationContext(), e);
                            }
                        }
                    });
                    break;
                case ESPORTA_BICI:
                    m_dial.setCancelable(true);
                    m_dial.setTitle(getString(R.string.label_esporta_bici));
                    m_lu.TextView_SetText(m_dial.findViewById(R.id.title2), getString(R.string.dialog_title2_seleziona_bike));
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            EsportaBici(position);
                            try {
                                m_dial.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                SuperExceptionHandler.LogException(getApplicationContext(), e);
                            }
                        }
                    });
                    break;
            }
            m_dial.show();
            ApplyDialogStyle(m_dial);
        }
    }

    private void KmMese(int position) {
        // Copies the chosen row into the globals. id_tipologia is parsed with Integer.parseInt,
        // which throws on a non-numeric value. The description joins brand, model and production
        // year with single spaces.
        m_idBici = DBUtils.getValue(m_arrBici, position, "id_bici");
        m_globals.setId_bici(m_idBici);
        m_globals.setTipologiaBici(Integer.parseInt(DBUtils.getValue(m_arrBici, position, "id_tipologia")));
        m_descBici = DBUtils.getValue(m_arrBici, position, "marca") + " " + DBUtils.getValue(m_arrBici, position, "modello") + " " + DBUtils.getValue(m_arrBici, position, "annoproduzione");
        m_globals.setDescBici(m_descBici);
        ApriElencoAnniPercorrenze();
    }

    /**
     * Stores the chosen bike like KmMese and starts the audio recorder through RegistraNota.
     */
    private void NoteAudio(int position) {
        m_idBici = DBUtils.getValue(m_arrBici, position, "id_bici");
        m_globals.setId_bici(m_idBici);
        m_globals.setTipologiaBici(Integer.parseInt(DBUtils.getValue(m_arrBici, position, "id_tipologia")));
        m_descBici = DBUtils.getValue(m_arrBici, position, "marca") + " " + DBUtils.getValue(m_arrBici, position, "modello") + " " + DBUtils.getValue(m_arrBici, position, "annoproduzione");
        m_globals.setDescBici(m_descBici);
        RegistraNota();
    }

    /**
     * Sets only the bike id and imports the launch file for it. The track info comes from the
     * earlier step 1 call.
     */
    private void ImportaGpx(int position) {
        m_idBici = DBUtils.getValue(m_arrBici, position, "id_bici");
        m_globals.setId_bici(m_idBici);

        ImportaTraccia(toBeOpenedFileAndPath, false);
    }

    /**
     * Set by ImportaBike(true) and read by ImportaBike(false), so the confirmation step must run
     * first.
     */
    String importPath = "";
    String importFile = "";

    /**
     * Filled in step 1 and read again in step 2 for the track name and description handed to the
     * task.
     */
    GPXTrackInfoBean trackInfoBean = null;

    /**
     * Used for the confirmation text and the analytics event. The task gets the bean's own name,
     * so a generated fallback name appears only in the dialog and the event.
     */
    String trackName = "";
    String trackAuthor = "";

    /**
     * Step 1 parses the file and asks for confirmation. Step 2 runs ImportaTracciaTask with a
     * progress dialog for bike m_idBici, and its end callback closes the dialog and reports the
     * outcome.
     */
    private void ImportaTraccia(final String fileAndPath, boolean step1) {

        if (step1) {
            XMLAdvancedUtils xmlU = new XMLAdvancedUtils(getApplicationContext());
            trackInfoBean = xmlU.getTrackInfo(fileAndPath);
            if (trackInfoBean.isOk()) {
                trackName = trackInfoBean.getTrackName();
                // An empty track name is replaced by the next generated name, and an empty author
                // by the "unknown" label.
                if (trackName.equals("")) {
                    trackName = (new GpxUtils(m_db)).GetNextTrackName(getResources());
                }
                trackAuthor = trackInfoBean.getAuthor();
                if (trackAuthor.equals("")) {
                    trackAuthor = getString(R.string.label_sconosciuto);
                }
                // |NAME| and |CREATOR| in the localized text are replaced by the track name and
                // author.
                ShowTwoButtonsDialog(getString(R.string.dialog_confermi_import_dati).replace("|NAME|", trackName).replace("|CREATOR|", trackAuthor), getString(R.string.buttons_conferma), getString(R.string.buttons_chiudi), DIALOG_IMPORTA_DATI);
            } else {
                ShowOneButtonDialog(getString(R.string.dialog_error_import_dati), getString(R.string.buttons_chiudi));
            }
        } else {
            m_window = getWindow();
            ShowSimpleProgressDialog();
            ImportaTracciaTask impTask = new ImportaTracciaTask(getApplicationContext());
            impTask.setTrackName(trackInfoBean.getTrackName());
            impTask.setTrackDesc(trackInfoBean.getTrackDesc());
            impTask.setFileAndPath(fileAndPath);
            impTask.setIdBici(m_idBici);
            impTask.setLoadFromTap(true);
            impTask.setTaskEnded(new TaskEnded() {

                @Override
                public void onTaskEnded(ResultBean result) {
                    CloseSimpleProgressDialog();
                    GestioneEsitoImport(result);
                }
            });
            impTask.execute(100);
        }
    }

    /**
     * Sends "track_imported" or "track_not_imported" with the name and author, using the parameter
     * keys exactly as written, and shows a matching dialog.
     */
    private void GestioneEsitoImport(ResultBean result) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("track_name",trackName);
        params.put("trach_creator", trackAuthor);
        if (result.isOk()) {
            ShowOneButtonDialog(getString(R.string.dialog_dati_importati), getString(R.string.buttons_chiudi));
            FlurryUtils.flurryOnEvent("track_imported", params);
        }
        else {
            FlurryUtils.flurryOnEvent("track_not_imported", params);
            ShowOneButtonDialog(getString(R.string.dialog_error_import_dati), getString(R.string.buttons_chiudi));
        }
    }

    // apre la registrazione traccia GPS posizionandosi sulla bici
    private void RegistraTracciaGPS(int position) {
        // Stores the chosen bike with the from-main-menu flag set and opens the GPS recorder
        // through RegistraGPSTrack.
        m_idBici = DBUtils.getValue(m_arrBici, position, "id_bici");
        m_globals.setFromMainMenu(true);
        m_globals.setId_bici(m_idBici);
        m_globals.setTipologiaBici(Integer.parseInt(DBUtils.getValue(m_arrBici, position, "id_tipologia")));
        m_descBici = DBUtils.getValue(m_arrBici, position, "marca") + " " + DBUtils.getValue(m_arrBici, position, "modello") + " " + DBUtils.getValue(m_arrBici, position, "annoproduzione");
        m_globals.setDescBici(m_descBici);
        RegistraGPSTrack();
    }

    private void EsportaBici(int position) {
        // Stores the chosen bike. When the picker was opened for the backup list, idWantedBike
        // equals backup_id_list and the export starts without another question. Two empty strings
        // also match, so with no filter and no backup list the question is skipped as well.
        m_idBici = DBUtils.getValue(m_arrBici, position, "id_bici");
        m_globals.setId_bici(m_idBici);
        m_globals.setTipologiaBici(Integer.parseInt(DBUtils.getValue(m_arrBici, position, "id_tipologia")));
        m_descBici = DBUtils.getValue(m_arrBici, position, "marca") + " " + DBUtils.getValue(m_arrBici, position, "modello") + " " + DBUtils.getValue(m_arrBici, position, "annoproduzione");
        m_globals.setDescBici(m_descBici);
        if (idWantedBike.equals(backup_id_list)) {  // backup schedulato
            EsportaBici(false);
        }
        else {
            EsportaBici(true);
        }
    }

    /**
     * askConfirm = true shows the export question, whose Ok answer calls back with false. false
     * starts the export in the background service, which reports through onBikeExportEnded. With
     * no service bound, nothing happens.
     */
    private void EsportaBici(boolean askConfirm) {
        if (askConfirm) {
            ShowTwoButtonsDialog(getString(R.string.dialog_esportare_bicicletta), getString(R.string.buttons_esporta), getString(R.string.buttons_annulla), DIALOG_DOMANDA_ESPORTARE_BICI);
        }
        else {
            m_window = getWindow();

            if (mBackGService != null) {
                ShowSimpleProgressDialog(getString(R.string.dialog_export_in_corso_puo_richiedere_alcuni_minuti));
                mBackGService.ExportBike(m_idBici, m_descBici, m_bikeSituation);
            }
        }
    }

    /**
     * Second-level options: rate, contact, recommend. Each button dismisses the dialog first and
     * then acts; the dismiss listener clears m_dial2.
     */
    private void MostraAltreOpzioni() {
        m_dial2 = new Dialog(this);
        m_dial2.setCancelable(true);
        m_dial2.setTitle(getString(R.string.dialog_title_opzioni));
        m_dial2.setCanceledOnTouchOutside(true);
        m_dial2.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                m_dial2 = null;
            }
        });

        m_dial2.setContentView(R.layout.dialog_opzioniaboutus);

        ImageButton b = (ImageButton) m_dial2.findViewById(R.id.btnVota);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    m_dial2.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
                }
                VaiSuMarket();
            }
        });

        b = (ImageButton) m_dial2.findViewById(R.id.btnContactUs);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    m_dial2.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
                }
                // Appends device maker and model, OS release, and edition plus version after a
                // dashed separator, leaving blank space above it for the user's message.
                String info = "\n\n\n------------------------\n";
                info += "Device:" + Build.MANUFACTURER + " " + Build.MODEL + "\n";
                info += "OS: " + Build.VERSION.RELEASE + "\n";
                if (LibProjectConstants.IS_FREE_VERSION) {
                    info += "Version: free";
                } else {
                    info += "Version: paid";
                }
                info += " " + SoftwareVersion.getVersion();

                SendEmail("support@mail.example", getString(R.string.label_contattaci), info, null, false);
            }
        });

        b = (ImageButton) m_dial2.findViewById(R.id.btnConsiglia);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    m_dial2.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
                }
                MostraDialogConsiglia();
            }
        });
        m_dial2.show();
        ApplyDialogStyle(m_dial2);
    }

    /**
     * Recommendation dialog built on the SOS layout with its SOS frame hidden. The share button is
     * enabled only when hasWhatsApp() returns true.
     */
    private void MostraDialogConsiglia() {
        m_dial3 = new Dialog(this);
        m_dial3.setCancelable(true);
        m_dial3.setTitle(getString(R.string.dialog_title_opzioni));
        m_dial3.setCanceledOnTouchOutside(true);
        m_dial3.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                m_dial3 = null;
            }
        });

        m_dial3.setContentView(R.layout.dialog_opzionisos);
        m_dial3.findViewById(R.id.frameSos).setVisibility(View.GONE);
        m_dial3.setTitle(getString(R.string.label_consigliaci));

        ImageButton b = (ImageButton) m_dial3.findViewById(R.id.btnSms);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // interfaccia sms di sistema
                SendRecommendViaSms();

            }
        });

        b = (ImageButton) m_dial3.findViewById(R.id.btnShare);
        if (hasWhatsApp()) {
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // condivisione tramite chooser di sistema
                    SendRecommendViaShare();
                }
            });
        } else {
            b.setEnabled(false);
        }
        m_dial3.show();
        ApplyDialogStyle(m_dial3);
    }

    /**
     * Opens the SMS composer with no recipient and a body made of the recommendation label and the
     * free edition's store link.
     */
    private void SendRecommendViaSms() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("address", "");
        intent.putExtra("sms_body", getString(R.string.label_ti_consiglio) + ": https://play.google.com/store/apps/details?id=com.example.bikeactivityfree");
        startActivity(intent);
    }

    /**
     * Sends the recommendation label and the free edition's store link through the four-argument
     * SendEmail overload.
     */
    private void SendRecommendViaEmail() {
        SendEmail(getString(R.string.label_ti_consiglio), "https://play.google.com/store/apps/details?id=com.example.bikeactivityfree", null, true);
    }

    /**
     * Shares the same recommendation text as plain text through the system chooser titled "Share
     * with".
     */
    private void SendRecommendViaShare() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.label_ti_consiglio) + ": https://play.google.com/store/apps/details?id=com.example.bikeactivityfree");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share with"));
    }

    /**
     * Main options dialog. Every button dismisses it before opening the next dialog, because the
     * next one is also assigned to m_dial.
     */
    private void MostraOpzioni() {
        m_dial = new Dialog(this);
        m_dial.setCancelable(true);
        m_dial.setTitle(getString(R.string.dialog_title_opzioni));
        m_dial.setCanceledOnTouchOutside(true);
        m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
            }
        });

        m_dial.setContentView(R.layout.dialog_opzionisistema);

        ImageButton b = (ImageButton) m_dial.findViewById(R.id.btnUnitaDiMisura);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    m_dial.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
                }
                MostraDialogSistemaMetrico();
            }
        });

        b = (ImageButton) m_dial.findViewById(R.id.btnLingua);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    m_dial.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
                }
                MostraDialogLingue();
            }
        });

        b = (ImageButton) m_dial.findViewById(R.id.btnAltreOpzioni);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    m_dial.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
                }
                MostraAltreOpzioni();
            }
        });


        b = (ImageButton) m_dial.findViewById(R.id.btnEsportaBici);
        // Export is disabled when ParcoBici has no rows at all. Sold and disused bikes count here,
        // unlike the quick-choice check in CaricaDati.
        if (m_db.FastExecuteQuery("select 1 from parcobici").size() == 0) {
            b.setEnabled(false);
        } else {
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        m_dial.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        SuperExceptionHandler.LogException(getApplicationContext(), e);
                    }
                    // The target is stored before any permission request, so a grant re-enters
                    // PostButtonClickHandler(TARGET_STORAGE_BACKUP), which opens the export
                    // options.
                    m_afterUpdateTarget = TARGET_STORAGE_BACKUP;
                    String rationale = getString(R.string.rationale_storage_backup);
                    if (HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (ShouldShowExplanations(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ShowExplanationsDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE, rationale, m_afterUpdateTarget);
                        }
                        else {
                            RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, m_afterUpdateTarget);
                        }
                    }
                    else {
                        OpzioniExportBike();
                    }
                }
            });
        }

        // Runtime permissions exist only from API 23 (M); on older levels the permission row is
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            b = (ImageButton) m_dial.findViewById(R.id.btnPermissions);
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        m_dial.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        SuperExceptionHandler.LogException(getApplicationContext(), e);
                    }
                    MessageToast(getString(R.string.messagetoast_tap_authorizations));
                    DialogPermissionMissing();
                }
            });
        }
        else {
            m_dial.findViewById(R.id.linearLayoutPermissions).setVisibility(View.GONE);
        }

        b = (ImageButton) m_dial.findViewById(R.id.btnShowBalloons);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    m_dial.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
                }
                // Show again maps to Ok, Cancel to Neutral, and Never to the Cancel callback; the
                // Ok and Cancel callbacks handle this dialog code.
                ShowThreeButtonsDialog(getString(R.string.label_show_balloons), getString(R.string.show_again), getString(R.string.buttons_annulla), getString(R.string.never_show), DIALOG_CODE_WHAT_TO_DO_WITH_BALLOONS);
            }
        });

        m_dial.show();
        ApplyDialogStyle(m_dial);
    }

    /**
     * Export destination. Phone clears the Drive flag and opens the export picker. Drive sets the
     * flag and checks Google permissions; message 100211341 later opens the picker if no new
     * sign-in is needed.
     */
    private void OpzioniExportBike() {
        m_dial = new Dialog(this);
        m_dial.setCancelable(true);
        m_dial.setTitle(getString(R.string.label_opzioni));
        m_dial.setCanceledOnTouchOutside(true);

        m_dial.setContentView(R.layout.dialog_opzioniexport);

        ImageButton b = (ImageButton) m_dial.findViewById(R.id.btnSmartphone);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    m_dial.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
                }
                isExportToDrive = false;
                DialogScegliBici(ESPORTA_BICI);
            }
        });

        b = (ImageButton) m_dial.findViewById(R.id.btnGoogleDrive);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    m_dial.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
                }
                isExportToDrive = true;
                DRIVE_CheckForGooglePermissions(MainMenu.this);

            }
        });
        ApplyDialogStyle(m_dial);

        m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {

            }
        });
        m_dial.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PostButtonClickHandler(requestCode);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100004 && resultCode == RESULT_OK) {
            MessageToastLong(getString(R.string.message_toast_file_esportato_drive));
        }
    }

    /**
     * Language chooser. GetLanguage runs before the spinner is preselected with the current code.
     * Confirm stores the chosen code in the globals and in Config.lang_code, refreshes the
     * language, and reloads the screen so the labels change at once.
     */
    private void MostraDialogLingue() {

        GetLanguage(getApplicationContext());

        m_dial = new Dialog(this);
        m_dial.setCancelable(true);
        m_dial.setTitle(getString(R.string.dialog_title_scegli_lingua) + ":");
        m_dial.setCanceledOnTouchOutside(true);
        m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
            }
        });
        m_dial.setContentView(R.layout.dialog_spinner2bottoni);

        m_arrLingue = m_db.FastExecuteQuery(m_queryLingue);
        m_arrayLangAdapter = new ItemsLangAdapter(getApplicationContext(), R.layout.spinner_custom_image, m_arrLingue);
        Spinner sp = (Spinner) m_dial.findViewById(R.id.spinner);
        sp.setAdapter(m_arrayLangAdapter);
        m_lu.Spinner_SetToValue(sp, m_arrLingue, "codice", m_globals.getLangCode());

        ImageButton ok = (ImageButton) m_dial.findViewById(R.id.btnConferma);
        m_lu.SetLocalizedText(ok, getString(R.string.buttons_conferma));

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String langCode = m_lu.Spinner_GetValue(m_dial.findViewById(R.id.spinner), m_arrLingue, "codice");
                WriteDebugLog(getApplicationContext(), "lang code selezionato: " + langCode);
                m_globals.setLangCode(langCode);

                m_db.OpenDb();
                try {
                    // The code comes from the fixed list built by m_queryLingue and is inserted
                    // into the SQL as a quoted literal.
                    m_db.ExecuteUpdate("update Config set lang_code = '" + langCode + "'");
                    GetLanguage(getApplicationContext());
                } catch (Exception exc) {
                    exc.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), exc);
                } finally {
                    m_db.CloseDb();
                }
                try {
                    m_dial.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
                }

                CaricaDati();
            }
        });

        m_dial.show();
        ApplyDialogStyle(m_dial);
    }

    /**
     * Unit chooser. Confirm writes Config.unit_measure and the globals but does not call
     * CaricaDati, so values already on screen keep their old units until the next load.
     */
    private void MostraDialogSistemaMetrico() {

        m_dial = new Dialog(this);
        m_dial.setCancelable(true);
        m_dial.setTitle(getString(R.string.dialog_title_tipo_di_sistema_metrico) + ":");
        m_dial.setCanceledOnTouchOutside(true);
        m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
            }
        });
        m_dial.setContentView(R.layout.dialog_spinner2bottoni);

        m_arrSistemi = m_db.FastExecuteQuery(m_querySistemaMetrico);
        m_arraySistemiAdapter = new ItemsSistemiAdapter(getApplicationContext(), R.layout.spinner_custom_image, m_arrSistemi);
        Spinner sp = (Spinner) m_dial.findViewById(R.id.spinner);
        sp.setAdapter(m_arraySistemiAdapter);
        m_lu.Spinner_SetToValue(sp, m_arrSistemi, "sistema_metrico", "" + m_globals.getUnitSystem());

        ImageButton ok = (ImageButton) m_dial.findViewById(R.id.btnConferma);
        m_lu.SetLocalizedText(ok, getString(R.string.buttons_conferma));

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String sistemaMetrico = m_lu.Spinner_GetValue(m_dial.findViewById(R.id.spinner), m_arrSistemi, "sistema_metrico");
                WriteDebugLog(getApplicationContext(), "sistema metrico selezionato: " + sistemaMetrico);
                m_db.FastExecuteUpdate("update Config set unit_measure = " + sistemaMetrico);
                m_globals.setUnitSystem(Integer.parseInt(sistemaMetrico));
                try {
                    m_dial.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
                }
            }
        });

        m_dial.show();
        ApplyDialogStyle(m_dial);
    }

    /**
     * Marks fast audio-note mode and the from-main-menu flag, then passes both recorder classes
     * and an explicit intent to StartActivity.
     */
    private void RegistraNota() {
        m_onFastAudioNoteMode = true;
        m_globals.setFromMainMenu(true);
        StartActivity(ToolRegistratore.class, ToolRegistratorePortrait.class, new Intent(getApplicationContext(), ToolRegistratore.class));
    }

    private void RegistraGPSTrack() {
        m_globals.setFromMainMenu(true);
        StartActivity(ToolGPSRecorder.class, ToolGPSRecorderPortrait.class);
    }

    /**
     * Opens the list of mileage years for the bike chosen in KmMese, with the from-main-menu flag
     * set.
     */
    private void ApriElencoAnniPercorrenze() {
        m_globals.setFromMainMenu(true);
        ElencoAnniPercorrenze(true, false);
    }

    @Override
    public void DialogPressedButtonNeutral(int m_dialogReason) {
        super.DialogPressedButtonNeutral(m_dialogReason);
        switch (m_dialogReason) {
            case DIALOG_RICHIESTA_USCITA:
                // vai al market
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.bikeactivityfree"));
                startActivity(i);
                Chiusura();
                break;

            case DIALOG_CONSIGLIATO_BACKUP:
                // procrastina il backup
                DelayUpdateBackup();
                break;
        }
    }

    @Override
    public void DialogPressedButtonOk(int m_dialogReason) {
        super.DialogPressedButtonOk(m_dialogReason);
        switch (m_dialogReason) {
            case DIALOG_RICHIESTA_USCITA:
                // vai al market della versione completa
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.bikeactivitypaid"));
                startActivity(i);
                Chiusura();
                break;
            case RICHIESTA_USCITA:
                // chiudi
                Chiusura();
                break;
            case DIALOG_AGGIORNA_DB_CANCELLA_MINI_MIDI:
                DBUPDATE_CancellaMidiMiniThumbs();
                break;
            case DIALOG_AGGIORNA_VERSIONE:
                Intent ii = new Intent(Intent.ACTION_VIEW);
                if (LibProjectConstants.IS_FREE_VERSION) {
                    ii.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.bikeactivityfree"));
                }
                else {
                    ii.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.bikeactivitypaid"));
                }
                startActivity(ii);
                break;

            case DIALOG_PASSARE_AD_IMPERIALE:
                // setImperial
                m_db.FastExecuteUpdate("update Config set unit_measure = 1");
                m_globals.setUnitSystem(LibConstants.SISTEMA_IMPERIALE);
                setInPreferences(LibProjectConstants.PREFS_CONFIG_NAME, PREFS_IMPERIAL_KEY, true);
                break;

            case DIALOG_DOMANDA_ESPORTARE_BICI:
                // esporta bici
                EsportaBici(false);
                break;

            case DIALOG_SPEDISCI_SEGNALAZIONE:
                // spedisci Email a supporto
                SpedisciSegnalazione(getString(R.string.label_esporta_bici), exportBean, true);
                break;

            case DIALOG_IMPORTA_DATI:
                // procedi importazione
                if (this.toBeOpenedFileType == EnumToBeOpenedFileType.gpx_track) {
                    DialogScegliBici(SCEGLI_BICI_IMPORT_GPX);
                }
                else {
                    m_idBici = "-1";
                    ImportaTraccia(this.toBeOpenedFileAndPath, false);
                }
                break;

            case DIALOG_IMPORT_BIKE:
                ImportaBike(false);
                break;

            case DIALOG_VAI_PARCO_BICI:
                m_globals.setFromMainMenu(false);
                ParcoBici(false);
                break;

            case DIALOG_CONSIGLIATO_BACKUP:
                // Limits the picker to the bikes due for backup, then asks for the export
                // destination. With an empty list nothing opens.
                if (! backup_id_list.equals("")) {
                    idWantedBike = backup_id_list;
                    OpzioniExportBike();
                }
                break;

            case DIALOG_PERMISSION_MISSING:
                // Opens the app's system settings page and then closes the app.
                DialogPermissionMissing();
                Chiusura();
                break;

            case DIALOG_CODE_BATTERY_OPTIMIZATION:
                // Opens the system battery-optimization settings list, where the user can exempt
                // the app.
                Intent mIntent = new Intent();
                mIntent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(mIntent);
                break;
            case DIALOG_CODE_WHAT_TO_DO_WITH_BALLOONS:
                // Saves every balloon code both in the database and in preferences, then message
                // 12123213 creates the balloons again.
                DBBalloonsUtils utils = new DBBalloonsUtils(getApplicationContext());
                utils.setBalloonsToBeShown(GetBalloonCodes());
                PreferencesUtils prefUtils = new PreferencesUtils(getApplicationContext());
                prefUtils.setInPreferences("BALLOONS_TO_SHOW", GetBalloonCodes());
                PostMessage(12123213);
                break;
        }
    }

    /**
     * Opens the app's details page in system settings, where permissions can be changed.
     */
    public void DialogPermissionMissing() {
        startInstalledAppDetailsActivity(this);
    }

    @Override
    public void DialogPressedButtonCancel(int m_dialogReason) {
        super.DialogPressedButtonCancel(m_dialogReason);
        switch (m_dialogReason) {
            case DIALOG_RICHIESTA_USCITA:
                // chiudi
                Chiusura();
                break;

            case DIALOG_PASSARE_AD_IMPERIALE:
                // Declining imperial units still stores the key, so the question is not repeated.
                setInPreferences(LibProjectConstants.PREFS_CONFIG_NAME, PREFS_IMPERIAL_KEY, true);
                break;

            case DIALOG_BICI_ESPORTATA_OK:
                // The second button of the export-success dialog is labelled share; it emails the
                // archive.
                SpedisciEmail_ExportBike();
                break;

            case DIALOG_CONSIGLIATO_BACKUP:
                ImpostaMaiBackup();
                break;

            case DIALOG_CODE_WHAT_TO_DO_WITH_BALLOONS:
                DBBalloonsUtils utils = new DBBalloonsUtils(getApplicationContext());
                utils.setBalloonsToBeShown("");
                PreferencesUtils prefUtils = new PreferencesUtils(getApplicationContext());
                prefUtils.setInPreferences("BALLOONS_TO_SHOW", "");
                PostMessage(12123213);
                break;
        }
    }

    /**
     * Replaces the schedule rows of the listed bikes. For "3,5", it deletes rows for 3 and 5 and
     * inserts one row each. The stored time is the current millisecond count plus a fixed negative
     * offset, with interval 'M', so CheckIsTimeToBackupBike measures the monthly period from that
     * earlier time.
     */
    private void DelayUpdateBackup() {
        m_db.OpenDb();
        try {
            String rebuiltBikeList = backup_id_list;
            m_db.ExecuteUpdate("delete from schedulebackup where id_bici in (" +rebuiltBikeList+")");
            String[] arrId_bici = rebuiltBikeList.split(",");
            for (int b = 0; b < arrId_bici.length; b++) {
                String query = "insert into schedulebackup (id_bici, ts_last_backup, interval) values (" + arrId_bici[b] + ",'" + (Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis() + -1616567296L) + "','M')";
                m_db.ExecuteUpdate(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), e);
        } finally {
            m_db.CloseDb();
        }
    }

    /**
     * Same replacement, but with the plain current time and interval 'N'. CheckIsTimeToBackupBike
     * flags only 'W' and 'M' rows and rows without a schedule, so these bikes are no longer
     * reminded.
     */
    private void ImpostaMaiBackup() {
        m_db.OpenDb();
        try {
            String rebuiltBikeList = backup_id_list;
            m_db.ExecuteUpdate("delete from schedulebackup where id_bici in (" +rebuiltBikeList+")");
            String[] arrId_bici = rebuiltBikeList.split(",");
            for (int b = 0; b < arrId_bici.length; b++) {
                String query = "insert into schedulebackup (id_bici, ts_last_backup, interval) values (" + arrId_bici[b] + ",'" + Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis() + "','N')";
                m_db.ExecuteUpdate(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), e);
        } finally {
            m_db.CloseDb();
        }
    }

    /**
     * Emails the exported zip. The body is the bike description plus the mounted-component
     * details, with <b>, </b> and <br> removed or turned into newlines.
     */
    private void SpedisciEmail_ExportBike() {
        EmailAttachmentBean attachmentBean = new EmailAttachmentBean();
        attachmentBean.setContentType("application/zip");
        attachmentBean.setFilePath(m_attachmentFolder);
        attachmentBean.setFileName(m_attachmentFileName);
        String mail = m_descBici + "\n\n" + getDatiMontaggioBici(getElencoComponentiDettagliato());
        mail = mail.replace("<b>","").replace("</b>","").replace("<br>","\n");
        SendEmail(m_attachmentFileName, mail, attachmentBean, true);

    }

    private void Chiusura() {
        // Runs once per session until onResume resets the flag. It stops the GPS service before
        // finishing, and the process kill ends anything left running.
        if (! onClosing) {
            onClosing = true;
            ChiudiServizioGPS();
            m_onFastAudioNoteMode = false;
            finish();
            KillMe();
        }
    }

    /**
     * The listener is stopped only if it was started at startup. Pause and recording are cleared
     * before the service stops, and then the binding is released.
     */
    private void ChiudiServizioGPS() {
        if (hasGPSService()) {
            if (mGPSService.isGpsOnStartup()) {
                mGPSService.StopListener(true);
            }
            mGPSService.setOnPause(false);
            mGPSService.setIsRecording(false);
            mGPSService.StopService(false);
            this.unbindService(mGPSConnection);
            mGPSService = null;
        }
    }

    /**
     * Returns true when the service field is already set. Otherwise it asks the stored binder up
     * to five times, sleeping 100 ms between tries on the calling thread, and returns false if the
     * service is still null or no binder was ever received.
     */
    private boolean hasGPSService() {
        boolean ret = true;
        if (mGPSService == null) {
            if (mGPSBinder != null) {
                mGPSService = mGPSBinder.getService();
                for (int i = 0; i < 5; i++) {
                    if (mGPSService == null) {
                        MyLog.d(getApplicationContext(), "hasService? in loop !");
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            SuperExceptionHandler.LogException(getApplicationContext(), e);
                        }
                        mGPSService = mGPSBinder.getService();
                    } else {
                    	break;
                    }
                }
                if (mGPSService == null) {
                    ret = false;
                }
            } else {
                ret = false;
            }
        }
        return ret;

    }

    /**
     * Stores the result, file name and folder for the follow-up dialogs, logs an "export_bike"
     * event with outcome, origin and timestamp, then closes the progress dialog and shows the
     * result.
     */
    public void EsportaBiciTerminata(ResultBean result, String filename, String filepath) {
        exportBean = result;
        m_attachmentFileName = filename;
        m_attachmentFolder = filepath;

        Map<String,String> params = new HashMap<String,String>();
        params.put("esito", result.isOk() ? "success" : "error");
        params.put("origine", "main_menu");
        params.put("timestamp", DBUtils.getDateForDb());
        FlurryUtils.flurryOnEvent("export_bike", params);

		CloseSimpleProgressDialog();

        if (result.isOk()) {
            // On success it shows the archive name and folder, with OK and share buttons; share
            // arrives in the Cancel callback.
            ShowTwoButtonsDialog(getString(R.string.dialog_bici) + "\n\n" + m_attachmentFileName + "\n\n" + getString(R.string.dialog_esportata_in) + "\n\n" + m_attachmentFolder,
                    getString(R.string.buttons_ok), getString(R.string.label_share),
                    DIALOG_BICI_ESPORTATA_OK);
        } else {
            ShowTwoButtonsDialog(getString(R.string.dialog_bici_non_esportata) + "\n\n" + getString(R.string.dialog_spedisci_segnalazione_sviluppatori), getString(R.string.buttons_email), getString(R.string.buttons_chiudi), DIALOG_SPEDISCI_SEGNALAZIONE);
        }
    }

    SharedPreferences m_sharedPrefs = null;

    /**
     * Loaded from UPDATE_DB_PREFERENCES on each isDatabaseUpdating call. The upgrade threads read
     * them while building their arguments.
     */
    boolean m_updatedBikeParkRims = false;
    boolean m_updatedBikeParkBrakes = false;
    boolean m_updatedBikeParkDisks = false;
    /**
     * Returns true when it started an upgrade, showed the compaction notice, or met a version it
     * has no case for. Example: stored version 15 starts DBUPDATE_FixMileageLog; 27 only writes
     * the flags and checks the component count. A missing or unreadable version counts as
     * VERSIONE_INIZIALE.
     */
    private boolean isDatabaseUpdating() {
        boolean options = false;
        int currDbVersion ;
        try {
            // Takes the highest id_version in DBVersion.
            currDbVersion = Integer.parseInt(DBUtils.getFirstValue(m_db.FastExecuteQuery("select id_version from DBVersion order by id_version desc"), "id_version"));
        }
        catch (NumberFormatException e) {
            currDbVersion = VERSIONE_INIZIALE;
        }
        catch (Exception e2) {
            currDbVersion = VERSIONE_INIZIALE;
        }

        // The flags must be loaded before the switch, because the upgrade threads started inside
        // it read the fields.
        m_sharedPrefs = getSharedPreferences(UPDATE_DB_PREFERENCES, MODE_PRIVATE);
        m_updatedBikeParkRims = m_sharedPrefs.getBoolean(PREF_KEY_SPLIT_RIMS_ALERTS, false);
        m_updatedBikeParkBrakes = m_sharedPrefs.getBoolean(PREF_KEY_SPLIT_BRAKES_ALERTS, false);
        m_updatedBikeParkDisks = m_sharedPrefs.getBoolean(PREF_KEY_SPLIT_DISKS_ALERTS, false);

        switch (currDbVersion) {
            case VERSIONE_INIZIALE:
            case VERSIONE_TEDESCO:
            case VERSIONE_CANCELLAZIONE_MINIMIDI_THUMB:
            case VERSIONE_SPAGNOLO:
            case VERSIONE_SPAGNOLO_UPDATE_1:
            case VERSIONE_ENG_DEU_UPDATE:
            case VERSIONE_FRANCESE:
            case VERSIONE_UPD_RUOTALIBERA:
            case VERSIONE_SPLIT_RUOTE:
            case VERSIONE_UPD_GERMAN_LANG:
            case VERSIONE_TEDESCO_NEW:
            case VERSIONE_TEDESCO_NEW_2:
            case VERSIONE_DISCHI_MONOCOR_PERNOANT:
            case VERSIONE_UPDATE_MACRO_ID_TIPOCOMP:
            case VERSIONE_UPDATE_DOTAZIONE_INIZIALE:
            case VERSIONE_RUSSO_1:
            case VERSIONE_RUSSO_2:
            case VERSIONE_RUSSO_3:
                DBUPDATE_AggiungiAggiornaLinguaUpdParcoBici();
                options = true;
                break;

            case VERSIONE_UPDATE_TEDESCO_1:
                options = true;
                DBUPDATE_AggiornaElencoComponentiDotazioneIniziale();
                break;

            case VERSIONE_ELENCO_COMPONENTI:
            case VERSIONE_UPDATE_UTILIZZO_BIKE:
                DBUPDATE_AggiornaDotazioneIniziale();
                options = true;
                break;

            case VERSIONE_NUOVI_COMPONENTI:
                options = true;
                // This version shows the compaction notice first. Its Ok answer runs
                // DBUPDATE_CancellaMidiMiniThumbs.
                ShowOneButtonDialog(getString(R.string.dialog_verra_compattato_il_db_da_5_a_45_secondi), getString(R.string.buttons_ok), DIALOG_AGGIORNA_DB_CANCELLA_MINI_MIDI);
                break;

            case VERSIONE_UPD_SPLIT_FRENI:
                DBUPDATE_AggiornaMileage();
                options = true;
                break;

            case VERSIONE_UPD_MILEAGE:
                DBUPDATE_FixMileageLog();
                options = true;
                break;

            case VERSIONE_ORDINE_COMPONENTI:
                DBUPDATE_GenerateUniqueBikeId();
                options = true;
                break;

            case VERSIONE_UNIQUE_BIKE_ID:
                DBUPDATE_UpdateMacrotipoComponenti();
                options = true;
                break;

            // At the latest version the three split-alert flags are stored as true, so later
            // language refreshes receive true for them.
            case DATABASE_LAST_VERSION:
                if (! m_updatedBikeParkRims) {
                    m_sharedPrefs.edit().putBoolean(PREF_KEY_SPLIT_RIMS_ALERTS, true).commit();
                }
                if (! m_updatedBikeParkBrakes) {
                    m_sharedPrefs.edit().putBoolean(PREF_KEY_SPLIT_BRAKES_ALERTS, true).commit();
                }
                if (! m_updatedBikeParkDisks) {
                    m_sharedPrefs.edit().putBoolean(PREF_KEY_SPLIT_DISKS_ALERTS, true).commit();
                }
                break;

            // A version id without a case returns true without starting any work or posting a
            // message.
            default:
                options = true;
                break;

        }

        // recupero in caso di numero componenti errato
        if (! options && NumeroComponentiErrato()) {
            Map<String,String> params = new HashMap<String,String>();
            params.put("causaRecovery", "NumeroComponentiErrato");
            FlurryUtils.flurryOnEvent("database_recovery", params);
            DBUPDATE_AggiornaElencoComponentiDotazioneIniziale();
            options = true;
        }

        return options;
    }

    // compatta il database cancellando i thumbnails nel db mini e midi
    private void DBUPDATE_CancellaMidiMiniThumbs() {
        m_window = getWindow();
        ShowSimpleProgressDialog(getString(R.string.dialog_preparazione_basedati_in_corso));
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();

                m_db.OpenDb();
                try {
                    m_db.beginTransaction();
                    boolean success = true;

                    if (m_db.DeleteMidiMiniThumb(false)) {
                        // This path passes only the rims and brakes flags;
                        // DBUPDATE_AggiungiAggiornaLinguaUpdParcoBici also requires disks.
                        success = m_db.RefreshLocalizedTablesUpdateParcoBici(m_updatedBikeParkRims && m_updatedBikeParkBrakes);
                        if (success) {
                            UpdateDatabaseVersion(DATABASE_LAST_VERSION, DATABASE_LAST_DESCRIPTION);
                            m_db.setTransactionSuccessful();
                        }
                    }

                    m_db.endTransaction();
                } catch (Exception exc) {
                    exc.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), exc);
                } finally {
                    m_db.CloseDb();
                    PostMessage(0);
                }
            }
        }).start();
    }

    /**
     * Copies id_macrotipocomponente from Componenti into both ElencoComponenti and ElencoRicambi
     * with correlated subqueries. The version is written only if both updates succeed.
     */
    private void DBUPDATE_UpdateMacrotipoComponenti() {
        m_window = getWindow();
        ShowSimpleProgressDialog(getString(R.string.dialog_preparazione_basedati_in_corso));
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();

                m_db.OpenDb();
                try {
                    m_db.beginTransaction();
                    boolean success = true;

                    success = m_db.ExecuteUpdate("update ElencoComponenti set id_macrotipocomponente = (select id_macrotipocomponente from componenti where componenti.id_componente = ElencoComponenti.id_componente)");
                    if (success) {
                        success = m_db.ExecuteUpdate("update ElencoRicambi set id_macrotipocomponente = (select id_macrotipocomponente from componenti where componenti.id_componente = ElencoRicambi.id_componente)");
                        if (success) {
                            UpdateDatabaseVersion(DATABASE_LAST_VERSION, DATABASE_LAST_DESCRIPTION);
                            m_db.setTransactionSuccessful();
                        }
                    }
                    m_db.endTransaction();

                } catch (Exception exc) {
                    exc.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), exc);

                } finally {
                    m_db.CloseDb();

                    PostMessage(0);
                }
            }
        }).start();
    }

    /**
     * Generates unique bike ids through ImportUtils inside the transaction, then writes the latest
     * version.
     */
    private void DBUPDATE_GenerateUniqueBikeId() {
        m_window = getWindow();
        ShowSimpleProgressDialog(getString(R.string.dialog_preparazione_basedati_in_corso));
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();

                m_db.OpenDb();
                try {
                    m_db.beginTransaction();
                    boolean success = true;

                    ImportUtils iu = new ImportUtils(m_db, true);
                    success = iu.UpdateBikeUniqueID("");
                    if (success) {
                        UpdateDatabaseVersion(DATABASE_LAST_VERSION, DATABASE_LAST_DESCRIPTION);
                        m_db.setTransactionSuccessful();
                    }
                    m_db.endTransaction();

                } catch (Exception exc) {
                    exc.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), exc);

                } finally {
                    m_db.CloseDb();

                    PostMessage(0);
                }
            }
        }).start();

    }

    /**
     * Rebuilds MileageLog entries: first from manual Mileage rows (fromgps = 0) of the year and
     * months in the query, then from GPS tracks ending after the cutoff that added mileage. Each
     * loop stops at the first failed updateLog, and a failure skips the version write.
     */
    private void DBUPDATE_FixMileageLog() {
        m_window = getWindow();
        ShowSimpleProgressDialog(getString(R.string.dialog_preparazione_basedati_in_corso));
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();

                m_db.OpenDb();
                try {

                    m_db.beginTransaction();
                    boolean success = true;

                    MileageUtils mu = new MileageUtils(m_db);
                    Hashtable<String, String> mile;

                    Calendar c = MiscUtils.getCalendar();

                    ArrayList<Hashtable<String, String>> arrMile = m_db.ExecuteQuery("select * from mileage where anno = 2014 and mese >= 3 and fromgps = 0");
                    for (int i = 0; i < arrMile.size() && success; i++) {
                        mile = arrMile.get(i);
                        // Calendar months start at 0, so the stored mese is reduced by one: mese 4
                        // becomes index 3.
                        c.set(Integer.valueOf(mile.get("anno")), Integer.valueOf(mile.get("mese")) -1, Integer.valueOf(mile.get("giorno")), Integer.valueOf(mile.get("ora")), Integer.valueOf(mile.get("minuto")));
                        success = mu.updateLog(mile.get("id_bici"), mile.get("anno"), mile.get("mese"), mile.get("km"), c.getTimeInMillis() + "", false,false, true, "0","0");
                    }
                    arrMile.clear();
                    if (success) {
                        // Index 2 in Calendar.set is the month stored as mese 3, matching the
                        // first query. The time is set one second after midnight.
                        c.set(2014,2,1,0,0,1);
                        String query = "select * from GpsTrkTesta where end_time_ts >= " + c.getTimeInMillis() + " and added_mileage > 0";
                        ArrayList<Hashtable<String, String>> arrGpsTrk = m_db.ExecuteQuery(query);
                        for (int i = 0; i < arrGpsTrk.size() && success; i++) {
                            mile = arrGpsTrk.get(i);
                            c.setTimeInMillis(Long.parseLong(mile.get("end_time_ts")));
                            // The track's year and 1-based month are taken from its end time, and
                            // its distance and elevations are passed as GPS-origin data.
                            success = mu.updateLog(mile.get("id_bici"), c.get(Calendar.YEAR) + "", (c.get(Calendar.MONTH) + 1) + "", mile.get("distance_km"), mile.get("end_time_ts"), true, false, true, mile.get("elevpos") ,mile.get("elevneg"));
                        }
                        arrGpsTrk.clear();
                    }

                    if (success) {
                        UpdateDatabaseVersion(DATABASE_LAST_VERSION, DATABASE_LAST_DESCRIPTION);
                        m_db.setTransactionSuccessful();
                    }
                    m_db.endTransaction();

                } catch (Exception exc) {
                    exc.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), exc);

                } finally {
                    m_db.CloseDb();

                    PostMessage(0);
                }
            }
        }).start();
    }

    /**
     * Deletes the small thumbnails stored in the database, then refreshes the initial-setup table.
     * The version is written only if both succeed.
     */
    private void DBUPDATE_AggiornaDotazioneIniziale() {
        m_window = getWindow();
        ShowSimpleProgressDialog(getString(R.string.dialog_preparazione_basedati_in_corso));
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();

                m_db.OpenDb();
                try {
                    m_db.beginTransaction();

                    boolean success = true;

                    if (m_db.DeleteMidiMiniThumb(false)) {
                        success = m_db.RefreshInitialSetupTable();
                        if (success) {
                            UpdateDatabaseVersion(DATABASE_LAST_VERSION, DATABASE_LAST_DESCRIPTION);
                            m_db.setTransactionSuccessful();
                        }
                    }

                    m_db.endTransaction();

                } catch (Exception exc) {
                    exc.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), exc);

                } finally {
                    m_db.CloseDb();

                    PostMessage(0);
                }
            }
        }).start();
    }

    /**
     * Deletes the small thumbnails, then rebuilds the parts tables. Also used by the
     * component-count recovery in isDatabaseUpdating.
     */
    private void DBUPDATE_AggiornaElencoComponentiDotazioneIniziale() {
        m_window = getWindow();
        ShowSimpleProgressDialog(getString(R.string.dialog_preparazione_basedati_in_corso));
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();

                m_db.OpenDb();
                try {
                    m_db.beginTransaction();
                    boolean success = true;

                    if (m_db.DeleteMidiMiniThumb(false)) {
                        success = m_db.RefreshPartsTables();
                        if (success) {
                            UpdateDatabaseVersion(DATABASE_LAST_VERSION, DATABASE_LAST_DESCRIPTION);
                            m_db.setTransactionSuccessful();
                        }
                    }

                    m_db.endTransaction();
                } catch (Exception exc) {
                    exc.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), exc);

                } finally {
                    m_db.CloseDb();

                    PostMessage(0);
                }
            }
        }).start();
    }// fine aggiornamento elenco componenti

    /**
     * Refreshes the localized tables. The bike-park split runs with true only when all three split
     * flags are already stored.
     */
    private void DBUPDATE_AggiungiAggiornaLinguaUpdParcoBici() {
        m_window = getWindow();
        ShowSimpleProgressDialog(getString(R.string.dialog_preparazione_basedati_in_corso));
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();

                m_db.OpenDb();
                try {
                    m_db.beginTransaction();
                    boolean success = true;

                    success = m_db.RefreshLocalizedTablesUpdateParcoBici(m_updatedBikeParkRims && m_updatedBikeParkBrakes && m_updatedBikeParkDisks);
                    if (success) {
                        UpdateDatabaseVersion(DATABASE_LAST_VERSION, DATABASE_LAST_DESCRIPTION);
                        m_db.setTransactionSuccessful();

                    }

                    m_db.endTransaction();

                } catch (Exception exc) {
                    exc.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), exc);

                } finally {
                    m_db.CloseDb();

                    PostMessage(0);
                }
            }
        }).start();
    }

    /**
     * Rebuilds Mileage from MileageLog without a transaction. An exception is swallowed without
     * logging, and the message is still posted after the try block.
     */
    private void DBUPDATE_AggiornaMileage() {
        m_window = getWindow();
        ShowSimpleProgressDialog(getString(R.string.dialog_preparazione_basedati_in_corso));
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();

                m_db.OpenDb();
                try {
                    ImportUtils iu = new ImportUtils(m_db, false);

                    if (iu.UpdateMileageFromMileageLog("")) {
                        UpdateDatabaseVersion(DATABASE_LAST_VERSION, DATABASE_LAST_DESCRIPTION);
                    }

                } catch (Exception exc) {

                } finally {
                    m_db.CloseDb();
                }

                PostMessage(0);
            }
        }).start();
    }// fine aggiornamento

    @Override
    protected void onMessageReceived(int what) {
        super.onMessageReceived(what);
        switch (what) {
            case 101010:
                WriteDebugLog(getApplicationContext(), "Apro dialog nuova versione disponibile");
                ShowTwoButtonsDialog(getString(R.string.dialog_disponibile_nuova_versione_clicca_per_scaricarla), getString(R.string.buttons_market), getString(R.string.buttons_chiudi), DIALOG_AGGIORNA_VERSIONE);
                break;
            case 111111:
                break;
            case 12123213:
                // CreateBalloon may return null, for example when that balloon is not due to be
                // shown, and then nothing is displayed for it.
                balloonBici = CreateBalloon(balloonBici, "vaiParcoBici", getString(R.string.balloon_premi_per_iniziare), ArrowOrientation.BOTTOM);
                if (balloonBici != null) {
                    balloonBici.showAlignTop(fV(R.id.btnParcoBici));
                }
                balloonOpzioni = CreateBalloon(balloonOpzioni, "mainOptions", getString(R.string.balloon_opzioni_principali), ArrowOrientation.LEFT);
                if (balloonOpzioni != null) {
                    balloonOpzioni.showAlignRight(fV(R.id.btnOpzioni));
                }
                break;
            // Posted by onResume when the background service is already bound. A running job or a
            // pending result shows the progress dialog and asks the service to check its jobs;
            // otherwise data loads normally.
            case 12344321:
				if (mBackGService != null) {
					if (mBackGService.isWorkingInBackground() || mBackGService.getPendingResultBean() != null) {
                        ShowSimpleProgressDialog(getString(R.string.dialog_export_in_corso_puo_richiedere_alcuni_minuti));
						mBackGService.CheckBackgroundJobs();
					}
					else {
                        CaricaDati();
                    }
				}
				else {
                    CaricaDati();
                }
                break;

            case 100211341:
                // After Google authorization, the export picker opens unless a new sign-in is
                // needed.
                if (! DRIVE_NeedToSignAndAuthorizeAgain()) {
                    DialogScegliBici(ESPORTA_BICI);
                }
                break;

            default:
                // Skipped when the message belongs to the Drive flow; otherwise it closes the
                // progress dialog and resumes the saved target.
                if (! MESSAGE_WAS_FOR_DRIVE_USE) {
                    CloseSimpleProgressDialog();
                    RunTargetedAction();
                }
                break;
        }
    }

    /**
     * Counts the rows in Componenti and reports a mismatch when the count is anything other than
     * 99, the expected value written to the log.
     */
    private boolean NumeroComponentiErrato() {
        String query = "select id_componente from Componenti";
        ArrayList<Hashtable<String, String>> arrComponentiInArchivio = m_db.FastExecuteQuery(query);
        int numeroComponentiInArchivio = arrComponentiInArchivio.size();
        MyLog.d(getApplicationContext(), "Numero componenti trovati in archivio: " + numeroComponentiInArchivio);
        MyLog.d(getApplicationContext(), "Numero componenti attesi:              99");
        return (numeroComponentiInArchivio != 99);
    }

    /**
     * On API 23 and above, when location is granted but the app is not exempt from battery
     * optimization, it shows the fix dialog. res is never changed, so it returns false in every
     * case and callers that test the result always continue.
     */
    public boolean CheckAndDialogMissinPermission() {
        boolean res = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String packageName = getApplicationContext().getPackageName();
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (! HasMissingPermission(Manifest.permission.ACCESS_FINE_LOCATION) && ! pm.isIgnoringBatteryOptimizations(packageName)) {
                ShowTwoButtonsDialog(getString(R.string.dialog_gestione_batteria).replace("|APPNAME|", getString(R.string.app_name)), getString(R.string.button_fix), getString(R.string.buttons_annulla), DIALOG_CODE_BATTERY_OPTIMIZATION);
            }
        }
        return res;
    }

    /**
     * Ensures CaricaDati calls onEulaAgreedTo only once per instance.
     */
    boolean onEulaAgreedIssued = false;
    @Override
    public void onEulaAgreedTo() {
        boolean test = false;
        if (toBeOpenedFileAndPath == null && ! SoftwareVersion.getVersion().endsWith("b")) {
            FlurryAgent.setCaptureUncaughtExceptions(true);
            ChangeLog.setChangeLogActions(new ChangeLogActions() {
                @Override
                public void onAgree() {
                    CheckAndDialogMissinPermission();
                }
            });
            boolean showed = ChangeLog.show(this, SoftwareVersion.getVersion(), ml.getCurLang());
            boolean missingGPSPermission = false;
            if (showed) {
                missingGPSPermission = CheckAndDialogMissinPermission();
            }

            if (showed && ! missingGPSPermission) {
                test = TestImperialSystem();
                if (test) {
                    CheckIsTimeToBackupBike();
                }
            }
        }
        else if (! CheckAndDialogMissinPermission()) {
            CheckIsTimeToBackupBike();
            FlurryAgent.setCaptureUncaughtExceptions(false);
        }
        // The latest-version check runs only when no file is being opened and the imperial test
        // passed in this call.
        if (toBeOpenedFileAndPath == null && test) {
            getLatestAvailableVersion();
        }
    }

    /**
     * Opens the system details page for the given activity's package in a new task kept out of
     * recents. A null activity is ignored, and a failure to start is logged.
     */
    public static void startInstalledAppDetailsActivity(final Activity context) {
        if (context == null) {
            return;
        }
        try {
            final Intent i = new Intent();
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setData(Uri.parse("package:" + context.getPackageName()));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            SuperExceptionHandler.LogException(context, e);
        }
    }

    /**
     * Flags active bikes with no schedule row (ts '0'), weekly bikes after more than 7 whole days,
     * and monthly bikes after more than 31. Example: a monthly bike backed up 40 days ago is due,
     * but one backed up 31 days ago is not, because the test is strict. Due ids are appended to
     * backup_id_list.
     */
    private boolean CheckIsTimeToBackupBike() {
        String query = "SELECT parcobici.id_bici, marca || ' ' || modello || ' ' || annoproduzione descbici, " +
                "ifnull(ts_last_backup,'0') ts_last_backup, " +
                "ifnull(interval,'M') interval " +
                "FROM parcobici left outer join schedulebackup on parcobici.id_bici = schedulebackup.id_bici where ifnull(parcobici.venduta,'0') = '0' and ifnull(parcobici.dismessa,'0') = '0' order by parcobici.id_bici";
        m_arrDati = m_db.FastExecuteQuery(query);
        boolean isTime = false;
        String bikeList = "";
        if (m_arrDati.size() > 0) {
            for (Hashtable<String, String> ht : m_arrDati) {
                String id_bici = ht.get("id_bici");
                String descbici = ht.get("descbici");
                String ts_last_backup = ht.get("ts_last_backup");
                String interval = ht.get("interval");
                if (ts_last_backup.equals("0")) { /* non ancora schedulata nessuna esportazione */
                    isTime = true;
                    backup_id_list += id_bici +",";
                    bikeList += descbici + "\n";
                }
                else {
                    Date d = new Date();
                    long currTs = d.getTime();
                    long tsLastBackup = Long.parseLong(ts_last_backup);
                    // One day is 86,400,000 ms. Integer division drops the fraction, so 31.9 days
                    // counts as 31.
                    long toDays = 1000L * 60L * 60L * 24L;
                    long elapsedDays = (currTs-tsLastBackup) /  toDays;
                    if (elapsedDays > week && interval.equals("W")) {
                        isTime = true;
                        backup_id_list += id_bici +",";
                        bikeList += descbici + "\n";
                    }
                    else if (elapsedDays > month && interval.equals("M")) {
                        isTime = true;
                        backup_id_list += id_bici +",";
                        bikeList += descbici + "\n";
                    }
                }
            }
        }
        if (isTime) {
            // Drops the trailing comma, so "3,5," becomes "3,5". The reminder's buttons are backup
            // (Ok), not now (Neutral) and never (Cancel).
            backup_id_list = backup_id_list.substring(0, backup_id_list.length() - 1);
            ShowThreeButtonsDialog(getString(R.string.dialog_fare_backup).replace("|BIKES|",bikeList), getString(R.string.buttons_backup), getString(R.string.buttons_notnow), getString(R.string.buttons_never), DIALOG_CONSIGLIATO_BACKUP);
        }

        return isTime;
    }

    /**
     * Backup periods in whole days, compared with elapsedDays.
     */
    final long week = 7L;
    final long month = 31L;
    /**
     * Comma-separated ids of bikes due for backup, for example "3,5". It is inserted directly into
     * the IN and VALUES clauses of the schedule queries.
     */
    String backup_id_list = "";


    // creazione thumbnails
    private class SalvaThumbnailsBiciTask extends AsyncTask<Integer, Integer, Boolean> {

        /**
         * Ids of bikes whose thumbnails are missing, in the order ElencoThumbsBiciDaCreare found
         * them.
         */
        private ArrayList<String> m_arrBikes;
        private DBFoto dbFoto;

        public SalvaThumbnailsBiciTask(ArrayList<String> arrBikes, Context context) {
            m_arrBikes = arrBikes;
            // The DBFoto instance is used here only for its thumbnail size constants.
            dbFoto = new DBFoto(context, m_idBici);
        }

        @Override
        protected Boolean doInBackground(Integer... nota) {
            String path = LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/";
            String idBici;
            boolean ok = true;
            m_db.OpenDb();
            try {
                MiscUtils mu = new MiscUtils(getApplicationContext());
                ImageUtils iu = new ImageUtils(getApplicationContext());
                for (int i = 0; i < m_arrBikes.size() && ok; i++) {
                    idBici = m_arrBikes.get(i);
                    mu.MakeDirectory(LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/" + idBici);

                    String queryCheckBikePhoto = "select 1 from FotoBici where id_bici = " + idBici;
                    ArrayList<Hashtable<String, String>> arrTemp = m_db.ExecuteQuery(queryCheckBikePhoto);
                    if (arrTemp.size() > 0) {
                        try {
                            String queryBitmap = "select base64 from FotoBici where id_bici = " + idBici;
                            arrTemp = m_db.ExecuteQuery(queryBitmap);
                            String base64 = DBUtils.getFirstValue(arrTemp, "base64");

                            // DBFoto.getBase64 resolves the stored value into base64 text before
                            // decoding. If it fails, ok becomes false and the sdcard-reference
                            // branch below runs.
                            base64 = DBFoto.getBase64(getApplicationContext(), base64);
                            byte[] arr = Base64.decode(base64, 0);
                            ok = iu.BytesToDisk(arr, path + idBici, idBici + "_full.jpg");

                        } catch (Exception e) {
                            ok = false;
                        }

                        if (ok) {
                            ok = iu.BitmapToDisk(iu.FileToBitmap(getApplicationContext(), path + idBici + "/" + idBici + "_full.jpg", dbFoto.MIDI_THUMB_WIDTH_BICI, dbFoto.MIDI_THUMB_HEIGHT_BICI),
                                    path + idBici, idBici + "_" + "midi.jpg");
                            if (ok) {
                                ok = iu.BitmapToDisk(iu.FileToBitmap(getApplicationContext(), path + idBici + "/" + idBici + "_full.jpg", dbFoto.MINI_THUMB_WIDTH_BICI, dbFoto.MINI_THUMB_HEIGHT_BICI),
                                        path + idBici, idBici + "_" + "mini.jpg");
                            }

                        } else {
                            // A photo stored as an sdcard= reference whose file no longer exists
                            // has its FotoBici row deleted. ok is reset to true so one unreadable
                            // photo does not stop the loop.
                            String query = "select base64 from FotoBici where id_bici = " + idBici + " and base64 like 'sdcard=%'";
                            arrTemp = m_db.ExecuteQuery(query);
                            if (arrTemp.size() > 0) {
                                // verifico se file sdcard è esistente
                                String filepath = arrTemp.get(0).get("base64").substring(7);
                                File f = new File(filepath);
                                if (!f.exists()) {
                                    // cancello il riferimento sdcard dal DB
                                    m_db.ExecuteUpdate("delete from FotoBici where id_bici = " + idBici);
                                }
                            }
                            ok = true;
                        }

                        // The temporary full-size file is deleted for every bike that has a photo
                        // row.
                        MiscUtils.DeleteFile(path + idBici + "/" + idBici + "_full.jpg");
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                SuperExceptionHandler.LogException(getApplicationContext(), exc);

            } finally {
                m_db.CloseDb();
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (! result) {
                MessageToast(getString(R.string.message_toast_foto_non_esportate_sdcard_in_uso));
            }
        }
    }


    // creazione thumbnails
    private class SalvaThumbnailsRicambiTask extends AsyncTask<Integer, Integer, Boolean> {

        /**
         * Items are "partId|componentId" pairs, as built by ElencoThumbsRicambiDaCreare.
         */
        private ArrayList<String> m_arrRicambi;
        private DBFoto dbFoto;

        public SalvaThumbnailsRicambiTask(ArrayList<String> arrRicambi, Context context) {
            m_arrRicambi = arrRicambi;
            dbFoto = new DBFoto(context, m_idBici);
        }

        @Override
        protected Boolean doInBackground(Integer... nota) {
            String path = LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.spare_thumbs/";
            String idRicambio, idComponente;
            boolean ok = true;
            m_db.OpenDb();
            try {
                ImageUtils iu = new ImageUtils(getApplicationContext());
                for (int i = 0; i < m_arrRicambi.size() && ok; i++) {
                    // split takes a regular expression, so the pipe is escaped; "12|3" gives "12"
                    // and "3".
                    idRicambio = m_arrRicambi.get(i).split("\\|")[0];
                    idComponente = m_arrRicambi.get(i).split("\\|")[1];

                    String queryCheckBikePhoto = "select 1 from FotoRicambi where id_ricambio = " + idRicambio +
                            " and id_componente = " + idComponente;

                    ArrayList<Hashtable<String, String>> arrTemp = m_db.ExecuteQuery(queryCheckBikePhoto);
                    if (arrTemp.size() > 0) {
                        try {
                            String queryBitmap = "select base64 from FotoRicambi where id_ricambio = " + idRicambio +
                                    " and id_componente = " + idComponente;
                            arrTemp = m_db.ExecuteQuery(queryBitmap);
                            String base64 = DBUtils.getFirstValue(arrTemp, "base64");

                            base64 = DBFoto.getBase64(getApplicationContext(), base64);
                            byte[] arr = Base64.decode(base64, 0);
                            ok = iu.BytesToDisk(arr, path, idRicambio + "_" + idComponente + "_" + "full.jpg");

                        } catch (Exception e) {
                            ok = false;
                        }

                        if (ok) {
                            ok = iu.BitmapToDisk(iu.FileToBitmap(getApplicationContext(), path + idRicambio + "_" + idComponente + "_full.jpg", dbFoto.MIDI_THUMB_WIDTH_BICI, dbFoto.MIDI_THUMB_HEIGHT_BICI),
                                    path, idRicambio + "_" + idComponente + "_" + "midi.jpg");
                            if (ok) {
                                ok = iu.BitmapToDisk(iu.FileToBitmap(getApplicationContext(), path + idRicambio + "_" + idComponente + "_full.jpg", dbFoto.MINI_THUMB_WIDTH_BICI, dbFoto.MINI_THUMB_HEIGHT_BICI),
                                        path, idRicambio + "_" + idComponente + "_" + "mini.jpg");
                            }

                        } else {
                            // Like the bike task, a missing sdcard file removes the FotoRicambi
                            // row and the loop continues.
                            String query = "select base64 from FotoRicambi where id_ricambio = " + idRicambio +
                                    " and id_componente = " + idComponente +
                                    " and base64 like 'sdcard=%'";
                            arrTemp = m_db.ExecuteQuery(query);
                            if (arrTemp.size() > 0) {
                                // verifico se file sdcard è esistente
                                String filepath = arrTemp.get(0).get("base64").substring(7);
                                File f = new File(filepath);
                                if (!f.exists()) {
                                    // cancello il riferimento sdcard dal DB
                                    m_db.ExecuteUpdate("delete from FotoRicambi where id_ricambio = " + idRicambio +
                                            " and id_componente = " + idComponente);
                                }
                            }
                            ok = true;
                        }

                        MiscUtils.DeleteFile(path + idRicambio + "_" + idComponente + "_" + "full.jpg");
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                SuperExceptionHandler.LogException(getApplicationContext(), exc);

            } finally {
                m_db.CloseDb();
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (! result) {
                MessageToast(getString(R.string.message_toast_foto_non_esportate_sdcard_in_uso));
            }
        }
    }

    /**
     * Row view for the bike picker, reusing convertView when one is given. Each row shows sold or
     * disused tags, total distance, and a thumbnail or a default image by bike type.
     */
    private class ItemsAdapterScegliBici extends ArrayAdapter<Hashtable<String, String>> {

        private ArrayList<Hashtable<String, String>> items;
        private TextView soldView;

        public ItemsAdapterScegliBici(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> arr) {
            super(context, textViewResourceId, arr);
            this.items = arr;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.dialog_sceglibici_riga, null);
            }

            v.setVerticalFadingEdgeEnabled(true);
            v.setHorizontalFadingEdgeEnabled(true);

            String venduta = DBUtils.getValue(items, position, "venduta");
            String dismessa = DBUtils.getValue(items, position, "dismessa");

            v.setBackgroundResource(R.color.transparent);

            // The title is wrapped in <B> markup. Sold and disused rows get a bracketed tag whose
            // label has its spaces removed.
            m_lu.TextView_SetText(v.findViewById(R.id.txtMarcaModelloAnnoBici), "<B>"
                    + (venduta.equals("1") ? "[ " + getString(R.string.label_venduta).replace(" ","") + " ] " : "")
                    + (dismessa.equals("1") ? "[ " + getString(R.string.label_dismessa).replace(" ","") + " ] " : "")
                    +  DBUtils.getValue(items, position, "marca") + " "
                    + DBUtils.getValue(items, position, "modello")
                    + " " + DBUtils.getValue(items, position, "annoproduzione") + "</B>");

            soldView = (TextView) v.findViewById(R.id.txtVendutaDismessa);
            String txt = "";
            if (venduta.equals("1")) {
                soldView.setText(getString(R.string.label_venduta));
            }
            else if (dismessa.equals("1")) {
                soldView.setText(getString(R.string.label_dismessa));
            }
            soldView.setVisibility(venduta.equals("1") || dismessa.equals("1") ? View.VISIBLE : View.INVISIBLE);

            View s = v.findViewById(R.id.txtKmTotali);
            String kmTot = DBUtils.getNumericValue(items, position, "kmtot", true);
            // kmtot is NULL when the bike has no mileage rows, so an empty or zero value shows a
            // blank instead of a distance.
            if (kmTot.equals("0") || kmTot.equals("")) { // zero km, come se non fosse usata
                m_lu.TextView_SetText(s, " ");
            }
            else {
                // The stored distance is converted to the current unit system before it is shown.
                kmTot = m_bikeSituation.GetConvertedDistanceOnString(kmTot);
                txt = "";
                // Language id 2 puts the distance before the label; every other language puts the
                // label first.
                if (ml.getCurLang() != 2) { // non tedesco
                    txt += getString(R.string.label_utilizzata_per) + " ";
                    txt += kmTot + " ";
                    txt += (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia));
                }
                else { // tedesco
                    txt = kmTot + " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia)) + " " + getString(R.string.label_utilizzata_per);
                }
                m_lu.TextView_SetText(s, txt);
            }

            ImageView iv = (ImageView) v.findViewById(R.id.imgBike);
            String b = DBUtils.getValue(items, position, "haFotobici");
            String file = LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/" + DBUtils.getValue(items, position, "id_bici") + "/" + DBUtils.getValue(items, position, "id_bici") + "_" + "mini.jpg";
            File fi = null;
            boolean wantProcessImage = false;
            try {
                fi = new File(file);
                wantProcessImage = fi.exists();
                // When the write permission is missing, the thumbnail file is not used even if it
                // exists.
                if (wantProcessImage && CustomActivity.IS_MISSING_WRITE_PERMISSION) wantProcessImage = false;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Default images by id_tipologia: 1 uses the road image, 2 the front-suspension image,
            // anything else the full-suspension image. The same choice is used when loading the
            // thumbnail fails.
            if (b.equals("") || ! wantProcessImage) {
                iv.setImageDrawable(DBUtils.getValue(items, position, "id_tipologia").equals("1")
                        ? getResources().getDrawable(R.drawable.corsa)
                        : (DBUtils.getValue(items, position, "id_tipologia").equals("2")
                            ? getResources().getDrawable(R.drawable.mountainfront)
                            : getResources().getDrawable(R.drawable.mountainfull)));
            } else {
                try {
                    ImageUtils iu = new ImageUtils(getApplicationContext());
                    Bitmap b2 = iu.FileToNonScaledRoundedBitmap(getApplicationContext(), file);
                    iv.setImageBitmap(b2);
                } catch (Exception exc) {
                    iv.setImageDrawable(DBUtils.getValue(items, position, "id_tipologia").equals("1")
                            ? getResources().getDrawable(R.drawable.corsa)
                            : (DBUtils.getValue(items, position, "id_tipologia").equals("2")
                            ? getResources().getDrawable(R.drawable.mountainfront)
                            : getResources().getDrawable(R.drawable.mountainfull)));
                }
            }

            m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);
            return v;
        }
    }

    // spinner
    public class ItemsLangAdapter extends ArrayAdapter<Hashtable<String, String>> {

        /**
         * Rows from m_queryLingue, each holding one language code in "codice".
         */
        private ArrayList<Hashtable<String, String>> items;

        public ItemsLangAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> arr) {
            super(context, textViewResourceId, arr);
            this.items = arr;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.spinner_custom_image, null);
            }

            String langCode = DBUtils.getValue(items, position, "codice");
            View spinnerText = view.findViewById(R.id.spinnerText);
            int resImg = 0;
            String txt = "";
            if (langCode.equals("it")) {
                resImg = R.drawable.flag_it;
                txt = getString(R.string.lingua_it);

            } else if (langCode.equals("en")) {
                resImg = R.drawable.flag_en;
                txt = getString(R.string.lingua_en);

            } else if (langCode.equals("de")) {
                resImg = R.drawable.flag_de;
                txt = getString(R.string.lingua_de);

            } else if (langCode.equals("es")) {
                resImg = R.drawable.flag_es;
                txt = getString(R.string.lingua_es);

            } else if (langCode.equals("fr")) {
                resImg = R.drawable.flag_fr;
                txt = getString(R.string.lingua_fr);

            } else if (langCode.equals("ru")) {
                resImg = R.drawable.flag_ru;
                txt = getString(R.string.lingua_ru);

            } else if (langCode.equals("auto")) {
                resImg = R.drawable.flag_auto;
                txt = getString(R.string.lingua_auto);

            }
            Drawable h = getResources().getDrawable(resImg);
            ImageView img = (ImageView) view.findViewById(R.id.spinnerImage);
            img.setImageDrawable(h);

            m_lu.TextView_SetText(spinnerText, txt);

            m_lu.setFont(getApplicationContext(), (ViewGroup) view, mFont);
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.spinner_custom_image_dropdown, null);
            }

            String langCode = DBUtils.getValue(items, position, "codice");
            View spinnerText = view.findViewById(R.id.spinnerText);
            int resImg = 0;
            String txt = "";
            if (langCode.equals("it")) {
                resImg = R.drawable.flag_it;
                txt = getString(R.string.lingua_it);

            } else if (langCode.equals("en")) {
                resImg = R.drawable.flag_en;
                txt = getString(R.string.lingua_en);

            } else if (langCode.equals("de")) {
                resImg = R.drawable.flag_de;
                txt = getString(R.string.lingua_de);

            } else if (langCode.equals("es")) {
                resImg = R.drawable.flag_es;
                txt = getString(R.string.lingua_es);

            } else if (langCode.equals("fr")) {
                resImg = R.drawable.flag_fr;
                txt = getString(R.string.lingua_fr);

            } else if (langCode.equals("ru")) {
                resImg = R.drawable.flag_ru;
                txt = getString(R.string.lingua_ru);

            } else if (langCode.equals("auto")) {
                resImg = R.drawable.flag_auto;
                txt = getString(R.string.lingua_auto);

            }
            Drawable h = getResources().getDrawable(resImg);
            ImageView img = (ImageView) view.findViewById(R.id.spinnerImage);
            img.setImageDrawable(h);

            m_lu.TextView_SetText(spinnerText, txt);

            m_lu.setFont(getApplicationContext(), (ViewGroup) view, mFont);
            return view;
        }

    } // classe adapter spinner lingue

    // spinner sistemi
    public class ItemsSistemiAdapter extends ArrayAdapter<Hashtable<String, String>> {

        /**
         * Rows from m_querySistemaMetrico, each holding 0 or 1 in "sistema_metrico".
         */
        private ArrayList<Hashtable<String, String>> items;

        public ItemsSistemiAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> arr) {
            super(context, textViewResourceId, arr);
            this.items = arr;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.spinner_custom_image, null);
            }

            int sistemaMetrico = Integer.parseInt(DBUtils.getValue(items, position, "sistema_metrico"));
            View spinnerText = view.findViewById(R.id.spinnerText);
            int resImg = R.drawable.measure;
            String txt = "";
            switch (sistemaMetrico) {
                case 0: txt = getString(R.string.sistema_metrico_decimale); break;
                case 1: txt = getString(R.string.sistema_metrico_imperiale); break;
            }
            Drawable h = getResources().getDrawable(resImg);
            ImageView img = (ImageView) view.findViewById(R.id.spinnerImage);
            img.setImageDrawable(h);

            m_lu.TextView_SetText(spinnerText, txt);

            m_lu.setFont(getApplicationContext(), (ViewGroup) view, mFont);
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.spinner_custom_image_dropdown, null);
            }

            int sistemaMetrico = Integer.parseInt(DBUtils.getValue(items, position, "sistema_metrico"));
            View spinnerText = view.findViewById(R.id.spinnerText);
            int resImg = R.drawable.measure;
            String txt = "";
            switch (sistemaMetrico) {
                case 0: txt = getString(R.string.sistema_metrico_decimale); break;
                case 1: txt = getString(R.string.sistema_metrico_imperiale); break;
            }
            Drawable h = getResources().getDrawable(resImg);
            ImageView img = (ImageView) view.findViewById(R.id.spinnerImage);
            img.setImageDrawable(h);

            m_lu.TextView_SetText(spinnerText, txt);

            m_lu.setFont(getApplicationContext(), (ViewGroup) view, mFont);
            return view;
        }

    } // classe adapter spinner sistemi


    /**
     * gpx_to_be_def marks a GPX file whose content has not been inspected yet. SwitchOpenFile
     * replaces it with gpx_track or gpx_wpt.
     */
    enum EnumToBeOpenedFileType {
        gpx_to_be_def,
        gpx_track,
        gpx_wpt,
        bike
    }
}
