/*
 * Bundles helpers used across the library: date-to-timestamp conversion, reading assets and text
 * files, Base64 export of files and stored images, string cleanup and formatting, folder listing,
 * zip and unzip, copy, move and delete, number formatting, and appending UTF-8 text to log files.
 * Lists pass between methods as strings joined by '|' and split again with StringTokenizer, so
 * GetFileList and GetDirList feed the zip, move, delete and file-search routines. Instance methods
 * report errors through MyLog with the Context given to the constructor. Buffered writing keeps
 * state in buffer, bufferFileAndPath and forceLogWrite: BufferModeWritePlainFileStart must run
 * before text can collect, and BufferModeWritePlainFileEnd writes the rest and leaves buffered
 * mode. Many methods catch their exceptions and report failure as 0, false or an empty string
 * rather than throwing.
 */
package it.obvaria.bikeactivitylib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;
import android.util.Log;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.constants.Decodifiche;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBFoto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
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
 * Instances carry the Context used for logging, the buffered-write state and the log file name;
 * the static members need none of these.
 */
public class MiscUtils {

	/**
	 * Block size for the read loops and output buffers in UnZipFiles and UnZipFile.
	 */
	protected final int DATA_BLOCK_SIZE = 2048;
	/**
	 * Threshold counted in characters, not bytes: buffered text is written out once the
	 * StringBuffer holds more than this.
	 */
	public static final int WRITE_BUFFER = 16 * 1024; // 16kb
	/**
	 * Used by instance methods for MyLog, SuperExceptionHandler and the default log path in
	 * WriteLogFile.
	 */
	private Context ctx;
	/**
	 * Target file for buffered mode; while buffering, every write goes here whatever path the
	 * caller passes.
	 */
	private String bufferFileAndPath = "";
	/**
	 * Null means unbuffered mode; BufferModeWritePlainFileStart creates it and
	 * BufferModeWritePlainFileEnd sets it back to null.
	 */
	private StringBuffer buffer = null;
	/**
	 * Set only while WritePlainFileFromBuffer runs, so WritePlainFileUtf writes the buffer
	 * straight to disk instead of adding it back to the buffer.
	 */
	private boolean forceLogWrite = false;
	/**
	 * Null until setLogFileName is called; WriteLogFile then falls back to a default path under
	 * the application folder.
	 */
	private String logFileName = null;
	/**
	 * Bytes read per step when copying files or adding them to an archive.
	 */
	private static final int DEF_BUFFER = 8192;
	/**
	 * Length of each piece SplitStackTrace cuts a trace into.
	 */
	private static final int MAX_ROW_CHARS = 220;
	private static final TimeZone TimeZ = java.util.TimeZone.getTimeZone("Europe/Rome");

	/*
	 * Costruttore
	 */
	public MiscUtils(Context ctx) {
		this.ctx = ctx;
	}

	/*
	 * restituisce il timestamp della data passata (alle 00:00:01)
	 */
	public static long getDateTS(String year, String month, String day) {
		// The date is parsed in the device's default time zone at one second past midnight;
		// single-digit parts parse too, e.g. ('2021','3','5') gives 2021-03-05 00:00:01 local
		// time. On a ParseException 0 is returned.
		String dateString = year + "-" + month + "-" + day + " " + "00:00:01.0";
		DateFormat formatter;
		Date date= null;
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		long unixtime  = 0;
		try {
			date = formatter.parse(dateString);
			unixtime = date.getTime() ;
		} catch (ParseException e) {
			Log.e(LibProjectConstants.TAG, e.getMessage());
		}
		return unixtime;
	}

	/**
	 * Builds 23:59:59 of the given day in the default time zone and moves it back 86,400,000 ms,
	 * so on a day with no clock change ('2021','03','10') gives 2021-03-09 23:59:59. Returns 0
	 * when the text does not parse.
	 */
	public static long getYesterDateTS(String year, String month, String day) {
		// 86400000 giorno
		// 1 secondo 1000
		String dateString = year + "-" + month + "-" + day + " " + "23:59:59.0";
		DateFormat formatter;
		Date date= null;
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		long unixtime  = 0;
		try {
			date = formatter.parse(dateString);
			long dateSet = date.getTime() ; 
			date = new Date (dateSet - (3600000 * 24));
			unixtime = date.getTime();
		} catch (ParseException e) {
			Log.e(LibProjectConstants.TAG, e.getMessage());
		}
		return unixtime;
	}

	public static String readAsset(Activity activity, String fileName)
	{
	  // The asset is decoded as UTF-8 and rebuilt line by line with '\n', so CRLF endings become
	  // LF and a non-empty result ends in '\n'. On IOException the result is '', and the reader is
	  // closed in finally either way.
	  String result = "";
	  BufferedReader reader = null;
	  try
	  {
	    reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(fileName), "UTF-8"));

	    StringBuilder stringBuilder = new StringBuilder();
	    String line;
	    while (true) {
	        line = reader.readLine();
	        if (line == null)
	      {
	    	  result = stringBuilder.toString();
	    	  return result;
	      }
	      stringBuilder.append(line);
	      stringBuilder.append('\n');
	    }
	  }
	  catch (IOException e)
	  {
	  }
	  finally
	  {
	    closeStream(reader);
	  }
	  return result;
	}

	private static void closeStream(Closeable closeable)
	{
	  // Null is ignored and a failing close is swallowed, so this can run in a finally block
	  // without replacing the result already chosen.
	  if (closeable != null)
	    try
	    {
	      closeable.close();
	      return;
	    }
	    catch (IOException e)
	    {
	    }
	}
	
	/**
	 * estrapolo lo stack dell'eccezione
	 * @param throwable
	 * @return lo stack dell'eccezione
	 */
	public static String getStackTrace(Throwable throwable) {
		// The text is the same as printStackTrace would print, causes included.
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		return writer.toString();
	}
    
	public static String getBase64(Context context, String fileName) {
		String base64 = "";
		try {
			File file = new File(fileName);
			// The whole file goes into one array sized from File.length cast to int; a missing
			// file makes FileInputStream throw, which the catch turns into ''.
			int size = (int) file.length();
			byte[] bytes = new byte[size];
			BufferedInputStream buf;
			buf = new BufferedInputStream(new FileInputStream(fileName));
			buf.read(bytes, 0, bytes.length);
			buf.close();
			// Base64.DEFAULT breaks the output into 76-character lines; decoding with DEFAULT, as
			// saveImageToFile does, accepts those breaks.
			base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
		} catch (Exception ex) {
			// Any failure gives '' and is also reported to SuperExceptionHandler.
			base64 = "";
			ex.printStackTrace();
			SuperExceptionHandler.LogException(context, ex);
		}
		return base64;
	}

	public static boolean saveImageToFile(Context context, String SrcId, String OutDir, String FileName) {
		// Returns true only after the decoded bytes were written and the stream closed.
		boolean ok = false;
		String arquivo = OutDir + "/" + FileName;
		try {
			// The output file is opened, and so created or truncated, before DBFoto.getBase64 runs
			// for SrcId.
			BufferedOutputStream buffer = new BufferedOutputStream(new FileOutputStream(arquivo), DEF_BUFFER);
			String base64 = DBFoto.getBase64(context, SrcId);
			byte[] fileBytes = Base64.decode(base64, Base64.DEFAULT);
			buffer.write(fileBytes);
			buffer.flush();
			buffer.close();
			ok = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			SuperExceptionHandler.LogException(context, ex);
		}
		// Only asks the runtime to collect, e.g. the decoded byte array; it runs whether or not
		// the save worked.
		System.gc();
		return ok;
	}

	/**
	 * replaces all the reserved characters forbidden in the name of a file, so as not to create conflicts in 
	 * calls to the systems including routines copy
	 * @param fileName name to be cleaned
	 * @return clean name
	 */
	public static String CleanFileName(String fileName) {
		// Characters & * \ $ ? " and space become '_', while / : and | are removed, e.g. 'a
		// b/c:d?' becomes 'a_bcd_'.
		return fileName.replace('&', '_').replace('*', '_').replace('\\', '_').replace("/", "").replace(":", "").replace('$', '_').replace('?', '_').replace('"', '_').replace(' ', '_').replace("|", "");
	}

	/**
	 * Restituisce il calendario associato al fuso orario di default
	 * @return cal classe di tipo Calendar
	 */
	public static Calendar getCalendar() {
		// Uses the device's default zone, not the zone held in TimeZ.
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		return cal;
	}

	/**
	 * Restituisce la data attuale formattata in stringa senza ore
	 * (giorno, nome del mese, anno)
	 * @return today String
	 */
	public static String getTodayLongDate(Resources res) {
		Calendar cal = getCalendar();
		String day =  cal.get(Calendar.DAY_OF_MONTH) + "";
		// Calendar.MONTH counts from 0 for January, hence the +1 before Decodifiche maps it to a
		// name; day index 5 of month index 2 gives '5 ', the name decodificaMese returns for 3,
		// and ' 2021'. The day is not zero-padded.
		int numMonth = cal.get(Calendar.MONTH);
		numMonth = numMonth + 1;
		String year =  cal.get(Calendar.YEAR) + "";
		String month = "";
		Decodifiche dec = new Decodifiche(res);
		month = dec.decodificaMese(numMonth);
		String today = day + " " + month + " " + year;

		return today;        
	}
	public static StringTokenizer ReadFile(String file) {
		// Lines are joined with '|' and the last one removed; on any exception the tokenizer
		// receives whatever was read before it, possibly nothing.
		String vLine = "";
		String vRet = "";

		try {
			FileInputStream fStream = new FileInputStream(file);
			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(fStream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));

			while ((vLine = br.readLine()) != null) {
				vRet += vLine + "|";
			}
			br.close();
			in.close();
			fStream.close();
			if (vRet.endsWith("|"))
				vRet = vRet.substring(0, vRet.length() - 1);        
		} catch (Exception ex) {
		}

		// The delimiter string holds a backslash and a bar, so a backslash inside a line also
		// splits it, and empty lines vanish because StringTokenizer skips empty tokens: lines 'a',
		// '' and 'b\c' give tokens a, b and c.
		StringTokenizer vLinee = new StringTokenizer(vRet, "\\|");

		return vLinee;
	}

	/*
	 * trasforma tutta la stringa passata nei caratteri successivi al primo in minuscolo
	 */
	public static String FirstUpperRestLower(String sContent) {
		StringTokenizer vParole;
		String vRet = "";

		// Words are split on spaces and rejoined with one space each, so runs of spaces collapse.
		// E.g. 'the DOG of l'ape' becomes 'The DOG of l'ape': the first word is capitalized, 'DOG'
		// is already upper case, 'of' is short and not first, and 'l'ape' has an apostrophe as
		// second character.
		if (sContent.length() > 1) {
			boolean IsPrima = true;
			vParole = new StringTokenizer(sContent, " ");

			while (vParole.hasMoreTokens()) {
				String vParola = vParole.nextToken();
				// A word is left as it is if it is not the first and has one or two characters, if
				// it is entirely upper case, or if its second character is an apostrophe; any
				// other word gets its first letter raised and the rest lowered.
				if ( (vParola.length()==2 && IsPrima == false) || (vParola.length()==1 && IsPrima == false) || (vParola.toUpperCase(Locale.getDefault()).equals(vParola)) || (vParola.length() > 1 && vParola.substring(1, 2).equals("'"))) {
					vRet += " " + vParola;
				}
				else {
					vRet += " " + vParola.substring(0, 1).toUpperCase(Locale.getDefault()) + vParola.substring(1).toLowerCase();

				}
				IsPrima = false;
			}
		}
		else {
			// Input of zero or one character is simply upper-cased.
			vRet = sContent.toUpperCase(Locale.getDefault()); 
		}

		return vRet.trim();
	}

	/*
	 * riceve un oggetto e restituisce "" se è null oppure il toString dell'oggetto
	 */
	public static String NullValue(Object oggetto) {
		String vRet = "";

		if (oggetto == null) {
			vRet = "";
		} else {
			vRet = oggetto.toString();
		}

		return vRet;
	}

	/*
	 * Sostituisce il println,
	 * spezza il testo ogni tanti caratteri
	 */
	@SuppressWarnings("unused")
	public static void SystemOutPrintln(String sMsg, String Strappo) {
		// Prints sMsg in pieces of at most 1000 characters, each cut just after the last Strappo
		// inside that window, or at the window's end when it has none. E.g. with Strappo ',' and
		// 1200 characters whose last comma among the first 1000 is at index 899, the first line
		// holds 900 characters and 300 remain.
		String vRet = sMsg;

		while (vRet.length() > 0) {
			int intStrappo = 1000;
			if (vRet.length() <= intStrappo)
				intStrappo = vRet.length();

			String vStr = vRet.substring(0, intStrappo);
			// Only the first character of Strappo stays at the end of the printed line; any
			// further characters of it start the next piece.
			intStrappo = vStr.lastIndexOf(Strappo);
			if (intStrappo == -1)
				intStrappo = vStr.length() - 1;
			vStr = vStr.substring(0, intStrappo+1);
			System.out.println(vStr);
			vRet = vRet.substring(vStr.length());
		}
	}

	public String MyJustify(String stringa, int num_cifre, String left_right) {
		String vRet = stringa;
		// 'l' in any case pads on the right, leaving the text left-aligned; any other value pads
		// on the left, e.g. ('7', 3, 'r') gives '  7'. Text already num_cifre long or longer comes
		// back unchanged, never shortened.
		while (vRet.length() < num_cifre) {
			if (left_right.equalsIgnoreCase("l")) {
				vRet += " ";
			}
			else {
				vRet = " " + vRet;
			}
		}

		return vRet;
	}


	/*
	 * check if a local file exists
	 */
	public boolean FileExists(String PathName) {
		boolean result = false;

		// True for folders as well as files.
		File file = new File(PathName);
		if (file.exists())
			result = true;

		return result;
	}

	public boolean FileExists(String sDir, String sFileName) {
		// Joins with '/' in every case; a sDir that already ends in '/' gives a double slash,
		// which File collapses.
		return FileExists(sDir + "/" + sFileName);    
	}

	/*
	 * replaces the UBound
	 */
	@SuppressWarnings("unused")
	private int UboundArray(String[] array) {
		// -1 for null lets the listing loops written as 'i <= UboundArray(...)' run zero times
		// when File.list returned null.
		return array == null ? -1 : array.length - 1;
	}

	/*
	 * check if you are referring to a folder or a file
	 */
	public boolean IsDir(String dirOrFile) {
		try {
			// Any exception, e.g. a SecurityException, counts as not a folder.
			File file = new File(dirOrFile);
			return file.isDirectory(); 
		} catch (Exception ex) {}
		return false;
	}

	/*
	 * returns the list of files of a folder sorted by date updated
	 */
	public String GetDataSortedFileList(String pathname, String tipoOrdinamento) {    
		// Only files are listed, no folders, then OrderList sorts them by last-modified time:
		// 'asc' in any case puts the oldest first, any other value the newest first.
		return OrderList(pathname, GetFileList(pathname), tipoOrdinamento);
	}

	/*
	 * returns the list of files of a folder sorted by date updated
	 */
	public String GetDataSortedFileList(String pathname, String filter, String tipoOrdinamento) {    
		return OrderList(pathname, GetFileList(pathname, filter),tipoOrdinamento);
	}

	/*
	 * list of file in a folder with filter
	 */
	public String GetFileList(String path, String filter) {
		// Keeps files, not folders, whose name contains filter as DirFilter checks it, and joins
		// them with '|'.
		String divisore = "/";
		File f1 = new File(path);
		// File.list returns null when path is not a readable directory; UboundArray treats that
		// as an empty listing.
		String[] vElementi = f1.list(new DirFilter(filter));
		String pSubDir = "";

		try {
			if (path.endsWith("/"))
				divisore = "";
			for (int i = 0; i <= UboundArray(vElementi); i++) {
				if (!IsDir(path + divisore + vElementi[i])) {
					pSubDir += vElementi[i];
					// The bar is skipped only for the last element of the whole listing, so when a
					// folder comes last the result ends in '|', e.g. ['a.txt','sub'] gives
					// 'a.txt|'; StringTokenizer callers ignore it.
					if (i < UboundArray(vElementi)) {
						pSubDir += "|";
					}
				}
			}
		} catch (SecurityException e) {
				MyLog.e(ctx, "Errore in GetFileList: " + e.getMessage());
				pSubDir = "";
		}
		return pSubDir;
	}

	/*
	 * riordina una lista di risultati secondo l'ordinamento specificato
	 */
	private String OrderList(String pathname, String risultato, String tipoOrdinamento) {
		// An empty listing is returned as it is.
		String vRet = risultato;
		if (vRet.equals("")) {
			vRet = "";
		} else {
			Vector<String> listaOrdinata = new Vector<String>();
			int i;
			StringTokenizer bc = new StringTokenizer(risultato, "|");
			// Above 3000 names nothing is sorted and the input string is returned unchanged.
			if (bc.countTokens() <= 3000) {
				while (bc.hasMoreTokens()) {
					String path = bc.nextToken();
					File file = new File((pathname.endsWith("/") || pathname.endsWith("\\") ? pathname + path : pathname + "/" + path));
					// Each name is paired with its time as 'name|millis'; File.lastModified gives
					// 0 for a file it cannot read, so that file sorts as the oldest.
					listaOrdinata.add(path + "|" + new Long(file.lastModified()).toString());
				}

				i = 0;
				// Bubble sort: one pass per element over adjacent pairs, swapping only on a strict
				// difference, so files with equal times keep their listing order.
				while (i < listaOrdinata.size()) {
					int k = 0;
					while (k < listaOrdinata.size() - 1) {
						String primo = listaOrdinata.elementAt(k);
						String secondo = listaOrdinata.elementAt(k + 1);
						Long primaParte, secondaParte;

						// The time is read back from the text after the first '|' of each pair.
						primaParte = new Long(primo.substring(primo.indexOf("|") + 1));
						secondaParte = new Long(secondo.substring(secondo.indexOf("|") + 1));

						if (tipoOrdinamento.equalsIgnoreCase("asc")) {
							if (primaParte > secondaParte) {
								String tmp = listaOrdinata.elementAt(k + 1);
								listaOrdinata.setElementAt(listaOrdinata.elementAt(k), k+1);
								listaOrdinata.setElementAt(tmp, k);
							}
						} else {
							if (primaParte < secondaParte) {
								String tmp = listaOrdinata.elementAt(k + 1);
								listaOrdinata.setElementAt(listaOrdinata.elementAt(k), k+1);
								listaOrdinata.setElementAt(tmp, k);
							}
						}
						k++;   
					}   
					i++;
				}

				vRet = "";
				for (i = 0; i < listaOrdinata.size(); i++) {
					String path = listaOrdinata.elementAt(i);
					// The substring keeps the name and its first '|', and one more '|' is added,
					// so each file appears as 'name||', e.g. 'old||new||' in ascending order;
					// StringTokenizer readers see just the names.
					String nuovoRisultato = path.substring(0, path.indexOf("|") + 1);
					nuovoRisultato += "|";
					vRet += nuovoRisultato;
				}
			}
		}

		return vRet;
	}

	/*
	 * list of files in a folder without filter
	 */
	public String GetFileList(String path) {
		String divisore = "/";
		File f1 = new File(path);
		// Same as the filtered listing but every entry is considered; a null from File.list yields
		// ''.
		String[] vElementi = f1.list();
		String pSubDir = "";

		try {
			if (path.endsWith("/"))
				divisore = "";
			for (int p = 0; p <= UboundArray(vElementi); p++) {
				if (!IsDir(path + divisore + vElementi[p])) {
					pSubDir += vElementi[p];
					if (p < UboundArray(vElementi)) {
						pSubDir += "|";
					}
				}
			}
		} catch (SecurityException e) {
			MyLog.e(ctx, "Errore in GetFileList: " + e.getMessage());
			pSubDir = "";
		}
		return pSubDir;
	}


	/*
	 * returns the list of folders to path specified
	 */
	public String GetDirList(String path) {
		String divisore = "/";
		File f1 = new File(path);
		// Keeps folders only; any exception, not just SecurityException, gives ''. A plain file
		// listed last leaves a trailing '|'.
		String[] vElementi = f1.list();
		String pSubDir = "";

		try {
			if (path.endsWith("/"))
				divisore = "";
			for (int p = 0; p <= UboundArray(vElementi); p++) {
				if (IsDir(path + divisore + vElementi[p])) {
					pSubDir += vElementi[p];
					if (p < UboundArray(vElementi)) {
						pSubDir += "|";
					}
				}

			}
		} catch (Exception e) {
			MyLog.e(ctx, "Errore in GetFileList: " + e.getMessage());
			pSubDir = "";
		}
		return pSubDir;
	}

	public int ZipSomeFiles(String sorgente, String nomeFileZip, String FolderDestinazione, String FiltroFileNome) {
		return ZipSomeFiles(sorgente, nomeFileZip, FolderDestinazione, FiltroFileNome, "");
	}

	public int ZipSomeFiles(String sorgente, String nomeFileZip, String FolderDestinazione, String FiltroFileNome, String DirectoryFinto) {
		// Works like ZipFiles, but only files whose name contains FiltroFileNome are added, at
		// every level; folders get their entry whatever the filter.
		String nomeFile = nomeFileZip; 
		String srcFolder = sorgente;
		String destZipFile = FolderDestinazione;
		String destDirProj = "";
		int vRet = 1;

		try {
			// An empty destination means the archive is written inside the source folder.
			if (destZipFile.equals("") || destZipFile.equals(null)) 
				destZipFile = srcFolder;
			destDirProj = "";
			if (!sorgente.endsWith("/"))
				destDirProj = "/";
			if (!destZipFile.endsWith("/"))
				destZipFile += "/";
			// DirectoryFinto is forced to end in '/', so the empty value passed by the 4-argument
			// overload becomes '/' and every entry name starts with '/'.
			if (!DirectoryFinto.endsWith("/"))
				DirectoryFinto += "/";
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(destZipFile + nomeFile));
			String pCartelle = GetDirList(sorgente);

			StringTokenizer bc;
			bc = new StringTokenizer(pCartelle, "|");
			while (bc.hasMoreTokens()) {
				String path = bc.nextToken();
				// vRet is overwritten by each subfolder, so only the last subfolder's result
				// decides below whether the top-level files are added.
				vRet = RecursiveZipSome(zip, srcFolder + destDirProj, srcFolder + destDirProj, path, DirectoryFinto, FiltroFileNome);
				// The folder entry is written after the entries of its contents.
				zip.putNextEntry(new ZipEntry(DirectoryFinto + path + "/"));
				zip.closeEntry();
			}

			pCartelle = GetFileList(sorgente, FiltroFileNome);
			bc = new StringTokenizer(pCartelle, "|");
			if (vRet == 1) {
				while (bc.hasMoreTokens()) {
					String path = bc.nextToken();
					zip.putNextEntry(new ZipEntry(DirectoryFinto + path));
					File ff2 = new File(srcFolder + destDirProj + path);
					BufferedInputStream buffer;
					buffer = new BufferedInputStream(new FileInputStream(srcFolder + destDirProj + path), DEF_BUFFER);
					byte[] data = new byte[DEF_BUFFER];
					int len;
					while((len = buffer.read(data)) > 0) {
						zip.write(data, 0, len);
						zip.flush();
					}
					buffer.close();
					zip.closeEntry();          
				}
				zip.finish();
				zip.close();
			}
			// Set to 1 whatever the subfolders returned; only an exception reaching this method's
			// catch makes the result 0.
			vRet = 1;
		} 
		catch (Exception e) {
			vRet = 0;
			MyLog.e(ctx, "Error in ZipSomeFiles: " + e.getMessage());
		}

		return vRet;
	}
	
	public boolean ZipSpecificFiles(String sorgente, String nomeFileZip, String FolderDestinazione, String stringaFinale) {
		// Each '|'-separated name in stringaFinale is a path below sorgente and is stored under
		// exactly that name, e.g. 'a/b.txt' is read from sorgente/a/b.txt. The first exception
		// makes the call return false.
		String nomeFile = nomeFileZip; 
		String srcFolder = sorgente;
		String destZipFile = FolderDestinazione;
		String destDirProj = "";

		try {
			if (destZipFile.equals("") || destZipFile.equals(null)) 
				destZipFile = srcFolder;
			destDirProj = "";
			if (!sorgente.endsWith("/"))
				destDirProj = "/";
			if (!destZipFile.endsWith("/"))
				destZipFile += "/";
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(destZipFile + nomeFile));

			StringTokenizer bc = new StringTokenizer(stringaFinale, "|");
			while (bc.hasMoreTokens()) {
					String path = bc.nextToken();
					zip.putNextEntry(new ZipEntry(path));
					File ff2 = new File(srcFolder + destDirProj + path);
					BufferedInputStream buffer;
					buffer = new BufferedInputStream(new FileInputStream(srcFolder + destDirProj + path), DEF_BUFFER);
					byte[] data = new byte[DEF_BUFFER];
					int len;
					while((len = buffer.read(data)) > 0) {
						zip.write(data, 0, len);
						zip.flush();
					}
					buffer.close();
					zip.closeEntry();          
				}
				zip.finish();
				zip.close();
		} 
		catch (Exception e) {
			MyLog.e(ctx, "Error in ZipSpecificFiles: " + e.getMessage());
			return false;
		}
		return true;
	}
	
	public int ZipFiles(String sorgente, String nomeFileZip, String FolderDestinazione) {
		return ZipFiles(sorgente, nomeFileZip, FolderDestinazione, "");
	}

	/**
	 * Zips the whole source folder recursively. A null or empty destination means the archive is
	 * written into the source folder itself, so a later run of the same call with another archive
	 * name will find the previous archive among the files to add.
	 */
	public int ZipFiles(String sorgente, String nomeFileZip, String destinazione, String DirectoryFinto) {
		String nomeFile = nomeFileZip; 
		String srcFolder = sorgente;
		String destZipFile = destinazione;
		String pCartelle = "";
		StringTokenizer bc;
		int vRet = 1;

		try { 
			if (destZipFile == null || destZipFile.equals("")) 
				destZipFile = srcFolder;
			// sorgente gets its own trailing '/', so the joined paths below need no separator.
			if (!sorgente.endsWith("/")) 
				sorgente += "/";
			if (!destZipFile.endsWith("/"))
				destZipFile += "/";
			// An empty DirectoryFinto becomes '/', so entries then start with '/'.
			if (!DirectoryFinto.endsWith("/"))
				DirectoryFinto += "/";
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(destZipFile + nomeFile));
			pCartelle = GetDirList(sorgente);
			bc = new StringTokenizer(pCartelle, "|");

			// Stops at the first subfolder RecursiveZip reports as failed.
			while (bc.hasMoreTokens() && vRet == 1) {
				String path = bc.nextToken();
				vRet = RecursiveZip(zip, sorgente, sorgente, path, DirectoryFinto);
				zip.putNextEntry(new ZipEntry(DirectoryFinto + path + "/"));
				zip.closeEntry();
			}   

			pCartelle = GetFileList(sorgente);
			bc = new StringTokenizer(pCartelle, "|");
			if (vRet == 1) {
				while (bc.hasMoreTokens()) {
					String path = bc.nextToken();
					// Compares full path strings: with sorgente '/sd/x', no destination and
					// archive 'a.zip', both sides read '/sd/x/a.zip', so the archive being written
					// is not added to itself.
					if ((sorgente + path).equals(destZipFile + nomeFile))
						continue;
					zip.putNextEntry(new ZipEntry(DirectoryFinto + path));
					File ff2 = new File(sorgente + path);    

					BufferedInputStream buffer;
					buffer = new BufferedInputStream(new FileInputStream(sorgente + path), DEF_BUFFER);
					byte[] data = new byte[DEF_BUFFER];
					int len;
					while((len = buffer.read(data)) > 0) {
						zip.write(data, 0, len);
						zip.flush();
					}
					buffer.close();
					zip.closeEntry();          
				}
				zip.finish();
				zip.close();
			} else {
				// After a failed subfolder the top-level files are skipped and the archive is
				// closed with what it holds; 0 is returned.
				zip.close();
			}
		} catch (Exception e1) {
			MyLog.e(ctx, "Error in ZipFiles: " + e1.getMessage());
			// The error goes to the log file too, but only once setLogFileName has set one.
			if (this.logFileName != null) {
				WriteLogFile("Error in ZipFiles: " + e1.getMessage() + " - " + getStackTrace(e1));
			}
			e1.printStackTrace();
			SuperExceptionHandler.LogException(ctx, e1);
			vRet = 0;
		}
		return vRet;
	}

	
	public int ZipFile(String sorgente, String nomeFile, String nomeFileZip, String FolderDestinazione) {
		return ZipFile(sorgente, nomeFile, nomeFileZip, FolderDestinazione, "");
	}
	
	public int ZipFile(String sorgente, String nomeFile, String nomeFileZip, String FolderDestinazione, String DirectoryFinto) {
		// Archives the single file sorgente/nomeFile into destination/nomeFileZip; returns 1 on
		// success and 0 on any exception.
		String nomeFileZ = nomeFileZip; 
		String srcFolder = sorgente;
		String destZipFile = FolderDestinazione;
		String destDirProj = "";
		int vRet = 0;

		try {
			srcFolder = sorgente;
			destDirProj = "";
			if (!sorgente.endsWith("/"))
				destDirProj = "/";
			if (destZipFile.equals("") || destZipFile.equals(null)) 
				destZipFile = srcFolder;
			if (!destZipFile.endsWith("/"))
				destZipFile += "/";
			String divisore = "/";
			// With the 4-argument overload DirectoryFinto is '', so the entry becomes '/' plus
			// nomeFile; a prefix such as 'docs' gives 'docs/' plus nomeFile.
			if (DirectoryFinto.endsWith("/"))
				divisore = "";
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(destZipFile + nomeFileZ));

			zip.putNextEntry(new ZipEntry(DirectoryFinto + divisore + nomeFile));
			File ff2 = new File(sorgente + destDirProj + nomeFile);

			BufferedInputStream buffer;
			buffer = new BufferedInputStream(new FileInputStream(sorgente + destDirProj + nomeFile), DEF_BUFFER);
			byte[] data = new byte[DEF_BUFFER];
			int len;
			while((len = buffer.read(data)) > 0) {
				zip.write(data, 0, len);
				zip.flush();
			}
			buffer.close();
			zip.closeEntry();          

			zip.finish();
			zip.close();

			vRet = 1;
		} catch (Exception e) {
			MyLog.e(ctx, "Errore in ZipFile: " + e.getMessage());
		}

		return vRet;
	}

	/*
	 * returns the list of files in the .zip specified
	 */
	public String GetZipFileList(String path_file) {
		return GetZipFileList(path_file, false);
	}

	  public String GetZipFileList(String path_file, boolean ZipFileListFullPath) {
	    // Returns entry names, each followed by '|', with repeats left out by searching the text
	    // built so far.
	    FileInputStream fis;
	    ZipInputStream zis = null;
	    ZipEntry ze;
	    String pFiles = "";
	    String pFiles1 = "";
	    String pFiles2 = "";

	    try {
	      fis = new FileInputStream(path_file);
	      zis = new ZipInputStream(fis);

	      String nome = "";
	      while ((ze = zis.getNextEntry()) != null) {
	        nome = ze.getName();
	        // Full paths keep folder parts, e.g. 'a/b.txt'.
	        if (ZipFileListFullPath) {
	          pFiles1 = nome + "|";
	          if (pFiles.indexOf(pFiles1) == -1)
	            pFiles += pFiles1;
	        } else {
	          // Only the text after the last '/' is kept, so a folder entry such as 'a/' yields an
	          // empty name.
	          pFiles2 = nome.substring(nome.lastIndexOf("/") + 1) + "|";
	          if (pFiles.indexOf(pFiles2) == -1)
	            pFiles += pFiles2;
	        }
	      }
	      zis.close();
	      fis.close();
	    } 
	    catch (Exception e) {
	      MyLog.e(ctx, "Errore in GetZipDirList: " + e.getMessage());
	      // Any error, e.g. an unreadable archive, gives ''.
	      pFiles = "";
	    }
	    return pFiles;
	  }

	
	/*
	 * returns the list of folders in the .zip specified
	 */
	public String GetZipDirList(String path_file) {
		FileInputStream fis;
		ZipInputStream zis = null;
		ZipEntry ze;
		// Folder names come from the paths of file entries, and folder entries themselves are
		// skipped; entries 'a/b/c.txt' and 'a/d.txt' give 'a/b|a|'.
		String pDir = "";

		try {
			fis = new FileInputStream(path_file);
			zis = new ZipInputStream(fis);

			String nome = "";
			while ((ze = zis.getNextEntry()) != null) {
				nome = ze.getName();
				if (nome.indexOf("/") != -1 || nome.indexOf("\\") != -1) {
					if (!ze.isDirectory()) {              
						if (pDir.indexOf(nome.substring(0, nome.lastIndexOf("/")) + "|") == -1)
							pDir += nome.substring(0, nome.lastIndexOf("/")) + "|";
					}
				}

			}
			zis.close();
			fis.close();
		} catch (Exception e) {
			MyLog.e(ctx, "Errore in GetZipDirList: " + e.getMessage());
			pDir = "";
		}
		return pDir;
	}
	
	private int RecursiveZip(ZipOutputStream zip, String sorgente, String percorso, String Dir, String DirectoryFinto) {
		int vRet = 0;

		try {
			// percorso is the parent path ending in '/' and Dir the folder to add; entry names are
			// the path below sorgente with DirectoryFinto in front, e.g. sorgente '/sd/x/',
			// percorso '/sd/x/a/', Dir 'b' and file 'f.txt' give DirectoryFinto + 'a/b/f.txt'.
			String divisore = "";
			String nTemp;
			if (!Dir.endsWith("/"))
				divisore = "/";
			nTemp = GetDirList(percorso + Dir);
			StringTokenizer bc = new StringTokenizer(nTemp, "|");
			vRet = 1;
			// The first subfolder that fails stops the descent into its siblings.
			while (bc.hasMoreTokens() && vRet == 1) {
				String path = bc.nextToken();
				vRet = RecursiveZip(zip, sorgente, percorso + Dir + divisore, path, DirectoryFinto);
				// The folder entry follows its contents, as at the top level.
				zip.putNextEntry(new ZipEntry(DirectoryFinto + percorso.substring(sorgente.length()) + Dir + divisore + path + "/"));
				zip.closeEntry();
			}

			// Files of this folder go in only when every subfolder succeeded; 1 means everything
			// was added, 0 that something failed.
			if (vRet == 1) {
				nTemp = GetFileList(percorso + Dir);
				bc = new StringTokenizer(nTemp, "|");
				while (bc.hasMoreTokens()) {
					String path = bc.nextToken();
					zip.putNextEntry(new ZipEntry(DirectoryFinto + percorso.substring(sorgente.length()) + Dir + divisore + path));
					File ff2 = new File(percorso + Dir + divisore + path);

					BufferedInputStream buffer;
					buffer = new BufferedInputStream(new FileInputStream(percorso + Dir + divisore + path), DEF_BUFFER);
					byte[] data = new byte[DEF_BUFFER];
					int len;
					while((len = buffer.read(data)) > 0) {
						zip.write(data, 0, len);
						zip.flush();
					}
					buffer.close();
					zip.closeEntry();
				}
			}          
		} catch (Exception e1) {
			MyLog.e(ctx, "Error in ZipFiles (RecursiveZip): " + e1.getMessage());
			vRet = 0;
		}
		return vRet;
	}

	private int RecursiveZipSome(ZipOutputStream zip, String sorgente, String percorso, String Dir, String DirectoryFinto, String FiltroFileNome) {
		// Same walk as RecursiveZip, with FiltroFileNome applied to the files of every level;
		// every subfolder is still descended and gets its entry.
		int vRet = 0;

		try {
			String divisore = "";
			String nTemp;
			if (!Dir.endsWith("/"))
				divisore = "/";
			nTemp = GetDirList(percorso + Dir);
			StringTokenizer bc = new StringTokenizer(nTemp, "|");
			vRet = 1;
			while (bc.hasMoreTokens() && vRet == 1) {
				String path = bc.nextToken();
				vRet = RecursiveZipSome(zip, sorgente, percorso + Dir + divisore, path, DirectoryFinto, FiltroFileNome);
				zip.putNextEntry(new ZipEntry(DirectoryFinto + percorso.substring(sorgente.length()) + Dir + divisore + path + "/"));
				zip.closeEntry();
			}

			if (vRet == 1) {
				nTemp = GetFileList(percorso + Dir, FiltroFileNome);
				bc = new StringTokenizer(nTemp, "|");
				while (bc.hasMoreTokens()) {
					String path = bc.nextToken();
					zip.putNextEntry(new ZipEntry(DirectoryFinto + percorso.substring(sorgente.length()) + Dir + divisore + path));
					File ff2 = new File(percorso + Dir + divisore + path);

					BufferedInputStream buffer;
					buffer = new BufferedInputStream(new FileInputStream(percorso + Dir + divisore + path), DEF_BUFFER);
					byte[] data = new byte[DEF_BUFFER];
					int len;
					while((len = buffer.read(data)) > 0) {
						zip.write(data, 0, len);
						zip.flush();
					}
					buffer.close();
					zip.closeEntry();
				}
			}
		} catch (Exception e1) {
			MyLog.e(ctx, "Errore in ZipSomeFiles (RecursiveZipSome): " + e1.getMessage());
			vRet = 0;
		}
		return vRet;
	}

	/**
	 * estrae tutti i file .zip presenti nella cartella indicata
	 */
	public int UnZipFiles(String pathZipFile, String destinazione) {
		int vRet = 0;

		try {
			// Backslashes become '/' in both paths. Every file in pathZipFile whose name contains
			// '.zip', case-sensitive, is extracted in turn into destinazione.
			pathZipFile = pathZipFile.replace('\\', '/');
			destinazione = destinazione.replace('\\', '/');
			String divisore = "/";
			if (pathZipFile.endsWith("/"))
				divisore = "";

			String vElencoZip = GetFileList(pathZipFile, ".zip");
			StringTokenizer StrToken = new StringTokenizer(vElencoZip, "|");
			while (StrToken.hasMoreTokens()) {
				String ZipFileName = StrToken.nextToken();
				FileInputStream fis = new FileInputStream(pathZipFile + divisore + ZipFileName);
				System.out.println("Unzipping: " + pathZipFile + divisore + ZipFileName);
				ZipInputStream zis = new ZipInputStream(fis);
				ZipEntry ze = null;
				while ((ze = zis.getNextEntry()) != null) {

					String divisore2 = "/";
					// No separator is added when the destination already ends in '/' or the entry
					// name starts with one, e.g. '/sd/out' and 'a/b.txt' give '/sd/out/a/b.txt'.
					if (destinazione.endsWith("/") || ze.getName().startsWith("/"))
						divisore2 = "";

					// Entries whose resolved path falls outside the destination, e.g. '../x.txt',
					// are skipped.
					if (!isInsideFolder(destinazione + divisore2, ze.getName()))
						continue;

					// Names ending in '/' are folder entries and create nothing; folders are made
					// when a file inside them is written.
					if (!ze.getName().endsWith("/")) {
						FileOutputStream fout = null;
						try {
							// With '/' as destination and an absolute entry name the prefix is
							// emptied, so '/x/y.txt' is written there rather than to '//x/y.txt'.
							if (destinazione.equals("/") && ze.getName().startsWith("/")) {
								destinazione = "";
								divisore2 = "";
							}
							fout = new FileOutputStream(destinazione + divisore2 + ze.getName());
						} catch (FileNotFoundException e) {
							// A FileNotFoundException here means the entry's folder is missing: it
							// is built with buildDirectory and the open is tried once more.
							buildDirectory(destinazione + divisore2 + ze.getName().substring(0, ze.getName().lastIndexOf("/")));
							if (!ze.getName().endsWith("/")) {
								fout = new FileOutputStream(destinazione + divisore2 + ze.getName());
							}
						}

						BufferedOutputStream Dest = new BufferedOutputStream(fout, DATA_BLOCK_SIZE);
						byte[] data = new byte[DATA_BLOCK_SIZE];
						int count;
						if (!ze.getName().endsWith("/")) {
							while ((count = zis.read(data, 0, DATA_BLOCK_SIZE)) != -1) {
								Dest.write(data, 0, count);
							}
							Dest.flush();    
						}
						Dest.close();
					}
				}
				zis.close();

			}
			// 1 only when every archive was read to the end; a NullPointerException,
			// FileNotFoundException or other IOException stops the whole run and leaves 0.
			vRet = 1;
		} catch (NullPointerException ex) {
			MyLog.e(ctx, "Error in UnZipFiles NullPointerException: " + ex.getMessage());
		} catch (FileNotFoundException ex) {
			MyLog.e(ctx, "Error in UnZipFiles FileNotFoundException: " + ex.getMessage());
		} catch (IOException ex) {
			MyLog.e(ctx, "Error in UnZipFiles IOException: " + ex.getMessage(), true);
		}
		return vRet;
	}

	public int UnZipFile(String path_file, String nomeFile, String destinazione, String Contiene) {
		// Extracts from path_file/nomeFile only entries whose name contains Contiene, ignoring
		// case, so an empty Contiene takes every entry. Returns 1 on success and 0 on any
		// exception.
		int vRet = 0;

		try {
			FileInputStream fis = null;
			ZipInputStream zis = null;
			ZipEntry ze;
			FileOutputStream fout = null;

			destinazione = destinazione.replace('\\', '/');

			fis = new FileInputStream(path_file + "/" + nomeFile);

			zis = new ZipInputStream(fis);

			while ((ze = zis.getNextEntry()) != null) {
				if (ze.getName().toLowerCase().indexOf(Contiene.toLowerCase())!=-1) {

					String divisore2 = "/";
					if (destinazione.equals("/") || destinazione.endsWith("/") || ze.getName().startsWith("/"))
						divisore2 = "";

					// Same boundary check as in UnZipFiles: entries resolving outside the
					// destination are skipped.
					if (!isInsideFolder(destinazione + divisore2, ze.getName()))
						continue;

					if (!ze.getName().endsWith("/")) {
						try {
							if (fout != null) {
								fout.close();
								fout = null;
							}
							if (destinazione.equals("/") && ze.getName().startsWith("/"))
								destinazione = "";

							fout = new FileOutputStream(destinazione + divisore2 + ze.getName());
						} catch (FileNotFoundException e) {
							// Math.max keeps the substring valid for a name with no '/', in which
							// case the folder built is the destination itself.
							buildDirectory(destinazione + divisore2 + ze.getName().substring(0, Math.max(0, ze.getName().lastIndexOf("/"))));
							if (!ze.getName().endsWith("/")) {
								fout = new FileOutputStream(destinazione + divisore2 + ze.getName());
							}
						}

						BufferedOutputStream Dest = new BufferedOutputStream(fout, DATA_BLOCK_SIZE);
						byte[] data = new byte[DATA_BLOCK_SIZE];
						int count;
						if (!ze.getName().endsWith("/")) {
							while ((count = zis.read(data, 0, DATA_BLOCK_SIZE)) != -1) {
								Dest.write(data, 0, count);
							}
							Dest.flush();

						}
						Dest.close();
					}
				}
			}
			zis.close();
			if (fout != null) {
				fout.close();
			}
			fis.close();

			vRet = 1;
		} catch (Exception ex2) {
			MyLog.e(ctx, "Errore in UnZipFile: " + ex2.getMessage());
		}
		return vRet;
	}

	private static boolean isInsideFolder(String folder, String entryName) throws IOException {
		// Canonical paths resolve '.' and '..' and links, so a target is compared where it really
		// lands; an empty folder is checked against '/', which every canonical path starts with.
		String base = new File(folder.length() == 0 ? "/" : folder).getCanonicalPath();
		String target = new File(folder + entryName).getCanonicalPath();
		// The trailing separator keeps a sibling with a longer name out: base '/sd/out/' rejects
		// '/sd/outside/x'.
		if (!base.endsWith(File.separator))
			base += File.separator;
		return target.startsWith(base);
	}

	public int MakeDirectory(String DirectoryName) {
		// Returns 0 only if buildDirectory throws IOException; whether the folder now exists is
		// not checked here.
		int vRet = 1;
		try {
			buildDirectory(DirectoryName);
		} catch (IOException e) {
			vRet = 0;
			MyLog.e(ctx, "Error in MakeDirectory: " + e.getMessage(), true);
		}
		return vRet;
	}

	protected void buildDirectory(String DestName) throws IOException {
		// Splits on '/' and rejoins with a leading '/', so the result is always absolute and
		// repeated slashes vanish: 'sd//out/a' becomes '/sd/out/a/', and a relative 'data/x'
		// becomes '/data/x/'. mkdirs then creates each missing level.
		StringTokenizer st = new StringTokenizer(DestName, "/");
		int numbDirs = st.countTokens();
		StringBuffer sb = new StringBuffer();
		sb.append("/");
		for (int i = 0; i < numbDirs; i++) {
			sb.append(st.nextToken() + "/");
		}
		(new File(sb.toString())).mkdirs();
	}

	public int MoveFiles(String Sorgente, String Destinazione) {
		int vRet = 0;

		try {
			// Only files are moved; subfolders stay where they are.
			String divisore2 = "/";
			String pFile = GetFileList(Sorgente);
			StringTokenizer st = new StringTokenizer(pFile, "|");
			String divisore1 = "/";
			if (Sorgente.endsWith("/"))
				divisore1 = "";
			if (Destinazione.endsWith("/"))
				divisore2 = "";
			// The boolean from File.renameTo is not checked, so 1 comes back once every rename was
			// tried, whatever each returned.
			while (st.hasMoreTokens()) {
				String file = st.nextToken();
				(new File(Sorgente + divisore1 + file)).renameTo(new File(Destinazione + divisore2 + file));
			}
			vRet = 1;
		} catch (Exception ex) {
			MyLog.e(ctx, "Errore in MoveFiles: " + ex.getMessage());
		}

		return vRet;
	}


	public boolean MoveFile(String Sorgente, String Destinazione) throws IOException {
		boolean vRet = false;

		// Copies first and deletes the source only if the copy reported success, so a failed copy
		// leaves the source in place; true needs both steps to succeed.
		boolean blnOK = CopyFile(ctx, Sorgente, Destinazione);
		if (blnOK) {
			vRet = DeleteFile(Sorgente);
		}

		return vRet;
	}

	public int DeleteFiles(String sorgente, String filtroFileNome) throws IOException {
		// Deletes the files whose name contains filtroFileNome, stopping at the first one that
		// cannot be deleted and returning 0 in that case.
		int vRet = 1;
		boolean IsOK = true;
		String pFileName = GetFileList(sorgente, filtroFileNome);
		String divisore2 = "/";
		if (sorgente.endsWith("/") || sorgente.endsWith("\\"))
			divisore2 = "";

		StringTokenizer bc = new StringTokenizer(pFileName, "|");
		while (bc.hasMoreTokens() && IsOK) {
			String file = bc.nextToken();
			IsOK = DeleteFile(sorgente + divisore2 + file);
			if (IsOK == false) 
				vRet = 0;
		}

		return vRet;
	}


	public static boolean DeleteFile(String DeleteFileName) throws IOException {
		boolean vRet = false;

		// The canonical form resolves '.', '..' and links before the check. A path that does not
		// exist counts as deleted and gives true; File.delete fails on a folder that still has
		// content.
		File canonicalFile = new File(DeleteFileName).getCanonicalFile();
		if (canonicalFile.exists()) {        
			vRet = canonicalFile.delete();
		} else {
			vRet = true;
		}
		return vRet;
	}

	public static boolean DeleteRecursive(String path) {
		return DeleteRecursive(new File(path));
	}

	/**
	 * Recursively delete everything in {@code dir}.
	 */
	public static boolean DeleteRecursive(File dir) {
		boolean success = true;
		// Children go before their folder because File.delete removes only empty folders; the
		// first child that fails stops the walk and the folder itself is kept, returning false.
		if (dir.isDirectory()) {
			for (File child : dir.listFiles()) {
				success = DeleteRecursive(child);
				if (!success)
					break;
			}
		}

		// either file or an empty directory
		return success ? dir.delete() : success;
	}
	

	/**
	 * Deletes the contents of sorgente depth first: each subfolder is emptied, then removed, then
	 * the files at this level. The first failure stops further deletion.
	 */
	private boolean RecursiveDelTree(String sorgente) throws IOException {
		boolean vRet = false;
		String divisore = "/";

		if (sorgente.endsWith("/"))
			divisore = "";

		String nTemp;
		// vRet starts true whatever the listing holds, so a folder with no subfolders goes
		// straight to the file pass.
		nTemp = GetDirList(sorgente);
		if (nTemp.equals("")) {
			vRet = true;
		}else {
			vRet = true;
		}

		StringTokenizer bc = new StringTokenizer(nTemp, "|");
		while (bc.hasMoreTokens() && vRet == true) {
			String path = bc.nextToken();
			vRet = RecursiveDelTree(sorgente + divisore + path);
			// A subfolder is removed only after its own contents were all deleted; DeleteFile on
			// the now empty folder gives the result.
			if (vRet)
				vRet = DeleteFile(sorgente + divisore + path);
		}
		nTemp = GetFileList(sorgente);
		bc = new StringTokenizer(nTemp, "|");

		if (vRet == true) {
			while (bc.hasMoreTokens() && vRet == true) {
				String vNFile = bc.nextToken();
				vRet = DeleteFile(sorgente + divisore + vNFile);
			}
		}
		return vRet;
	}

	public boolean DeleteTree(String sorgente) throws IOException {
		return DeleteTree(sorgente, false);
	}

	public boolean DeleteTree(String sorgente, boolean EliminaCartellaPrincipale) throws IOException {
		// The root folder is kept unless EliminaCartellaPrincipale is true, and is removed only
		// after all its contents were deleted.
		boolean vRet = RecursiveDelTree(sorgente);
		if (vRet && EliminaCartellaPrincipale) 
			vRet = DeleteFile(sorgente);
		return vRet;
	}

	/*
	 * duplica gli apici singoli della stringa passata
	 */
	public static String cambiaApici(String vRet) {
		int RigaLen;
		String vTemp;

		// Each single quote is doubled, e.g. "l'ape" becomes "l''ape"; text without quotes is
		// returned as the same string.
		if (vRet.indexOf("'") != -1) {
			RigaLen = vRet.length();
			vTemp = "";
			for (int p = 0; p < RigaLen; p++) {
				String zRiga = vRet.substring(p, p+1);
				if (zRiga.equals("'")) {
					vTemp += "''";
				} else {
					vTemp += zRiga; 
				}
			}
			vRet = vTemp;
		}

		return vRet;
	}

	/*
	 * sostituisce la Replace: in source sostituisce ogni target con replacement
	 */
	public static String replace(String target, String replacement, String source) {
		int sl = source.length();
		int tl = target.length();
		int i = 0;
		int replacementsCount = 0;

		// First pass counts matches, scanning left to right and jumping past each, so they never
		// overlap: 'aa' occurs twice in 'aaaa', not three times.
		while (true) {
			i = source.indexOf(target, i);
			if (i == -1)
				break;
			replacementsCount++;
			i += tl;
		}
		// Capacity is the final length, e.g. 4 + 2 * (1 - 2) = 2 when 'aa' becomes 'b' in 'aaaa',
		// giving 'bb'.
		StringBuffer buf = new StringBuffer(sl + replacementsCount * (replacement.length() - tl));
		i = 0;
		// Second pass copies the text between matches plus the replacement for each; the tail
		// after the last match is appended afterwards.
		while (true) {
			int j = source.indexOf(target, i);
			if (j == -1)
				break;
			buf.append(source.substring(i, j));
			buf.append(replacement);
			i = j + tl;
		}
		buf.append(source.substring(i));
		return buf.toString();
	}

	class DirFilter implements FilenameFilter {
		/**
		 * Accepts names containing nameFilter anywhere, case-sensitive, so '.zip' also accepts
		 * 'a.zip.bak'; an empty filter accepts every name. As an inner class each instance belongs
		 * to a MiscUtils.
		 */
		String nameFilter;

		DirFilter(String afn) {
			nameFilter = afn;
		}

		public boolean accept(File dir, String name) {
			// Strip path information:
			File f = new File(name);
			// File.list passes bare names; getName also drops any leading path.
			String strAfn = f.getName();
			// Apply filter expression:
			return strAfn.indexOf(nameFilter) != -1;
		}
	}    

	public String GetFileName(String Dir, String Uguale, String Finale, String Sostitutivo) {
		String vRet = "";
		String pFiles;

		// The listing keeps only files whose name contains Finale with matching case; the loop
		// then checks the prefix Uguale and the suffix Finale ignoring case and takes the first
		// hit in File.list order, which is not guaranteed to be sorted.
		pFiles = GetFileList(Dir, Finale);

		StringTokenizer bc = new StringTokenizer(pFiles,"|");
		while (bc.hasMoreTokens()) {
			String vPop = bc.nextToken();
			// A name must be strictly longer than both Uguale and Finale: 'log.txt' matches Uguale
			// 'log' with Finale '.txt', but a file named just '.txt' does not.
			if (vPop.length() > Finale.length()) {
				if (vPop.length() > Uguale.length()) {
					if (vPop.substring(0, Uguale.length()).equalsIgnoreCase(Uguale) && vPop.substring(vPop.length() - Finale.length()).equalsIgnoreCase(Finale)) {
						vRet = vPop;
						break;
					}
				}
			}
		}
		if (vRet.equals("")) 
			vRet = Sostitutivo;

		return vRet;
	}

	public String GetFileNameAndPath(String Dir, String Uguale, String Finale, String Sostitutivo) {
		String vRet = "";
		String pFiles;

		// Every file is listed, with no filter, so the suffix test alone decides, ignoring case;
		// the match comes back joined with Dir.
		pFiles = GetFileList(Dir);

		StringTokenizer bc = new StringTokenizer(pFiles,"|");
		String divisore2 = "/";
		if (Dir.endsWith("/"))
			divisore2 = "";
		while (bc.hasMoreTokens()) {
			String vPop = bc.nextToken();
			if (vPop.length() > Finale.length()) {
				if (vPop.length() > Uguale.length()) {
					if ((vPop.substring(0, Uguale.length()).equalsIgnoreCase(Uguale)) && (vPop.substring(vPop.length() - Finale.length()).equalsIgnoreCase(Finale))) {
						vRet = Dir + divisore2 + vPop;
						break;
					}
				}
			}
		}
		// The fallback is Dir joined with Sostitutivo, not Sostitutivo alone.
		if (vRet.equals("")) 
			vRet = Dir + divisore2 + Sostitutivo;

		return vRet;
	}
	
	public static boolean CopyFile(Context ctx1, String sSrc, String sDest) {
		boolean vRet = false;

		// Overwrites sDest if it exists and copies in DEF_BUFFER blocks; true is returned only
		// after both streams were closed. Errors go to MyLog with ctx1, since the method is
		// static.
		try {
			File FileInput = new File(sSrc);
			int fileDim = (int) FileInput.length();
			BufferedOutputStream buffer;
			buffer = new BufferedOutputStream(new FileOutputStream(sDest));

			BufferedInputStream buf;
			buf = new BufferedInputStream(new FileInputStream(sSrc), DEF_BUFFER);
			byte[] data = new byte[DEF_BUFFER];
			int len;
			while((len = buf.read(data)) > 0)
			{
				buffer.write(data, 0, len);
				buffer.flush();
			}

			buf.close();
			buffer.close();
			vRet = true;
		} 
		catch (Exception e) {
			MyLog.e(ctx1, "Errore in CopyFile: " + e.getMessage());
		}

		return vRet;
	}

	/**
	 * crea una cartella sul file system
	 * @param percorsoCompletoCartella la cartella da creare
	 */
	public int CreateFolder(String percorsoCompletoCartella) {
		int vRet = 1;
		
		try {
			// mkdir makes only the last level, so a missing parent means no folder; its result is
			// not checked and 1 comes back unless an exception is thrown.
			if (!IsDir(percorsoCompletoCartella)) {
				File pippo2 = new File(percorsoCompletoCartella);
				if (!pippo2.exists()) {
					pippo2.mkdir();
				}	
			}
		} catch (Exception ex) {
			vRet = 0;
			MyLog.e(ctx, "Error in Create Folder: " + ex.getMessage());
		}
		return vRet;
	}
	
	public float FormatNumber(float input, int nDec, boolean Arrotonda) {
		float vRet = 0;
		// The float, int, long and double forms go through text: the number's toString form is
		// formatted by the String overload and, except for double, parsed back.
		vRet = Float.parseFloat(FormatNumber(Float.toString(input), nDec, Arrotonda));
		return vRet;
	}

	public int FormatNumber(int input, int nDec, boolean Arrotonda) {
		int vRet = 0;
		vRet = Integer.parseInt(FormatNumber(Integer.toString(input), nDec, Arrotonda));
		return vRet;
	}

	public long FormatNumber(long input, int nDec, boolean Arrotonda) {
		long vRet = 0;
		vRet = Long.parseLong(FormatNumber(Long.toString(input), nDec, Arrotonda));
		return vRet;
	}

	public String FormatNumber(double input, int nDec, boolean Arrotonda) {
		String vRet = "";
		vRet = FormatNumber(Double.toString(input), nDec, Arrotonda);
		return vRet;
	}

	//il parametro stringa potrebbe contenere sia . che , come separatore dei decimali
	public String FormatNumber(String Input, int nDec, boolean Arrotonda) {
		String nDecimali = "";
		String vRet = "";
		int Decimali;
		String vUltimaCifra;
		int vValUltimaCifra;
		String vAltreCifre;

		// Either ',' or '.' counts as the separator, and whichever the input has is kept in the
		// result.
		if (Input.replace(',', '.').indexOf(".") != -1) {
			nDecimali = Input + "0000000000000000000000";
			Decimali = Input.replace(',', '.').indexOf(".") + 1;
			// Keeps nDec decimals plus one extra digit that decides rounding; the zero padding
			// keeps the substring in range for shorter inputs, e.g. '3.14159' with nDec 2 gives
			// '3.141'.
			vRet = nDecimali.substring(0, Decimali + nDec + 1);
		}
		else {
			vRet = Input + ".0000000000000000000000";
			// Input without separator gets '.' and zeros; length + nDec + 2 keeps the separator,
			// nDec zeros and the extra digit, e.g. '7' with nDec 2 gives '7.000', later '7.00'.
			vRet = vRet.substring(0, Input.length() + nDec + 2);
		}

		/*
		 * scelgo se proseguire con l'arrotondamento delle cifre
		 */   
		if ((vRet.endsWith("."))) {
			vRet = vRet.substring(0, vRet.length() - 1);
		} else {
			// The extra digit is either dropped or, with Arrotonda, used to round up, but only
			// when above 5: '3.145' to 2 decimals gives '3.14'.
			vUltimaCifra = vRet.substring(vRet.length() - 1);
			// Scelgo se arrotondare all'unità in più o se tralasciare l'ultima cifra dopo le centinaia
			vValUltimaCifra = Integer.valueOf(vUltimaCifra).intValue();
			// E.g. '2.996' to 2 decimals: extra 6 rounds, the kept '9' becomes 10, and the carry
			// turns '2.9' into '3.0', giving '3.00'.
			if (vValUltimaCifra > 5 && Arrotonda) {
				vAltreCifre = vRet.substring(0, vRet.length() - 1);
				// The separator is stepped over so that with nDec 0 the units digit takes the
				// increase: '2.7' gives '3'.
				if (vAltreCifre.endsWith(".") || vAltreCifre.endsWith(","))
					vAltreCifre = vAltreCifre.substring(0, vAltreCifre.length() - 1);
				vUltimaCifra = vAltreCifre.substring(vAltreCifre.length() - 1);
				vValUltimaCifra = Integer.valueOf(vUltimaCifra).intValue() + 1;
				// A carry to 10 sets the last kept digit to 0 and carries one into the digits on
				// its left.
				if (vValUltimaCifra == 10) {
					vAltreCifre = addOneToDigits(vAltreCifre.substring(0, vAltreCifre.length() - 1));
					vRet = vAltreCifre + "0";
				}
				else {
					vAltreCifre = vAltreCifre.substring(0, vAltreCifre.length() - 1);
					vRet = vAltreCifre + vValUltimaCifra;
				}
			} else {
				vRet = vRet.substring(0, vRet.length() - 1);
			}
		}
		// With nDec 0 an integer input ends at the separator, e.g. '7' to '7.', which is removed
		// here.
		if (vRet.endsWith(".") && nDec == 0)
			vRet = vRet.substring(0, vRet.length() - 1);
		return vRet;
	}

	/*
	 * Methods for format the Euro value
	 */
	public String FormatNumber(String Input, int nDec, String th_sep, String char_euro, boolean Arrotonda) {
		String vRet = "";
		String vLeftPart = "";
		String vRightPart;
		String vFinalResult = "";
		int vNumCifre;
		String vCarattere;

		// Text in scientific notation such as '1.5E7' is returned as given, since the grouping
		// below expects plain digits.
		if (Input.indexOf("E") != -1) {
			vRet = Input;
		}
		else {
			vRet = FormatNumber(Input, nDec, Arrotonda);

			if (nDec > 0) {
				// With decimals, either separator is replaced by the first character of char_euro.
				vRet = vRet.replace(',', char_euro.charAt(0)).replace('.', char_euro.charAt(0));
			}

			if (!th_sep.equals("")) {
				if (vRet.indexOf(char_euro) != -1) {
					vLeftPart = vRet.substring(0, vRet.indexOf(char_euro));
				} else {
					vLeftPart = vRet;
				}

				vRightPart = "";
				vNumCifre = 1;
				// The integer part is reversed so groups are counted from the units; th_sep
				// follows every third digit except the last, and the text is reversed back. E.g.
				// '1234567.891', nDec 2, th_sep '.', char_euro ',' gives '1.234.567,89'.
				vLeftPart = reverseString(vLeftPart);
				while (vNumCifre <= vLeftPart.length()) {
					vCarattere = vLeftPart.substring(vNumCifre - 1, vNumCifre);
					vRightPart = vRightPart + vCarattere;

					if ((vNumCifre % 3) == 0 && vNumCifre < vLeftPart.length())
						vRightPart = vRightPart + th_sep;

					vNumCifre++;
				}
				vRightPart = reverseString(vRightPart);

				// The decimal part, from the separator on, is appended after the grouped integer
				// part.
				if (vRet.indexOf(char_euro) != -1) {
					vFinalResult = vRightPart + vRet.substring(vRet.indexOf(char_euro));
				} else {
					vFinalResult = vRightPart;
				}

				vRet = vFinalResult;
			}
		}

		return vRet;
	}  

	private static String addOneToDigits(String cifre) {
		// Adds one to the digits in cifre, stepping over any other character such as the separator
		// or '-': trailing 9s become 0 and the first lower digit goes up, e.g. '2.9' gives '3.0'.
		char[] c = cifre.toCharArray();
		for (int i = c.length - 1; i >= 0; i--) {
			if (c[i] == '9') {
				c[i] = '0';
			} else if (c[i] >= '0' && c[i] <= '8') {
				c[i]++;
				return new String(c);
			}
		}
		String vRet = new String(c);
		// Every digit was 9, so a 1 is put in front, after the sign if there is one: '99' gives
		// '100' and '-9.' gives '-10.'.
		return vRet.startsWith("-") ? "-1" + vRet.substring(1) : "1" + vRet;
	}

	public String reverseString(String in) {
		String out = "";
		// Builds the reversed text one character at a time from the end.
		for (int x = 0; x < in.length(); x++) {
			out = out + in.substring(in.length() - x - 1, in.length() - x);
		}
		return out;
	}

	/*
	 * riceve uno stack trace d'errore e lo sistema in modo tale che abbia dei caratteri |
	 * ogni MAX_ROW_CHARS caratteri
	 */
	public static StringTokenizer SplitStackTrace(String sSorg) {
		String Str1;
		String Str2;
		String Str3;

		Str1 = sSorg;
		// Bars already present become spaces, so only the bars added below split the text.
		Str1 = Str1.replace('|', ' ');

		/*
		 * spezza ogni TOT caratteri 
		 */
		if (Str1.length() >= MAX_ROW_CHARS) {
			Str3 = "";
			// Cuts 220-character pieces while more than 220 remain, so 500 characters give 220,
			// 220 and 60, while exactly 220 stay one piece.
			while (Str1.length() > MAX_ROW_CHARS) {
				Str2 = Str1.substring(0, MAX_ROW_CHARS) + "|";
				Str3 += Str2;
				Str1 = Str1.substring(MAX_ROW_CHARS);
			}
			Str3 += Str1;
			if (Str3.endsWith("|"))
				Str3 = Str3.substring(0, Str3.length() - 1);
		} else {
			Str3 = Str1;
		}

		StringTokenizer EroriStudio = new StringTokenizer(Str3, "|");
		return EroriStudio;
	}

	/**
	 * 
	 * @param stringToConvert
	 * @return integer value for stringToConvert
	 */
	public static int parseInt(String stringToConvert) {
		// Surrounding blanks are trimmed; text that is not a whole number in int range throws
		// NumberFormatException.
		return Integer.valueOf(stringToConvert.trim());
	}

	/**
	 * Checks if the source string contains text and is numeric
	 * @param source
	 * @return true if the source string contains text and is numeric
	 */
	   public static boolean isNumeric(String source) {
	      boolean isNumericValue = false;
	      try
	      {
	         // True for whatever Double.parseDouble accepts, including surrounding blanks,
	         // exponents such as '1e3', 'NaN', 'Infinity' and a trailing 'd' or 'f'; null and ''
	         // give false.
	         Double.parseDouble(source);
	         isNumericValue = true;
	      }
	      catch(Exception e)
	      {}
	      return isNumericValue;
	   }

	public void BufferModeWritePlainFileStart(String fileAndPath) {
		// Until BufferModeWritePlainFileEnd, WritePlainFileUtf adds each message to this buffer
		// and ignores the path it is given, writing to fileAndPath instead.
		this.buffer = new StringBuffer();
		this.bufferFileAndPath = fileAndPath;
	}

	public void BufferModeWritePlainFileEnd() {
		// Writes what is left, then drops the buffer so later writes go straight to their own file
		// again.
		this.WritePlainFileFromBuffer();
		this.buffer = null;
	}

	public void WritePlainFileFromBuffer() {
		// forceLogWrite makes WritePlainFileUtf bypass the buffer and skip its line separator,
		// since every buffered message already ends with one. Calling this before
		// BufferModeWritePlainFileStart fails, as buffer is still null.
		this.forceLogWrite = true;
		WritePlainFile(this.bufferFileAndPath, this.buffer.toString());
		this.forceLogWrite = false;
		// Emptied after the write so the same text is not written again at the next flush.
		this.buffer.delete(0, this.buffer.length());
	}

	/**
	 * imposta il nome del log usato dalla WriteLogFile
	 * @param logFileName percorso, assieme al nome file, del file di log
	 */
	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}


	/**
	 * Scrive il messaggio, preceduto da data e ora, nel log file impostato
	 * @param messaggio 
	 */
	public boolean WriteLogFile(String messaggio) {
		// Each message is prefixed with DBUtils.getDateForDb() and ' - ', then goes to the file
		// set with setLogFileName or the default one.
		return WriteLogFile(this.logFileName, DBUtils.getDateForDb() + " - " + messaggio);
	}

	/**
	 * Scrive il messaggio nel log file
	 * @param percorsoAssiemeNomeFileLog nome del file di log da usare
	 * @param messaggio il messaggio da scrivere nel log
	 */
	public boolean WriteLogFile(String percorsoAssiemeNomeFileLog, String messaggio) {
		String file;
		if (percorsoAssiemeNomeFileLog == null) {
			// With no path given, the log goes to export.log in the application's tmp folder on
			// external storage.
			file = LibProjectConstants.FOLDER_SDCARD(ctx) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp/" + "export.log";
		} else {
			file = percorsoAssiemeNomeFileLog;
		}
		boolean vRet = WritePlainFileUtf(file, messaggio);
		return vRet;
	}


	/**
	 * Scrive (in append) una stringa passata dentro un file, in codifica UTF-8
	 * 
	 * @param percorso_nomefile percorso completo, assieme al nome file, del file di output
	 * @param stringa la stringa da scrivere nel file
	 */
	public boolean WritePlainFileUtf(String percorso_nomefile, String stringa) {
		BufferedWriter writer = null;
		String lineSeparator = System.getProperty("line.separator");

		/*
		 * in modalità buffer accumula il testo e lo scrive solo quando supera WRITE_BUFFER
		 */
		if (this.buffer != null && forceLogWrite == false) {
			// In buffered mode the message and a line separator are only collected; e.g. once more
			// than 16,384 characters are held, all of them are appended to bufferFileAndPath at
			// once.
			buffer.append(stringa);
			buffer.append(lineSeparator);
			if (buffer.length() > WRITE_BUFFER) {
				WritePlainFileFromBuffer();
			}
			return true;
		}
		try {
			// Opened in append mode, so each call adds to the end and creates the file if it is
			// missing; a missing parent folder raises IOException and the call returns false.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(percorso_nomefile, true), "UTF-8"));
			writer.write(stringa);
			// Text coming from the buffer already ends with a separator, so none is added.
			if (forceLogWrite == false) {
				writer.write(lineSeparator);
			}
			writer.flush();
			writer.close();
		} catch (IOException e) {
			MyLog.e(ctx, "Error while opening log file : " + percorso_nomefile + "\n" + e, true);
			return false;
		}

		return true;
	}
	
	public boolean WritePlainFile(String percorso_nomefile, String stringa) {
		// Same as WritePlainFileUtf, buffered mode included.
		return WritePlainFileUtf(percorso_nomefile, stringa);
	}
    
	
    public String getFooterSignature(Context ctx) {
    	StringBuilder sb = new StringBuilder();
		// The full version gets a single 'powered by' line; the free version gets its own line
		// followed by the string resource inviting purchase.
		if (LibProjectConstants.IS_FREE_VERSION == false) {
			sb.append("\n\n\n");
			sb.append("powered by Bike Activity");
		} else {
			sb.append("\n\n\npowered by Bike Activity Free");
			sb.append("\n\n");
			sb.append(ctx.getString(R.string.dialog_considera_acquisto_versione_full));
		}
		return sb.toString();
    }

	/*
	 * restituisce "" se la stringa è null, altrimenti la stringa stessa
	 */
	public static String NullValue(String stringa) {
		// For an argument whose declared type is String this overload is chosen at compile time
		// instead of the Object one.
		return stringa == null ? "" : stringa;
	}

}
