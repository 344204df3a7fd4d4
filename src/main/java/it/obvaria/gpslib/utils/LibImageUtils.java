package it.obvaria.gpslib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import it.obvaria.gpslib.constants.LibConstants;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Utility per salvare e caricare immagini senza Context (usate anche da ImageUtils, che le
 * estende).
 */
public class LibImageUtils {

	/**
	 * Buffer size of the stream used when saving a JPEG.
	 */
	public static final int INITIAL_BUFFER_SIZE = 8192;

	public static final int JPEG_QUALITY_STD = 85;

	/**
	 * Shared by all methods of the instance; each call overwrites it, so it holds only the latest
	 * bitmap.
	 */
	protected WeakReference<Bitmap> m_weakBit = null;

	/**
	 * Tag of the log lines written here; ImageUtils uses the application's tag.
	 */
	protected String getLogTag() {
		return LibConstants.TAG;
	}

	/**
	 * Reports an exception caught here, besides its stack trace; without a Context this class does
	 * nothing more. ImageUtils sends it to the application's exception log.
	 */
	protected void LogException(Throwable e) {
	}

	/**
	 * Carica da disco fisso una immagine restituendo l'array di bytes
	 * 
	 * @param filepath
	 *            fullpath del file da caricare
	 * @return l'array di byte con l'immagine letta
	 */
	public byte[] FileToBytes(String filepath) {
		byte[] data;
		try {
			// The streams are closed only on success; on an exception they are left open.
			InputStream fIn = new FileInputStream(new File(filepath));
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			final int bufsize = 16384;
			byte[] buffer = new byte[bufsize];
			int len;
			// Reads 16 KB chunks until read returns -1. An empty file gives an empty array, not
			// null.
			while ((len = fIn.read(buffer, 0, bufsize)) != -1) {
				bOut.write(buffer, 0, len);
			}
			bOut.flush();
			data = bOut.toByteArray();
			bOut.close();
			fIn.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LogException(e);
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			LogException(e);
			return null;
		}
		return data;
	}

	public boolean BitmapToDisk(Bitmap bit, String subpath, String filename) {
		// Joins subpath and filename with "/" and saves at JPEG_QUALITY_STD. ".jpg" is added when
		// missing, e.g. ("thumbs", "1_mini") writes "thumbs/1_mini.jpg".
		return BitmapToDisk(bit, subpath + "/" + filename, JPEG_QUALITY_STD);
	}

	/**
	 * Salva un bitmap in un file (path completo specificato) con qualità
	 * specificata
	 * 
	 * @param bit
	 *            bitmap da salvare
	 * @param quality
	 *            percentuale di qualità da attribuire al file (normalmente 85)
	 * @param filepath
	 *            path completo del file di destinazione
	 * @return true se il salvataggio ha avuto successo, altrimenti false
	 */
	public boolean BitmapToDisk(Bitmap bit, String filepath, int quality) {
		boolean b = false;
		try {
			// The written name can differ from filepath: "a/b" becomes "a/b.jpg", while "a/b.jpg"
			// is kept. The retry below passes the unsuffixed filepath, so the suffix is still
			// added only once.
			FileOutputStream out = new FileOutputStream(filepath
					+ (filepath.endsWith(".jpg") ? "" : ".jpg"));
			BufferedOutputStream bos = new BufferedOutputStream(out, INITIAL_BUFFER_SIZE);
			bit.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			bos.flush();
			bos.close();
			// The bitmap is recycled after a successful save and cannot be reused by the caller.
			bit.recycle();
			System.gc();
			b = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LogException(e);
		} catch (IOException e) {
			e.printStackTrace();
			LogException(e);
		} catch (OutOfMemoryError e) {
			// ok, teniamo duro...
			System.out.println("System OutOfMemoryError, I'll export " + filepath
					+ " again, but with less quality ! (this was " + quality + "%)");
			// On OutOfMemoryError the save is retried 10 points lower, e.g. 85, 75, 65, 55, then
			// it gives up and returns false.
			if (quality > 60) {
				// The bitmap has not been recycled on this path, so the retry can compress it
				// again.
				b = BitmapToDisk(bit, filepath, quality - 10);
			} else {
				e.printStackTrace();
				LogException(e);
			}
		}
		return b;
	}

	/**
	 * Carica da disco una immagine jpg con angoli arrotondati le cui
	 * caratteristiche sono determinate dalla convenzione di naming (se il nome
	 * e' <id>_mini -> riduce i bordi leggermente, se e' <id>_midi riduce di
	 * piu').
	 * 
	 * @param ctx
	 *            il context
	 * @param name
	 *            il nome del file
	 * @return il bitmap con l'immagine caricata arrotondata
	 */
	public Bitmap FileToNonScaledRoundedBitmap(Context ctx, String name) throws OutOfMemoryError {
		Bitmap back = null;

		Uri url = Uri.fromFile(new File(name));
		InputStream inputStream;
		try {
			// A missing file throws FileNotFoundException, an IOException, so it ends in the catch
			// below and returns null.
			inputStream = ctx.getContentResolver().openInputStream(url);
			// The border radius depends on the file name suffix, though getRoundedCornerBitmap
			// returns the bitmap unchanged.
			float roundPx = 1f;
			// contains, not endsWith, so the suffix can sit anywhere in the path; "_midi.jpg" is
			// tested first.
			if (name.contains("_midi.jpg")) {
				roundPx = ROUND_BORDER_MIDI;
			} else if (name.contains("_mini.jpg")) {
				roundPx = ROUND_BORDER_MINI;
			}
			// m_weakBit holds the bitmap only weakly; back takes a strong reference at once, so
			// the result is not collected before it is returned. A stream that does not decode
			// gives null without an exception.
			m_weakBit = new WeakReference<Bitmap>(getRoundedCornerBitmap(
					BitmapFactory.decodeStream(inputStream), roundPx));
			back = m_weakBit.get();
			inputStream.close();
			System.gc();
		} catch (IOException e) {
			Log.e(getLogTag(), e.getMessage(), e);
			LogException(e);
			back = null;
		}

		return back;
	}

	/**
	 * Arrotondamento angoli bitmap midi
	 */
	private int ROUND_BORDER_MIDI = 6;
	/**
	 * Arrotondamento angoli bitmap mini
	 */
	private int ROUND_BORDER_MINI = 4;

	/**
	 * Restituisce il bitmap passato senza applicare alcun arrotondamento
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, float r) {
		return bitmap;
	}
}
