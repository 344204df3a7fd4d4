package it.obvaria.bikeactivitylib.constants;

import android.content.Context;

import it.obvaria.bikeactivitylib.utils.PreferencesUtils;

/**
 * Static settings of the application, most of them set from the resources by Main and the base
 * activities at start, plus the "globals" of the current session (selected bike, unit system,
 * list position...) built by GlobalsUtils.ricaricaGlobals. A one-argument setter also saves the
 * value in the preferences; the two-argument form with true (used when reloading) only sets it in
 * memory.
 */
public class LibProjectConstants {

	public static String TAG = "";
	public static String FLURRY_APP_ID = "";
	/**
	 * Folder of the application under the storage root: starts with "/" and has no trailing "/".
	 */
	public static String FOLDER_APPLICATION_MAIN = "";
	public static String LATEST_VERSION_URL_ADDRESS = "";
	public static String PREFS_CONFIG_NAME = "";
	/**
	 * Taken from the package name at start; true until then, so the free-edition limits hold.
	 */
	public static boolean IS_FREE_VERSION = true;
	public static boolean WANT_DEBUG_LOG = false;

	/**
	 * Fading edge lengths of the lists; MainMenu lowers them to 40 and 60 on low resolution
	 * screens.
	 */
	public static int SHADOW_PIXELS_3ROWS = 60;
	public static int SHADOW_PIXELS_5ROWS = 90;

	/**
	 * Strava application credentials (placeholders: the Strava service is replaced by a local one).
	 * The client id must be digits only.
	 */
	public static String STRAVA_CLIENTID = "1";
	public static String STRAVA_SECRET = "local-secret";
	public static String STRAVA_REDIRECTURL = "http://localhost/strava_redirect";

	/**
	 * Storage root as last returned by FOLDER_SDCARD(Context), for the code reading it as a field.
	 */
	public static String FOLDER_SDCARD = "";

	/**
	 * Storage root of the application (its external files folder), without the trailing "/".
	 */
	public static String FOLDER_SDCARD(Context ctx) {
		// Every call also rewrites the static FOLDER_SDCARD. getExternalFilesDir returns null when
		// shared storage is unavailable, and this line then throws NullPointerException.
		FOLDER_SDCARD = ctx.getExternalFilesDir(null).getAbsolutePath();
		return FOLDER_SDCARD;
	}

	/**
	 * Used only to build a PreferencesUtils when a setter saves.
	 */
	private Context ctx;

	/**
	 * These fields start null, 0 or false. A getter called before ricaricaGlobals returns those
	 * defaults; for example, getLastFolder() gives null.
	 */
	private String id_bici;
	private String listOfId;
	private String descBici;
	private String id_componente;
	private String langCode;
	private boolean lowResScreen;
	private boolean hiResScreen;
	private String marcaBici;
	private int tipologiaBici;
	private int unitSystem;
	private String lastFolder;
	private boolean fromMainMenu;
	/**
	 * Starts as "-1", so getCurrFirstVisiblePosition gives -1 before any setter call.
	 */
	private String currFirstVisiblePosition = "-1";
	private boolean showSoldDisused;

	public LibProjectConstants(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * A new PreferencesUtils is built for each write. With onlyInMemory true nothing reaches the
	 * preferences, so a reload from them does not write them back.
	 */
	private void save(String key, String value, boolean onlyInMemory) {
		if (!onlyInMemory) new PreferencesUtils(ctx).setInPreferences(key, value);
	}

	public String getId_bici() {
		return id_bici;
	}
	public void setId_bici(String id_bici) {
		setId_bici(id_bici, false);
	}
	/**
	 * The field is set first and then saved, in every setter of this class.
	 */
	public void setId_bici(String id_bici, boolean onlyInMemory) {
		this.id_bici = id_bici;
		save(PreferencesUtils.id_bici, id_bici, onlyInMemory);
	}

	public String getListOfId() {
		return listOfId;
	}
	public void setListOfId(String listOfId) {
		setListOfId(listOfId, false);
	}
	public void setListOfId(String listOfId, boolean onlyInMemory) {
		this.listOfId = listOfId;
		save(PreferencesUtils.csvseparator, listOfId, onlyInMemory);
	}

	public String getDescBici() {
		return descBici;
	}
	public void setDescBici(String descBici) {
		setDescBici(descBici, false);
	}
	public void setDescBici(String descBici, boolean onlyInMemory) {
		this.descBici = descBici;
		save(PreferencesUtils.descbici, descBici, onlyInMemory);
	}

	public String getId_componente() {
		return id_componente;
	}
	public void setId_componente(String id_componente) {
		setId_componente(id_componente, false);
	}
	public void setId_componente(String id_componente, boolean onlyInMemory) {
		this.id_componente = id_componente;
		save(PreferencesUtils.id_componente, id_componente, onlyInMemory);
	}

	/**
	 * Null until set; CustomActivity reloads the globals when it finds it null.
	 */
	public String getLangCode() {
		return langCode;
	}
	public void setLangCode(String langCode) {
		setLangCode(langCode, false);
	}
	public void setLangCode(String langCode, boolean onlyInMemory) {
		this.langCode = langCode;
		save(PreferencesUtils.langcode, langCode, onlyInMemory);
	}

	public boolean isLowResScreen() {
		return lowResScreen;
	}
	public void setLowResScreen(boolean lowResScreen) {
		setLowResScreen(lowResScreen, false);
	}
	public void setLowResScreen(boolean lowResScreen, boolean onlyInMemory) {
		this.lowResScreen = lowResScreen;
		// Booleans and ints are saved as text. For example, true becomes "true" and 1 becomes "1".
		save(PreferencesUtils.lowresscreen, String.valueOf(lowResScreen), onlyInMemory);
	}

	public void setHiResScreen(boolean hiResScreen) {
		setHiResScreen(hiResScreen, false);
	}
	public void setHiResScreen(boolean hiResScreen, boolean onlyInMemory) {
		this.hiResScreen = hiResScreen;
		save(PreferencesUtils.hiresscreen, String.valueOf(hiResScreen), onlyInMemory);
	}

	public String getMarcaBici() {
		return marcaBici;
	}
	public void setMarcaBici(String marcaBici) {
		setMarcaBici(marcaBici, false);
	}
	public void setMarcaBici(String marcaBici, boolean onlyInMemory) {
		this.marcaBici = marcaBici;
		save(PreferencesUtils.marcabici, marcaBici, onlyInMemory);
	}

	public int getTipologiaBici() {
		return tipologiaBici;
	}
	public void setTipologiaBici(int tipologiaBici) {
		setTipologiaBici(tipologiaBici, false);
	}
	public void setTipologiaBici(int tipologiaBici, boolean onlyInMemory) {
		this.tipologiaBici = tipologiaBici;
		save(PreferencesUtils.tipologiabici, String.valueOf(tipologiaBici), onlyInMemory);
	}

	/**
	 * 0 = metric, 1 = imperial.
	 */
	public int getUnitSystem() {
		return unitSystem;
	}
	/**
	 * The value is stored unchecked; anything other than 0 or 1 is kept as is.
	 */
	public void setUnitSystem(int unitSystem) {
		setUnitSystem(unitSystem, false);
	}
	public void setUnitSystem(int unitSystem, boolean onlyInMemory) {
		this.unitSystem = unitSystem;
		save(PreferencesUtils.unitsystem, String.valueOf(unitSystem), onlyInMemory);
	}

	public String getLastFolder() {
		return lastFolder;
	}
	public void setLastFolder(String lastFolder) {
		setLastFolder(lastFolder, false);
	}
	public void setLastFolder(String lastFolder, boolean onlyInMemory) {
		this.lastFolder = lastFolder;
		save(PreferencesUtils.lastfolder, lastFolder, onlyInMemory);
	}

	public boolean isFromMainMenu() {
		return fromMainMenu;
	}
	public void setFromMainMenu(boolean fromMainMenu) {
		setFromMainMenu(fromMainMenu, false);
	}
	public void setFromMainMenu(boolean fromMainMenu, boolean onlyInMemory) {
		this.fromMainMenu = fromMainMenu;
		save(PreferencesUtils.frommainmenu, String.valueOf(fromMainMenu), onlyInMemory);
	}

	/**
	 * First visible row of the last list shown, -1 (also when never saved) for none.
	 */
	public int getCurrFirstVisiblePosition() {
		// Empty text counts as -1, and "12" gives 12. Any other non-numeric text throws
		// NumberFormatException, and a null set through a setter throws NullPointerException.
		return currFirstVisiblePosition.equals("") ? -1 : Integer.parseInt(currFirstVisiblePosition);
	}
	public void setCurrFirstVisiblePosition(String currFirstVisiblePosition) {
		setCurrFirstVisiblePosition(currFirstVisiblePosition, false);
	}
	public void setCurrFirstVisiblePosition(String currFirstVisiblePosition, boolean onlyInMemory) {
		this.currFirstVisiblePosition = currFirstVisiblePosition;
		save(PreferencesUtils.currfirstvisibleposition, currFirstVisiblePosition, onlyInMemory);
	}

	public boolean isShowSoldDisused() {
		return showSoldDisused;
	}
	public void setShowSoldDisused(boolean showSoldDisused) {
		setShowSoldDisused(showSoldDisused, false);
	}
	public void setShowSoldDisused(boolean showSoldDisused, boolean onlyInMemory) {
		this.showSoldDisused = showSoldDisused;
		save(PreferencesUtils.showsolddisused, String.valueOf(showSoldDisused), onlyInMemory);
	}
}
