package it.obvaria.bikeactivitylib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class provides access to a set of string preferences
 * stored in the application's Shared Preferences
 *
 */
public class PreferencesUtils {

    public static final String BALLOONS = "BALLOONS_TO_SHOW";
    public static final String TRACK_COLOR = "TRACK_COLOR";
    public static final String MAIN_DATA = "MAIN_DATA";
    public static final String COMP_FILTER = "COMP_FILTER";
    public static final String SHOW_BOOKMARKS = "SHOW_BOOKMARKS";
    public static final String SPARE_FILTER = "SPARE_FILTER";

    /**
     * These constants are the key names themselves; changing a value makes earlier saved settings
     * unreadable under the new key.
     */
    public static final String id_bici = "id_bici";
    public static final String langcode = "langcode";
    public static final String hiresscreen = "hiresscreen";
    public static final String lowresscreen = "lowresscreen";
    public static final String currfirstvisibleposition = "currfirstvisibleposition";
    public static final String csvseparator = "csvseparator";
    public static final String showsolddisused = "showsolddisused";
    public static final String descbici = "descbici";
    public static final String tipologiabici = "tipologiabici";
    public static final String marcabici = "marcabici";
    public static final String unitsystem = "unitsystem";
    public static final String lastfolder = "lastfolder";
    public static final String id_componente = "id_componente";
    public static final String frommainmenu = "frommainmenu";

    /**
     * Every accessor opens the same private preferences file, so a key written by one instance can
     * be read by any other.
     */
    private static final String PREFS_CONFIG_NAME = "BikeActivityConfig";
    Context context;



    /**
     * Construtor of PreferencesUtils object
     * @param context
     */
    public PreferencesUtils(Context context)
    {
        this.context = context;
    }
    
    
    //**** Begin shared preferences util methods

    /**
     * Checks if the key is in the shared preferences keys set
     * @param key
     * @return true if the key exists
     */
    public boolean hasKey(String key)
    {
    	// Reports whether the key has been stored at all, even when its stored value is an empty
    	// string.
    	SharedPreferences preferences = this.context.getSharedPreferences(PREFS_CONFIG_NAME, Context.MODE_PRIVATE);
    	return preferences.contains(key);
    }
    
    /**
     * Gets a val from the Shared Preferences files
     * @param config
     * @param defaultvalue
     * @return the value
     */
    public String getFromPreferences(String config, String defaultvalue)
    {
    	SharedPreferences preferences = this.context.getSharedPreferences(PREFS_CONFIG_NAME, Context.MODE_PRIVATE);
    	// Returns defaultvalue when the key is missing; the file is reopened on every call, with
    	// no state kept in this object.
    	return preferences.getString(config, defaultvalue);
    }
    
    public String getFromPreferences(String config)
    {
    	// A missing key comes back as an empty string, so it cannot be told apart from a stored
    	// empty value without hasKey.
    	return getFromPreferences(config, "" );
    }
    
    /**
     * Sets a val in the Shred Preferences files
     * @param config
     * @param value
     */
    public void setInPreferences(String config, String value)
    {
    	SharedPreferences preferences = context.getSharedPreferences(PREFS_CONFIG_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();
			editor.putString(config, value);
		// commit writes synchronously on the calling thread and its boolean success result is
		// discarded.
		editor.commit();
    }    
 // ** End general preferences functions



    public void setDefaultsIfNeeded() {
    }
}
