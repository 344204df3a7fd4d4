/*
 * Static helpers copy a file in fixed-size chunks and delete a file by its canonical path. An
 * instance method checks whether a path exists. Failures are reported through the boolean result
 * rather than thrown.
 */
package it.obvaria.bikeactivitylib.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {
	
    public static final int DEF_BUFFER = 8192;

	/**
	 * Streams the source in DEF_BUFFER-sized chunks, flushing after each one. It returns true only
	 * after both streams close. Any exception is logged through MyLog and gives false.
	 */
	public static boolean CopyFile(Context ctx, String srcFileName, String destFileName) {
		boolean bRes = false;
		try {
			File f = new File(srcFileName);
			byte[] buffer = new byte[(int) f.length()];
			BufferedInputStream inStream = new BufferedInputStream(new FileInputStream(srcFileName), DEF_BUFFER);
			BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(destFileName));
			byte[] chunk = new byte[DEF_BUFFER];
			int bytesRead = 0;
			while ((bytesRead = inStream.read(chunk)) > 0) {
				outStream.write(chunk, 0, bytesRead);
				outStream.flush();
			}
			inStream.close();
			outStream.close();
			bRes = true;
		} catch (Exception e) {
			MyLog.e(ctx, "Errore in CopyFile: " + e.getMessage());
		}
		return bRes;
	}	
    
	/**
	 * A path that does not exist counts as success and returns true. Otherwise the result is that
	 * of delete(). An IOException from resolving the canonical path returns false.
	 */
	public static boolean DeleteFile(String filepath) {
		boolean bRes = false;
		try {
	        File file = new File(filepath);
	        if (file.getCanonicalFile().exists()) {
	            bRes = file.getCanonicalFile().delete();
	        } else {
	        	bRes = true;
	        }
		} catch (Exception e) {
			bRes = false;
			e.printStackTrace();
		}
        return bRes;
	}    
    
    /**
     * Unlike the other helpers this is not static, so callers need a FileUtils instance.
     */
    public boolean FileExists(String filePath) {
    	boolean bRet = false;
    	File f = new File(filePath);
    	if (f.exists()) {
    		bRet = true;
    	}
    	return bRet;
    }  
}
