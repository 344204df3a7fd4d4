/*
 * Sends debug and error messages to the Android log and, unless an error call asks for screen
 * only, appends a timestamped line to a text file under the application folder. Before each file
 * write the size is checked, and a file past 5 MB is deleted so logging starts a new one.
 */
package it.obvaria.bikeactivitylib.utils;

import android.content.Context;
import android.util.Log;

import it.obvaria.bikeactivitylib.constants.LibProjectConstants;

import java.io.File;
import java.io.IOException;

public class MyLog {

	//dimensione di 5 MB
	private static final long MAX_LOG_SIZE = 5242880;

	public static void d(Context c, String msg) {
		
		Log.d(LibProjectConstants.TAG, msg);
		
		//log su file
	    String fPath = LibProjectConstants.FOLDER_SDCARD(c) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/log/MAIN_DEBUG_LOG.TXT";
	    	
    	//controllo se il file di log ha superato la soglia massima
    	MiscUtils mu = new MiscUtils(c);
    	
    	// The check runs before the write, so a file can pass 5242880 bytes (5 x 1024 x 1024) by
    	// one line before a later call deletes it.
    	if (getFileSize(fPath) > MAX_LOG_SIZE) {
    		
    		try {
    			
				MiscUtils.DeleteFile(fPath);
				
			} catch (IOException e) {
				
				e.printStackTrace();
				
			}
    		
    	}
    	
    	mu.WriteLogFile(fPath, "" + DBUtils.getDateForDb() + " - " + msg);
		
	}

	public static void e(Context c, String msg) {
		
		e(c, msg, false);
		
	}
	
	public static void e(Context c, String msg, boolean bSoloVideo) {
		
		Log.e(LibProjectConstants.TAG, msg);
		
		// When bSoloVideo is true, the message stays in the Android log only; the two-argument e
		// passes false.
		if (!bSoloVideo) {
			
			//log su file
		    String fPath = LibProjectConstants.FOLDER_SDCARD(c) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/log/MAIN_ERROR_LOG.TXT";
		    	
	    	//controllo se il file di log ha superato la soglia massima
	    	MiscUtils mu = new MiscUtils(c);
	    	
	    	if (getFileSize(fPath) > MAX_LOG_SIZE) {
	    		
	    		try {
	    			
	    			MiscUtils.DeleteFile(fPath);
					
	    		} catch (IOException e) {
	    			
	    			e.printStackTrace();
	    			
	    		}
	    		
	    	}
	    	
	    	mu.WriteLogFile(fPath, "" + DBUtils.getDateForDb() + " - " + msg);
	    	
		}
		
	}

	private static long getFileSize(String FileFullPath) {

		// Starts above the limit so that a failure to read the size leads to deletion; File.length
		// returns 0 for a missing file, which is then not deleted.
		long dimRet = MAX_LOG_SIZE + 1;
		
		try {
			
			File myFile = new File(FileFullPath);
			
			dimRet = myFile.length();
			
		} catch(Exception e) {
			
		}

		return dimRet;
		
	}
	
}
