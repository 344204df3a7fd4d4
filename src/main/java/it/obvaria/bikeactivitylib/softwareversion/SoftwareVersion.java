package it.obvaria.bikeactivitylib.softwareversion;

public class SoftwareVersion {
	/**
	 * Null until setVersion is called.
	 */
	static private String softwareVersion;
	
	/**
	 * get sw version name
	 * 
	 * @return
	 */
	static public String getVersion(){
		return softwareVersion;
	}
	
	/**
	 * set sw version name
	 */
	static public void setVersion(String sw){
		softwareVersion = sw;
	}

	/**
	 * return app name
	 *
	 * @return
	 */
	static public String getAppName(){
		// Fixed string, independent of softwareVersion.
		return "Bike Activity";
	}
}
