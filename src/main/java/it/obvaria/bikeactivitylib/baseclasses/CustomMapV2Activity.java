/*
 * Serves as a base screen that other activities extend, setting up shared state in onCreate
 * (database, layout helper, globals, language index, font, bike situation) that the rest of the
 * methods rely on, so onCreate must run before them. StartActivity and StartActivityForResult
 * choose between a rotating and a fixed activity class from the system auto-rotate setting. The
 * alert dialogs record a code in m_currentDialogcode and, when a button is pressed, hand it to the
 * overridable DialogPressedButton callbacks. Messages posted with PostMessage go through a Handler
 * to HandleMessageActivities, whose registered callback calls onMessageReceived. The runtime
 * permission helpers call the platform permission methods by reflection, and the rationale dialog
 * chains into a permission request through the shared CURRENT_PERMISSION fields.
 */
package it.obvaria.bikeactivitylib.baseclasses;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.beans.EmailAttachmentBean;
import it.obvaria.bikeactivitylib.beans.MarkerBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.BikeSituation;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.interfaces.HandleMessageInterface;
import it.obvaria.bikeactivitylib.localization.Lang;
import it.obvaria.bikeactivitylib.progress.DefaultProgress;
import it.obvaria.bikeactivitylib.tools.ToolInsDateTime;
import it.obvaria.bikeactivitylib.tools.ToolInsDateTimePortrait;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GlobalsUtils;
import it.obvaria.bikeactivitylib.utils.HandleMessageActivities;
import it.obvaria.bikeactivitylib.utils.LayoutUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.beans.LibPOIBean;
import it.obvaria.gpslib.constants.LibConstants;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class CustomMapV2Activity extends FragmentActivity {

    /**
     * Computed once when the class is initialized, so a later assignment to IS_FREE_VERSION in
     * onStart does not change this title.
     */
    public static final String DIALOG_TITLE =
            " Bike Activity" + (LibProjectConstants.IS_FREE_VERSION ? " Free" : "");

    public BikeSituation m_bikeSituation;

    /**
     * Holds the text that the posted toast runnable reads when it runs on the UI thread, not when
     * MessageToast is called.
     */
    String messageToastText = "";

    /**
     * Rebuilt by each Show*Dialog call; the three alert fields below keep the last dialog of each
     * kind so DismissDialogs can close it.
     */
    AlertDialog.Builder m_builder;
    public Dialog m_dial;
    AlertDialog m_alert_2buttons;
    AlertDialog m_alert_1button;
    AlertDialog m_alert_3buttons;

    // id dialog
    public static final int DIALOG_ONE_BUTTON = 1111111;
    /**
     * Dialog and request codes: callbacks receive these to tell which dialog or request they are
     * answering.
     */
    public static final int DIALOG_RESULT_CONFIRM = 99995;
    /**
     * Code given to the rationale dialog; when its button is pressed, DialogPressedButtonOk turns
     * it into a permission request.
     */
    public static final int PERMISSION_RATIONALE_SHOWN = 911922;
    /**
     * Request code used when ShowDialogAskForDateTime starts the date and time picker for a
     * result.
     */
    public static final int DIALOG_ASK_FOR_DATETIME_REQUEST_CODE = 10;

    /**
     * Set to "Portrait" in onCreate when the component name contains "Portrait", otherwise left
     * empty.
     */
    public String m_portrait = "";
    public Typeface mFont = null;
    public LibProjectConstants m_globals;
    public DBClass m_db;
    /**
     * Rows of column-name to value maps, read by getFirstValue and getValue.
     */
    public ArrayList <Hashtable <String, String>> m_arrDati;
    public boolean m_isADialogThemeActivity = false;
    /**
     * True when Build.PRODUCT is "google_sdk" or "sdk", as worked out in onCreate.
     */
    public boolean m_onEmulator = false;
    public Bundle m_parametriPassati;
    public boolean m_isFullScreen = false;
    public LayoutUtils m_lu;
    public ProgressDialog m_ProgressDialog = null;
    public Calendar m_Calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Rome"));
    /**
     * Checked for null by the progress methods, which toggle keep-screen-on only when a window has
     * been assigned.
     */
    public Window m_window = null;
    public Lang ml;
    public String m_locale = "";
    /**
     * Created lazily by SetMessagingSystem, either from onResume or from the first PostMessage.
     */
    private Handler mHandler = null;
    public Locale currentLocale = Locale.ENGLISH;
    GlobalsUtils globUtils = new GlobalsUtils();
    /**
     * Set by onCreate so that the onResume right after it skips reloading globals that onCreate
     * just loaded; that onResume then clears it.
     */
    boolean isOnCreate = false;
    /**
     * Set by ShowInfoWindowDialog and read later by NavigateTo and NavigateToAlternate when the
     * user picks the go button.
     */
    private Location curLoc;

    /**
     * Inner adapter that uses the enclosing activity's inflater service and m_lu; the closed
     * spinner shows only text, while each dropdown row shows text plus an icon.
     */
    public class ItemsAdapterOtherSpinners extends ArrayAdapter<String> {
        private String[] items;
        public ItemsAdapterOtherSpinners(Context context, int textViewResourceId, String[] items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the spinner passes one, inflating the layout only when
            // there is none.
            if (convertView == null) {
                LayoutInflater infatinflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infatinflater.inflate(R.layout.spinner_custom_simple, null);
            }
            View v = convertView.findViewById(R.id.spinnerText);
            // The item at pos is written into the spinnerText view through LayoutUtils.
            m_lu.TextView_SetText(v, items[pos]);

            return convertView;
        }

        @Override
        public View getDropDownView(int pos, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater infatinflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infatinflater.inflate(R.layout.spinner_custom_image_dropdown, null);
            }
            View v = convertView.findViewById(R.id.spinnerText);
            m_lu.TextView_SetText(v, items[pos]);

            Drawable myicon = getResources().getDrawable(R.drawable.dialog_icon);
            ImageView img = (ImageView)convertView.findViewById(R.id.spinnerImage);
            // An empty item is the blank first row that Spinner_Carica adds, so it gets no icon;
            // every other row gets the dialog icon.
            if (items[pos].equals(""))
                img.setImageDrawable(null);
            else
                img.setImageDrawable(myicon);
            return convertView;
        }
    }

    /**
     * Collects every descendant of the given group when constructed, depth first with each group
     * before its own children, and then iterates over that snapshot. For a parent holding A (a
     * group containing A1) and B the order is A, A1, B; the parent itself is not included, and
     * later changes to the view tree are not seen.
     */
    public static class ChildrenIterator<V extends View> implements Iterator<V> {
        ArrayList<V> list;
        private int position;

        public ChildrenIterator(ViewGroup parent) {
            // A null parent is rejected at construction rather than failing later during
            // iteration.
            if ( parent == null )
                throw new RuntimeException( "ChildrenIterator needs a ViewGroup != null to find its children" );
            init();
            findChildrenAndAddToList(parent, list);
        }

        private void init() {
            list = new ArrayList<V>();
            position = 0;
        }

        @Override
        public boolean hasNext() {
            return position < list.size();
        }

        @Override
        public V next() {
            // Calling next after hasNext has returned false fails with the
            // IndexOutOfBoundsException from ArrayList.get.
            V v = list.get(position++);
            return v;
        }

        @Override
        public void remove() {
            list.remove(position);
        }

        private void findChildrenAndAddToList(ViewGroup parent, ArrayList<V> list) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View v = parent.getChildAt(i);
                // The cast is unchecked, so if V is narrower than the real view class, the
                // ClassCastException appears where the caller uses the element, not here.
                list.add((V)v);
                if (v instanceof ViewGroup) {
                    findChildrenAndAddToList((ViewGroup)v, list);
                }
            }
        }
    }

    /**
     * Reads the system auto-rotate switch; when the setting is absent the default of 0 counts as
     * rotation off.
     */
    public boolean isDisplayRotationAllowed() {
        return android.provider.Settings.System.
                getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * Starts the rotating class when auto-rotate is on and the fixed class otherwise, with an
     * empty extras bundle.
     */
    public void StartActivity(Class<?> activityRotazione, Class<?> activityFissa) {
        StartActivity(activityRotazione, activityFissa, new Bundle());
    }

    public void StartActivity(Class<?> activityRotazione, Class<?> activityFissa, Intent intent) {
        // Only the extras of the given intent are carried over; its action, data and flags are
        // not.
        StartActivity(activityRotazione, activityFissa, intent.getExtras());
    }

    /**
     * With auto-rotate on, StartActivity(A, B, bundle) launches A with the bundle; with it off, B
     * is launched with the same bundle.
     */
    public void StartActivity(Class<?> activityRotazione, Class<?> activityFissa, Bundle params) {
        Intent i = null;
        if (isDisplayRotationAllowed())
            i = new Intent(getApplicationContext(), activityRotazione);
        else
            i = new Intent(getApplicationContext(), activityFissa);
        // A null Bundle is skipped here, as in the result variant below.
        if (params != null)
            i.putExtras(params);
        startActivity(i);
    }

    public void StartActivityForResult(Class<?> activityRotazione, Class<?> activityFissa, int returnCode) {
        // Passes an empty bundle, so the started activity gets no extras.
        StartActivityForResult(activityRotazione, activityFissa, new Bundle(), returnCode);
    }

    public void StartActivityForResult(Class<?> activityRotazione, Class<?> activityFissa, Intent intent, int returnCode) {
        StartActivityForResult(activityRotazione, activityFissa, intent.getExtras(), returnCode);
    }

    /**
     * Same class choice as StartActivity, but the result comes back to this activity under
     * returnCode.
     */
    public void StartActivityForResult(Class<?> activityRotazione, Class<?> activityFissa, Bundle params, int returnCode) {
        Intent i = null;
        if (isDisplayRotationAllowed())
            i = new Intent(getApplicationContext(), activityRotazione);
        else
            i = new Intent(getApplicationContext(), activityFissa);
        if (params != null)
            i.putExtras(params);
        startActivityForResult(i, returnCode);
    }

    /**
     * Creates the handler and registers an interface with HandleMessageActivities whose gotMessage
     * passes msg.what to onMessageReceived. Because onResume calls this every time, the callback
     * is registered again on each resume.
     */
    private void SetMessagingSystem() {
        mHandler = new HandlerExtension();

        HandleMessageActivities.setHandleMessageInterface(new HandleMessageInterface() {
            @Override
            public void gotMessage(Message msg) {
                onMessageReceived(msg.what);
            };
        });
    }

    /**
     * Hook for subclasses; the base class ignores every message code.
     */
    protected void onMessageReceived(int what) {}

    /**
     * Takes a pooled Message holding only the what code and sends it to the handler, whose
     * handleMessage forwards it to HandleMessageActivities.
     */
    public void PostMessage(int what) {
        Message toPass = Message.obtain();
        toPass.what = what;

        // When the first call comes before onResume, the handler is created here and bound to the
        // calling thread's looper.
        if (mHandler == null)
            SetMessagingSystem();
        mHandler.sendMessage(toPass);
    }

    /**
     * Returns true only when there is an active network that is connected or connecting; with no
     * active network getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Hiding uses INVISIBLE, so the view keeps its layout space; a null view is ignored.
     */
    public void ChangeViewVisibility(View view, boolean isVisibile) {
        if (view != null)
            view.setVisibility(isVisibile ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Writes the title into the view with id txtTitle in the layout the subclass set.
     */
    public void setActivityTitle(String title) {
        View titolo = fV(R.id.txtTitle);
        m_lu.TextView_SetText(titolo, title);
    }

    /**
     * Closes the database only if it is still open, and does so before the superclass tears the
     * activity down.
     */
    @Override
    public void onDestroy() {
        if (m_db != null && m_db.isDataBaseOpen())
            m_db.CloseDb();
        super.onDestroy();
    }

    /**
     * After super.onResume, reloads globals unless onCreate has just done so, registers the
     * messaging callback again, and styles the list divider.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!isOnCreate)
            m_globals = globUtils.ricaricaGlobals(getApplicationContext());
        else
            isOnCreate = false;

        SetMessagingSystem();

        // mette i divisori
        ListView listView = (ListView) fV(R.id.listView1);
        m_lu.setListviewDivider(listView);
    }

    /**
     * Sends with an empty recipient, which also makes the other overload append its footer.
     */
    public void SendEmail(String subject, String text, EmailAttachmentBean anAttachment) {
        SendEmail("", subject, text, anAttachment);
    }

    public void SendEmail(String addressTo, String subject, String text, EmailAttachmentBean anAttachment) {
        // The footer is appended only when no recipient is given; the free build adds a purchase
        // hint string after the powered-by line.
        if (addressTo.equals("")) {
            if (!LibProjectConstants.IS_FREE_VERSION)
                text += "\n\n\npowered by Bike Activity";
            else
                text += "\n\n\npowered by Bike Activity Free\n\n" + getString(R.string.dialog_considera_acquisto_versione_full);
        }

        try {
            // Event parameters recorded for the send: a database-format timestamp, the subject,
            // and the content type chosen below.
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("timestamp", DBUtils.getDateForDb());
            parameters.put("subject", subject);

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { addressTo });
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

            if (anAttachment != null) {
                emailIntent.setType(anAttachment.getContentType());
                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                        Uri.parse("file://" + anAttachment.getFilePath() + "/" + anAttachment.getFileName()));
                parameters.put("content_type", anAttachment.getContentType());
            }
            else {
                // Without an attachment the intent is typed as HTML text.
                emailIntent.setType("text/html");
                parameters.put("content_type", "text/html");
            }

            FlurryUtils.flurryOnEvent("send_email", parameters);

            // The chooser lets the user pick the mail app; any exception along the way is shown as
            // a short toast with its message.
            startActivity(Intent.createChooser(emailIntent, "Send Email"));
        }
        catch (Exception e) {
            MessageToast(e.getMessage());
        }
    }

    /**
     * Splits each version on dots into at most three integer parts, with missing parts taken as 0,
     * so "2" compares as 2.0.0 and any fourth part is ignored. Equal versions such as "1.2" and
     * "1.2.0" return true. A non-numeric part throws NumberFormatException, which is logged, and
     * the method then returns true.
     */
    public boolean compareVersions(String vA, String vB) {
        boolean ret = true;
        try {
            StringTokenizer stA = new StringTokenizer(vA, ".");
            int vAMaj = 0;
            int vAMed = 0;
            int vAMin = 0;
            if (stA.hasMoreTokens())
                vAMaj = Integer.valueOf(stA.nextToken()).intValue();
            if (stA.hasMoreTokens())
                vAMed = Integer.valueOf(stA.nextToken()).intValue();
            if (stA.hasMoreTokens())
                vAMin = Integer.valueOf(stA.nextToken()).intValue();

            StringTokenizer stB = new StringTokenizer(vB, ".");
            int vBMaj = 0;
            int vBMed = 0;
            int vBMin = 0;
            if (stB.hasMoreTokens())
                vBMaj = Integer.valueOf(stB.nextToken()).intValue();
            if (stB.hasMoreTokens())
                vBMed = Integer.valueOf(stB.nextToken()).intValue();
            if (stB.hasMoreTokens())
                vBMin = Integer.valueOf(stB.nextToken()).intValue();

            // A is reported as newer only when it is greater in the first part where the two
            // differ, so "2.0.0" against "1.5.0" returns false because of the major part, while
            // "1.0.5" against "2.0.0" returns true.
            if (vAMaj > vBMaj || (vAMaj == vBMaj && (vAMed > vBMed || (vAMed == vBMed && vAMin > vBMin))))
                ret = false;
        } catch (Exception e) {
            MyLog.d(getApplicationContext(), e.getMessage());
        }
        return ret;
    }

    /**
     * The three label getters read the unit system from m_globals, so they need onCreate to have
     * loaded it; metric gives the km, km/h and metre strings, anything else the mile, mi/h and
     * feet strings.
     */
    public String getLabelKmMilesPerHour() {
        return getString((m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) ? R.string.label_kmH : R.string.label_miH);
    }

    public String getLabelKmMiles() {
        return ((m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) ? getString(R.string.label_km) : getString(R.string.label_miglia));
    }

    public String getLabelMtFeet() {
        return getString((m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) ? R.string.label_metri : R.string.label_piedi);
    }

    /**
     * Infers the device's natural orientation from the current rotation and configuration:
     * landscape at 0 or 180 degrees, or portrait at 90 or 270 degrees, means the natural
     * orientation is landscape. A phone held sideways reports rotation 90 with landscape, which
     * matches neither case and gives portrait.
     */
    public int getDeviceDefaultOrientation() {
        WindowManager windowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Configuration config = getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Maps the device language to the index passed to Lang and to currentLocale: it gives 0, de 2,
     * es 3, fr 4, ru 5, and any other language keeps index 1 with the UK locale. Spanish keeps the
     * device's default locale rather than a fixed one.
     */
    private void ImpostaVariabileLingua () {
        int l = 1;
        m_locale = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        currentLocale = Locale.UK;
        if (m_locale.equals("it")) {
            l = 0; // Italian
            currentLocale = Locale.ITALY;
        }
        else if (m_locale.equals("es")) {
            l = 3; // Spanish
            currentLocale = Locale.getDefault();
        }
        else if (m_locale.equals("de")) {
            l = 2; // German
            currentLocale = Locale.GERMANY;
        }
        else if (m_locale.equals("fr")) {
            l = 4; // French
            currentLocale = Locale.FRANCE;
        }
        else if (m_locale.equals("ru")) {
            l = 5; // Russian
            currentLocale = new Locale("ru", "RU");
        }
        ml = new Lang(l);
    }

    /**
     * On every start, copies resource strings into the static fields of LibProjectConstants and
     * marks the build as free when the package name contains "free".
     */
    @Override
    public void onStart() {
        super.onStart();

        LibProjectConstants.FLURRY_APP_ID = getString(R.string.FLURRY_APP_ID);
        LibProjectConstants.TAG = getString(R.string.TAG);
        LibProjectConstants.FOLDER_APPLICATION_MAIN = getString(R.string.FOLDER_APPLICATION_MAIN);
        LibProjectConstants.LATEST_VERSION_URL_ADDRESS = getString(R.string.LATEST_VERSION_URL_ADDRESS);
        LibProjectConstants.IS_FREE_VERSION = (getApplicationContext().getPackageName().contains("free"));
        LibProjectConstants.PREFS_CONFIG_NAME = getString(R.string.PREFS_CONFIG_NAME);
        // Reloads globals only when they exist but have no language code.
        if (m_globals != null && m_globals.getLangCode() == null)
            m_globals = new GlobalsUtils().ricaricaGlobals(getApplicationContext());
    }

    /**
     * The order matters: the layout helper and globals are set up before the language index, and
     * BikeSituation needs both ml and m_globals. The no-title feature must be requested before any
     * content view is set, and the superclass onCreate runs last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (this.getComponentName().toString().contains("Portrait"))
            m_portrait = "Portrait";

        isOnCreate = true;

        // Sets the process-wide default handler for uncaught exceptions, with a new instance on
        // every onCreate.
        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

        if (mFont == null)
            mFont = Typeface.createFromAsset(getAssets(), "fonts/negotiateFree.ttf");

        m_parametriPassati = getIntent().getExtras();
        m_db = new DBClass(getApplicationContext());
        m_onEmulator = (android.os.Build.PRODUCT.equals("google_sdk") ? true :
                android.os.Build.PRODUCT.equals("sdk") ? true : false);
        m_lu = new LayoutUtils(getApplicationContext());
        m_globals = globUtils.ricaricaGlobals(getApplicationContext());

        ImpostaVariabileLingua();

        // Built only after ImpostaVariabileLingua has set ml, because its constructor receives the
        // language object and the unit system.
        m_bikeSituation = new BikeSituation(this, this.ml, this.m_globals.getUnitSystem());

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
    }

    /**
     * Records the dialog code, then passes the language index, the title and, when lastDate is not
     * empty, its date and time parts to the picker. A non-empty lastDate must contain a space: "A
     * B" gives LastD "A" and LastT "B".
     */
    public void ShowDialogAskForDateTime(String title, String lastDate, int currentDialogcode) {
        m_currentDialogcode = currentDialogcode;
        Bundle bObj = new Bundle();
        bObj.putString("LangCode", "" + ml.getCurLang());
        bObj.putString("Title", title);
        if (!lastDate.equals("")) {
            bObj.putString("LastD", lastDate.split(" ")[0]);
            bObj.putString("LastT", lastDate.split(" ")[1]);
        }
        StartActivityForResult(ToolInsDateTime.class, ToolInsDateTimePortrait.class, bObj, DIALOG_ASK_FOR_DATETIME_REQUEST_CODE);
    }

    /**
     * Shared by all of the dialogs: each Show call overwrites it, and the button listeners read it
     * at click time, so a callback receives the code of the most recently shown dialog.
     */
    int m_currentDialogcode;
    int m_currentDialogcode2;

    /**
     * Read by the runnable when it runs on the UI thread, so it holds the title from the latest
     * call.
     */
    private String simpleProgressTitle;
    /**
     * Shows the standard waiting text.
     */
    public void ShowSimpleProgressDialog() {
        ShowSimpleProgressDialog(getString(R.string.dialog_attendere_prego));
    }

    /**
     * The progress display is a separate activity that gets the title as both its title and text
     * extras; keep-screen-on is set only when m_window is assigned, and the activity is started on
     * the UI thread.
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
                    Intent intent = new Intent(getApplicationContext(), DefaultProgress.class);
                    intent.putExtra("Title", simpleProgressTitle);
                    intent.putExtra("Text", simpleProgressTitle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
                }
            }
        });
    }

    /**
     * On the UI thread, clears keep-screen-on when a window is assigned and then broadcasts the
     * close action, so no reference to the progress activity is needed.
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
                SendBroadCastCloseDialog();
            }
        });
    }

    /**
     * The progress screen is closed by an intent with this fixed action; failures are logged, not
     * thrown.
     */
    private void SendBroadCastCloseDialog() {
        MyLog.d(getApplicationContext(), "SendBroadCastCloseDialog");
        try {
            try {
                Intent intent = new Intent();
                intent.setAction("it.obvaria.bikeactivitylib.progress.receiver.intent.action.CLOSE");
                sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
                SuperExceptionHandler.LogException(getApplicationContext(), e);
            }
        } finally {
        }
    }

    /**
     * Back returns whatever BackButtonPressed returns, while home and menu always return true
     * after their hooks; returning true consumes the key so the superclass handling does not run.
     * Every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ret = BackButtonPressed();
                break;
            case KeyEvent.KEYCODE_HOME:
                HomeButtonPressed();
                break;
            case KeyEvent.KEYCODE_MENU:
                MenuButtonPressed();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    /**
     * Highlighting multiplies the button background by the given colour; turning it off clears
     * that filter and redraws the drawable.
     */
    public void HighLight(Button  pulsante, boolean _evidenzia, int colore) {
        Drawable d = pulsante.getBackground();
        if (_evidenzia) {
            int cl = colore;
            d.setColorFilter(new PorterDuffColorFilter(cl, PorterDuff.Mode.MULTIPLY));
        } else {
            pulsante.invalidateDrawable(d);
            d.clearColorFilter();
        }
    }

    /**
     * The base class handles only the rationale code, asking for the permission stored by
     * ShowExplanationsDialog; an override must call this for the rationale flow to go on.
     */
    public void DialogPressedButtonOk(int currentDialogcode2) {
        if (currentDialogcode2 == PERMISSION_RATIONALE_SHOWN) {
            RequestPermission(CURRENT_PERMISSION_REQUESTED, CURRENT_PERMISSION_TARGET);
        }
    }

    /**
     * Empty hooks for subclasses: the date-time and code variants, and the cancel and neutral
     * buttons.
     */
    public void DialogPressedButtonOk(int currentDialogcode2, String dateForDb, String dateForScreen, boolean valutaCancelDialog) {}

    public void DialogPressedButtonOk(int currentDialogcode2, String code, boolean valutaCancelDialog) {}

    public void DialogPressedButtonCancel(int currentDialogcode2) {}

    public void DialogPressedButtonNeutral(int currentDialogcode2) {}

    /**
     * The dialog cannot be cancelled, so it closes only through its buttons: the first text is the
     * positive button, which calls the OK hook, and the second is the negative button, which calls
     * the cancel hook. Styling runs after show() because the message and button views are looked
     * up on the shown dialog; any exception is logged.
     */
    public void ShowTwoButtonsDialog(String messageTxt, String BtnText1, String BtnText2, int currentDialogcode) {
        try {
            m_currentDialogcode = currentDialogcode;
            m_builder = new AlertDialog.Builder(new ContextThemeWrapper(this, CustomActivity.DIALOG_THEME_CONST));
            m_builder.setTitle(DIALOG_TITLE);
            m_builder.setIcon(R.drawable.dialog_icon);
            m_builder.setMessage(messageTxt)
                    .setCancelable(false)
                    .setPositiveButton(BtnText1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            DialogPressedButtonOk(m_currentDialogcode);
                        }
                    })
                    .setNegativeButton(BtnText2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            DialogPressedButtonCancel(m_currentDialogcode);
                        }
                    });
            m_alert_2buttons = m_builder.create();
            m_alert_2buttons.show();
            ApplyDialogTextStyle(m_alert_2buttons);
            ApplyFontStyle(m_alert_2buttons);
        } catch (Exception e) {
            e.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), e);
        }
    }

    /**
     * Uses DIALOG_ONE_BUTTON as the code that the OK hook will receive.
     */
    public void ShowOneButtonDialog(String messageTxt, String BtnText) {
        ShowOneButtonDialog(messageTxt, BtnText, DIALOG_ONE_BUTTON);
    }

    public void ShowOneButtonDialog(String messageTxt, String BtnText, int currentDialogcode) {
        try {
            m_currentDialogcode = currentDialogcode;
            m_builder = new AlertDialog.Builder(new ContextThemeWrapper(this, CustomActivity.DIALOG_THEME_CONST));
            m_builder.setTitle(DIALOG_TITLE);
            m_builder.setIcon(R.drawable.dialog_icon);
            m_builder.setMessage(messageTxt)
                    .setCancelable(false)
                    .setPositiveButton(BtnText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            DialogPressedButtonOk(m_currentDialogcode);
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
     * BtnText1 becomes the positive button (OK hook), BtnText2 the neutral button (neutral hook)
     * and BtnText3 the negative button (cancel hook); like the others, the dialog cannot be
     * cancelled.
     */
    public void ShowThreeButtonsDialog(String messageTxt, String BtnText1, String BtnText2, String BtnText3, int currentDialogcode) {
        try {
            m_currentDialogcode = currentDialogcode;
            m_builder = new AlertDialog.Builder(new ContextThemeWrapper(this, CustomActivity.DIALOG_THEME_CONST));
            m_builder.setTitle(DIALOG_TITLE);
            m_builder.setIcon(R.drawable.dialog_icon);
            m_builder.setMessage(messageTxt)
                    .setCancelable(false)
                    .setPositiveButton(BtnText1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            DialogPressedButtonOk(m_currentDialogcode);
                        }
                    })
                    .setNeutralButton(BtnText2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            DialogPressedButtonNeutral(m_currentDialogcode);
                        }
                    })
                    .setNegativeButton(BtnText3, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            DialogPressedButtonCancel(m_currentDialogcode);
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
     * Each field is set to null after dismissal, so a second call does nothing.
     */
    public void DismissDialogs() {
        if (m_alert_1button != null) {
            m_alert_1button.dismiss();
            m_alert_1button = null;
        }
        if (m_alert_2buttons != null) {
            m_alert_2buttons.dismiss();
            m_alert_2buttons = null;
        }
        if (m_alert_3buttons != null) {
            m_alert_3buttons.dismiss();
            m_alert_3buttons = null;
        }
    }

    /**
     * The message takes full width and wraps its height (-1 and -2), with 15 dp above and 10 dp
     * below, white 17 sp text and gravity 17, which is Gravity.CENTER. Every button lookup is
     * null-checked, so dialogs with fewer buttons are styled without error.
     */
    public void ApplyDialogTextStyle(Dialog alert2) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, m_lu.PixelsFromDip(15, getApplicationContext()), 0,  m_lu.PixelsFromDip(10, getApplicationContext()));

        TextView tv = (TextView) alert2.findViewById(android.R.id.message);
        if (tv != null) {
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setLayoutParams(params);
            tv.setTextSize(17);
            tv.setGravity(17);
        }
        Button b1 = (Button) alert2.findViewById(android.R.id.button1);
        if (b1 != null)
            b1.setTextColor(getResources().getColor(R.color.orange));
        Button b2 = (Button) alert2.findViewById(android.R.id.button2);
        if (b2 != null)
            b2.setTextColor(getResources().getColor(R.color.orange));
        Button b3 = (Button) alert2.findViewById(android.R.id.button3);
        if (b3 != null)
            b3.setTextColor(getResources().getColor(R.color.orange));
        Button b4 = (Button) alert2.findViewById(android.R.id.closeButton);
        if (b4 != null)
            b4.setTextColor(getResources().getColor(R.color.orange));
    }

    public View fV(int id) {
        return findViewById(id);
    }

    /**
     * Both read from m_arrDati through DBUtils, so a subclass must fill m_arrDati first.
     */
    public String getFirstValue(String name) {
        return DBUtils.getFirstValue(m_arrDati, name);
    }

    public String getValue(int pos, String name) {
        return DBUtils.getValue(m_arrDati, pos, name);
    }

    /**
     * Loads the font lazily, then applies it under the standard content view or, for dialogs with
     * their own layout that lack one, under rootLinearLayout.
     */
    public void ApplyFontStyle(Dialog alert2) {
        if (mFont == null)
            mFont = Typeface.createFromAsset(getAssets(), "fonts/negotiateFree.ttf");

        ViewGroup aContentView = (ViewGroup)alert2.findViewById(android.R.id.content);
        if (aContentView == null) // dialog con layout proprio
            aContentView = (ViewGroup)alert2.findViewById(R.id.rootLinearLayout);

        m_lu.setFont(getApplicationContext(), aContentView, mFont);
    }

    /**
     * Same font step as ApplyFontStyle, preceded by the LayoutUtils dialog style.
     */
    public void ApplyDialogStyle(Dialog alert2) {
        m_lu.ApplyDialogStyle(alert2);

        if (mFont == null)
            mFont = Typeface.createFromAsset(getAssets(), "fonts/negotiateFree.ttf");

        ViewGroup aContentView = (ViewGroup)alert2.findViewById(android.R.id.content);
        if (aContentView == null) // dialog con layout proprio
            aContentView = (ViewGroup)alert2.findViewById(R.id.rootLinearLayout);

        m_lu.setFont(getApplicationContext(), aContentView, mFont);
    }

    /**
     * Variant for an activity styled as a dialog, with the same fallback to rootLinearLayout.
     */
    public void ApplyDialogStyle(Activity alert2) {
        m_lu.ApplyDialogStyle(alert2);

        if (mFont == null)
            mFont = Typeface.createFromAsset(getAssets(), "fonts/negotiateFree.ttf");

        ViewGroup aContentView = (ViewGroup)alert2.findViewById(android.R.id.content);
        if (aContentView == null) // dialog con layout proprio
            aContentView = (ViewGroup)alert2.findViewById(R.id.rootLinearLayout);

        m_lu.setFont(getApplicationContext(), aContentView, mFont);
    }

    /**
     * Forces the soft keyboard open for the field; a null field is ignored and failures are
     * logged.
     */
    public void ShowSoftKeyboard(EditText editText) {
        if (editText != null) {
            try {
                InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            } catch (Exception e) {
                e.printStackTrace();
                SuperExceptionHandler.LogException(getApplicationContext(), e);
            }
        }
    }

    /**
     * Hides the keyboard by the field's window token; a null field is ignored.
     */
    public void HideSoftKeyboard(EditText editText) {
        if (editText != null) {
            try {
                InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
                SuperExceptionHandler.LogException(getApplicationContext(), e);
            }
        }
    }

    public void WakeMeUp() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
                if(pm.isWakeLockLevelSupported((PowerManager.PARTIAL_WAKE_LOCK)) ) {
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LibProjectConstants.TAG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), e);
        }
    }

    /**
     * Fills the spinner with the values of column indice, lower-cased, taken from the given rows,
     * which shadow the field of the same name. With prevedeUnoSpace and three rows the array is
     * ["", r0, r1, r2]: index 0 stays blank, the spinner is tagged "FirstRowEmpty", and row i-1
     * goes to slot i.
     */
    public void Spinner_Carica(ArrayList<Hashtable<String, String>> m_arrDati, String indice, Context sender, View spinnerId, boolean prevedeUnoSpace) {
        Spinner spinnerDestinazione = (Spinner)spinnerId;
        int cont = prevedeUnoSpace ? 1 : 0;
        String[] arrDatiSpinner = new String[m_arrDati.size() + cont];

        if (prevedeUnoSpace) {
            arrDatiSpinner[0] = "";
            spinnerDestinazione.setTag("FirstRowEmpty");
        }
        for (int i = cont; i < m_arrDati.size() + cont; i++) {
            String luogo = DBUtils.getValue(m_arrDati, i - cont, indice.toLowerCase());
            arrDatiSpinner[i] = luogo;
        }
        spinnerDestinazione.setAdapter(new ItemsAdapterOtherSpinners(sender, R.layout.spinner_custom_image, arrDatiSpinner));
    }

    /**
     * With no app able to view the URL, startActivity throws ActivityNotFoundException to the
     * caller.
     */
    public void openUrl(String url)	{
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Stores the marker position for the go button, then builds the text: waypoints show symbol,
     * name, optional description and comment, and coordinates with altitude; other markers show
     * name, time and coordinates. The close button has no listener and only dismisses; the font is
     * applied only if already loaded.
     */
    public void ShowInfoWindowDialog(MarkerBean aMarkerbean) {
        AlertDialog.Builder aDbuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, CustomActivity.DIALOG_THEME_CONST));
        curLoc = new Location("tap");

        LibPOIBean aPoiBean = aMarkerbean.getPoiBean();

        curLoc.setLatitude(((aMarkerbean.getLocation().getLatitude())));
        curLoc.setLongitude(((aMarkerbean.getLocation().getLongitude())));

        String title = aPoiBean.getLabel();
        aDbuilder.setTitle(title);
        String body = "";

        if (aMarkerbean.isWaypoint()) {
            body += aMarkerbean.getSym().toUpperCase(Locale.getDefault()) + "\n";
            body += aMarkerbean.getName();
            body += "\n\n";
            if (!aMarkerbean.getDesc().equals("")) {
                body += getString(R.string.lib_label_descrizione) + ":";
                body += "\n";
                body += aMarkerbean.getDesc();
                body += "\n\n";
            }
            if (!aMarkerbean.getCmt().equals("")) {
                body += getString(R.string.lib_label_commento) + ":";
                body += "\n";
                body += aMarkerbean.getCmt();
                body += "\n\n";
            }
            body += aPoiBean.getLatitude();
            body += "\n";
            body += aPoiBean.getLongitude();
            body += "\n";
            body += aPoiBean.getAltitude();
        }
        else {
            body += aMarkerbean.getName();
            body += "\n";
            body += aPoiBean.getDateTime();
            body += "\n\n";
            body += aPoiBean.getLatitude();
            body += "\n";
            body += aPoiBean.getLongitude();
            body += "\n";
            body += aPoiBean.getAltitude();
        }

        aDbuilder.setMessage(body);

        aDbuilder.setPositiveButton(getString(R.string.lib_buttons_chiudi), null);
        aDbuilder.setNegativeButton(getString(R.string.lib_buttons_vai), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NavigateTo();
            }
        });

        Dialog ad = aDbuilder.create();
        ad.show();

        if (mFont != null) {
            ViewGroup aContentView = (ViewGroup)ad.findViewById(android.R.id.content);
            m_lu.setFont(getApplicationContext(), aContentView, mFont);
        }
    }

    /**
     * Tries a turn-by-turn navigation URI to the stored point first and, if starting it throws,
     * falls back to NavigateToAlternate.
     */
    private void NavigateTo() {
        double lat = curLoc.getLatitude();
        double lng = curLoc.getLongitude();
        try {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:ll=" + lat + "," + lng + "&mode=c"));
            startActivity(i);
        } catch (Exception e) {
            NavigateToAlternate();
        }
    }

    /**
     * Opens a map URL with the stored point as destination; if that fails too, an error toast is
     * shown.
     */
    private void NavigateToAlternate() {
        double lat = curLoc.getLatitude();
        double lng = curLoc.getLongitude();
        try {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lng));
            startActivity(i);
        } catch (Exception e) {
            MessageToast(getString(R.string.lib_message_toast_error_navigatore));
        }
    }

    /**
     * The font and layout helper are created inside the runnable if missing, so this works even
     * when onCreate has not set them.
     */
    public void MessageToast(String msg) {
        messageToastText = msg;

        runOnUiThread(new Runnable() {
            public void run() {
            Toast toast  = Toast.makeText(getApplicationContext(), messageToastText, Toast.LENGTH_SHORT);
            if (mFont == null)
                mFont = Typeface.createFromAsset(getAssets(), "fonts/negotiateFree.ttf");
            if (m_lu == null)
                m_lu = new LayoutUtils(getApplicationContext());
            m_lu.setFont(getApplicationContext(), (ViewGroup)toast.getView(), mFont);
            toast.show();
            }
        });
    }

    /**
     * Same as MessageToast but with the long duration.
     */
    public void MessageToastLong(String msg) {
        messageToastText = msg;

        runOnUiThread(new Runnable() {
            public void run() {
                Toast toast  = Toast.makeText(getApplicationContext(), messageToastText, Toast.LENGTH_LONG);
                if (mFont == null)
                    mFont = Typeface.createFromAsset(getAssets(), "fonts/negotiateFree.ttf");
                if (m_lu == null)
                    m_lu = new LayoutUtils(getApplicationContext());
                m_lu.setFont(getApplicationContext(), (ViewGroup)toast.getView(), mFont);
                toast.show();
            }
        });
    }

    /**
     * Below Android M this always returns false. Otherwise it calls checkSelfPermission by
     * reflection, where 0 means granted, so any other result counts as missing; a reflection
     * failure is swallowed and also returns false.
     */
    public boolean HasMissingPermission(String permissionRequested) {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                int result = Integer.parseInt("" +
                        Activity.class.getMethod("checkSelfPermission", String.class).invoke(this, permissionRequested));
                if (result != 0)
                    ret = true;
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Asks for a single permission by reflection; the answer arrives in onRequestPermissionsResult
     * under targetCode, and failures are only printed.
     */
    public void RequestPermission(String permissionRequested, int targetCode) {
        try {
            Method method = Activity.class.getMethod("requestPermissions", String[].class, int.class);
            String[] requestedPermissions = new String[] { permissionRequested };
            method.invoke(this, requestedPermissions, targetCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reflected Boolean is turned into a string and parsed back; any failure gives false.
     */
    public boolean ShouldShowExplanations(String permissionRequested) {
        boolean ret = false;
        try {
            Method method = Activity.class.getMethod("shouldShowRequestPermissionRationale", String.class);
            ret = Boolean.parseBoolean("" + method.invoke(this, permissionRequested));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The target is static and so shared by all instances, while the permission name belongs to
     * this instance; both are read when the rationale button is pressed.
     */
    private String CURRENT_PERMISSION_REQUESTED;
    public static int CURRENT_PERMISSION_TARGET = 0;
    /**
     * Saves the permission and target, then shows a one-button dialog with code
     * PERMISSION_RATIONALE_SHOWN, so pressing its button leads through DialogPressedButtonOk to
     * RequestPermission.
     */
    public void ShowExplanationsDialog(String permissionRequested, String rationale, int targetCode) {
        CURRENT_PERMISSION_REQUESTED = permissionRequested;
        CURRENT_PERMISSION_TARGET = targetCode;
        ShowOneButtonDialog(rationale + "\n\n" + getString(R.string.rationale_footer),
                getString(R.string.buttons_chiudi), PERMISSION_RATIONALE_SHOWN);
    }

    /**
     * Looks only at the first permission and result, and acts only when write access to external
     * storage has been granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (permissions.length > 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissions[0].equals(permission.WRITE_EXTERNAL_STORAGE)) {
                    new CustomActivity().ControllaCreaCartelle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hooks called from onKeyDown; the base BackButtonPressed returns true, which consumes
     * the back key.
     */
    public void HomeButtonPressed() {
    }

    public void MenuButtonPressed() {
    }

    public boolean BackButtonPressed() {
        return true;
    }

    public void ViewClickHandler(View v) {
    }

    /**
     * Static handler that passes every message on to HandleMessageActivities without touching the
     * activity.
     */
    private static final class HandlerExtension extends Handler {
        @Override
        public void handleMessage(Message msg) {
            HandleMessageActivities.PostMessage(msg);
        }
    }
}
