/*
 * Groups static and instance helpers for date strings and day-boundary timestamps, whole-file
 * reads, '|'-joined directory listings, zip creation and extraction, recursive deletion and
 * string-based number formatting. GetFileList and GetDirList produce the '|'-joined name strings
 * that the zip, move, delete and file-lookup methods split again with StringTokenizer. Zipping
 * walks folders recursively and writes every entry into one ZipOutputStream opened by the public
 * caller. Unzipping checks each entry path with checkEntryPath before writing and creates missing
 * parent folders through buildDirectory. Failures are mostly reported as return values such as 0,
 * false, "" or null after the error is printed, rather than thrown.
 */
package it.obvaria.gpslib.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import it.obvaria.gpslib.constants.LibConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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

/**
 * The listing, zip, unzip, tree-deletion and FormatNumber methods are instance methods that call
 * each other through this, so they need an instance; the date, copy, delete and string helpers are
 * static.
 */
public class MiscUtils {

	/**
	 * Read once when the class loads, so getDateForDb keeps using this zone even if the default
	 * zone changes later; getCalendar instead reads the default on every call.
	 */
	private static final TimeZone TimeZ = TimeZone.getDefault();
	private Context ctx;
	/**
	 * 2048 bytes: the buffer used by each unzip copy loop, and, multiplied by four (8192), the
	 * read buffer in ZipFiles.
	 */
	protected final int DATA_BLOCK_SIZE = 2 * 1024; // 2k
	/**
	 * Row width for SplitStackTrace: no piece it returns is longer than 220 characters.
	 */
	private static final int MAX_ROW_CHARS = 220;
	
	public MiscUtils(Context ctx)
	{
		this.ctx = ctx;
	}
	
	public static String getDateForDb(){
		return getDateForDb(true, -1);
	}
	
	
	public static String getDateForDb(boolean padNumber){
		return getDateForDb(padNumber, -1);
	}

	/**
	 * Builds "year-month-day hour:minute:second" from a Calendar in the zone held by TimeZ. A
	 * timestamp of -1 means now; any other value is taken as epoch milliseconds. Hour, minute and
	 * second always get two digits, so month 3 with hour 7 gives "-03-" and "07:" when padNumber
	 * is set, and "-3-" with "07:" when it is not.
	 */
	public static String getDateForDb(boolean padNumber, long timestamp) {
		String r = "";
		Calendar c = Calendar.getInstance(TimeZ);
		if (timestamp != -1) {
			c.setTimeInMillis(timestamp);
		}
		String year = Integer.toString(c.get(Calendar.YEAR));
		// Calendar counts months from 0 to 11, hence the +1.
		String month = Integer.toString(c.get(Calendar.MONTH) + 1);
		String day = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
		String hour = Integer.toString(c.get(Calendar.HOUR_OF_DAY));
		String minute = Integer.toString(c.get(Calendar.MINUTE));
		String second = Integer.toString(c.get(Calendar.SECOND));
		String date = "";
		
		// month and day are padded only on request, time fields always
		date = month.length() == 1 && padNumber ? "0" + month : month;
		r = year + "-" + date + "-";
		date = (day.length() == 1 && padNumber) ? "0" + day : day;
		r += date + " ";
		date = hour.length() == 1 ? "0" + hour : hour;
		r += date + ":";
		date = minute.length() == 1 ? "0" + minute : minute;
		r += date + ":";
		date = second.length() == 1 ? "0" + second : second;
		r += date;
		return r;
	}

	/**
	 * Parses one second past midnight of the given day in the default zone and returns epoch
	 * milliseconds, or 0 after logging if parsing fails. SimpleDateFormat is lenient by default,
	 * so a single-digit month or day is accepted as well.
	 */
	public static long getDateTS(String year, String month, String day) {
		// YYYY-MM-DD 00:00:01.0
		String datereference = year + "-" + month + "-" + day + " 00:00:01.0";
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		long ts = 0;
		try {
			Date date1 = date.parse(datereference);
			ts = date1.getTime();
		} catch (ParseException e) {
			Log.e(LibConstants.TAG, e.getMessage());
		}
		return ts;
	}

	/**
	 * Parses 23:59:59 of the given day and then steps back 86,400,000 ms (24 hours), which gives
	 * the evening before that day. Returns 0 on a parse failure.
	 */
	public static long getYesterDateTS(String year, String month, String day) {
		// YYYY-MM-DD 23:59:59.0
		String datereference = year + "-" + month + "-" + day + " 23:59:59.0";
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		long ts = 0;
		try {
			Date date1 = date.parse(datereference);
			date1 = new Date(date1.getTime() - 86400000L);
			ts = date1.getTime();
		} catch (ParseException e) {
			Log.e(LibConstants.TAG, e.getMessage());
		}
		return ts;
	}

	/**
	 * Copies the file into memory through a 16 KB buffer, one read at a time, until read returns
	 * -1. Returns null after printing the stack trace when the file can't be opened or read.
	 */
	public byte[] FileToBytes(String fileLoc) {
		try {
			InputStream is = new FileInputStream(new File(fileLoc));
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int bufLength = 1024 * 16;
			byte[] buf = new byte[bufLength];
			int readLen = 0;
			while ((readLen = is.read(buf, 0, bufLength)) != -1) {
				os.write(buf, 0, readLen);
			}
			os.flush();
			byte[] data = os.toByteArray();
			os.close();
			is.close();

			return data;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	
    /**
     * Returns the asset's text with '\n' after every line, the last one included; readLine strips
     * the original line endings, so "\r\n" comes back as '\n'. An IOException gives "", and the
     * reader is closed in finally on both paths.
     */
    public static String readAsset(Activity ctx, String filename) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(ctx.getAssets().open(filename)));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null)
                buffer.append(line).append('\n');
            return buffer.toString();
        } catch (IOException e) {
            return "";
        } finally {
            closeStream(in);
        }
    }

    /**
     * Closes the specified stream.
     *
     * @param stream The stream to close.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

	
	/**
	 * Sends printStackTrace output, causes included, into a String instead of stderr.
	 */
	public static String getStackTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		return writer.toString();
	}

	/**
	 * Reads the file into an array sized from File.length() and encodes it with flag 0, which is
	 * Base64.DEFAULT and inserts line breaks. Any exception gives "".
	 */
	public static String getBase64(String fileName) {
		String image = "";
		try {
			File file = new File(fileName);
			int size = (int) file.length();

			byte[] bytes = new byte[size];

			BufferedInputStream buf = new BufferedInputStream(
					new FileInputStream(fileName));
			buf.read(bytes, 0, bytes.length);
			buf.close();
			image = Base64.encodeToString(bytes, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return image;
	}

	/**
	 * Replaces & * \ $ ? " and space with '_' and drops '/' and ':'. For example, "a b/c:d?.txt"
	 * becomes "a_bcd_.txt".
	 */
	public static String CleanFileName(String FileName) {
		return FileName.replace('&', '_').replace('*', '_').replace('\\', '_')
				.replace("/", "").replace(":", "").replace('$', '_')
				.replace('?', '_').replace('"', '_').replace(' ', '_');
	}

	public static Calendar getCalendar() {
		return Calendar.getInstance(TimeZone.getDefault());
	}

	/**
	 * Returns the file's lines as tokens: each line is read as UTF-8 and followed by '|', and the
	 * joined text is then tokenized on '|'. Empty lines vanish because StringTokenizer skips empty
	 * tokens, and a line that contains '|' splits into several tokens. Exceptions are swallowed,
	 * so a file that can't be opened gives an empty tokenizer.
	 */
	public static StringTokenizer ReadFile(String Path) {
		String returnString = "";

		try {
			// Apro il file
			FileInputStream inFile = new FileInputStream(Path);
			DataInputStream dis = new DataInputStream(inFile);
			BufferedReader br = new BufferedReader(new InputStreamReader(dis,
					"UTF-8"));

			// Leggo una riga alla volta e la memorizzo in una stringa
			String strLine = "";
			while ((strLine = br.readLine()) != null) {
				returnString += strLine + "|";
			}

			br.close();
			dis.close();
			inFile.close();

			// Every line read adds a '|', so with at least one line the text ends in one; only
			// that final separator is removed.
			if (returnString.endsWith("|")) {
				returnString = returnString.substring(0,
						returnString.length() - 1);
			}

		} catch (Exception e) {
		}

		return new StringTokenizer(returnString, "|");
	}

	/*
	 * Prende una stringa e fa diventare Solo la prima lettera di ogni parola in
	 * maiuscolo a meno delle parole di due lettere o delle parole tutte in
	 * maiuscolo
	 */
	public static String FirstUpperRestLower(String strInput) {
		String returnString = "";

		// Text of zero or one character is just upper-cased. Otherwise the words, split on spaces
		// with runs of spaces collapsed, are title-cased. Three kinds of word are kept as typed:
		// words of one or two letters after the first word, words already all upper-case, and
		// words whose second character is an apostrophe. For example, "la casa di MARIO" gives "La
		// Casa di MARIO".
		if (strInput.length() > 1) {
			StringTokenizer st1 = new StringTokenizer(strInput, " ");
			boolean First = true;

			while (st1.hasMoreTokens()) {
				String word = st1.nextToken();
				if ((word.length() == 2 && !First) || (word.length() == 1 && !First) || (word.toUpperCase(Locale.getDefault()).equals(word)) || (word.length() > 1 && word.substring(1, 2).equals("'"))) {
					returnString += " " + word;
				} else {
					returnString += " "
							+ word.substring(0, 1)
									.toUpperCase(Locale.getDefault())
							+ word.substring(1).toLowerCase();
				}
				First = false;
			}
		} else {
			returnString = strInput.toUpperCase(Locale.getDefault());
		}
		// trim() removes the space that was put before the first word.
		return returnString.trim();
	}

	/**
	 * Null becomes "" and anything else becomes its toString(). An argument whose static type is
	 * String binds to the String overload further down.
	 */
	public static String NullValue(Object obj) {
		String returnString = "";

		if (obj == null) {
			returnString = "";
		} else {
			returnString = obj.toString();
		}
		return returnString;
	}

	/**
	 * Prints to stdout in chunks of at most 1000 characters, and cuts each chunk just after the
	 * last splitChar it contains so that lines break on that character. For example, with "," and
	 * a 1500-character string whose last comma before position 1000 is at index 940, it prints 941
	 * characters and then works on the remaining 559.
	 */
	public static void SystemOutPrintln(String StringToPrint, String splitChar) {
		int i = 1000;

		while (StringToPrint.length() > 0) {			
			// Once 1000 or fewer characters remain, the chunk shrinks to what is left, and i never
			// grows again.
			if (StringToPrint.length() <= 1000) {
				i = StringToPrint.length();
			}

			String str = StringToPrint.substring(0, i);
			int cut = str.lastIndexOf(splitChar);
			// without a split char in the chunk, print the whole chunk
			String strToPrint = cut == -1 ? str : str.substring(0, cut + 1);

			System.out.println(strToPrint);
			StringToPrint = StringToPrint.substring(strToPrint.length());
		}
	}

	/**
	 * Pads with spaces up to Max characters. JustDir "l", in either case, appends them so the text
	 * stays left-aligned; any other value prepends them. For example, ("ab", 4, "r") gives "  ab".
	 * A string already Max long or longer comes back unchanged.
	 */
	public String MyJustify(String StringToJustify, int Max, String JustDir) {
		String returnStr = StringToJustify;

		while (returnStr.length() < Max) {
			
			if (JustDir.equalsIgnoreCase("l")) {
				returnStr += " ";
			} else {
				returnStr = " " + returnStr;
			}

		}

		return returnStr;
	}

	/**
	 * Questa funzione controlla se il file passato esiste oppure no.
	 * 
	 * Ritorna TRUE (1) se l'esito è positivo, FALSE (0) altrimenti.
	 * 
	 * E' possibile passare la directory se del caso.
	 */
	public boolean FileExists(String filePath) {
		boolean esito = false;

		File file = new File(filePath);
		if (file.exists()) {
			esito = true;
		}
		return esito;
	}

	/**
	 * ...vedi sopra
	 */
	public boolean FileExists(String FilePath, String FileName) {
		// Always joins with '/'; a FilePath that already ends in '/' gives "//", which File
		// collapses.
		return FileExists(FilePath + "/" + FileName);
	}

	/**
	 * Returns the index of the last element: -1 for an empty or null array, so loops using it run
	 * zero times.
	 */
	private int UboundArray(String[] sarray) {
		// TODO: gestire bound....
		return (sarray == null ? -1 : sarray.length -1);
	}

	/**
	 * Questa funzione controlla se il path passato è una directory oppure no.
	 * 
	 * Ritorna TRUE (1) se si tratta di una directory, FALSE (0) altrimenti.
	 * 
	 * E' possibile passare la directory se del caso.
	 */
	public boolean IsDir(String Path) {
		// True only for an existing directory; a missing path and a regular file both give false.
		File file = new File(Path);
		if (file.isDirectory()) {

			return true;
		}

		return false;
	}

	/**
	 * Lists the plain files of directory and orders them by modification time through OrderList.
	 * Order "asc", in any case, puts the oldest first; any other value puts the newest first.
	 */
	public String GetDataSortedFileList(String directory, String order) {
		String fileList = GetFileList(directory);
		fileList = OrderList(directory, fileList, order);
		return fileList;
	}

	/**
	 * Same as the two-argument version, but only names containing estensione as a substring are
	 * listed.
	 */
	public String GetDataSortedFileList(String directory, String estensione,
			String ordinamento) {
		String fileList = GetFileList(directory, estensione);
		fileList = OrderList(directory, fileList, ordinamento);
		return fileList;
	}

	/**
	 * Returns the names of non-directory entries that contain filter (see DirFilter), joined by
	 * '|'. A '|' follows an entry only when it is not the last array element, so if the last
	 * element is a directory the text ends in '|'. StringTokenizer readers ignore that trailing
	 * '|'. A missing folder yields "".
	 */
	public String GetFileList(String StringPath, String filter) {
		String returnString = "";
		String separator = "/";
		String[] sArray = null;

		File path = new File(StringPath);

		// If filter = "", then return all files
		// otherwise apply filter
		FilenameFilter finder = new DirFilter(filter);
		// list() returns null when the path is not a readable folder; UboundArray treats that
		// as an empty listing.
		sArray = path.list(finder);

		try {
			
			// The listing holds bare names, so the IsDir test needs a '/' between path and name
			// unless StringPath already ends with one.
			if (StringPath.endsWith("/")) {
				separator = "";
			}

			for (int i = 0; i <= UboundArray(sArray); i++) {
				if (!IsDir(StringPath + separator + sArray[i])) {
					returnString += sArray[i];
					if (i < UboundArray(sArray)) {
						returnString += "|";
					}
				}
			}
		} catch (SecurityException e) {
			System.out
					.println("Errore in GetFileList: " + e.getMessage());
			return "";

		}

		return returnString;
	}

	/**
	 * Pairs each name with its lastModified time as "name|millis", bubble-sorts the pairs and
	 * rebuilds the list. A list of more than 3000 names is returned as given, without sorting, and
	 * an empty list gives "". A missing file reports lastModified 0 and therefore sorts as the
	 * oldest.
	 */
	private String OrderList(String directory, String fileList, String order) {
		if (!fileList.equals("")) {
			Vector<String> vFiles = new Vector<String>();

			StringTokenizer st = new StringTokenizer(fileList, "|");

			if (st.countTokens() <= 3000) {
				while (st.hasMoreTokens()) {
					String fileName = st.nextToken();
					// A trailing '/' or '\' on directory is accepted; otherwise a '/' is inserted.
					File f = new File((directory.endsWith("/") || directory.endsWith("\\")) ? directory + fileName : directory
									+ "/" + fileName);
					vFiles.add(fileName + "|" + new Long(f.lastModified()).toString());
				}

				// ordino per data
				for (int i = 0; i < vFiles.size(); i++) {

					for (int j = 0; j < (vFiles.size() - 1); j++) {
						String fnameSrc = (String) vFiles.elementAt(j);
						String fnameDst = (String) vFiles.elementAt(j + 1);

						// The time is everything after the first '|' of the pair.
						Long dateSrc = new Long(fnameSrc.substring(fnameSrc
								.indexOf("|") + 1));
						Long dateDst = new Long(fnameDst.substring(fnameDst
								.indexOf("|") + 1));

						// Controllo il tipo di ordinamento e se gli elementi
						// sono da spostare, li sposto
						if (order.equalsIgnoreCase("asc")) {
							// ordinamento esistente
							if (dateSrc > dateDst) {
								fnameDst = (String) vFiles.elementAt(j + 1);
								vFiles.setElementAt(
										(String) vFiles.elementAt(j), j + 1);
								vFiles.setElementAt(fnameDst, j);
							}
						} else {
							// ordinamento trovato al contrario
							if (dateSrc < dateDst) {
								fnameDst = (String) vFiles.elementAt(j + 1);
								vFiles.setElementAt(
										(String) vFiles.elementAt(j), j + 1);
								vFiles.setElementAt(fnameDst, j);
							}
						}
					}
				}

				// Each sorted pair is cut just after its first '|' and another '|' is appended, so
				// tokenizing the result on '|' yields the names in sorted order.
				fileList = "";
				for (int i = 0; i < vFiles.size(); i++) {
					String s = (String) vFiles.elementAt(i);
					fileList += s.substring(0, s.indexOf("|") + 1) + "|";
				}
			}
		} else {
			fileList = "";
		}

		return fileList;
	}

	/**
	 * Like the filtered overload, but every non-directory entry is listed; the same trailing '|'
	 * and empty-folder rules apply.
	 */
	public String GetFileList(String StringPath) {
		String returstr = "";
		String separator = "/";

		File path = new File(StringPath);

		String[] sArray = path.list();

		try {
			if (StringPath.endsWith("/")) {
				separator = "";
			}

			for (int i = 0; i <= UboundArray(sArray); i++) {
				if (!IsDir(StringPath + separator + sArray[i])) {
					returstr += sArray[i];
					if (i < UboundArray(sArray)) {
						returstr += "|";
					}

				}
			}
		} catch (SecurityException e) {
			System.out
					.println("Errore in GetFileList: " + e.getMessage());
			return "";

		}

		return returstr;
	}

	/**
	 * Counterpart of GetFileList that keeps only subdirectory names, '|'-joined. The zip walkers
	 * and RecursiveDelTree use it to descend one level at a time.
	 */
	public String GetDirList(String StringPath) {
		String returstr = "";
		String separator = "/";

		File path = new File(StringPath);

		String[] sArray = path.list();

		try {
			if (StringPath.endsWith("/")) {
				separator = "";
			}

			for (int i = 0; i <= UboundArray(sArray); i++) {
				if (IsDir(StringPath + separator + sArray[i])) {
					returstr += sArray[i];
					if (i < UboundArray(sArray)) {
						returstr += "|";
					}

				}
			}
		} catch (SecurityException e) {
			System.out
					.println("Errore in GetFileList: " + e.getMessage());
			return "";

		}

		return returstr;
	}

	/**
	 * Archives without a folder prefix inside the zip; see the five-argument overload.
	 */
	public int ZipSomeFiles(String sourcePath, String zipFileName,
			String destinationDir, String extension) {
		return ZipSomeFiles(sourcePath, zipFileName, destinationDir, extension, "");
	}

	/**
	 * Writes destinationDir/zipFileName, and an empty destinationDir means sourcePath. Each
	 * subdirectory is added recursively by RecursiveZipSome, followed by its own directory entry;
	 * then come the top-level files whose names contain extension. Entry names start with zipPath
	 * plus '/', so with the default "" every entry begins with '/'. Returns 0 on any exception or
	 * when the subtree step reports 0, and 1 otherwise.
	 */
	public int ZipSomeFiles(String sourcePath, String zipFileName,
			String destinationDir, String extension, String zipPath) {
		try {
			String separator = "";
			String separator1 = "";
			String separator2 = "";

			if (!sourcePath.endsWith("/")) {
				separator = "/";
			}

			if (destinationDir.equals("") || destinationDir.equals(null)) {
				destinationDir = sourcePath;
			}
			if (!destinationDir.endsWith("/")) {
				separator1 = "/";
			}
			if (!zipPath.endsWith("/")) {
				separator2 = "/";
			}

			ZipOutputStream ZipFile = new ZipOutputStream(new FileOutputStream(destinationDir + separator1 + zipFileName));
			// Each subdirectory overwrites success, so the result of the last one decides whether
			// the top-level files are written.
			int success = 1;
			String dirList = GetDirList(sourcePath);
			StringTokenizer st = new StringTokenizer(dirList, "|");

			while (st.hasMoreTokens()) {
				String nextDir = st.nextToken();
				success = RecursiveZipSome(ZipFile, sourcePath + separator, sourcePath + separator, nextDir, zipPath + separator2, extension);
				// The folder's entry is written after the entries for its contents.
				ZipEntry ze = new ZipEntry(zipPath + separator2 + nextDir + "/");
				ZipFile.putNextEntry(ze);
				ZipFile.closeEntry();
			}
			String fileList = GetFileList(sourcePath, extension);
			StringTokenizer stFiles = new StringTokenizer(fileList, "|");

			// On a reported failure the stream is closed and 0 is returned; the archive file stays
			// on disk.
			if (success == 1) {
				while (stFiles.hasMoreTokens()) {
					String fileName = stFiles.nextToken();
					ZipEntry zipEntry = new ZipEntry(zipPath + separator2 + fileName);
					ZipFile.putNextEntry(zipEntry);
					File f = new File(sourcePath + separator + fileName);
					int long_l_bytes = (int) f.length();
					// The file's bytes go into an array sized from File.length() and are written
					// as one block.
					byte[] bytes = new byte[long_l_bytes];
					BufferedInputStream buf = new BufferedInputStream(new FileInputStream(sourcePath + separator + fileName));
					buf.read(bytes, 0, bytes.length);
					buf.close();
					ZipFile.write(bytes);
					ZipFile.closeEntry();
				}
				ZipFile.finish();
				ZipFile.close();
			} else {
				ZipFile.close();
				return 0;
			}
		} catch (Exception e) {
			System.out.println("Error in ZipSomeFiles: " + e.getMessage());
			return 0;
		}

		return 1;
	}

	/**
	 * Passes zipPath "", which the four-argument overload turns into "/", so every entry name
	 * begins with '/'.
	 */
	public int ZipFiles(String sourcePath, String zipFileName,
			String destinationDir) {
		return ZipFiles(sourcePath, zipFileName, destinationDir, "");
	}

	/**
	 * sourcePath, destinationDir and zipPath are made to end in '/' first, so the names built
	 * below are plain concatenations. Then, as in ZipSomeFiles, subdirectories are zipped
	 * recursively by RecursiveZip before the top-level files, but with no name filter.
	 */
	public int ZipFiles(String sourcePath, String zipFileName,
			String destinationDir, String zipPath) {
		try {
			if (destinationDir == null || destinationDir.equals("")) {
				destinationDir = sourcePath;
			}
			if (!sourcePath.endsWith("/")) {
				sourcePath += "/";
			}
			if (!destinationDir.endsWith("/")) {
				destinationDir += "/";
			}
			if (!zipPath.endsWith("/")) {
				zipPath += "/";
			}

			ZipOutputStream ZipFile = new ZipOutputStream(new FileOutputStream(destinationDir + zipFileName));
			int success = 1;
			String dirList = GetDirList(sourcePath);
			StringTokenizer st = new StringTokenizer(dirList, "|");

			while (st.hasMoreTokens()) {
				String nextDir = st.nextToken();
				success = RecursiveZip(ZipFile, sourcePath, sourcePath, nextDir, zipPath);
				ZipEntry ze = new ZipEntry(zipPath + nextDir + "/");
				ZipFile.putNextEntry(ze);
				ZipFile.closeEntry();
			}
			String fileList = GetFileList(sourcePath);
			StringTokenizer stFiles = new StringTokenizer(fileList, "|");

			if (success == 1) {
				while (stFiles.hasMoreTokens()) {
					String fileName = stFiles.nextToken();
					ZipEntry zipEntry = new ZipEntry(zipPath + fileName);
					ZipFile.putNextEntry(zipEntry);
					File f = new File(sourcePath + fileName);
					int long_l_bytes = (int) f.length();
					byte[] bytes = new byte[long_l_bytes];
					// Read buffer of DATA_BLOCK_SIZE * 4, which is 8192 bytes.
					BufferedInputStream buf = new BufferedInputStream(new FileInputStream(sourcePath + fileName), DATA_BLOCK_SIZE * 4);
					buf.read(bytes, 0, bytes.length);
					buf.close();
					ZipFile.write(bytes);
					ZipFile.closeEntry();
				}
				ZipFile.finish();
				ZipFile.close();
			}
		} catch (Exception e) {
			System.out.println("Error in ZipFiles: " + e.getMessage());
			return 0;
		}

		return 1;
	}

	/**
	 * An empty zipPath leaves separator2 as '/', so the single entry is named '/' followed by
	 * sourceFileName.
	 */
	public int ZipFile(String sourcePath, String sourceFileName,
			String zipFileName, String destinationDir) {
		return ZipFile(sourcePath, sourceFileName, zipFileName, destinationDir, "");
	}

	/**
	 * Creates destinationDir/zipFileName with the single entry zipPath/sourceFileName; an empty
	 * destinationDir means sourcePath. Returns 1 on success, or 0 after printing the message of
	 * any exception.
	 */
	public int ZipFile(String sourcePath, String sourceFileName,
			String zipFileName, String destinationDir, String zipPath) {
		try {
			String separator = "";
			String separator1 = "";
			String separator2 = "/";

			if (!sourcePath.endsWith("/")) {
				separator = "/";
			}
			if (destinationDir.equals("") || destinationDir.equals(null)) {
				destinationDir = sourcePath;
			}
			if (!destinationDir.endsWith("/")) {
				separator1 = "/";
			}
			if (zipPath.endsWith("/")) {
				separator2 = "";
			}

			ZipOutputStream ZipFile = new ZipOutputStream(new FileOutputStream(destinationDir + separator1 + zipFileName));
			ZipEntry zipEntry = new ZipEntry(zipPath + separator2 + sourceFileName);
			ZipFile.putNextEntry(zipEntry);
			File f = new File(sourcePath + separator + sourceFileName);
			int long_l_bytes = (int) f.length();
			byte[] bytes = new byte[long_l_bytes];
			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(sourcePath + separator + sourceFileName));
			buf.read(bytes, 0, bytes.length);
			buf.close();
			ZipFile.write(bytes);
			ZipFile.closeEntry();
			ZipFile.finish();
			ZipFile.close();

			return 1;
		} catch (Exception e) {
			System.out.println("Errore in ZipFile: " + e.getMessage());
			return 0;

		}

	}

	/**
	 * Entry names without their folder part; see the two-argument overload.
	 */
	public String GetZipFileList(String zipfile) {
		return GetZipFileList(zipfile, false);
	}

	/**
	 * Walks every entry and returns the names, each followed by '|'. A name is skipped when the
	 * text "name|" already occurs in the result. With completeName false only the part after the
	 * last '/' is kept, so "a/x.txt" and "b/x.txt" together add one "x.txt|". Any exception gives
	 * "".
	 */
	public String GetZipFileList(String zipfile, boolean completeName) {
		try {
			String returnStr = "";
			FileInputStream fin = new FileInputStream(zipfile);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				String name = ze.getName();
				if (completeName) {
					if (returnStr.indexOf(name + "|") == -1) {
						returnStr += name + "|";
					}
				} else {
					if (returnStr.indexOf(name.substring(name.lastIndexOf("/") + 1) + "|") == -1) {
						returnStr += name.substring(name.lastIndexOf("/") + 1) + "|";
					}
				}
			}
			zin.close();
			fin.close();
			return returnStr;
		} catch (Exception e) {
			System.out.println("Errore in GetZipDirList: " + e.getMessage());
			return "";
		}
	}

	/**
	 * Collects the folder part, up to the last '/', of each file entry that has one; for example,
	 * "a/b/c.txt" adds "a/b|". Directory entries are skipped, so a folder shows up only if it
	 * holds a file. A path whose "path|" text is already present is not added again, and
	 * exceptions give "".
	 */
	public String GetZipDirList(String zipfile) {
		try {
			String returnStr = "";
			FileInputStream fin = new FileInputStream(zipfile);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				String name = ze.getName();
				if (name.indexOf("/") != -1 || name.indexOf("\\") != -1) {
					if (!ze.isDirectory()) {
						if (returnStr.indexOf(name.substring(0, name.lastIndexOf("/")) + "|") == -1) {
							returnStr += name.substring(0, name.lastIndexOf("/")) + "|";
						}
					}
				}
			}
			zin.close();
			fin.close();
			return returnStr;
		} catch (Exception e) {
			System.out.println("Errore in GetZipDirList: " + e.getMessage());
			return "";

		}
	}

	/**
	 * Adds folder SourcePath+DirPath to the open archive: first each subfolder, by recursing with
	 * SourcePath extended by DirPath and then writing that subfolder's entry, and after that the
	 * folder's files. Recursion stops at the first subfolder that returns 0, and the files are
	 * then skipped. Returns 1 on success and 0 on an exception.
	 */
	private int RecursiveZip(ZipOutputStream ZipFile, String RootPath,
			String SourcePath, String DirPath, String zipPath) {
		int success = 1;
		try {
			String separator = "";
			String zipEntryName = "";

			// DirPath is a bare name from GetDirList, so it normally needs the '/'.
			if (!DirPath.endsWith("/")) {
				separator = "/";
			}

			String dirList = GetDirList(SourcePath + DirPath);
			StringTokenizer st = new StringTokenizer(dirList, "|");
			while (st.hasMoreTokens() && success == 1) {
				String nextDir = st.nextToken();
				success = RecursiveZip(ZipFile, RootPath, SourcePath + DirPath
						+ separator, nextDir, zipPath);
				// SourcePath starts with RootPath because each call only appends to it, so the
				// substring is the relative path. For example, RootPath "/r/", SourcePath "/r/a/",
				// DirPath "b" and file "f" give zipPath + "a/b/f".
				ZipEntry entry = new ZipEntry(zipPath
						+ SourcePath.substring(RootPath.length()) + DirPath
						+ separator + nextDir + "/");
				ZipFile.putNextEntry(entry);
				ZipFile.closeEntry();
			}
			if (success == 1) {
				String fileList = GetFileList(SourcePath + DirPath);
				StringTokenizer stFiles = new StringTokenizer(fileList, "|");
				while (stFiles.hasMoreTokens()) {
					String fileName = stFiles.nextToken();
					zipEntryName = zipPath
							+ SourcePath.substring(RootPath.length()) + DirPath
							+ separator + fileName;
					ZipEntry zipEntry = new ZipEntry(zipEntryName);
					ZipFile.putNextEntry(zipEntry);
					File f = new File(SourcePath + DirPath + separator
							+ fileName);
					int long_l_bytes = (int) f.length();
					byte[] bytes = new byte[long_l_bytes];
					BufferedInputStream buf = new BufferedInputStream(
							new FileInputStream(SourcePath + DirPath
									+ separator + fileName));
					buf.read(bytes, 0, bytes.length);
					buf.close();
					ZipFile.write(bytes);
					ZipFile.closeEntry();
				}
			}// if Success
		} catch (Exception e) {
			System.out
					.println("Error in ZipFiles (RecursiveZip): "
							+ e.getMessage());
			return 0;

		}
		return success;
	}

	/**
	 * Walks the tree like RecursiveZip, but at each level only files whose names contain extension
	 * are added. Folders are entered and given entries whatever the filter, so a folder with no
	 * matching file still appears as an empty directory entry.
	 */
	private int RecursiveZipSome(ZipOutputStream ZipFile, String RootPath,
			String SourcePath, String DirPath, String zipPath, String extension) {
		int success = 1;
		try {
			String separator = "";
			String entryZipName = "";

			if (!DirPath.endsWith("/")) {
				separator = "/";
			}

			String dirList = GetDirList(SourcePath + DirPath);
			StringTokenizer st = new StringTokenizer(dirList, "|");

			while (st.hasMoreTokens() && success == 1) {
				String nextDir = st.nextToken();
				success = RecursiveZipSome(ZipFile, RootPath, SourcePath + DirPath + separator, nextDir, zipPath, extension);
				ZipEntry entry = new ZipEntry(zipPath + SourcePath.substring(RootPath.length()) + DirPath + separator + nextDir + "/");
				ZipFile.putNextEntry(entry);
				ZipFile.closeEntry();
			}// while
			if (success == 1) {
				String fileList = GetFileList(SourcePath + DirPath, extension);
				StringTokenizer stFiles = new StringTokenizer(fileList, "|");
				while (stFiles.hasMoreTokens()) {
					String fileName = stFiles.nextToken();
					entryZipName = zipPath + SourcePath.substring(RootPath.length()) + DirPath + separator + fileName;
					ZipEntry zipEntry = new ZipEntry(entryZipName);
					ZipFile.putNextEntry(zipEntry);
					File f = new File(SourcePath + DirPath + separator + fileName);
					int long_l_bytes = (int) f.length();
					byte[] bytes = new byte[long_l_bytes];
					BufferedInputStream buf = new BufferedInputStream(new FileInputStream(SourcePath + DirPath + separator + fileName));
					buf.read(bytes, 0, bytes.length);
					buf.close();
					ZipFile.write(bytes);
					ZipFile.closeEntry();
				}// while
			}// if Success
		} catch (Exception e) {
			System.out
					.println("Errore in ZipSomeFiles (RecursiveZipSome): "
							+ e.getMessage());
			return 0;

		}
		return success;
	}

	/**
	 * Extracts every archive in sourceDirectory whose name contains ".zip" into
	 * destinationDirectory, in listing order, after turning backslashes into '/'. Directory
	 * entries (names ending in '/') are not created; each file's parent folders are made on
	 * demand. A NullPointerException, a FileNotFoundException or an IOException stops the whole
	 * run with 0; that includes an entry rejected by checkEntryPath. Files extracted before that
	 * stay in place. Returns 1 when every archive has been processed.
	 */
	public int UnZipFiles(String sourceDirectory, String destinationDirectory) {
		try {
			sourceDirectory = sourceDirectory.replace('\\', '/');
			destinationDirectory = destinationDirectory.replace('\\', '/');

			String separator = "";

			if (!sourceDirectory.endsWith("/")) {
				separator = "/";
			}
			String buf_string = GetFileList(sourceDirectory, ".zip");

			StringTokenizer st = new StringTokenizer(buf_string, "|");
			while (st.hasMoreTokens()) {
				String currFileName = st.nextToken();
				FileInputStream fin = new FileInputStream(sourceDirectory
						+ separator + currFileName);
				System.out.println("Unzipping: " + sourceDirectory + separator
						+ currFileName);
				ZipInputStream zin = new ZipInputStream(fin);
				ZipEntry ze = null;
				FileOutputStream out = null;
				while ((ze = zin.getNextEntry()) != null) {
					String entryName = ze.getName();
					String entrySeparator = "";
					
					if (!destinationDirectory.endsWith("/")
							&& !entryName.startsWith("/")) {
						entrySeparator = "/";
					}

					if (!entryName.endsWith("/")) {
						// Throws if the entry, for example "../x", would resolve outside the
						// destination; this happens before any file is opened for the entry.
						checkEntryPath(destinationDirectory + entrySeparator, entryName);
						try {
							// With a root destination and an absolute entry the path would start
							// with "//", so clearing destinationDirectory makes the entry name the
							// whole path. The cleared value stays for the following entries and
							// archives of this call.
							if (destinationDirectory.equals("/")
									&& entryName.startsWith("/")) {
								destinationDirectory = "";
								entrySeparator = "";
							}

							out = new FileOutputStream(destinationDirectory
									+ entrySeparator + entryName);
						} catch (java.io.FileNotFoundException e) {
							// The first open fails when the entry's parent folders don't exist
							// yet. They are built from the part of the name before the last '/',
							// and the open is tried once more.
							buildDirectory(destinationDirectory
									+ entrySeparator
									+ entryName.substring(0, entryName
											.lastIndexOf("/")));
							if (!entryName.endsWith("/")) {
								out = new FileOutputStream(
										destinationDirectory + entrySeparator
												+ entryName);
							}
						}

						// Copies the entry in 2048-byte blocks; zin.read returns -1 at the end of
						// the current entry, not at the end of the archive.
						BufferedOutputStream bos = new BufferedOutputStream(
								out, DATA_BLOCK_SIZE);
						byte[] b = new byte[DATA_BLOCK_SIZE];
						int n;

						if (!ze.getName().endsWith("/")) {
							while ((n = zin.read(b, 0, DATA_BLOCK_SIZE)) != -1) {
								bos.write(b, 0, n);
							}
							bos.flush();
						}
						// Closing the buffered stream also closes out, the FileOutputStream
						// beneath it.
						bos.close();
					}// if ends with..
				}// while
				// Closing the ZipInputStream also closes the FileInputStream it wraps.
				zin.close();
			}// while
			return 1;
		} catch (NullPointerException exc) {
			System.out
					.println("Error in UnZipFiles NullPointerException: "
							+ exc.getMessage());
			return 0;
		} catch (java.io.FileNotFoundException e) {
			System.out
					.println("Error in UnZipFiles FileNotFoundException: "
							+ e.getMessage());
			return 0;
		} catch (java.io.IOException ex) {
			System.out.println("Error in UnZipFiles IOException: "
					+ ex.getMessage());
			return 0;
		}
	}

	/**
	 * Extracts the one archive sourceDirectory/zipFileName under the same rules as UnZipFiles.
	 * Entries go through checkEntryPath, directory entries are skipped, and parent folders are
	 * created when the first open fails. Any exception ends extraction with 0.
	 */
	public int UnZipFile(String sourceDirectory, String zipFileName,
			String destinationDirectory) {
		try {
			sourceDirectory = sourceDirectory.replace('\\', '/');
			destinationDirectory = destinationDirectory.replace('\\', '/');
			String separator = "";
			String entrySeparator = "";

			if (!sourceDirectory.endsWith("/")) {
				separator = "/";
			}
			String fileName = sourceDirectory + separator + zipFileName;

			FileInputStream fin = new FileInputStream(fileName);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			FileOutputStream out = null;
			while ((ze = zin.getNextEntry()) != null) {
				String entryName = ze.getName();
				// The separator is worked out again for every entry, so an absolute entry that
				// follows a relative one doesn't inherit a '/'.
				if (!destinationDirectory.equals("/")
						&& !destinationDirectory.endsWith("/")
						&& !entryName.startsWith("/")) {
					entrySeparator = "/";
				} else {
					entrySeparator = "";
				}

				if (!entryName.endsWith("/")) {
					checkEntryPath(destinationDirectory + entrySeparator, entryName);
					try {
						// bos.close() for the previous entry has already closed this stream, and
						// closing a FileOutputStream again has no effect.
						if (out != null) {
							out.close();
							out = null;
						}
	
						if (destinationDirectory.equals("/")
								&& entryName.startsWith("/")) {
							destinationDirectory = "";
							entrySeparator = "";
						}
	
						out = new FileOutputStream(destinationDirectory
								+ entrySeparator + entryName);
					} catch (java.io.FileNotFoundException e) {
						buildDirectory(destinationDirectory + entrySeparator
										+ entryName.substring(0, entryName.lastIndexOf("/")));
						if (!entryName.endsWith("/")) {
							out = new FileOutputStream(destinationDirectory
									+ entrySeparator + entryName);
						}
					}
	
					BufferedOutputStream bos = new BufferedOutputStream( out, DATA_BLOCK_SIZE);
					byte[] b = new byte[DATA_BLOCK_SIZE];
					int n;
	
					if (!ze.getName().endsWith("/")) {
						while ((n = zin.read(b, 0, DATA_BLOCK_SIZE)) != -1) {
							bos.write(b, 0, n);
						}
						bos.flush();
					}
					bos.close();
				}// if ends with..
			}// while
			zin.close();
			if (out != null) {
				out.close();
				out = null;
			}
			fin.close();
			return 1;

		} catch (Exception e) {
			System.out.println("Errore in UnZipFile: " + e.getMessage());
			return 0;
		}

	}

	/**
	 * Same as the three-argument UnZipFile, but only entries whose names contain nameMask,
	 * ignoring case, are extracted; for example, ".TXT" matches "docs/a.txt". Other entries are
	 * passed over without being copied.
	 */
	public int UnZipFile(String sourceDirectory, String zipFileName,
			String destinationDirectory, String nameMask) {
		try {
			sourceDirectory = sourceDirectory.replace('\\', '/');
			destinationDirectory = destinationDirectory.replace('\\', '/');
			String separator = "";
			String entrySeparator = "";

			if (!sourceDirectory.endsWith("/")) {
				separator = "/";
			}
			String fileName = sourceDirectory + separator + zipFileName;

			FileInputStream fin = new FileInputStream(fileName);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			FileOutputStream out = null;
			while ((ze = zin.getNextEntry()) != null) {
				String entryName = ze.getName();
				if (entryName.toLowerCase().indexOf(nameMask.toLowerCase()) != -1) {
					// The separator test here is the negated form: no '/' is added when either
					// side already supplies one.
					if (destinationDirectory.equals("/")
							|| destinationDirectory.endsWith("/")
							|| entryName.startsWith("/")) {
						entrySeparator = "";
					} else {
						entrySeparator = "/";
					}

					if (!entryName.endsWith("/")) {
						checkEntryPath(destinationDirectory + entrySeparator, entryName);
						try {
							if (out != null) {
								out.close();
								out = null;
							}

							if (destinationDirectory.equals("/")
									&& entryName.startsWith("/")) {
								destinationDirectory = "";
								entrySeparator = "";
							}

							out = new FileOutputStream(destinationDirectory
									+ entrySeparator + entryName);
						} catch (java.io.FileNotFoundException e) {
							buildDirectory(destinationDirectory
									+ entrySeparator
									+ entryName.substring(0, entryName
											.lastIndexOf("/")));
							if (!entryName.endsWith("/")) {
								out = new FileOutputStream(
										destinationDirectory + entrySeparator
												+ entryName);
							}
						}

						BufferedOutputStream bos = new BufferedOutputStream(
								out, DATA_BLOCK_SIZE);
						byte[] b = new byte[DATA_BLOCK_SIZE];
						int n;

						if (!ze.getName().endsWith("/")) {
							while ((n = zin.read(b, 0, DATA_BLOCK_SIZE)) != -1) {
								bos.write(b, 0, n);
							}
							bos.flush();
						}
						bos.close();
					}// if ends with..
				}// if nameMask
			}// while
			zin.close();
			if (out != null) {
				out.close();
				out = null;
			}
			fin.close();
			return 1;

		} catch (Exception e) {
			System.out.println("Errore in UnZipFile: " + e.getMessage());
			return 0;
		}

	}

	/**
	 * Makes both the destination folder and destination-plus-entry canonical, which resolves "."
	 * and "..", and throws IOException unless the target lies under the folder. An empty baseDir
	 * is compared as "/". A separator is appended to the base before the prefix test, so
	 * "/data2/x" is not accepted under base "/data".
	 */
	private static void checkEntryPath(String baseDir, String entryName) throws IOException {
		File base = new File(baseDir.length() == 0 ? "/" : baseDir).getCanonicalFile();
		File target = new File(baseDir + entryName).getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!target.getPath().startsWith(basePath)) {
			throw new IOException("Zip entry outside of destination directory: " + entryName);
		}
	}

	/**
	 * Returns 1 when buildDirectory finishes without IOException and 0 otherwise. The mkdirs
	 * result is not passed on, so an already existing folder also gives 1.
	 */
	public int MakeDirectory(String path) {
		try {
			buildDirectory(path);
			return 1;
		} catch (IOException e) {
			System.out.println("Error in MakeDirectory: " + e.getMessage());
			return 0;
		}

	}

	/**
	 * Splits pathName on '/', collapsing repeated separators, and rebuilds it as an absolute path
	 * with a leading '/' and a '/' after every part. For example, "sd//app/x" becomes
	 * "/sd/app/x/". mkdirs then creates every missing level, and its result is not checked.
	 */
	protected void buildDirectory(String pathName) throws IOException {
		StringTokenizer st = new StringTokenizer(pathName, "/");
		int count = st.countTokens();
		StringBuffer sb = new StringBuffer();
		
		sb.append("/");
		
		for (int i = 0; i < count; i++) {
			sb.append(st.nextToken() + "/");
		}
		
		File outputDir = new File(sb.toString());
		outputDir.mkdirs();

	}

	/**
	 * Moves the plain files of sourcePath, not its subfolders, into destinationPath one by one
	 * with File.renameTo. The result of each rename is not checked, so 1 means no exception was
	 * thrown.
	 */
	public int MoveFiles(String sourcePath, String destinationPath) {
		try {
			String separator = "";

			String fileList = GetFileList(sourcePath);
			StringTokenizer st = new StringTokenizer(fileList, "|");
			if (!sourcePath.endsWith("/")) {
				separator = "/";
			}
			String separator2 = "/";
			if (destinationPath.endsWith("/")) {
				separator2 = "";
			}
			while (st.hasMoreTokens()) {
				String fileName = st.nextToken();
				File f = new File(sourcePath + separator + fileName);
				boolean success = f.renameTo(new File(destinationPath + separator2
								+ fileName));
			}
		} catch (Exception e) {
			System.out.println("Errore in MoveFiles: " + e.getMessage());
			return 0;
		}
		return 1;
	}

	/**
	 * The source is deleted only after a successful copy, so a failed copy keeps the original.
	 * Returns false if either step fails; when only the delete fails, both files remain.
	 */
	public boolean MoveFile(String sourceName, String destinationName) {
		boolean success = CopyFile(sourceName, destinationName);
		if (success) {
			success = DeleteFile(sourceName);
		}
		return success;
	}

	/**
	 * Deletes the files in path whose names contain filter and stops at the first failure. Returns
	 * 1 when all were deleted, which includes the case where none matched, and 0 otherwise.
	 */
	public int DeleteFiles(String path, String filter) {

		int esito = 1;

		// Se la lista file è bianca esco con 1 (true)
		String fileList = GetFileList(path, filter);
		
		String separator = "/";
		if (path.endsWith("/") || path.endsWith("\\")) {
			separator = "";
		}

		StringTokenizer st = new StringTokenizer(fileList, "|");

		boolean success = true;
		while (st.hasMoreTokens() && success) {
			String fileName = st.nextToken();
			String fileNameToDelete = path + separator + fileName;

			try {
				success = DeleteFile(fileNameToDelete);

			} catch (Exception ex) {
				success = false;
			}

			// Forzo l'esito a 0
			if (!success) {
				esito = 0;
			}
		}

		return esito;
	}

	/**
	 * True when the file was deleted or did not exist. False when File.delete fails, as it does
	 * for a non-empty directory, or when an exception is thrown.
	 */
	public static boolean DeleteFile(String fileNameToDelete) {
		boolean success = false;

		try {
			File f = new File(fileNameToDelete);
			if (f.exists()) {
				success = f.delete();
			} else {
				success = true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			success = false;
		}

		return success;
	}

	public static boolean DeleteRecursive(String fileToDelete) {
		return DeleteRecursive(new File(fileToDelete));
	}

	/**
	 * Depth-first: the children are deleted before the entry itself. At the first child that can't
	 * be deleted it stops and returns false, leaving that directory and its remaining children.
	 */
	public static boolean DeleteRecursive(File fileOrDirectory) {
		boolean success = true;
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				success = DeleteRecursive(child);
				if (!success)
					break;
			}
		}
		return success ? fileOrDirectory.delete() : success;
	}

	/*
	 * recursiveDelTree Deletes the content of a directory recursively without
	 * deleting the directory. USE WITH CARE!
	 * 
	 * @param String dirPath: source folder to delete
	 * 
	 * @return boolean success: true if all files (except the source folder) are
	 * deleted
	 */
	private boolean RecursiveDelTree(String dirPath) {
		// Each subfolder is emptied by recursion and then removed with DeleteFile, which works
		// because File.delete can remove an empty directory; the files of dirPath come afterwards.
		// Everything stops at the first failure, and dirPath itself is never deleted here.
		String separator = "/";

		if (dirPath.endsWith("/")) {
			separator = "";
		}

		String dirList = GetDirList(dirPath);
		StringTokenizer st = new StringTokenizer(dirList, "|");
		boolean success = true;

		while (st.hasMoreTokens() && success) {
			String nextDir = st.nextToken();
			success = RecursiveDelTree(dirPath + separator + nextDir);
			if (success) {
				success = DeleteFile(dirPath + separator + nextDir);
			}
		}

		// At this point, we are assuming that the folder is empty
		String fileList = GetFileList(dirPath);
		StringTokenizer stFiles = new StringTokenizer(fileList, "|");
		String nextFile;

		// Files are tried only if every subfolder was removed.
		if (success) {
			while (stFiles.hasMoreTokens() && success) {
				nextFile = stFiles.nextToken();
				success = DeleteFile(dirPath + separator + nextFile);
			}
		}

		return success;
	}

	/*
	 * recursiveDelTree Deletes the content of a directory recursively NOTE:
	 * WITH CARE!
	 * 
	 * @param String dirPath: source folder to delete
	 * 
	 * @return boolean success: true if all files (and the source folder) are
	 * deleted
	 */
	public boolean DeleteTree(String dirPath) {
		return DeleteTree(dirPath, false);
	}

	/**
	 * Empties dirPath and, when deleteParentDir is set, then removes the now-empty folder as well;
	 * the folder is kept if any of its content could not be deleted.
	 */
	public boolean DeleteTree(String dirPath, boolean deleteParentDir) {
		boolean success = RecursiveDelTree(dirPath);

		if (success && deleteParentDir) {
			success = DeleteFile(dirPath);
		}

		return success;
	}

	/**
	 * Doubles every single quote, the escaping used for quotes inside SQL string literals; for
	 * example, "l'auto" becomes "l''auto". Strings without a quote are returned as passed.
	 */
	public static String cambiaApici(String StringaInput) {
		String StringaOutput = StringaInput;
		if (StringaInput.indexOf("'") != -1) {

			int length_i_StringaInput = StringaInput.length();

			StringaOutput = "";

			int posizioneCorrenteIp = 0;

			while (posizioneCorrenteIp < length_i_StringaInput) {
				String str_thisChar = StringaInput.substring(posizioneCorrenteIp, posizioneCorrenteIp + 1);
				if (str_thisChar.equals("'")) {
					StringaOutput += "''";
				} else {
					StringaOutput += str_thisChar;
				}
				posizioneCorrenteIp++;
			}
		}// IF controllo apici
		return StringaOutput;
	}

	/**
	 * Replaces every non-overlapping occurrence of original in str with replacement, scanning left
	 * to right; note that str comes last. The first loop only counts matches so the StringBuffer
	 * can be sized exactly. For example, "aXbXc" with "X" replaced by "--" has 2 matches, gets
	 * capacity 5+2*(2-1)=7 and yields "a--b--c".
	 */
	public static String replace(String original, String replacement,String str) {
	    int count = 0, position0 = 0, position1;
	    
	    for (
	    		position1 = 0; 
	    		(position1 = str.indexOf(original, position0)) != -1; 
	        ) {
	        ++count;
	        position0 = position1 + original.length();
	    }
	    
	    StringBuffer buf = new StringBuffer(str.length() + count * (replacement.length() - original.length()));
	    for (
	    		position0 = 0; 
	    		(position1 = str.indexOf(original, position0)) != -1;
	    	) {
	        buf.append(str.substring(position0, position1)).append(replacement);
	        position0 = position1 + original.length();
	    }
	    return buf.append(str.substring(position0)).toString();
	}

	/**
	 * Returns the first listed file, in directory order and not sorted, whose name starts with
	 * fileNamePrefix and ends with extension, both ignoring case; otherwise it returns
	 * defaultFileName. GetFileList has already kept only names containing extension,
	 * case-sensitively, so the case-insensitive test can only narrow that list further.
	 */
	public String GetFileName(String path, String fileNamePrefix,
			String extension, String defaultFileName) {

		String fileList = GetFileList(path, extension);
		String fileNameOut = "";
		StringTokenizer st = new StringTokenizer(fileList, "|");

		while (st.hasMoreTokens()) {
			String fileName = st.nextToken();
			// The name must be strictly longer than both prefix and extension, which keeps the
			// substring calls in range and rejects a name equal to the prefix.
			if ((fileName.length() > extension.length()) && (fileName.length() > fileNamePrefix.length())) {

				if (fileName.substring(0, fileNamePrefix.length())
						.equalsIgnoreCase(fileNamePrefix)) {
					if (fileName.substring(
							fileName.length() - extension.length()).equalsIgnoreCase(extension)) {

						fileNameOut = fileName;
						break;

					}
				}
			}
		}

		if (fileNameOut.equals("")) {
			fileNameOut = defaultFileName;
		}
		return fileNameOut;

	}

	/**
	 * Runs the same search over the unfiltered listing and returns path joined with the found
	 * name, or with defaultFileName when nothing matches.
	 */
	public String GetFileNameAndPath(String path, String fileNamePrefix,
			String extension, String defaultFileName) {

		String fileList = GetFileList(path);
		String fileNameOut = "";

		StringTokenizer st = new StringTokenizer(fileList, "|");

		String separator = "/";

		if (path.endsWith("/")) {
			separator = "";
		}

		while (st.hasMoreTokens()) {
			String fileName = st.nextToken();

			if ((fileName.length() > extension.length()) && (fileName.length() > fileNamePrefix.length())) {
				if (fileName.substring(0, fileNamePrefix.length()).equalsIgnoreCase(fileNamePrefix)) {
					if (fileName.substring(fileName.length() - extension.length()).equalsIgnoreCase(extension)) {
						fileNameOut = path + separator + fileName;
						break;
					}
				}
			}
		}

		if (fileNameOut.equals("")) {
			fileNameOut = path + separator + defaultFileName;
		}
		return fileNameOut;

	}

	/**
	 * Reads InFile into memory as a whole and writes it to OutFile, replacing whatever OutFile
	 * held. Returns true only when every step has run; otherwise it prints the message and returns
	 * false.
	 */
	public static boolean CopyFile(String InFile, String OutFile) {

		boolean success = false;

		try {

			File f = new File(InFile);
			int long_l_bytes = (int) f.length();
			byte[] bytes = new byte[long_l_bytes];

			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(InFile));

			buf.read(bytes, 0, bytes.length);
			buf.close();

			// Now the output
			BufferedOutputStream bufOut = new BufferedOutputStream( new FileOutputStream(OutFile));
			bufOut.write(bytes, 0, bytes.length);
			bufOut.flush();
			bufOut.close();
			success = true;
		} catch (Exception err) {
			System.out.println("Errore in CopyFile: " + err.getMessage());
		}
		return success;

	}

	/*
	 * Crea una directory con il percorso passato
	 * 
	 * @param String StringPath: Nome del percorso dove creare la directory
	 * 
	 * @return esito: 1 = la funzione è andata a buon fine 0 = non è andata a
	 * buon fine
	 */
	public int CreateFolder(String StringPath) {
		int esito = 1;

		try {
			// mkdir creates only the last level of the path and its result is ignored, so 1 means
			// no exception was thrown. Existing paths are left alone.
			if (!IsDir(StringPath)) {
				File f = new File(StringPath);
				if (!f.exists()) {
					f.mkdir();
				}
			}
		} catch (Exception e) {
			System.out.println("Error in Create Folder: " + e.getMessage());
			esito = 0;
		}
		return esito;
	}

	/*
	 * Scrive su un file passato il contenuto passato con a capo automatico
	 * 
	 * @param fileNamePath: percorso+nome_file a cui stampare
	 * 
	 * @param stringToWrite: stringa da stampare
	 * 
	 * @return boolean: true = scrittura effettuata, false = scrittura fallita
	 */
	public boolean WritePlainFile(String fileNamePath, String stringToWrite) {
		// Appends stringToWrite and then the platform line separator; "rw" mode creates the file
		// if it is missing. An IOException is printed and gives false.
		String newRow = System.getProperty("line.separator");
		boolean ret = false;

		try {
			// Open the file and append at its end
			RandomAccessFile file = new RandomAccessFile(new File(fileNamePath), "rw");

			// Seeking to the current length makes the writes append rather than overwrite from the
			// start.
			file.seek(file.length());

			int i = 0;
			while (i < stringToWrite.length()) {
				int fine = i + 1000;
				if (fine > stringToWrite.length()) {
					fine = stringToWrite.length();
				}
				// Each piece of up to 1000 chars is written as UTF-8 bytes, with no length
				// prefix, so the file stays plain text.
				file.write(stringToWrite.substring(i, fine).getBytes("UTF-8"));
				i += 1000;
			}
			file.write(newRow.getBytes("UTF-8"));
			file.close();
			ret = true;
		} catch (IOException e) {
			System.out.println("Error while opening log file : "
					+ fileNamePath + "\n" + e);
		}

		return ret;
	}

	/*
	 * Fa l'overload sulla FormatNumber, convertendo da e verso stringa dentro
	 * al metodo
	 */

	public float FormatNumber(float float_f_NumberToFormat, int NumeroDecimali, boolean DecimaliAggiuntivi) {
		// Goes through the String overload: Float.toString, format, then parse back.
		return Float.parseFloat(FormatNumber(Float.toString(float_f_NumberToFormat), NumeroDecimali, DecimaliAggiuntivi));
	}

	public int FormatNumber(int int_i_NumberToFormat, int NumeroDecimali, boolean DecimaliAggiuntivi) {
		// Integers are always formatted with 0 decimals, whatever NumeroDecimali says. For
		// example, 12 becomes "12.0", is cut to "12." and loses the mark, giving 12 again.
		return Integer.parseInt(FormatNumber(Integer.toString(int_i_NumberToFormat), 0, DecimaliAggiuntivi));
	}

	public long FormatNumber(long long_l_NumberToFormat, int NumeroDecimali, boolean DecimaliAggiuntivi) {
		return Long.parseLong(FormatNumber(Long.toString(long_l_NumberToFormat), 0, DecimaliAggiuntivi));
	}

	public double FormatNumber(double double_d_NumberToFormat, int NumeroDecimali, boolean DecimaliAggiuntivi) {
		return Double.parseDouble(FormatNumber(Double.toString(double_d_NumberToFormat), NumeroDecimali, DecimaliAggiuntivi));
	}

	/*
	 * FormatNumber Formatta una stringa in modo tale da avere un numero
	 * determinato di decimali
	 * 
	 * @param String str_NumberToFormat: Numero da formattare (Stringa)
	 * 
	 * @param int NumeroDecimali: Numero di decimali da mostrare
	 * 
	 * @param boolean DecimaliAggiuntivi: Indica se arrotondare l'ultimo
	 * decimale
	 * 
	 * @return String: Numero formattato come impostato
	 */
	public String FormatNumber(String str_NumberToFormat, int NumeroDecimali, boolean DecimaliAggiuntivi) {

		String NumberToReturn = "";

		// The text is padded with zeros and cut to NumeroDecimali decimals plus one guard digit;
		// for example, "3.1" with 2 decimals becomes "3.100" and "12" becomes "12.000". A ','
		// counts as the decimal mark for the cut but is kept as typed.
		if (str_NumberToFormat.replace(',', '.').indexOf(".") != -1) {
			NumberToReturn = (str_NumberToFormat + "0000000000000000000000").substring(0, (str_NumberToFormat.replace(',', '.').indexOf(".") + 1 + NumeroDecimali + 1));
		} else {
			NumberToReturn = (str_NumberToFormat + ".0000000000000000000000").substring(0, (str_NumberToFormat.length() + 1 + NumeroDecimali + 1));
		}

		// devo ora controllare l'ultimo numero
		if (NumberToReturn.endsWith(".")) {
			NumberToReturn = NumberToReturn.substring(0, NumberToReturn.length() - 1);
		} else {
			// The guard digit rounds up only when it is above 5 (a 5 is dropped), and only with
			// DecimaliAggiuntivi. E.g. "3.147" becomes "3.15". A carry out of a 9 is carried into
			// the digits before it, so "3.197" becomes "3.20".
			if ((new Integer(NumberToReturn.substring(NumberToReturn.length() - 1)).intValue() > 5) && (DecimaliAggiuntivi)) {
				NumberToReturn = NumberToReturn.substring(0, NumberToReturn.length() - 1);
				int lastInt = new Integer(NumberToReturn.substring(NumberToReturn.length() - 1)).intValue() + 1;
				if (lastInt == 10) {
					NumberToReturn = carryLastDigit(NumberToReturn);
				} else {
					NumberToReturn = NumberToReturn.substring(0, NumberToReturn.length() - 1) + lastInt;
				}
			} else {
				// Without rounding the guard digit is simply dropped, so "3.100" becomes "3.10".
				NumberToReturn = NumberToReturn.substring(0, NumberToReturn.length() - 1);
			}
		}

		// With 0 decimals and no rounding, the mark left after dropping the guard digit is removed
		// as well, so "3.7" gives "3".
		if ((NumberToReturn.endsWith(".")) && (NumeroDecimali == 0)) {
			NumberToReturn = NumberToReturn.substring(0, NumberToReturn.length() - 1);
		}

		return NumberToReturn;
	}

	/**
	 * Handles a +1 that overflows a 9. Scanning from the right, each 9 becomes 0 and decimal marks
	 * are skipped until a digit below 9 is found and incremented. If no such digit exists, a '1'
	 * is inserted where the scan stopped, so "9.9" becomes "10.0" and a leading sign stays in
	 * front: "-9.9" gives "-10.0".
	 */
	private static String carryLastDigit(String number) {
		char[] c = number.toCharArray();
		int i = c.length - 1;
		while (i >= 0 && (c[i] == '9' || c[i] == '.' || c[i] == ',')) {
			if (c[i] == '9') {
				c[i] = '0';
			}
			i--;
		}
		if (i >= 0 && c[i] >= '0' && c[i] < '9') {
			c[i]++;
			return new String(c);
		}
		return new String(c, 0, i + 1) + "1" + new String(c, i + 1, c.length - i - 1);
	}

	/**
	 * Formatta un numero in modo consono ad una visualizzazione per l'utente
	 * 
	 * @param numberToFormat
	 *            il numero da formattare
	 * @param decimals
	 *            il numero di decimali da mostrare
	 * @param thousandSep
	 *            il carattere che divide le migliaia
	 * @param decimalSep
	 *            il carattere che separa i decimali dalla parte intera
	 * @param roundDecimals
	 *            stabilisce se fare il rounding dell'ultimo decimale
	 * @return la stringa formattata
	 * 
	 */
	public String FormatNumber(String numberToFormat, int decimals, String thousandSep, String decimalSep, boolean roundDecimals) {
		// Adds a chosen decimal mark and thousand grouping. The number is first rounded or
		// truncated by FormatNumber, then the mark is swapped, then the integer part is grouped in
		// threes from the right. For example, ("1234567.891", 2, ",", ".", false) gives
		// "1234567.89" and then "1,234,567.89". With thousandSep "" no grouping is done.
		String number = numberToFormat;

		// Text in scientific notation, such as "1.5E7", skips all formatting and is returned as
		// passed.
		if (number.indexOf("E") != -1) {
			return number;
		}

		number = FormatNumber(number, decimals, roundDecimals);
		// With 0 decimals no mark is left to replace.
		if (decimals > 0) {
			number = number.replace(',', decimalSep.charAt(0));
			number = number.replace('.', decimalSep.charAt(0));
		}

		String decimalToRemove = "";
		if (!thousandSep.equals("")) {
			// separo la parte intera dalla parte decimale
			if (number.indexOf(decimalSep) != -1) {
				decimalToRemove = number.substring(number.indexOf(decimalSep));
				number = number.substring(0, number.indexOf(decimalSep));
			}

			// Grouping works on the reversed integer part so that separators fall every three
			// digits counted from the units: "7654321" becomes "765,432,1", which reverses back to
			// "1,234,567". No separator follows the last digit.
			String numberReversed = reverseString(number);

			String numberToReturn = "";
			for (int i = 1; i <= numberReversed.length(); i++) {
				numberToReturn += numberReversed.substring(i - 1, i);
				if ((i % 3 == 0) && (i < numberReversed.length())) {
					numberToReturn += thousandSep;
				}
			}
			number = reverseString(numberToReturn);

			number += decimalToRemove;
		}

		return number;
	}

	/**
	 * riflette la stringa data
	 * 
	 * @param numberToReverse
	 *            la stringa da riflettere
	 * @return la stringa riflessa
	 */
	public String reverseString(String numberToReverse) {
		// Each step appends the i-th character counted from the end.
		String stringToReturn = "";

		for (int i = 0; i < numberToReverse.length(); i++) {
			stringToReturn += numberToReverse.substring(numberToReverse.length() - i - 1, numberToReverse.length() - i);
		}

		return stringToReturn;
	}

	/*
	 * La stringa passata viene "tagliata" in modo tale che ogni squentia di
	 * caratteri rimanga minore a MAX_ROW_CHARS e suddivisa da |
	 * 
	 * @param StrToSplit: Stringa da splittare
	 * 
	 * @return StringTokenizer: ritornata con sfalsamento max
	 */
	public static StringTokenizer SplitStackTrace(String StrToSplit) {
		// Elimino il punto di divisione esistente
		StrToSplit = StrToSplit.replace('|', ' ');

		// Cuts the text into pieces of MAX_ROW_CHARS characters joined by '|', after existing '|'
		// characters have been turned into spaces so they cause no extra breaks. For example, 500
		// characters give pieces of 220, 220 and 60. 440 characters give two pieces of 220, since
		// the loop stops once 220 or fewer remain. Exactly 220 characters enter this branch but
		// are not cut.
		if (StrToSplit.length() >= MAX_ROW_CHARS) {
			String StrToRet = "";

			while (StrToSplit.length() > MAX_ROW_CHARS) {
				StrToRet += StrToSplit.substring(0, MAX_ROW_CHARS) + "|";
				StrToSplit = StrToSplit.substring(MAX_ROW_CHARS);
			}

			StrToSplit = StrToRet + StrToSplit;
			if (StrToSplit.endsWith("|")) {
				StrToSplit = StrToSplit.substring(0, StrToSplit.length() - 1);
			}
		}

		return (new StringTokenizer(StrToSplit, "|"));
	}

	/**
	 * Trims surrounding whitespace before parsing; text that is not a number throws
	 * NumberFormatException.
	 */
	public static int parseInt(String str) {
		return Integer.valueOf(str.trim());
	}

	/**
	 * Chosen over the Object overload for String arguments: null maps to "" and any other string
	 * is returned as is.
	 */
	public static String NullValue(String str) {
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}

	/**
	 * Name filter for File.list that accepts a name when afn occurs anywhere in it,
	 * case-sensitively. So ".zip" also matches "a.zip.old", and an empty afn matches every name.
	 */
	class DirFilter implements FilenameFilter {
		String afn;

		DirFilter(String afn) {
			this.afn = afn;
		}

		public boolean accept(File dir, String name) {
			// Strip path info, search for substring:
			String f = new File(name).getName();
			return f.indexOf(afn) != -1;
		}
	}
}
