/*
 * Provides helpers for an Android library: date strings and day-boundary timestamps, string
 * cleanup and padding, file listing, moving and deleting, zipping and unzipping of directory
 * trees, and decimal number formatting. File and directory lists travel as strings joined with
 * "|". GetFileList and GetDirList build these strings, and the ordering, zipping, deletion, lookup
 * and unzip methods split them again with StringTokenizer. Zip, unzip and most file methods catch
 * their own exceptions and report 1/0 or true/false. Every unzip method checks each entry's target
 * with resolveEntryPath before opening it. Most methods are instance methods, so callers create an
 * object first; the only state is the time zone captured at class load and the block size
 * constant.
 */
package it.obvaria.gpslib.utils;

import android.app.Activity;
import android.util.Log;

import it.obvaria.gpslib.constants.LibConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class LibUtils {

	/**
	 * Captured once when the class loads, so getDateForDb keeps using that zone even if the
	 * process default changes later; getCalendar, by contrast, reads the current default on every
	 * call.
	 */
	private static final TimeZone TimeZ = TimeZone.getDefault();
	
	/**
	 * Chunk size for the unzip copy loops: each entry is read from the zip stream into a buffer of
	 * this size and written through a BufferedOutputStream of the same size.
	 */
	protected final int DATA_BLOCK_SIZE = 2048;
	/**
	 * Maximum length of each piece that SplitStackTrace cuts a trace into.
	 */
	private static final int MAX_ROW_CHARS = 220;
	
	/**
	 * Holds no state; an instance is needed only because most file, zip and number methods are not
	 * static.
	 */
	public LibUtils() {
		
	}
	
	/**
	 * Formats the current time with month and day zero-padded, because -1 means "now" in the
	 * three-argument overload.
	 */
	public static String getDateForDb() {
		return getDateForDb(true, -1);
	}
	
	/**
	 * Formats the current time, passing the padding choice through for month and day only.
	 */
	public static String getDateForDb(boolean padWithZero) {
		return getDateForDb(padWithZero, -1);
	}
	
	/**
	 * restituisce una stringa nel seguente formato:
	 * 
	 * YYYY-MM-DD HH:MI:SS 
	 * 
	 * @return la data formattata nel modo sopra indicato
	 */
	public static String getDateForDb(boolean padWithZero, long time) {
	
		// The calendar starts at the current instant in TimeZ; any time other than -1 is taken as
		// epoch milliseconds and replaces it, so the instant -1 itself cannot be formatted.
		Calendar cal= Calendar.getInstance(TimeZ);
		if (time!=-1) cal.setTimeInMillis(time);
		String year= Integer.toString(cal.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so one is added to get the usual 1 to 12 month number.
		String month = Integer.toString(cal.get(Calendar.MONTH) + 1);
		String day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		String hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		String minutes = Integer.toString(cal.get(Calendar.MINUTE));
		String seconds = Integer.toString(cal.get(Calendar.SECOND));
		
		// Only month and day follow padWithZero; hour, minutes and seconds are always two digits.
		// For example, with padWithZero false a month of 3 stays "3", while an hour of 9 still
		// becomes "09".
		if (month.length() == 1 && padWithZero) month = "0" +month;
		if (day.length() == 1 && padWithZero) day = "0" +day;
		if (hour.length() == 1) hour = "0" +hour;
		if (minutes.length() == 1) minutes = "0" +minutes;
		if (seconds.length() == 1) seconds = "0" +seconds;

		// The year is not padded, and the result has the layout "YYYY-MM-DD HH:MI:SS" when padding
		// applies.
		return year +"-" +month +"-" +day +" " +hour +":" +minutes +":" +seconds;
	}
	
	/**
	 * Restituisce un long che rappresenta il TimeStamp, prodotto parserando i 3 parametri in esso contenuti
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return il TimeStamp
	 */
	public static long getDateTS(String year, String month, String day) {
		
		// Stays 0 when parsing fails, so 0 is the error result as well as the epoch.
		long dataTS = 0l;
		// Builds one second past midnight of the given day; the parts are joined exactly as given,
		// so "2" and "02" both parse as the same month.
		String dt = year + "-" + month + "-" + day + " 00:00:01.0";
		String format = "yyyy-MM-dd HH:mm:ss.SSS";
		// The formatter uses the device's default time zone and is lenient by default, so an
		// out-of-range value such as month 13 rolls into the next year instead of failing.
		SimpleDateFormat fmt = new SimpleDateFormat(format);
		try {
			Date d = fmt.parse(dt);
			dataTS = d.getTime();
		} catch (ParseException e) {
			Log.e(LibConstants.TAG, e.getMessage());
		}
		return dataTS;
	}
	
	/**
	 * Restituisce un long che rappresenta il TimeStamp, prodotto parserando i 3 parametri in esso contenuti
	 * Il TimeStamp si riferisce alle ore 23:59:59.000 del GIORNO PRIMA del giorno passato come parametro
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return il TimeStamp
	 */
	public static long getYesterDateTS(String year, String month, String day) {
		
		long dataTS = 0l;
		// Starts from the last second of the given day, then steps back one day below.
		String dt = year + "-" + month + "-" + day + " 23:59:59.0";
		String format = "yyyy-MM-dd HH:mm:ss.SSS";
		SimpleDateFormat fmt = new SimpleDateFormat(format);
		try {
			Date d = fmt.parse(dt);
			// 24 hours in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000. Subtracting it from
			// 23:59:59 of a day gives 23:59:59 of the previous day.
			long differenzaGiorni = 1000l * 60l * 60l * 24L;
			Date yesterD = new Date(d.getTime() - differenzaGiorni);
			dataTS = yesterD.getTime();
		} catch (ParseException e) {
			Log.e(LibConstants.TAG, e.getMessage());
		}
		return dataTS;
	}
	
	/**
	 * Reads a text asset as UTF-8 through the activity's AssetManager and returns its whole
	 * content.
	 */
	public static String readAsset(Activity ctx, String assetName) {

        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream is = ctx.getAssets().open(assetName);
            in = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String str;
            // readLine drops line terminators, and the loop puts back a single '\n' after every
            // line, so CRLF input comes back as LF and the result always ends with a newline when
            // the asset has any line.
            while ((str = in.readLine()) != null) {
                buf.append(str);
                buf.append('\n');
            }
            return buf.toString();
        } catch (IOException e) {
            // A missing or unreadable asset gives an empty string, which cannot be told apart from
            // an empty asset.
            return "";
        } finally {
            // Runs on both the success and the error return; a reader that was never created stays
            // null and is skipped by closeStream.
            closeStream(in);
        }
    }
	
	/**
	 * Closes quietly: a null stream is ignored and an IOException from close is swallowed, so
	 * cleanup never replaces the caller's result.
	 */
	private static void closeStream(Closeable stream) {
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException e) {
                // Do nothing
            }
        }
    }
	
	/**
	 * Returns the text printStackTrace would write, captured in memory; SplitStackTrace can then
	 * cut it into fixed-width pieces.
	 */
	public static String getStackTrace(Throwable e) {
		  Writer writer = new StringWriter();
		  PrintWriter printWriter = new PrintWriter(writer);
		  e.printStackTrace(printWriter);
		  return writer.toString();
	}
	
	/**
	 * Permette di ottenere una Stringa contenente i dati binari di un file, convertiti in formato base64
	 * @param fileName il percorso completo del file da convertire
	 * @return la stringa contenente i dati binari convertiti in base64
	 */
	public static String getBase64(String fileName) {
		// Stays empty on any failure, so callers get "" rather than an exception for a missing or
		// unreadable file.
		String fileBase64 = "";
		try {
			File f = new File(fileName);
			// The length is cast to int, so the file is held whole in memory before encoding.
			int size = (int) f.length();
			byte[] buf = new byte[size];
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f.getAbsolutePath()));
			// A single read call fills the buffer; the return count is not checked.
			bis.read(buf,0,buf.length);
			bis.close();
			// Base64.DEFAULT output from Android's encoder includes line breaks.
			fileBase64 = android.util.Base64.encodeToString(buf, android.util.Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileBase64;
	}
	
	/**
	 * Rimpiazza i caratteri non validi per la composizione di un nome di File, con caratteri validi (underscore).
	 * @param fileName il nome del file da "normalizzare".
	 * @return il nome del file normalizzato
	 */
	public static String CleanFileName(String fileName)
	{
		// Characters in the replace set become '_', while '/' and ':' are removed. For example "a
		// b/c:d?" becomes "a_bcd_".
		String returnString = fileName;
		returnString = returnString.replace('&', '_');
		returnString = returnString.replace('*', '_');
		returnString = returnString.replace('\\', '_');
		returnString = returnString.replace("/", "");
		returnString = returnString.replace(":", "");
		returnString = returnString.replace('$', '_');
		returnString = returnString.replace('?', '_');
		returnString = returnString.replace('"', '_');
		returnString = returnString.replace(' ', '_');
		return returnString;
	}
	
	/**
	 * Unlike getDateForDb, reads the default time zone at call time.
	 */
	public static Calendar getCalendar(){
		return Calendar.getInstance(TimeZone.getDefault());
	}
	
	/**
	 * Reads a UTF-8 text file and returns its lines as tokens of a "|"-delimited string; on any
	 * error it returns a tokenizer over whatever was gathered, possibly nothing.
	 */
	public static StringTokenizer ReadFile(String fileName) {
		 
		  String strLine = "";
		  String retString = "";
		
		  try{
		  
			FileInputStream fstream = new FileInputStream(fileName);
		
		  // Get the object of DataInputStream
		  DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			
			while ((strLine = br.readLine()) != null)   {
			  // Lines are joined with '|', so a line that itself contains '|' will come back split
			  // into several tokens.
			  retString= retString + strLine + "|";
			}
				  
			//Close the input stream
			br.close();
		  in.close();
		  fstream.close();
		  
		  // Drops the single trailing '|' added after the last line.
		  if (retString.endsWith("|")) 
		  	retString =retString.substring(0, retString.length() - 1);
		
		  } catch (Exception e){//Catch exception if any
		  }
		  
		  // StringTokenizer treats runs of delimiters as one and never yields empty tokens, so
		  // blank lines in the file produce no token.
		  return new StringTokenizer(retString, "|");
	}


	/**
	 * Title-cases each space-separated word, leaving some words as they are, and returns the words
	 * joined by single spaces.
	 */
	public static String FirstUpperRestLower(String strSRC)
	{
		// Return upper the first char of all parts and the rest in lower char
		String returnString = "";
		// Input of length 0 or 1 is simply upper-cased, so "" stays "" and "a" becomes "A".
		if (strSRC.length() > 1)
		{
			// Splitting on spaces with StringTokenizer also collapses runs of spaces, so "a  b"
			// yields two words.
			StringTokenizer st = new StringTokenizer(strSRC, " ");
			boolean isFirst = true;
			while (st.hasMoreTokens())
			{
				String tempStr = st.nextToken();
				// A word is kept unchanged if it is 1 or 2 characters long and not the first word,
				// is already all upper case, or has an apostrophe as its second character. For
				// example "the ROME of l'italia" becomes "The ROME of l'italia".
				if ((tempStr.length() == 2 && isFirst==false) || (tempStr.length() == 1 && isFirst==false) || tempStr.toUpperCase(Locale.getDefault()).equals(tempStr) || (tempStr.length() > 1 && tempStr.substring(1, 2).equals("'")))
				{
					returnString = returnString + " " + tempStr;
				}
				else
				{
					// Other words get an upper-case first letter and the rest lower case, so
					// "mILAN" becomes "Milan".
					tempStr = tempStr.substring(0, 1).toUpperCase(Locale.getDefault()) + tempStr.substring(1).toLowerCase();
					returnString = returnString + " " + tempStr;
				}
				isFirst = false;
			}
		}
		else 
		{
			returnString = strSRC.toUpperCase(Locale.getDefault());
		}
		// Removes the leading space that every appended word carries.
		returnString = returnString.trim();		

		return returnString;
	}
	  
	/**
	 * Maps null to "" and any other object to its toString(), so callers can concatenate without
	 * null checks.
	 */
	public static String NullValue(Object objParam)
	  {
	    String tempStr = "";
	  
	    if (objParam == null) tempStr = "";  else tempStr=objParam.toString();
	  
	    return tempStr;
	  }
	  

	/**
	 * Prints a long string in pieces of at most 1000 characters, cutting each piece just after the
	 * last delimiter it contains.
	 */
	public static void SystemOutPrintln(String strParam, String defaultDelim)
	{
		// If string lenght Exceed the 1000 char limit, tokenize the string and use the given delim
		String delimTok = defaultDelim;
		
		String subStr;
	
		while (strParam.length() > 0)
		{
			// Takes the next window: the first 1000 characters, or everything left if shorter.
			if (strParam.length() > 1000) 
				subStr = strParam.substring(0, 1000); 
			else 
				subStr = strParam.substring(0, strParam.length());
			
			// For example, with delimiter "," and the last comma of the window at index 950, the
			// printed piece is 951 characters long and the comma stays on the printed piece.
			int lastOccur = subStr.lastIndexOf(delimTok);
			
			// Without a delimiter in the chunk, the whole chunk is printed
			subStr = subStr.substring(0, lastOccur == -1 ? subStr.length() : lastOccur + 1);
			
			System.out.println(subStr);
			
			// Drops exactly the printed characters, so the loop ends once the whole string has
			// been printed.
			strParam = strParam.substring(subStr.length());
			
		}
	}
  
	/**
	 * Pads with spaces up to StringLen: "l" (any case) appends spaces, so "ab",5,"l" gives "ab
	 * "; any other value prepends them. Longer input is returned unchanged.
	 */
	public String MyJustify(String strSRC, int StringLen, String LorR)
	{
		String returnString = strSRC;
		while (returnString.length() < StringLen)
		{
			if (LorR.equalsIgnoreCase("l"))
			{
				returnString = returnString + " ";
			}
			else
			{
				returnString = " " + returnString;
			}
		}
		return returnString;
	}
	
	
	/**
	 * Returns true for directories as well as files.
	 */
	public boolean FileExists(String FileNamePath)
	{
		File tempFile = new File(FileNamePath);
		return tempFile.exists();
	}

	/**
	 * Joins path and name with "/" without checking for an existing trailing slash; a doubled
	 * slash still resolves to the same file.
	 */
	public boolean FileExists(String FilePath, String FileName)
	{
		File tempFile = new File(FilePath + "/" + FileName);
		return tempFile.exists();
	}

	/**
	 * Returns the last valid index; for an empty array this is -1, so the "i <= UboundArray" loops
	 * run zero times.
	 */
	private int UboundArray(String strSRC[])
	{
		return (strSRC.length - 1);
	}

	
	// Test if is Directory
	public boolean IsDir(String paramDir)
	{
		// Also returns false when the path does not exist.
		File dir = new File(paramDir);
		if (dir.isDirectory())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	// *******************************************************************************
	//                             File Mgmt
	// *******************************************************************************
	
	/**
	 * in ordine di INSERIMENTO
	 * 
	 * @param dirPath
	 * @param DateOrder
	 * @return
	 */
	public String GetDataSortedFileList(String dirPath, String DateOrder)
	{
		// Lists the plain files of dirPath, then orders them by modification time through
		// OrderList.
		return OrderList(dirPath, GetFileList(dirPath),DateOrder);
	}
	
	/**
	 * Ordina la lista dei files presenti nella cartella passat, secondo la data
	 * 
	 * @param dirPath la cartella si cui ci sono i files
	 * @param fileFilter il filtro da applicare sui files
	 * @param DateOrder la modalità di ordinamento
	 * @return la lista dei files ordinata
	 */
	public String GetDataSortedFileList(String dirPath, String fileFilter, String DateOrder)
	{
		// Same as above but only files whose names contain fileFilter take part.
		return OrderList(dirPath, GetFileList(dirPath, fileFilter),DateOrder);
	}
	
	/**
	 * Returns the names of plain files in dirPath whose names contain fileFilter, joined by "|",
	 * skipping directories.
	 */
	public String GetFileList(String dirPath, String fileFilter)
	{
		String listOfFiles = "";
		String FS="/";
		
		File f = new File(dirPath);
		// DirFilter matches by case-sensitive substring, so ".zip" also matches "a.zip.bak".
		String list[] = f.list(new DirFilter(fileFilter));
		
		
		try
		{
			
			// Avoids a doubled slash when testing each entry with IsDir.
			if (dirPath.endsWith("/")) FS="";
			for (int i = 0; i <= UboundArray(list); i++)
			{
				if (!IsDir(dirPath + FS + list[i]))
				{
					listOfFiles=listOfFiles + list[i] ;
					// The separator depends on the index in the raw listing, so a trailing or
					// doubled "|" can appear when directories are skipped; the StringTokenizer
					// readers ignore empty tokens.
					if (i < UboundArray(list)) listOfFiles=listOfFiles + "|";
				}
			}
    	}
    	catch (SecurityException se)
    	{
    		System.out.println("Errore in GetFileList: " + se.getMessage()); 
    		listOfFiles = "";
    	}

		return listOfFiles;
	}

	
	/**
	 * Sorts a "|"-joined list of file names by last-modified time, using "asc" for oldest first
	 * and any other value for newest first.
	 */
	private String OrderList(String dirPath, String InputList,String DateOrderParam)
	{
		// An empty list gives an empty result without touching the file system.
		if (!InputList.equals(""))
		{
		
			// Ordina una lista di file in base alla data
			String FS="";
			
			String tempStr = "";
			
			String tempStr2 = "";
			
			String tempStr3 = "";
			Vector v = new Vector();
			
		
			boolean Swap = true;
			
			
			String OrderParamDelim = "|";
			// Tokens are names only; dirPath is prepended to stat each one.
			StringTokenizer st = new StringTokenizer(InputList, "|");
			String tempToken = "";
			
			// Lists of more than 3000 names are returned unchanged and unsorted.
			if (st.countTokens() <= 3000)
			{
				while (st.hasMoreTokens())
				{
					tempToken = st.nextToken();
					FS="";
					// Adds a slash only when dirPath ends with neither kind of separator.
					if (!dirPath.endsWith("/") && !dirPath.endsWith("\\")) FS="/";
					File f = new File(dirPath + FS + tempToken);
					// Each element becomes "name|millis"; File.lastModified returns 0 for a
					// missing file, so such names sort as oldest.
					v.add(tempToken + OrderParamDelim + new Long(f.lastModified()).toString());
				}
				
					// A full bubble sort: v.size() passes over adjacent pairs, quadratic in the
					// list size, which is why the 3000-entry cap exists.
					for (int i = 0; i < v.size(); i++)
					{
						for (int i2 = 0; i2 < v.size()-1; i2++)
						{
							
								String tempString1 = (String)v.elementAt(i2);
								String tempString2 = (String)v.elementAt(i2 + 1);
								Long tempLong1 = new Long(tempString1.substring(tempString1.indexOf(OrderParamDelim) + 1));
								Long tempLong2 = new Long(tempString2.substring(tempString2.indexOf(OrderParamDelim) + 1));
								
								// The "asc" comparison ignores case; equal timestamps are never
								// swapped, so files with the same time keep their listed order.
								if (DateOrderParam.equalsIgnoreCase("asc"))
								{
									if (tempLong1 > tempLong2)
									{
										Swap = true;
									}
									else
									{
										Swap = false;
									}
								}
								else
								{
									if (tempLong1 < tempLong2)
									{
										Swap = true;
									}
									else
									{
										Swap = false;
									}
								}

							
							if (Swap)
							{
								// Swap
								tempStr3 = (String)v.elementAt(i2 + 1);
								v.setElementAt((String)v.elementAt(i2), i2 + 1);
								v.setElementAt(tempStr3, i2);
							}
						}
					}
	
	
					// Rebuilds the result from the sorted "name|millis" entries, keeping the text
					// up to and including the first "|" and appending another "|".
					for (int i = 0; i < v.size(); i++)
					{
						tempStr = (String)v.elementAt(i);
						
						tempStr2 = tempStr2 + tempStr.substring(0, tempStr.indexOf(OrderParamDelim) + 1) + "|";
					}
					InputList = tempStr2;
				}
				
		}
		else
		{
				// Reached only for an empty input list.
				InputList="";
		}
			return InputList;
	}

	
	/**
	 * Returns the names of all plain files in dirPath, joined by "|".
	 */
	public String GetFileList(String dirPath)
	{
		String listOfFiles = "";
		String FS="/";
		
		File f = new File(dirPath);
		String list[] = f.list();
		// File.list gives null when dirPath is not a readable directory; this overload then
		// returns "".
		if (list == null) return listOfFiles;
		
		try
		{
			if (dirPath.endsWith("/")) FS="";
			for (int i = 0; i <= UboundArray(list); i++)
			{
				if (!IsDir(dirPath + FS + list[i]))
				{
					listOfFiles=listOfFiles + list[i] ;
					if (i < UboundArray(list)) listOfFiles=listOfFiles + "|";
				}
			}
    	}
    	catch (SecurityException se)
    	{
    		System.out.println("Errore in GetFileList: " + se.getMessage()); 
    		listOfFiles = "";
    	}

		return listOfFiles;
	}

	
	/**
	 * Returns the names of the subdirectories of dirPath, joined by "|", the counterpart of
	 * GetFileList.
	 */
	public String GetDirList(String dirPath)
	{
		String listOfDirs = "";
		String FS="/";
		File f = new File(dirPath);
		String list[] = f.list();
		
		try
		{
			if (dirPath.endsWith("/")) FS="";
			for (int i = 0; i <= UboundArray(list); i++)
			{
				if (IsDir(dirPath + FS + list[i]))
				{
					listOfDirs=listOfDirs + list[i] ;
					// As in GetFileList, separators follow the raw listing index, so empty tokens
					// can appear.
					if (i < UboundArray(list)) listOfDirs=listOfDirs + "|";
				}
			}
    	}
    	catch (SecurityException se)
    	{
    		System.out.println("Errore in GetFileList: " + se.getMessage()); 
    		listOfDirs = "";
    	}

		return listOfDirs;
	}
	
	
	/**
	 * Zips dirName's tree with file filtering and no extra folder inside the archive.
	 */
	public int ZipSomeFiles(String dirName, String zipName, String zipDir, String fileFilter )
	{
		return ZipSomeFiles(dirName,zipName,zipDir,fileFilter,"");
	}
	
	/**
	 * Writes dirName's subdirectories recursively, then its own files whose names contain
	 * fileFilter, into zipDir/zipName. Returns 1 on success and 0 on failure.
	 */
	public int ZipSomeFiles(String dirName, String zipName, String zipDir, String fileFilter, String innerZipDir )
	{
		int returnValue = 0;
		
		String  FSZipDir="", FSDirName="", FSInnerZipDir="", DirList="", FileList="";
		StringTokenizer st_Dir, st_File;
   	
		String tempDirs="";
    	
		
    	try{
    	
    		
				// An empty zipDir means the archive is created inside the directory being zipped.
				if(zipDir.equals("") || zipDir.equals(null)){
					zipDir = dirName;
				}
				
				// Separators are kept in separate variables so the parameters themselves stay
				// unchanged.
				if(!dirName.endsWith("/")) FSDirName = "/";
				if(!zipDir.endsWith("/")) FSZipDir = "/";
		    		// An empty innerZipDir becomes "/", so by default every entry name starts with
		    		// "/"; the unzip methods handle names that start with "/".
		    		if(!innerZipDir.endsWith("/")) FSInnerZipDir = "/";
    	
    		BufferedInputStream bis;
    	
    		// Creates or overwrites the archive before anything is read.
    		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream( zipDir  + FSZipDir + zipName ));
    	
	    	DirList = GetDirList(dirName);
	    	st_Dir = new StringTokenizer(DirList, "|");
	    	returnValue=1;
		    // The first subdirectory that fails stops the walk, and files of the root are then not
		    // added.
		    while (st_Dir.hasMoreTokens() && returnValue==1)
		    {
		    	tempDirs = st_Dir.nextToken();
		    	// The root path is passed twice: once as the fixed base for building relative
		    	// entry names and once as the current parent directory.
		    	returnValue = RecursiveZipSome(zos, dirName + FSDirName, dirName + FSDirName , tempDirs,innerZipDir + FSInnerZipDir,fileFilter);
		    	// Each directory entry is written after its content has been added.
		    	zos.putNextEntry(new ZipEntry(innerZipDir + FSInnerZipDir + tempDirs + "/")); 
		    	zos.closeEntry();
		       
		    }

	    	
	    	FileList = GetFileList(dirName, fileFilter);
	    	st_File = new StringTokenizer(FileList, "|");
		    
	    	// Only after a full successful walk are root files added and the archive finished;
	    	// otherwise it is closed below with whatever was written.
	    	if (returnValue==1)
	    	{  
	    		while (st_File.hasMoreTokens())
	    		{
	    			tempDirs = st_File.nextToken();
		    		zos.putNextEntry(new ZipEntry(innerZipDir + FSInnerZipDir + tempDirs)); 
		    	
		    		// Each file is loaded whole into memory, its length cast to int, and read with
		    		// a single read call.
		    		int size = (int) new File(dirName + FSDirName + tempDirs).length();
    		
		    		byte[] data = new byte[size];
    		
		    		bis = new BufferedInputStream(new FileInputStream(dirName + FSDirName + tempDirs));
		    				bis.read(data, 0, data.length);
    		
		    				bis.close();
    	
		    				// The bytes are written into the entry opened just above; closeEntry
		    				// ends it before the next entry.
		    				zos.write(data);
	
		    				zos.closeEntry();
	    		}
     		
		        	// finish writes the zip central directory; close releases the file.
		        	zos.finish();
		            zos.close();
		        }

		        if (returnValue!=1) zos.close();
     	
    	}
    	catch (Exception e){
    		// Any failure gives 0; the output stream is not closed on this path.
    		returnValue=0;
    		System.out.println("Error in ZipSomeFiles: " + e.getMessage()); 
    	}
	
    	return returnValue;
	}
	
	
	
	/**
	 * Zips every file under dirName, with no extra folder inside the archive.
	 */
	public int ZipFiles(String dirName, String zipName, String zipDir )
	{
		return ZipFiles(dirName,zipName,zipDir,"");
	}
	
	/**
	 * Same walk as ZipSomeFiles without a name filter; trailing slashes are appended to the
	 * parameters themselves instead of kept apart.
	 */
	public int ZipFiles(String dirName, String zipName, String zipDir, String innerZipDir )
	{
		int returnValue = 0;
		
		StringTokenizer st_Dir, st_File;
   	
		String tempDirs="";
    	
    	try{
    	
    		
				// Null or empty zipDir both fall back to dirName, so the archive is written inside
				// the tree being zipped.
				if(zipDir == null || zipDir.equals("")){
					zipDir = dirName;
				}
				
				// After these three lines every path ends with "/", so later concatenations need
				// no separator.
				if(!dirName.endsWith("/")) dirName += "/";
				if(!zipDir.endsWith("/")) zipDir += "/";
				if(!innerZipDir.endsWith("/")) innerZipDir += "/";
   	
   	
    		BufferedInputStream bis;
    	
    		// Creates or overwrites the archive file.
    		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream( zipDir + zipName ));
    	
    		String DirList = GetDirList(dirName);
    		st_Dir = new StringTokenizer(DirList, "|");
	    returnValue=1;
	    while (st_Dir.hasMoreTokens() && returnValue==1)
	    {
	    	tempDirs = st_Dir.nextToken();
	    	// Recursion builds each entry name from the part of the current path below dirName.
	    	returnValue = RecursiveZip(zos, dirName, dirName , tempDirs,innerZipDir);
	    	zos.putNextEntry(new ZipEntry(innerZipDir + tempDirs + "/")); 
	    	zos.closeEntry();
	       
	    }

    	
    	// Root files are listed after the directories, and are added only if every subdirectory
    	// succeeded.
    	String FileList = GetFileList(dirName);
    	st_File = new StringTokenizer(FileList, "|");
	    
    	if (returnValue==1)
    	{  
    		while (st_File.hasMoreTokens())
    		{
    			tempDirs = st_File.nextToken();
	    		zos.putNextEntry(new ZipEntry(innerZipDir + tempDirs)); 
	    		int size = (int) new File(dirName + tempDirs).length();
   		
	    			byte[] data = new byte[size];
   		
	    			bis = new BufferedInputStream(new FileInputStream(dirName + tempDirs), 8192);
	    			bis.read(data, 0, data.length);
   		
	    			bis.close();
   	
	    			zos.write(data);

	    			zos.closeEntry();
    		}
    		
	        	zos.finish();
	            zos.close();
	            
	        }

	        // On a failed walk the archive is closed here instead of being finished above.
	        if (returnValue!=1) zos.close();
    	
    	}
    	catch (Exception e){
    		returnValue=0;
    		System.out.println("Error in ZipFiles: " + e.getMessage()); 
    	}

    	return returnValue;
	}
	

	/**
	 * Zips one file with no folder inside the archive.
	 */
	public int ZipFile(String dirName, String fileName, String zipName, String zipDir)
	{
		return ZipFile(dirName,fileName,zipName,zipDir,"");
	}
	
	
	/**
	 * Writes the single file dirName/fileName as the only entry of zipDir/zipName and returns 1 on
	 * success, 0 on any exception.
	 */
	public int ZipFile(String dirName, String fileName, String zipName, String zipDir, String innerZipDir)
	{
		int returnValue = 0;
		String  FSZipDir="", FSDirName="", FSInnerZipDir="";
    	
		
    	try{
    	
    		BufferedInputStream bis;
    	
    		if(!dirName.endsWith("/")) FSDirName = "/";
    		
    		if(zipDir.equals("") || zipDir.equals(null)){
    			zipDir = dirName;
    		}
    		
    		if(!zipDir.endsWith("/")) FSZipDir = "/";
    		if(!innerZipDir.endsWith("/")) FSInnerZipDir = "/";
    		
    		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream( zipDir + FSZipDir + zipName )); 
    	
    		// With the default empty innerZipDir the entry name becomes "/" + fileName.
    		zos.putNextEntry(new ZipEntry(innerZipDir + FSInnerZipDir + fileName)); 
	    
    		int size = (int) new File(dirName + FSDirName + fileName).length();
		
    			byte[] data = new byte[size];
		
    			bis = new BufferedInputStream(new FileInputStream(dirName + FSDirName + fileName));
    			bis.read(data, 0, data.length);
		
    			bis.close();
	
    			zos.write(data);
    			
    			zos.closeEntry();
    			
    		zos.finish();
            zos.close();
            
    		// Set only after the archive is finished and closed, so a partial write still returns
    		// 0.
    		returnValue=1;
    	
    	}
    	catch (Exception e){
    		returnValue=0;
    		System.out.println("Errore in ZipFile: " + e.getMessage()); 
    	}

    	return returnValue;
	}
	

	/**
	 * Returns entry names without their folders.
	 */
	public String GetZipFileList(String ZipFullPath)
	{
		return GetZipFileList(ZipFullPath, false);
	}
	
	/**
	 * Reads the archive's entries in order and returns their names, or only the part after the
	 * last "/", each followed by "|", listing each name once.
	 */
	public String GetZipFileList(String ZipFullPath, boolean returnFullPath)
	{
		
		String returnString = "";
		try
		{
			FileInputStream fin = new FileInputStream(ZipFullPath);
			ZipInputStream zin = new ZipInputStream(fin); 

			ZipEntry ze = null;
			String tempFileName="";
			while ((ze = zin.getNextEntry()) != null) 
			{
				tempFileName=ze.getName();
				if (returnFullPath)
				{
					// Duplicates are detected by a substring search for "name|" in the text built
					// so far.
					if (returnString.indexOf(tempFileName + "|") ==-1)
					{
						returnString+=tempFileName + "|";
					}
				}
				else
				{
					// Entries in different folders with the same file name are listed once in this
					// mode.
					if (returnString.indexOf(tempFileName.substring(tempFileName.lastIndexOf("/")+1) + "|") ==-1)
					{
						returnString+=tempFileName.substring(tempFileName.lastIndexOf("/")+1) + "|";
					}
				}
			}
			// The streams are closed only on success; on error "" is returned.
			zin.close();
			fin.close();
		}
	  	catch (Exception e)
    	{
	    		System.out.println("Errore in GetZipDirList: " + e.getMessage()); 
	    		returnString = "";
    	}
    	
    	return returnString;
	}
	
	
	// Ritorna la lista delle sole cartelle contenute in una zip file
	public String GetZipDirList(String ZipFullPath)
	{
		
		// Collects, once each, the folder part of non-directory entries, joined by "|".
		String returnString = "";
		try
		{
			FileInputStream fin = new FileInputStream(ZipFullPath);
			ZipInputStream zin = new ZipInputStream(fin); 

			ZipEntry ze = null;
			String tempFileName="";
			while ((ze = zin.getNextEntry()) != null) 
			{
				tempFileName=ze.getName();

				// Entries at the root of the archive have no folder and are skipped.
				if (tempFileName.indexOf("/")!=-1 || tempFileName.indexOf("\\")!=-1)
				{
					// Directory entries are skipped; folders are taken from the paths of the files
					// they contain.
					if (!ze.isDirectory())
					{
						// The folder is the part before the last "/", so "a/b/c.txt" adds "a/b".
						if (returnString.indexOf(tempFileName.substring(0,tempFileName.lastIndexOf("/")) + "|")==-1) 
							returnString+=tempFileName.substring(0,tempFileName.lastIndexOf("/")) + "|";
					}
				}
			}
			zin.close();
			fin.close();
		}
	  	catch (Exception e)
    	{
	    		System.out.println("Errore in GetZipDirList: " + e.getMessage()); 
	    		returnString = "";
    	}
    	
    	return returnString;
	}


	/**
	 * Adds directory DirName (under tempDirName) to zos, depth first, returning 1 on success and 0
	 * on failure. oldDirName is the fixed root, stripped from paths to form entry names. For
	 * example, root "/data/", tempDirName "/data/a/", DirName "b", file "x.txt" and SpecialPath
	 * "in/" give entry "in/a/b/x.txt".
	 */
	private int RecursiveZip (ZipOutputStream zos, String oldDirName, String tempDirName, String DirName, String SpecialPath)
	{
		int returnValue= 0; 
		
		String tempDirs ="", DirList = "", FileList = "", FS="";
		StringTokenizer st;
	
		try
		{
			
			// Slash added between DirName and the names below it.
			if (!DirName.endsWith("/")) FS="/";
			
			// The current directory is tempDirName + DirName; tempDirName must already end with
			// "/".
			DirList = GetDirList(tempDirName + DirName);
			
			st = new StringTokenizer(DirList,"|");
			returnValue=1;
			while (st.hasMoreTokens() && returnValue==1)
	    	{
	    		tempDirs = st.nextToken();
	    		// The child call gets the current directory, with a slash, as its parent, so the
	    		// relative part grows by one level per call.
	    		returnValue=RecursiveZip(zos, oldDirName, tempDirName + DirName + FS, tempDirs, SpecialPath);
	    		// Directory entries follow their content, as in the public zip methods.
	    		zos.putNextEntry(new ZipEntry(SpecialPath + tempDirName.substring(oldDirName.length()) + DirName + FS + tempDirs + "/")); 
	    		zos.closeEntry();
	    	}	
	    	
				
			// Files are added only if every subdirectory succeeded.
			if (returnValue==1) 
			{
				BufferedInputStream bis;
	    	
				FileList = GetFileList(tempDirName + DirName);
	    	
			st = new StringTokenizer(FileList,"|");
			while (st.hasMoreTokens())
			{
			
				tempDirs = st.nextToken();
			
				// tempDirName minus the oldDirName prefix is the path relative to the root; it is
				// empty at the first level.
				zos.putNextEntry(new ZipEntry(SpecialPath + tempDirName.substring(oldDirName.length()) + DirName + FS + tempDirs)); 
				
				int size = (int) new File(tempDirName + DirName + FS + tempDirs).length();
    		
				byte[] data = new byte[size];
    		
				bis = new BufferedInputStream(new FileInputStream(tempDirName + DirName + FS + tempDirs));
						bis.read(data, 0, data.length);
    		
		    				bis.close();
	    		 	zos.write(data);
	
		    				zos.closeEntry();
			}
	
					
			}
			
		
			
		}
		catch (Exception e)
		{
				returnValue=0;
				System.out.println("Error in ZipFiles (RecursiveZip): " + e.getMessage()); 
		}
		
		return returnValue;
	}
	
	
	/**
	 * Same walk as RecursiveZip, but only files whose names contain the filter in the last
	 * parameter are added; subdirectories are entered whatever their names.
	 */
	private int RecursiveZipSome (ZipOutputStream zos, String oldDirName, String tempDirName, String DirName, String SpecialPath, String RecursiveZipSome)
	{
		int returnValue= 0; 
		
		String tempDirs ="", DirList = "", FileList = "", FS="";
		StringTokenizer st;
	
		try
		{
			
			if (!DirName.endsWith("/")) FS="/";
			
			DirList = GetDirList(tempDirName + DirName);
			
			st = new StringTokenizer(DirList,"|");
			returnValue=1;
			while (st.hasMoreTokens() && returnValue==1)
	    	{
	    		tempDirs = st.nextToken();
	    		returnValue=RecursiveZipSome(zos, oldDirName, tempDirName + DirName + FS, tempDirs, SpecialPath,RecursiveZipSome);
	    		zos.putNextEntry(new ZipEntry(SpecialPath + tempDirName.substring(oldDirName.length()) + DirName + FS + tempDirs + "/")); 
	    		zos.closeEntry();
	    	}	
	    	
				
			if (returnValue==1) 
			{
				BufferedInputStream bis;
	    	
				// The filter applies only to file names here; directory entries are still added
				// for every folder.
				FileList = GetFileList(tempDirName + DirName,RecursiveZipSome);
	    	
				st = new StringTokenizer(FileList,"|");
				while (st.hasMoreTokens())
				{
				
					tempDirs = st.nextToken();
				
					zos.putNextEntry(new ZipEntry(SpecialPath + tempDirName.substring(oldDirName.length()) + DirName + FS + tempDirs)); 
				
					int size = (int) new File(tempDirName + DirName + FS + tempDirs).length();
    		
					byte[] data = new byte[size];
    		
					bis = new BufferedInputStream(new FileInputStream(tempDirName + DirName + FS + tempDirs));
							bis.read(data, 0, data.length);
    		
			    				bis.close();
		    		 	zos.write(data);
		
			    				zos.closeEntry();
				}
	
					
			}
			
		
			
		}
		catch (Exception e)
		{
				returnValue=0;
				System.out.println("Errore in ZipSomeFiles (RecursiveZipSome): " + e.getMessage()); 
		}
		
		return returnValue;
	}
	
	

	/**
	 * Extracts every archive in SourceDir whose name contains ".zip" into outDir, creating folders
	 * as needed. Returns 1 on success and 0 on failure; earlier archives stay extracted.
	 */
	public int UnZipFiles(String SourceDir, String outDir)
	{
		
		String downLoadFolder=SourceDir;
		int returnValue = 0;
		
		BufferedOutputStream zBuffer;
		
		FileOutputStream fOut = null;
		
		try
		{
			// Backslashes become "/" so the separator checks below only need to look for "/".
			downLoadFolder=downLoadFolder.replace('\\', '/');
			outDir=outDir.replace('\\', '/');
	
			String FS="";
			
			if (!downLoadFolder.endsWith("/")) FS="/";
			
			// Uses the substring filter, so names such as "x.zip.old" are also opened.
			String ZipToUnpack = GetFileList(downLoadFolder,".zip");
			
			FileInputStream fin;
			
			ZipEntry ze;
			
			StringTokenizer st = new StringTokenizer(ZipToUnpack, "|");
			
			String zipName = "";
			
			returnValue=1;
			
			while (st.hasMoreTokens())
			{
				zipName = st.nextToken();
				// This stream is closed only through zin.close() at the end of each archive.
				fin = new FileInputStream(downLoadFolder + FS + zipName);
				System.out.println("Unzipping: " + downLoadFolder + FS + zipName);
				ZipInputStream zin = new ZipInputStream(fin); 
	
				while ((ze = zin.getNextEntry()) != null) 
				{
					
					String tempStr=ze.getName();
					String FS2="";
					
					// A slash is inserted only when neither outDir ends with one nor the entry
					// name starts with one.
					if (!outDir.endsWith("/") && !tempStr.startsWith("/")) FS2="/";
					
					
					// Entries ending in "/" are folder entries; folders are created only when a
					// file needs them.
					if (!tempStr.endsWith("/"))
					{
						try
						{
							// Try to open, if fail create directories
							if (outDir.equals("/") && tempStr.startsWith("/")) { outDir=""; FS2="";}
							// resolveEntryPath throws IOException for names that leave outDir,
							// such as "../x". That is not a FileNotFoundException, so it skips the
							// fallback and reaches the outer handler, which returns 0.
							fOut = new FileOutputStream(resolveEntryPath(outDir + FS2, tempStr));	
						}
						catch (FileNotFoundException fnfe)
						{
							// Reached when the parent folder is missing; the path has already
							// passed resolveEntryPath, so the fallback opens the same checked
							// path. Math.max keeps a name without "/" from making a negative
							// index.
							buildDirectory(outDir + FS2 + tempStr.substring(0,Math.max(0, tempStr.lastIndexOf("/"))));
							if (!tempStr.endsWith("/")) fOut = new FileOutputStream(outDir + FS2 + tempStr);	
						}
						
						int count;
						// fOut is wrapped and closed through zBuffer for every file entry.
						zBuffer = new BufferedOutputStream(fOut,DATA_BLOCK_SIZE);
						
						byte[] data = new byte[DATA_BLOCK_SIZE];
						
					   if (!ze.getName().endsWith("/"))
				       {
							//write the files to the disk
							while ((count = zin.read(data, 0,DATA_BLOCK_SIZE)) != -1) 
							{
								zBuffer.write(data, 0, count);
							}
							zBuffer.flush();
				       }
						
						// Closing the buffer also closes fOut, so each entry's file is released
						// before the next entry.
						zBuffer.close();
					}
					
				}
				// Closes this archive before the next one is opened.
				zin.close();
				
			}
		}
		catch (NullPointerException e)
        {
				// Each handler prints the message and returns 0; other runtime exceptions are not
				// caught here.
				returnValue = 0;
				System.out.println("Error in UnZipFiles NullPointerException: " + e.getMessage()); 
        }
		catch (FileNotFoundException e)
		{
				returnValue = 0;
				System.out.println("Error in UnZipFiles FileNotFoundException: " + e.getMessage()); 
        } 
        catch (IOException e2)
        {
				returnValue = 0;
				System.out.println("Error in UnZipFiles IOException: " + e2.getMessage()); 
        } 
		
		return returnValue;
	}
	
	
	
	/**
	 * Extracts all file entries of one archive SourceDir/SourceFile into outDir. Returns 1 on
	 * success and 0 on any exception.
	 */
	public int UnZipFile(String SourceDir, String SourceFile, String outDir)
	{
		int returnValue = 0;
		BufferedOutputStream zBuffer;
		
		FileOutputStream fOut = null;
		
		try
		{

			SourceDir=SourceDir.replace('\\', '/');
			outDir=outDir.replace('\\', '/');
	
			String FS="";
			
			if (!SourceDir.endsWith("/")) FS="/";
			
			ZipEntry ze;
			
			returnValue=1;

			FileInputStream fin = new FileInputStream(SourceDir + FS + SourceFile);
			
			ZipInputStream zin = new ZipInputStream(fin); 

			while ((ze = zin.getNextEntry()) != null) 
			{
				
				String tempStr=ze.getName();
				String FS2="";
				
				// Unlike UnZipFiles, an outDir of exactly "/" never gets an extra slash.
				if (!outDir.equals("/") && !outDir.endsWith("/") && !tempStr.startsWith("/")) FS2="/";
				
				
				if (!tempStr.endsWith("/"))
				{	
					try
					{
						// Closes any stream still held from an earlier entry before opening the
						// next.
						if (fOut!=null)
						{
							fOut.close();
							fOut=null;
						}
						
						// An absolute entry name under a root outDir is used as is.
						if (outDir.equals("/") && tempStr.startsWith("/")) {outDir=""; FS2="";}
						fOut = new FileOutputStream(resolveEntryPath(outDir + FS2, tempStr));	
					}
					catch (FileNotFoundException fnfe)
					{
						// Creates the entry's parent folders, then retries the open; the path has
						// already passed resolveEntryPath.
						buildDirectory(outDir + FS2 + tempStr.substring(0,tempStr.lastIndexOf("/")));
						if (!tempStr.endsWith("/")) fOut = new FileOutputStream(outDir + FS2 + tempStr);	
					}
					
					int count;
					zBuffer = new BufferedOutputStream(fOut,DATA_BLOCK_SIZE);
					
					byte[] data = new byte[DATA_BLOCK_SIZE];
					
				    if (!ze.getName().endsWith("/"))
			       {
						//write the files to the disk
						while ((count = zin.read(data, 0,DATA_BLOCK_SIZE)) != -1) 
						{
							zBuffer.write(data, 0, count);
						}
						zBuffer.flush();
			       }
					
					zBuffer.close();
				}
				
			}
			zin.close();
			// fOut was closed through zBuffer; closing it again here has no effect.
			if (fOut!=null) fOut.close();
			fin.close();
		}
		catch (Exception e)
        {
				returnValue = 0;
				System.out.println("Errore in UnZipFile: " + e.getMessage()); 
        }
		
		return returnValue;
	}

	
	
	/**
	 * Like the three-argument UnZipFile, but only entries whose full name contains String2Find,
	 * ignoring case, are extracted.
	 */
	public int UnZipFile(String SourceDir, String SourceFile, String outDir, String String2Find)
	{
		int returnValue = 0;
		BufferedOutputStream zBuffer;
		
		FileOutputStream fOut = null;
		
		try
		{

			SourceDir=SourceDir.replace('\\', '/');
			outDir=outDir.replace('\\', '/');
	
			String FS="";
			
			if (!SourceDir.endsWith("/")) FS="/";
			
			ZipEntry ze;
			
			returnValue=1;
			
			FileInputStream fin = new FileInputStream(SourceDir + FS + SourceFile);
			
			ZipInputStream zin = new ZipInputStream(fin); 

			while ((ze = zin.getNextEntry()) != null) 
			{
				
				String tempStr=ze.getName();
				String FS2="";
				
				// Matches anywhere in the path, so "data" also selects "olddata/x.txt".
				if (tempStr.toLowerCase().indexOf(String2Find.toLowerCase())!=-1)
				{
					if (!outDir.equals("/") && !outDir.endsWith("/") && !tempStr.startsWith("/")) FS2="/";
					
					
					if (!tempStr.endsWith("/"))
					{	
						try
						{
							if (fOut!=null)
							{
								fOut.close();
								fOut=null;
							}
							
							if (outDir.equals("/") && tempStr.startsWith("/")) {outDir=""; FS2="";}
							fOut = new FileOutputStream(resolveEntryPath(outDir + FS2, tempStr));	
						}
						catch (FileNotFoundException fnfe)
						{
							buildDirectory(outDir + FS2 + tempStr.substring(0,tempStr.lastIndexOf("/")));
							if (!tempStr.endsWith("/")) fOut = new FileOutputStream(outDir + FS2 + tempStr);	
						}
						
						int count;
						zBuffer = new BufferedOutputStream(fOut,DATA_BLOCK_SIZE);
						
						byte[] data = new byte[DATA_BLOCK_SIZE];
						
					   if (!ze.getName().endsWith("/"))
				       {
							//write the files to the disk
							while ((count = zin.read(data, 0,DATA_BLOCK_SIZE)) != -1) 
							{
								zBuffer.write(data, 0, count);
							}
							zBuffer.flush();
				       }
						
						zBuffer.close();
					}
				}
				
			}
			zin.close();
			if (fOut!=null) fOut.close();
			fin.close();
		}
		catch (Exception e)
        {
				returnValue = 0;
				System.out.println("Errore in UnZipFile: " + e.getMessage()); 
        }
		
		return returnValue;

	} //UnZipFile
	
	/**
	 * Checks that dirPrefix + entryName stays inside dirPrefix once both are canonicalized, and
	 * returns the plain concatenation. For example, prefix "/out/" with "../etc/x" resolves to
	 * "/etc/x", which does not start with "/out/", so an IOException is thrown.
	 */
	private static String resolveEntryPath(String dirPrefix, String entryName) throws IOException
	{
		// An empty prefix means the file-system root is the base.
		String basePath = new File(dirPrefix.length() == 0 ? "/" : dirPrefix).getCanonicalPath();
		String targetPath = new File(dirPrefix + entryName).getCanonicalPath();
		// Appending the separator stops "/out2/x" from passing as inside "/out".
		String baseWithSep = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.startsWith(baseWithSep))
		{
			throw new IOException("Zip entry outside output directory: " + entryName);
		}
		// The returned path is the uncanonicalized one the caller built.
		return dirPrefix + entryName;
	}
	
	
	//*******************************************
	// Directories
	//*******************************************
	

	
	public int MakeDirectory(String dirPath)
	{
			// Returns 1 unless buildDirectory throws; the mkdirs results are not checked.
			int returnValue=1;
		try
		{
			buildDirectory(dirPath);
		}
		catch (IOException ie)
		{
			returnValue = 0;
			System.out.println("Error in MakeDirectory: " + ie.getMessage()); 
		} 
		return returnValue;
	}
	
	
	
	/**
	 * Creates every level of newDirectory, splitting on "/" and rebuilding the path from "/", so a
	 * path without a leading slash is still treated as starting at the root. For example "sd/x/y"
	 * creates "/sd/", "/sd/x/", "/sd/x/y/".
	 */
	protected void buildDirectory(String newDirectory) throws IOException
	{

		int last = 0;
        String temp = new String();
        StringTokenizer levels = new StringTokenizer(newDirectory, "/");

        // Calculate how many path levels there are

        int noOfLevels = levels.countTokens();

        // Represents the path as produced so far
        StringBuffer path = new StringBuffer();
      
        // The rebuilt path always starts at the root; empty segments from doubled slashes are
        // skipped by the tokenizer.
        path.append("/");
        
        // Iterate around each level adding all new directories

        for (last = 0; last < noOfLevels; last++) {
            temp = levels.nextToken();
            path.append(temp + "/");

            File dir = new File(path.toString());
            File file = new File(dir.getAbsolutePath());
            // mkdirs returns false both for an existing folder and for one it cannot create, and
            // the result is ignored.
            file.mkdirs();
        }
    }
    
	


	    
	//*******************************************
	// Files
	//*******************************************
	    

	
	
	public int MoveFiles(String FilePath, String destDir)
	{
		// Renames every plain file of FilePath into destDir; returns 1 unless an exception is
		// thrown.
		int returnValue=0;
		try
		{
			
			String FS2="/";
			StringTokenizer st = new StringTokenizer(GetFileList(FilePath), "|");
			String FS="";
			if (!FilePath.endsWith("/")) FS="/";
			if (destDir.endsWith("/")) FS2="";
			String fileName ="";
			while (st.hasMoreTokens())
			{
				fileName = st.nextToken();
				File oldFile = new File (FilePath + FS + fileName);
				// renameTo's boolean result is ignored, so a file that cannot be moved still
				// leaves the result at 1.
				oldFile.renameTo(new File(destDir + FS2 + fileName));
			}
			returnValue=1;
		}
		catch (Exception e)
		{
			returnValue=0;
			System.out.println("Errore in MoveFiles: " + e.getMessage()); 
		}
	    	
		return returnValue;
	}
	
	
	
	

	
	/**
	 * Moves by copying then deleting; the source is deleted only if the copy succeeded, and false
	 * from either step is returned.
	 */
	public boolean MoveFile(String FileNamePath, String newFileNamePath)
	{
		boolean retVal;
		retVal=CopyFile(FileNamePath, newFileNamePath);
		if (retVal==true)
		{
			retVal=DeleteFile(FileNamePath);
		}
		return retVal;
	}

	
	


	/**
	 * Deletes files in strDirPath whose names contain strMask. Stops at the first failure and
	 * returns 0, or returns 1.
	 */
	public int DeleteFiles(String strDirPath, String strMask)
	{
		StringTokenizer st = new StringTokenizer(GetFileList(strDirPath, strMask), "|");
		String FS="/";
		int retVal=1;
		if (strDirPath.endsWith("/") || strDirPath.endsWith("\\")) FS="";
		boolean showExc=true;
		// Files after the failed one stay in place.
		while (st.hasMoreTokens() && showExc==true)
		{
			showExc=DeleteFile(strDirPath + FS + st.nextToken());
			if (showExc==false) retVal=0;
		}
		return retVal;
	}

	//******************
	
	
	public static boolean DeleteFile(String Filename)
	{
		// A file that does not exist counts as deleted and gives true.
		boolean retVal=false;
		try
		{
			File fileName = new File(Filename);
			// File.delete also removes an empty directory, which is how the tree deleters remove
			// folders.
			if (fileName.exists()) retVal = fileName.delete();
			else retVal=true;
		}
		catch (Exception ex)
		{
			retVal=false;
			ex.printStackTrace();
		}
		return retVal;
	}

	
	/**
	 * Converts the path and deletes it with everything beneath it.
	 */
	public static boolean DeleteRecursive(String path){
		return DeleteRecursive(new File(path));
	}
	
	/**
	 * Deletes children depth first, then the node itself. Stops at the first failure and returns
	 * false, leaving later children in place.
	 */
	public static boolean DeleteRecursive(File fileOrDirectory) {
		 
		boolean retVal=true;
	    if (fileOrDirectory.isDirectory()){
	        // listFiles is called only after isDirectory returned true.
	        for (File child : fileOrDirectory.listFiles()){
	            retVal=DeleteRecursive(child);
	            if (retVal==false) break;
	        }
	    }
	    // A directory is removed only after all its children were.
	    if (retVal==true)
	    {
	    	retVal = fileOrDirectory.delete();
	    }

	    return retVal;
	}

	
	  /**
	   * Empties FilePath by deleting each subdirectory's content and then the subdirectory itself,
	   * then the files. The root itself stays.
	   */
	  private boolean RecursiveDelTree(String FilePath)
	  {
		  String FS="/";
		  String DirsinRoot="";
		  StringTokenizer st;
		  String tempDirs="";
		  boolean returnValue=true;
		  
		  if (FilePath.endsWith("/")) FS="";
		  DirsinRoot = GetDirList(FilePath);
    	
		  st = new StringTokenizer(DirsinRoot,"|");
		  while (st.hasMoreTokens() && returnValue==true)
		  {
			  tempDirs = st.nextToken();
        	
			  returnValue=RecursiveDelTree(FilePath + FS + tempDirs);
			  // A subdirectory is deleted only once its own recursion succeeded and left it empty.
			  if (returnValue==true) returnValue=DeleteFile(FilePath + FS + tempDirs);
        
		  }	
    	
		  DirsinRoot = GetFileList(FilePath);
    	
		  st = new StringTokenizer(DirsinRoot,"|");
    	
		  // Files are deleted only if every subdirectory was removed.
		  if (returnValue==true)
		  {
			  while (st.hasMoreTokens() && returnValue==true)
			  {
				  tempDirs = st.nextToken();
		        
				  returnValue=DeleteFile(FilePath+ FS + tempDirs);
			  }
		  }
		  return returnValue;
	  }
	  
	  /**
	   * Empties the tree but keeps StartPath itself.
	   */
	  public boolean DeleteTree(String StartPath)
	  {
		return DeleteTree(StartPath, false);
	  }
	  
	  
	  /**
	   * Empties StartPath; with delRoot true also removes it, and only if emptying succeeded.
	   */
	  public boolean DeleteTree(String StartPath, boolean delRoot)
	  {
		  boolean retVal; 
		  
		  retVal=RecursiveDelTree(StartPath);
		  
		  // Cancella la radice
		  if (retVal==true && delRoot==true) retVal=DeleteFile(StartPath);
		  
		 
		  
		  return retVal;
		  
	  }
	  
	 //*********** UTILITIES *******************
	 
	  
	  public static String cambiaApici(String p){
	    // Doubles every single quote, the escaping used inside SQL string literals, so "l'acqua"
	    // becomes "l''acqua"; strings without quotes are returned as they are.
	    String retVal=p;
	    
	    if (p.indexOf("'")!=-1)
	    {
	    	retVal= "";
	
	    	int i=0;
	    	int j=p.length();
	    	String temp;
	    	while (i<j)
	    	{
	    		// Copies one character at a time, doubling each quote.
	    		temp=p.substring(i, i+1);
	    		if (temp.equals("'"))
	    			retVal+= "''";
	    		else
	    			retVal+= temp;
	    		i+=1;
	    	}
	    }
	    return retVal;
	  }
	  
	
	    /**
	     * String counterpart of NullValue(Object): null becomes "", other values are returned
	     * unchanged.
	     */
	    public static String NullValue(String p1){
	    	String p2="";
	    
	    	if  (p1==null) p2=""; 	else p2=p1;
	    
	    	return p2;
	    }
	    
	    
	    
	 	 /**
	 	  * Replaces every non-overlapping occurrence of find, scanning left to right. For example
	 	  * replace("ab","X","cabab") counts 2 matches, presizes 5 + 2*(1-2) = 3 characters and
	 	  * returns "cXX".
	 	  */
	 	 public static String replace(String find, String replace, String str)
	  	    {
	  	        int i=0;
	  	        int j=0;
	  	        
	  	        // First pass only counts matches, to size the buffer exactly.
	  	        while (str.indexOf(find, j)!=-1)
	  	        {
	  	        	i+=1;
	  	        	j=str.indexOf(find, j)+find.length();
	  	        }
	  	        
	  	        // The capacity cannot go negative because the matched text never exceeds str's
	  	        // length.
	  	        StringBuffer sb = new StringBuffer(str.length() + i*(replace.length()-find.length()));
	  
	  	        j=0;
	  	        i=str.indexOf(find, j);
	  	        // Copies the text between matches and the replacement; after the loop the rest
	  	        // after the last match is added.
	  	        while (i>=0)
	  	        { 
	  	            sb.append(str.substring(j, i)).append(replace);
	  	            j = i+find.length();
	  	            i = str.indexOf(find,j);
	  	        } //while
	  	        sb.append(str.substring(j));
	  	        return sb.toString();
	  	} //replace
	 	 
	 	 
	    
		/**
		 * Returns the first file in dirPath whose name starts with fileNameStart and ends with
		 * fileNameEnd, ignoring case, or defaultFileName if none matches.
		 */
		public String GetFileName(String dirPath, String fileNameStart, String fileNameEnd, String defaultFileName)
		{
			String fileNameReturn = "";
		
			// The list comes from the case-sensitive substring filter, so only names containing
			// fileNameEnd in exactly that case reach the case-insensitive checks below.
			StringTokenizer st = new StringTokenizer(GetFileList(dirPath,fileNameEnd), "|");
		
			String tempFileName="";
			while (st.hasMoreTokens())
			{
				tempFileName = st.nextToken();
				// The name must be strictly longer than both prefix and suffix, so a file named
				// exactly like either one is not chosen.
				if (tempFileName.length()>fileNameEnd.length() && tempFileName.length()>fileNameStart.length())
				{
					if (tempFileName.substring(0 ,fileNameStart.length()).equalsIgnoreCase(fileNameStart) && tempFileName.substring(tempFileName.length() - fileNameEnd.length()).equalsIgnoreCase(fileNameEnd))
					{
						fileNameReturn = tempFileName;
						break;
					}
				}
			}

			if (fileNameReturn.equals("")) fileNameReturn=defaultFileName;
		
			return fileNameReturn;
		}

		/**
		 * Same search as GetFileName over all files, returning dirPath joined to the found or
		 * default name.
		 */
		public String GetFileNameAndPath(String dirPath, String fileNameStart, String fileNameEnd, String defaultFileName)
		{
			String fileNameReturn = "";
		
			// No pre-filter here, so the suffix check is case-insensitive for every file.
			StringTokenizer st = new StringTokenizer(GetFileList(dirPath), "|");
		
			String tempFileName="";
			String FS="/";
			if (dirPath.endsWith("/")) FS="";
			
			while (st.hasMoreTokens())
			{
				tempFileName = st.nextToken();
				if (tempFileName.length()>fileNameEnd.length() && tempFileName.length()>fileNameStart.length())
				{
					if (tempFileName.substring(0 ,fileNameStart.length()).equalsIgnoreCase(fileNameStart) && tempFileName.substring(tempFileName.length() - fileNameEnd.length()).equalsIgnoreCase(fileNameEnd))
					{
						fileNameReturn = dirPath + FS + tempFileName;
						break;
					}
				}
			}

			// The default name is returned with the directory prefix too.
			if (fileNameReturn.equals("")) fileNameReturn=dirPath+ FS + defaultFileName;
		
			return fileNameReturn;
		}

		
		
		  /**
		   * Copies a file by loading it whole into memory; returns true on success and false after
		   * printing the error.
		   */
		  public static boolean CopyFile(String nomeFileSorgente, String nomeFileDestinazione)
		  {
			  boolean returnValue=false;
			  
			  try
			  {
	    				

				    // The length is cast to int, and a single read call fills the buffer.
				    int size = (int) new File(nomeFileSorgente).length();
				    byte[] data = new byte[size];
				    
				    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(nomeFileSorgente));
				    bis.read(data, 0, data.length);
				    bis.close();
	
				  // The destination is created or overwritten.
				  BufferedOutputStream baos1 = new BufferedOutputStream(new FileOutputStream(nomeFileDestinazione));
				    baos1.write(data, 0, size);
				    baos1.flush();
				    baos1.close();
	
				    returnValue=true;
			  }
			  catch (Exception ex)
			  {
				  System.out.println("Errore in CopyFile: " + ex.getMessage());
			  }
			  return returnValue;
		  } // CopyFile
		

	/**
	 * Creates a single folder level with mkdir, so missing parents make it fail quietly; returns 1
	 * unless an exception is thrown.
	 */
	public int CreateFolder(String dirPath)
	{
		try
		{
			if (!IsDir(dirPath))
			{
				File f = new File(dirPath);
				if (!f.exists())
				{
					// mkdir's result is ignored.
					f.mkdir();
				}
			}
			return 1;
		}
		catch (Exception e)
		{
			System.out.println("Error in Create Folder: " + e.getMessage()); 
			return 0;
		}
	}
	
	
	/**
	 * Appends WriteString plus the platform line separator to a file, creating it if missing.
	 * Returns false on IOException.
	 */
	public boolean WritePlainFile(String FileNamePath, String WriteString)
	{
		String newLine=System.getProperty("line.separator");
		boolean returnValue=false;
		try {
			  // Mode "rw" creates the file if absent; seeking to its length makes each call
			  // append.
			  RandomAccessFile oFile = new RandomAccessFile(new File(FileNamePath), "rw");
			  oFile.seek( oFile.length() );

				int myIndex=0;
				while (myIndex<WriteString.length())
				{
					// Encodes and writes the text in 1000-character slices, the last slice taking
					// whatever remains.
					oFile.write(WriteString.substring(myIndex,((myIndex+1000) > WriteString.length() ? WriteString.length() : (myIndex+1000))).getBytes("UTF-8"));
					myIndex+=1000;
				}
			  // The platform line separator ends every record written.
			  oFile.write(newLine.getBytes("UTF-8"));
			  oFile.close();
		
			  returnValue=true;
		} catch (IOException ie) {
		  System.out.println("Error while opening log file : " + FileNamePath + "\n" + ie);
		}		
		return returnValue;
	}
	
	

	/**
	 * Formats through the String version, then parses back, so the result is truncated or rounded
	 * to numDec decimals.
	 */
	public float FormatNumber(float parNumber, int numDec, boolean roundJOE)
	{
		return Float.parseFloat(FormatNumber(Float.toString(parNumber), numDec, roundJOE));
	}
	
	/**
	 * numDec is ignored and 0 used, so the String version returns the digits unchanged.
	 */
	public int FormatNumber(int parNumber, int numDec, boolean roundJOE)
	{
		return Integer.parseInt(FormatNumber(Integer.toString(parNumber), 0, roundJOE));
	}
	
	/**
	 * As with the int overload, numDec is forced to 0.
	 */
	public long FormatNumber(long parNumber, int numDec, boolean roundJOE)
	{
		return Long.parseLong(FormatNumber(Long.toString(parNumber), 0, roundJOE));
	}
	
	/**
	 * The String version keeps any 'E' in Double.toString output as plain text.
	 */
	public double FormatNumber(double parNumber, int numDec, boolean roundJOE)
	{
		return Double.parseDouble(FormatNumber(Double.toString(parNumber), numDec, roundJOE));
	}
	
	
		/**
		 * Truncates or rounds a decimal string to numDec places, padding with zeros. The digit
		 * after the kept places rounds up only when greater than 5, and only with roundJOE. For
		 * example "2.678" with 2 places gives "2.68", while "2.675" gives "2.67". A ',' separator
		 * is kept as it is.
		 */
		public String FormatNumber(String parNumber, int numDec, boolean roundJOE)
		{
			
	      	int myIndex=0;
	      	String myZeros="0000000000000000000000";
	      	String myNumber="";
	      	myNumber=parNumber;
	
	      	// A ',' counts as a decimal separator only for finding its position.
	      	if (myNumber.replace(',','.').indexOf(".")!=-1)
	      	{
	      		// Fill with zero
	      		myNumber=(myNumber+myZeros).substring(0,(myNumber.replace(',','.').indexOf(".")+1 + numDec + 1));
	      	}
	      	else
	      	{
	      		myNumber=(myNumber + "." + myZeros);
	      		// Integers get a "." and zeros; "42" with 2 places becomes "42.000", and with 0
	      		// places "42.0".
	      		myNumber=(myNumber).substring(0,(parNumber.length()+1 + numDec + 1));
	      	}
	
	      	// Reached only if no digit followed the separator.
	      	if (myNumber.endsWith(".")) 
	      	{
	      		myNumber=myNumber.substring(0,myNumber.length()-1); 
	      	}
	      	else
	      	{
	      		// The extra digit decides rounding and is always removed, whichever branch runs.
	      		if (new Integer(myNumber.substring(myNumber.length()-1)).intValue() > 5 && roundJOE)
	      		{
	      			myNumber = myNumber.substring(0,myNumber.length()-1);
	      			myIndex = new Integer(myNumber.substring(myNumber.length()-1)).intValue() + 1;
	      			// A 9 that would become 10 is handed to incrementLastDigit to carry: "1.996"
	      			// with 2 places becomes "1.99", then "2.00".
	      			if (myIndex==10)
	      			{
	      				myNumber=incrementLastDigit(myNumber);
	      			}
	      			else
	      			{
	      				myNumber=myNumber.substring(0,myNumber.length()-1) + myIndex;
	      			}
	      		}
	      		else
	      		{
	      			myNumber=myNumber.substring(0,myNumber.length()-1);
	      		}
	      	}
	      	
	      	// With 0 places the number ends with a separator after the extra digit is cut, so
	      	// "42." becomes "42".
	      	if (myNumber.endsWith(".") && numDec==0) myNumber=myNumber.substring(0,myNumber.length()-1);
	      	
	      	return myNumber;
	
		} //FormatNumber
	
			

		/**
		 * Formats with FormatNumber, then sets the decimal separator and inserts thousandDelim
		 * every three integer digits. For example "1234567.891" with 2 places, "." and "," gives
		 * "1.234.567,89".
		 */
		public String FormatNumber(String parNumber, int numDec, String thousandDelim, String decimalDelim, boolean roundJOE)
		{
			// Call the Overload version of this method with custom paramenters
			String myNumber="";
			myNumber=parNumber;
			
			// Any input containing 'E', such as Double.toString exponent output, is returned
			// unformatted.
			if (myNumber.indexOf("E") != -1)
				return parNumber;
			else
				myNumber = FormatNumber(parNumber, numDec, roundJOE);
			
			// With 0 places there is no separator left to replace.
			if (numDec>0)
				myNumber = myNumber.replace(',',decimalDelim.charAt(0)).replace('.',decimalDelim.charAt(0));

			String tempStr="";
			
			if (!thousandDelim.equals(""))
			{
					
					tempStr="";
					
					String tempStr2="";
					String intPart = myNumber;
					if (myNumber.indexOf(decimalDelim) != -1)
						intPart = myNumber.substring(0, myNumber.indexOf(decimalDelim));
					
					// The integer part is reversed so groups of three can be counted from its
					// right end.
					intPart=reverseString(intPart);
					
					for (int i2=1; i2<=intPart.length(); i2++)
					{
						tempStr = tempStr + intPart.substring(i2-1,i2);
						// No delimiter follows the last group, so "123" gets none and "1234"
						// becomes "1.234" after reversal.
						if (i2%3==0 && i2<intPart.length()) tempStr=tempStr + thousandDelim;
					}
					
				// The decimal part, with its separator, is appended again after the grouped
				// integer part.
				myNumber = reverseString(tempStr) + (myNumber.indexOf(decimalDelim) != -1? myNumber.substring(myNumber.indexOf(decimalDelim)) : tempStr2);
			}
			
			return myNumber;

		} //FormatNumber

		/**
		 * Adds one to the last digit with carry, skipping '.' and ','. A carry past the first
		 * digit is placed before it, so "9.99" gives "10.00".
		 */
		private String incrementLastDigit(String num) {
			char[] c = num.toCharArray();
			int i = c.length - 1;
			while (i >= 0) {
				// Digits 0 to 8 absorb the carry and end the work.
				if (c[i] >= '0' && c[i] <= '8') { c[i]++; return new String(c); }
				if (c[i] == '9') c[i] = '0';
				else if (c[i] != '.' && c[i] != ',') break;
				i--;
			}
			// Reached when the carry runs past every digit; a "1" is inserted after any non-digit
			// prefix, so "-9.9" gives "-10.0".
			return num.substring(0, i + 1) + "1" + new String(c, i + 1, c.length - i - 1);
		}

		/**
		 * Builds the reversed string one character at a time.
		 */
		public String reverseString(String source) {
		      String dest = "";
		      for (int i = 0; i < source.length(); i++) {
		        dest = dest + source.substring(source.length() - i - 1, source.length() - i);
		      }
		      return dest;
		}
		
		/**
		 * Cuts a stack trace into pieces of at most MAX_ROW_CHARS characters returned as tokens.
		 * For example, 500 characters give pieces of 220, 220 and 60.
		 */
		public static StringTokenizer SplitStackTrace(String stackTraceString) {
		
			// Existing '|' characters become spaces so that only the cuts act as delimiters.
			String tmpStr = stackTraceString.replace('|', ' ');
			
			// A trace of exactly 220 characters enters this branch but the loop does not run, so
			// it stays a single token.
			if (tmpStr.length()>=MAX_ROW_CHARS)
			{
				String tmpStackLine = "";
				while (tmpStr.length()>MAX_ROW_CHARS)
				{
					tmpStackLine=tmpStackLine + tmpStr.substring(0,MAX_ROW_CHARS) + "|";
					tmpStr= tmpStr.substring(MAX_ROW_CHARS);
				}
				tmpStr=tmpStackLine + tmpStr;
				if (tmpStr.endsWith("|")) tmpStr=tmpStr.substring(0,tmpStr.length()-1);
			}
			
			return new StringTokenizer(tmpStr, "|");
		}
		
		/**
		 * Trims before parsing; non-numeric or null input throws instead of returning a default.
		 */
		public static int parseInt(String p1)
		{
			return Integer.valueOf(p1.trim());
		}
		

		/**
		 * Filter used by GetFileList: accepts names containing the stored text, case-sensitive. An
		 * inner class, so it is created from an instance.
		 */
		class DirFilter implements FilenameFilter
		{
			String fileFilter;
			DirFilter(String fileFilter)
			{
				this.fileFilter = fileFilter;
			}
				
			@Override
			public boolean accept(File dir, String name)
			{
				File f = new File(name);
				String fileName = f.getName();
				// The directory argument is not used; only the name is tested, and an empty filter
				// accepts every name.
				return fileName.indexOf(fileFilter) != -1;
			}
		} // DirFilter
	
}
