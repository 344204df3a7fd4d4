/*
 * Saves a photo for an idRicambio and idComp pair in the same way DBFoto does for components: a
 * temporary JPEG, two thumbnails, a fotoricambi row holding an sdcard= path, and a base64 text
 * file at that path. The temporary file is under StorageUtils.TMP_FOLDER, thumbnails and text go
 * to .spare_thumbs and .spare_enc, and the mini thumbnail is scaled from the midi one. A supplied
 * DBClass means the caller owns connection and transaction; null means m_db is opened, used in a
 * transaction and closed here.
 */
package it.obvaria.bikeactivitylib.db;

import android.content.Context;
import android.util.Base64;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DBFotoRicambi
{
	public static final int PICTURE_FULL_WIDTH = 1024, PICTURE_FULL_HEIGHT = 768;
	/**
	 * Component thumbnail sizes in pixels, set by setThumbsDimensions in both constructors.
	 */
	public int MIDI_THUMB_WIDTH = -1,
	MIDI_THUMB_HEIGHT = -1,
	MINI_THUMB_WIDTH = -1,
	MINI_THUMB_HEIGHT = -1;
	/**
	 * Ids for the two-argument save; the one-argument constructor leaves both as empty strings.
	 */
	private String m_idRicambio = "", m_idComponente = "";
	private DBClass m_db;
	
	public DBFotoRicambi(Context context)
	{
		m_db = new DBClass(context);
		setThumbsDimensions(context);
	}
	
	public DBFotoRicambi(Context context, String idRicambio, String idComponente)
	{
		m_db = new DBClass(context);
		m_idRicambio = idRicambio;
		m_idComponente = idComponente;
		setThumbsDimensions(context);
	}
	
	/**
	 * Same 1.5 scaling and truncation to int as the component sizes in DBFoto, from the same
	 * dimension resources.
	 */
	private void setThumbsDimensions(Context context)
	{
		final float dimCompMidiWidth = context.getResources().getDimension(R.dimen.comp_midithumb_width) * 1.5f;
		final float dimCompMidiHeight = context.getResources().getDimension(R.dimen.comp_midithumb_height) * 1.5f;
		final float dimCompMiniWidth = context.getResources().getDimension(R.dimen.comp_minithumb_width) * 1.5f;
		final float dimCompMiniHeight = context.getResources().getDimension(R.dimen.comp_minithumb_height) * 1.5f;
		
		MIDI_THUMB_WIDTH = (int) dimCompMidiWidth;
		MIDI_THUMB_HEIGHT = (int) dimCompMidiHeight;
		
		MINI_THUMB_WIDTH = (int) dimCompMiniWidth;
		MINI_THUMB_HEIGHT = (int) dimCompMiniHeight;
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
		// Becomes false on any exception, e.g. a missing folder, which is also logged with m_db's
		// context; an existing file is overwritten.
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
	 * Uses the ids from construction and manages its own transaction.
	 */
	public boolean SalvaFotoRicambio(Context context, byte[] selectedImage) throws OutOfMemoryError
	{
		return SalvaFotoRicambio(context, selectedImage, m_idRicambio, m_idComponente);
	}
	
	public boolean SalvaFotoRicambio(Context context, byte[] selectedImage, String idRicambio, String idComp)
	{
		return SalvaFotoRicambio(context, null, selectedImage, idRicambio, idComp);
	}

	
	/**
	 * With null db, m_db is opened and the transaction begun before the try; it is ended in
	 * finally and closed afterwards, marked successful only when every step returned true.
	 * Thumbnails are written as idRicambio_idComp_midi.jpg and _mini.jpg.
	 */
	public boolean SalvaFotoRicambio(Context context, DBClass db, byte[] selectedImage, String idRicambio, String idComp)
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
					result = u.BytesToDisk(selectedImage, StorageUtils.TMP_FOLDER(m_db.getContext()), idRicambio + "_" + idComp + "_full.jpg");
					System.gc();
					if (result)
						result = u.BitmapToDisk(u.FileToBitmap(context, StorageUtils.TMP_FOLDER(m_db.getContext()) + "/" + idRicambio + "_" + idComp + "_full.jpg", MIDI_THUMB_WIDTH, MIDI_THUMB_HEIGHT),
								LibProjectConstants.FOLDER_SDCARD(context) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.spare_thumbs", idRicambio + "_" + idComp + "_midi.jpg");
					// la thumb mini viene ricavata dalla midi appena salvata
					if (result)
						result = u.BitmapToDisk(u.FileToBitmap(context, LibProjectConstants.FOLDER_SDCARD(context) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.spare_thumbs/" + idRicambio + "_" + idComp + "_midi.jpg", MINI_THUMB_WIDTH, MINI_THUMB_HEIGHT),
								LibProjectConstants.FOLDER_SDCARD(context) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.spare_thumbs", idRicambio + "_" + idComp + "_mini.jpg");
					if (result)
						result = SalvaFotoRicambioFull(db, idRicambio, idComp);
					System.gc();
					// cancello la foto temporanea
					try {
						// A failed delete is only printed, so it changes neither the result nor
						// the transaction.
						MiscUtils.DeleteFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + "/" + idRicambio + "_" + idComp + "_full.jpg");
					} catch (IOException e) {
						e.printStackTrace();
					}
			if (result && createTransaction)
				db.setTransactionSuccessful();
		}
		catch (OutOfMemoryError e)
		{
			// Only OutOfMemoryError is caught here; the finally still ends the own transaction.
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
	 * @param idRicambio
	 * @param idComponente
	 * @throws OutOfMemoryError
	 */
	private boolean SalvaFotoRicambioFull(DBClass db, String idRicambio, String idComponente) throws OutOfMemoryError
	{
		ImageUtils u = new ImageUtils(db.getContext());
		byte[] buffer;
		String sql;
		boolean result = false;

		// Deletes by id_ricambio alone, so each idRicambio keeps at most one row whatever its
		// component; both ids go unquoted into the SQL.
		sql = "delete from fotoricambi where id_ricambio = " + idRicambio;
		db.ExecuteUpdate(sql);
		sql = "insert into fotoricambi (id_ricambio, id_componente, datascatto, base64) ";
		sql += " values (" + idRicambio + "," + idComponente + ",";
		sql += "'" + DBUtils.getDateForDb() + "',";
		// Stores only the sdcard= reference to the text file written below in .spare_enc.
		sql += "'sdcard=" + LibProjectConstants.FOLDER_SDCARD(db.getContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN
				+ "/.spare_enc/" + idRicambio + "_" + idComponente + "_64'";
		sql += ")";

		result = db.ExecuteUpdate(sql);
		if (result)
		{
			buffer = u.FileToBytes(StorageUtils.TMP_FOLDER(m_db.getContext()) + "/" + idRicambio + "_" + idComponente + "_full.jpg");
			result = saveToTextFile(Base64.encodeToString(buffer, Base64.DEFAULT), LibProjectConstants.FOLDER_SDCARD(db.getContext())
					+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.spare_enc", idRicambio + "_" + idComponente + "_64");
		}
		return result;
	}
	
	/**
	 * Same sdcard= convention as DBFoto.getBase64 but without a Context; here ReadFile has no
	 * existence check, so a missing file gives an empty string rather than null.
	 */
	public static String getBase64(String src64)
	{
		String result = null;
		if (src64.startsWith("sdcard="))
			result = ReadFile(src64.substring("sdcard=".length()));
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
	private static String ReadFile(String path)
	{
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
				// readLine drops line breaks, so wrapped base64 text is joined back into one
				// string.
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
