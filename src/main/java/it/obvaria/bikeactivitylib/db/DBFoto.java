/*
 * Saves photos for an idBici, or for an idBici and idComponente pair. The incoming bytes go to a
 * temporary JPEG, two thumbnails are scaled from it, a table row records an sdcard= path, and the
 * base64 text of the JPEG is written to that path before the temporary file is deleted. Thumbnail
 * sizes come from dimension resources read once in each constructor. Each public save either runs
 * on a DBClass supplied by the caller, who then owns the transaction, or opens m_db and wraps the
 * work in its own transaction. getBase64 turns a stored column value back into base64 text.
 */
package it.obvaria.bikeactivitylib.db;

import android.content.Context;
import android.util.Base64;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DBFoto
{
	public static final int PICTURE_FULL_WIDTH = 1024, PICTURE_FULL_HEIGHT = 768;
	/**
	 * Pixel sizes for the scaled copies, set by setThumbsDimensions from both constructors, so the
	 * -1 defaults are replaced before any save runs.
	 */
	public int MIDI_THUMB_WIDTH_BICI = -1,
	MIDI_THUMB_HEIGHT_BICI = -1,
	MIDI_THUMB_WIDTH_COMP = -1,
	MIDI_THUMB_HEIGHT_COMP = -1,
	
	MINI_THUMB_WIDTH_BICI = -1,
	MINI_THUMB_HEIGHT_BICI = -1,
	MINI_THUMB_WIDTH_COMP = -1,
	MINI_THUMB_HEIGHT_COMP = -1,
	
	PREVIEW_WIDTH = -1, PREVIEW_HEIGHT = -1;
	/**
	 * Ids used by the two-argument save overloads; m_idComponente stays empty with the one-id
	 * constructor.
	 */
	private String m_idBici = "", m_idComponente = "";
	/**
	 * Connection opened and closed by a save only when the caller passes no DBClass; its context
	 * is also used to log exceptions in saveToTextFile.
	 */
	private DBClass m_db;
	
	public DBFoto(Context context, String idBici)
	{
		m_db = new DBClass(context);
		m_idBici = idBici;
		m_idComponente = "";
		setThumbsDimensions(context); 
	}
	
	public DBFoto(Context context, String idBici, String idComponente)
	{
		m_db = new DBClass(context);
		m_idBici = idBici;
		m_idComponente = idComponente;
		setThumbsDimensions(context);
	}
	
	/**
	 * Reads each dimension resource in pixels via getDimension, scales it by 1.5 and truncates to
	 * int, e.g. a 53.4 px dimension gives 80.1 and is stored as 80.
	 */
	private void setThumbsDimensions(Context context)
	{
		final float dimBiciMidiWidth = context.getResources().getDimension(R.dimen.bike_midithumb_width) * 1.5f;
		final float dimBiciMidiHeight = context.getResources().getDimension(R.dimen.bike_midithumb_height) * 1.5f;
		final float dimBiciMiniWidth = context.getResources().getDimension(R.dimen.bike_minithumb_width) * 1.5f;
		final float dimBiciMiniHeight = context.getResources().getDimension(R.dimen.bike_minithumb_height) * 1.5f;

		final float dimCompMidiWidth = context.getResources().getDimension(R.dimen.comp_midithumb_width) * 1.5f;
		final float dimCompMidiHeight = context.getResources().getDimension(R.dimen.comp_midithumb_height) * 1.5f;
		final float dimCompMiniWidth = context.getResources().getDimension(R.dimen.comp_minithumb_width) * 1.5f;
		final float dimCompMiniHeight = context.getResources().getDimension(R.dimen.comp_minithumb_height) * 1.5f;
		
		final float dimPreviewWidth = context.getResources().getDimension(R.dimen.tool_filedialog_preview_width) * 1.5f;
		final float dimPreviewHeight = context.getResources().getDimension(R.dimen.tool_filedialog_preview_height) * 1.5f;
		
		MIDI_THUMB_WIDTH_BICI = (int) dimBiciMidiWidth;
		MIDI_THUMB_HEIGHT_BICI = (int) dimBiciMidiHeight;
		
		MINI_THUMB_WIDTH_BICI = (int) dimBiciMiniWidth;
		MINI_THUMB_HEIGHT_BICI = (int) dimBiciMiniHeight;
		
		MIDI_THUMB_WIDTH_COMP = (int) dimCompMidiWidth;
		MIDI_THUMB_HEIGHT_COMP = (int) dimCompMidiHeight;
		
		MINI_THUMB_WIDTH_COMP = (int) dimCompMiniWidth;
		MINI_THUMB_HEIGHT_COMP = (int) dimCompMiniHeight;
		
		PREVIEW_WIDTH = (int) dimPreviewWidth;
		PREVIEW_HEIGHT = (int) dimPreviewHeight;
	}


	/**
	 * Saves under the idBici given at construction, with this object opening m_db and managing its
	 * own transaction.
	 */
	public boolean SalvaFotoBici(Context context, byte[] selectedImage)
	{
		return SalvaFotoBici(context, null, selectedImage, m_idBici);
	}

	/**
	 * Returns false for a null image before any db is opened. With a non-null db, only statements
	 * are run on it and the caller owns connection and transaction; with null, m_db is opened and
	 * the transaction is begun here, then ended and closed in finally, marked successful only when
	 * every step returned true. A step returning false skips the later ones, but the temporary
	 * file is still deleted.
	 */
	public boolean SalvaFotoBici(Context context, DBClass db, byte[] selectedImage, String idBici)
	{
		if (selectedImage == null)
			return false;
		ImageUtils u = new ImageUtils(context);
		boolean createTransaction = db == null;
		if (createTransaction)
		{
			db = m_db;
			db.OpenDb();
		}

		try
		{
			if (createTransaction)
				db.beginTransaction();
			
			// salva immagine temporanea
			boolean result = u.BytesToDisk(selectedImage, LibProjectConstants.FOLDER_SDCARD(context)
					+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp", idBici + "_bike.jpg");
			System.gc();
			// da qui in poi m'aggancio all'immagine temporanea solo per
			// crearne le varie misure
			if (result)
				result = u.BitmapToDisk(u.FileToBitmap(context, LibProjectConstants.FOLDER_SDCARD(context)
						+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp/" + idBici + "_bike.jpg",
						MIDI_THUMB_WIDTH_BICI, MIDI_THUMB_HEIGHT_BICI), LibProjectConstants.FOLDER_SDCARD(context)
						+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/" + idBici, idBici + "_midi");

			// The mini thumbnail is scaled from the same temporary JPEG as the midi one, into the
			// same folder, with suffix _mini instead of _midi.
			if (result)
				result = u.BitmapToDisk(u.FileToBitmap(context, LibProjectConstants.FOLDER_SDCARD(context)
						+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp/" + idBici + "_bike.jpg",
						MINI_THUMB_WIDTH_BICI, MINI_THUMB_HEIGHT_BICI), LibProjectConstants.FOLDER_SDCARD(context)
						+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/" + idBici, idBici + "_mini");

			// SalvaFotoBiciFull reads the temporary JPEG again to encode it, which is why the
			// deletion below comes only after this call.
			if (result)
				result = SalvaFotoBiciFull(db, idBici);
			System.gc();
			// cancello la foto temporanea
			MiscUtils.DeleteFile(LibProjectConstants.FOLDER_SDCARD(context)
					+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp/" + idBici + "_bike.jpg");
			// Without this call the own transaction is ended in finally without being marked
			// successful, so the delete and insert of SalvaFotoBiciFull are not kept as a
			// successful change.
			if (result && createTransaction)
				db.setTransactionSuccessful();
			return result;
		} catch (OutOfMemoryError e)
		{
			// Decoding or encoding a large image can exhaust the heap; this turns it into a false
			// result, and finally still ends the own transaction.
			return false;
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			if (createTransaction)
			{
				db.endTransaction();
				db.CloseDb();
			}
		}
	}

	/**
	 * salva l'immagine a dimensione totale: riferimento su DB, contenuto base64 su file
	 * 
	 * @param db
	 * @param idBici
	 * @throws OutOfMemoryError
	 */
	private boolean SalvaFotoBiciFull(DBClass db, String idBici) throws OutOfMemoryError
	{
		ImageUtils u = new ImageUtils(db.getContext());
		byte[] buffer;
		String sql;
		boolean result = false;

		// Removes any earlier row for idBici so a successful save leaves one row; its result is
		// ignored, so having no earlier row is fine. idBici goes unquoted into the SQL, so it must
		// be a valid SQL literal such as a number.
		sql  = "delete from fotobici where id_bici = " + idBici;
		db.ExecuteUpdate(sql);
		sql = "insert into fotobici (id_bici, datascatto, base64) ";
		sql += " values (" + idBici+",";
		sql += "'" + DBUtils.getDateForDb() + "',";

		// The base64 column holds only a reference: the prefix sdcard= and the path of the text
		// file written below, which getBase64 later recognises.
		sql += "'sdcard=" + LibProjectConstants.FOLDER_SDCARD(db.getContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN
				+ "/.enc/" + idBici + "_64'";

		sql += ")";

		result = db.ExecuteUpdate(sql);
		// The text file is written only after the insert succeeds; a failed write still returns
		// false, so an own transaction is not marked successful.
		if (result)
		{
			buffer = u.FileToBytes(LibProjectConstants.FOLDER_SDCARD(db.getContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN
					+ "/tmp/" + idBici + "_bike.jpg");
			result = saveToTextFile(Base64.encodeToString(buffer, Base64.DEFAULT), LibProjectConstants.FOLDER_SDCARD(db.getContext())
					+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.enc", idBici + "_64");
		}
		return result;
	}

	/**
	 * salva qualunque testo
	 * 
	 * @param text
	 * @param folder
	 * @param filename
	 * @return
	 */
	private boolean saveToTextFile(String text, String folder, String filename)
	{
		// Starts true and becomes false on any exception, such as a folder that does not exist,
		// which is also logged with m_db's context. An existing file is overwritten, and the text
		// is encoded with the platform default charset.
		boolean result = true;
		try
		{
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(folder + "/" + filename), 8192);

			bos.write(text.getBytes());
			bos.flush();
			bos.close();
		} catch (Exception e)
		{
			result = false;
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);
		}
		System.gc();
		return result;
	}
	
	/**
	 * Uses the ids from construction and manages its own transaction; the boolean result of the
	 * save is not passed back.
	 */
	public void SalvaFotoComponente(Context context, byte[] selectedImage) throws OutOfMemoryError
	{
		SalvaFotoComponente(context, selectedImage, m_idBici, m_idComponente);
	}
	
	public boolean SalvaFotoComponente(Context context, byte[] selectedImage, String idBici, String idComp)
	{
		return SalvaFotoComponente(context, null, selectedImage, idBici, idComp);
	}

	
	/**
	 * Same sequence as the idBici save, keyed by idBici and idComp: the temporary file is
	 * idBici_idComp_full.jpg and the thumbnails go to .thumbs/idBici/comp as idComp_midi and
	 * idComp_mini. Here the own transaction begins before the try, and CloseDb runs after the
	 * finally block rather than inside it.
	 */
	public boolean SalvaFotoComponente(Context context, DBClass db, byte[] selectedImage, String idBici, String idComp)
	{
		boolean result = true;
		
		ImageUtils u = new ImageUtils(context);
		
		boolean createTransaction = db == null;
		if (createTransaction)
		{
			db = m_db;
			db.OpenDb();
			db.beginTransaction();
		}
		
		try
		{
			// salva immagine temporanea
					result = u.BytesToDisk(selectedImage, LibProjectConstants.FOLDER_SDCARD(context)
							+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp", idBici + "_" + idComp + "_full.jpg");
					System.gc();
					// da qui in poi m'aggancio all'immagine temporanea solo per
					// crearne le varie misure
					if (result)
						result = u.BitmapToDisk(u.FileToBitmap(
								context,
								LibProjectConstants.FOLDER_SDCARD(context)
										+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp/" + idBici + "_" + idComp
										+ "_full.jpg", MIDI_THUMB_WIDTH_COMP, MIDI_THUMB_HEIGHT_COMP),
								LibProjectConstants.FOLDER_SDCARD(context)
										+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/" + idBici + "/comp",
								idComp + "_midi");
					if (result)
						result = u.BitmapToDisk(u.FileToBitmap(
								context,
								LibProjectConstants.FOLDER_SDCARD(context)
										+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp/" + idBici + "_" + idComp
										+ "_full.jpg", MINI_THUMB_WIDTH_COMP, MINI_THUMB_HEIGHT_COMP),
								LibProjectConstants.FOLDER_SDCARD(context)
										+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/" + idBici + "/comp",
								idComp + "_mini");
					// SalvaFotoComponenteFull reads the temporary file, so it is deleted only
					// after this call.
					if (result)
						result = SalvaFotoComponenteFull(db, idBici, idComp);
					System.gc();
					// cancello la foto temporanea
					MiscUtils.DeleteFile(LibProjectConstants.FOLDER_SDCARD(context)
							+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp/" + idBici + "_" + idComp
							+ "_full.jpg");
			if (result && createTransaction)
				db.setTransactionSuccessful();
		}
		catch (OutOfMemoryError e)
		{
			result = false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result = false;
		}
		finally
		{
			if (createTransaction)
				db.endTransaction();
		}
		if (createTransaction)
			db.CloseDb();
		return result;
	}

	/**
	 * salva l'immagine a dimensione totale: riferimento su DB, contenuto base64 su file
	 * 
	 * @param db
	 * @param idBici
	 * @param idComponente
	 * @throws OutOfMemoryError
	 */
	private boolean SalvaFotoComponenteFull(DBClass db, String idBici, String idComponente) throws OutOfMemoryError
	{
		ImageUtils u = new ImageUtils(db.getContext());
		byte[] buffer;
		String sql;
		boolean result = false;

		// Matches both ids, so each idBici and idComponente pair keeps at most one row; both ids
		// go unquoted into the SQL.
		sql = "delete from fotocomponenti where id_bici = " + idBici + " and id_componente = " + idComponente;
		db.ExecuteUpdate(sql);
		sql = "insert into fotocomponenti (id_bici, id_componente, datascatto, base64) ";
		sql += " values (" + idBici + "," + idComponente + ",";
		sql += "'" + DBUtils.getDateForDb() + "',";
		sql += "'sdcard=" + LibProjectConstants.FOLDER_SDCARD(db.getContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN
				+ "/.enc/" + idBici + "_" + idComponente + "_64'";
		sql += ")";

		result = db.ExecuteUpdate(sql);
		if (result)
		{
			buffer = u.FileToBytes(LibProjectConstants.FOLDER_SDCARD(db.getContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN
					+ "/tmp/" + idBici + "_" + idComponente + "_full.jpg");
			result = saveToTextFile(Base64.encodeToString(buffer, Base64.DEFAULT), LibProjectConstants.FOLDER_SDCARD(db.getContext())
					+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.enc", idBici + "_" + idComponente + "_64");
		}
		return result;
	}
	
	/**
	 * A value starting with sdcard= is read as a path, e.g. sdcard=/a/b_64 reads /a/b_64, and any
	 * other value is returned as is. For a path the result is null if the file is missing and
	 * empty on a read error.
	 */
	public static String getBase64(Context context, String src64)
	{
		String result = null;
		if (src64.startsWith("sdcard="))
			result = ReadFile(context, src64.substring("sdcard=".length()));
		else
			result = src64;
		return result;
	}

	/**
	 * legge un file dal disco
	 * 
	 * @param path
	 *            di dove leggere
	 * @return
	 */
	private static String ReadFile(Context context, String path)
	{
		MiscUtils u = new MiscUtils(context);
		if (!u.FileExists(path))
			return null;
		String aDataRow = "";
		String aBuffer = "";
		try
		{
			FileInputStream fis = new FileInputStream(path);
			DataInputStream myInput = new DataInputStream(fis);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(myInput, "UTF-8"), 8192);// 8k
																										// buffer
			while ((aDataRow = myReader.readLine()) != null)
			{
				// readLine drops line breaks, so the wrapped output of Base64.DEFAULT comes back
				// as one string, e.g. 76 characters, a newline and 24 more read back as 100
				// characters.
				aBuffer += aDataRow;
			}
			myReader.close();
			myInput.close();
			fis.close();
			return aBuffer;
		} catch (Exception e)
		{
			return "";
		}
	}
}
