package it.obvaria.bikeactivitylib.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.gpslib.utils.LibImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Varie utility per operare con le immagini (es. ridimensionare, convertire da
 * bitmap a byte e viceversa, etc.)
 * 
 * 
 */
public class ImageUtils extends LibImageUtils {

	private Context ctx;

	public ImageUtils(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected String getLogTag() {
		return LibProjectConstants.TAG;
	}

	@Override
	protected void LogException(Throwable e) {
		SuperExceptionHandler.LogException(this.ctx, e);
	}

	public static final float INCREASE_THUMBS_FACTOR = 1.5f;

	/**
	 * Massima dimensione del file (in bytes)
	 */
	public static final long MAX_FILE_SIZE = 2500000;

	// Valori speciali per larghezza e altezza desiderate
	public static final int ORIGINAL_SIZE = -1;
	/**
	 * Only desiredWidth is compared against these markers in getScaledAndRotatedBitmap;
	 * desiredHeight is then taken from the file.
	 */
	public static final int ORIGINAL_HALF_SIZE = -2;

	public static final int ORIGINAL_WIDTH = -1;
	public static final int ORIGINAL_HEIGHT = 1;

	public static final int ORIGINAL_HALF_SIZE_WIDTH = -2;
	public static final int ORIGINAL_HALF_SIZE_HEIGHT = 1;

	/**
	 * Restituisce il grado di rotazione dell'immagine in base ai dati exif
	 * 
	 * @param fileImmagine
	 *            la path con il nome del file di cui recuperare i dati exif
	 * @return
	 */
	public int getSuggestedRotation(String fileImmagine) {
		// A missing, unreadable or unrecognised orientation, including mirrored ones, gives 0.
		int suggestedRotation = 0;
		try {
			ExifInterface exif = new ExifInterface(fileImmagine);
			String imageOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			if (imageOrientation != null) {
				int orientation = Integer.parseInt(imageOrientation);
				switch (orientation) {
				case ExifInterface.ORIENTATION_NORMAL:
					suggestedRotation = 0;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					suggestedRotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					suggestedRotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					suggestedRotation = 270;
					break;
				default:
					break;
				}
			}
		} catch (IOException e) {
		}
		return suggestedRotation;
	}

	/**
	 * Restituisce il rapporto di ridimensionamento da applicare ad una bitmap
	 * per portare la dimensione maggiore (larghezza o altezza) al valore
	 * indicato
	 * 
	 * @param bmp
	 *            bitmap
	 * @param desiredWidth
	 *            larghezza di riferimento
	 * @param desiredHeight
	 *            altezza di riferimento
	 * @return
	 */
	public float getAppropriateScale(Bitmap bmp, int desiredWidth, int desiredHeight) {
		// A square bitmap takes the height branch; e.g. 4000x3000 with desiredWidth 1000 gives
		// 0.25.
		if (bmp.getWidth() > bmp.getHeight()) {
			if (bmp.getWidth() <= desiredWidth) {
				return 1.0f;
			} else {
				return ((desiredWidth * 100f) / bmp.getWidth()) / 100f;
			}
		} else {
			if (bmp.getHeight() <= desiredHeight) {
				return 1.0f;
			} else {
				return ((desiredHeight * 100f) / bmp.getHeight()) / 100f;
			}
		}
	}

	/**
	 * Converte una bitmap in array di bytes (in formato jpeg qualità 85%)
	 * 
	 * @param bitmap
	 *            BitMap di riferimento
	 * @return un array di byte relativo al jpg specificato
	 */
	public byte[] BitmapToBytes(Bitmap bitmap) throws OutOfMemoryError {
		try {
			m_weakBit = new WeakReference<Bitmap>(bitmap);
			ByteArrayOutputStream out = new ByteArrayOutputStream(INITIAL_BUFFER_SIZE);
			// The bitmap is recycled after compressing, so the caller's bitmap is unusable
			// afterwards.
			m_weakBit.get().compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY_STD, out);
			m_weakBit.get().recycle();
			System.gc();
			return out.toByteArray();
		} catch (Exception e) {
			// Any failure gives null, and BytesToBitmap then throws on null.length.
			return null;
		}
	}

	/**
	 * Converte un array di bytes in bitmap
	 * 
	 * @param data
	 *            array di bytes da convertire
	 * @return
	 */
	public Bitmap BytesToBitmap(byte[] data) throws OutOfMemoryError {
		Bitmap tmp = null;
		BitmapFactory.Options tmpOptions = new BitmapFactory.Options();
		tmpOptions.inDither = false;
		tmpOptions.inPurgeable = true;
		tmpOptions.inInputShareable = true;
		tmpOptions.inScaled = false;
		tmpOptions.inPreferredConfig = null;
		tmpOptions.inTempStorage = new byte[16 * 1024];
		// decodeByteArray returns null for undecodable data, and that null is returned.
		tmp = BitmapFactory.decodeByteArray(data, 0, data.length, tmpOptions);
		m_weakBit = new WeakReference<Bitmap>(tmp);
		return m_weakBit.get();
	}

	/**
	 * Converte un bitmap in bitmap ruotato dei gradi specificati
	 * 
	 * @param bitmap
	 *            bitmap da ruotare
	 * @param grades
	 *            gradi di rotazione
	 * @return
	 */
	public Bitmap RotateBitmap(Bitmap bitmap, int grades) {
		Matrix mat = new Matrix();
		mat.postRotate(grades);

		// The filter flag smooths the result; for 90 or 270 degrees the width and height swap.
		m_weakBit=new WeakReference<Bitmap>(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), mat, true));
		return m_weakBit.get();
	}

	/**
	 * Carica da disco fisso una immagine in un bitmap. Se l'altezza o la
	 * larghezza passate sono positive il bitmap viene ridimensionato in
	 * proporzione.
	 * 
	 * ctx il context
	 * 
	 * @param fileName
	 *            nome del file da caricare
	 * @param desiredWidth
	 *            larghezza massima
	 * @param desiredHeight
	 *            altezza massima
	 * @see FileToRotatedBitmap
	 */
	public Bitmap FileToBitmap(Context ctx, String fileName, int desiredWidth, int desiredHeight)
			throws OutOfMemoryError {
		return getScaledAndRotatedBitmap(ctx, fileName, desiredWidth, desiredHeight, 0);
	}

	/**
	 * Carica da disco fisso una immagine in un bitmap. Se l'altezza o la
	 * larghezza passate sono positive il bitmap viene ridimensionato in
	 * proporzione.
	 * 
	 * ctx il context
	 * 
	 * @param fileName
	 *            nome del file da caricare
	 * @param desiredWidth
	 *            larghezza massima
	 * @param desiredHeight
	 *            altezza massima
	 * @param degreesOfRotation
	 *            rotazione da applicare al file
	 * @see BytesToBitmap
	 * @see getScaledBitmap
	 * @see getScaledAndRotatedBitmap
	 * @see FileToNonScaledRoundedBitmap
	 */
	public Bitmap FileToRotatedBitmap(Context ctx, String fileName, int desiredWidth,
			int desiredHeight, int degreesOfRotation) throws OutOfMemoryError {

		return getScaledAndRotatedBitmap(ctx, fileName, desiredWidth, desiredHeight,
				degreesOfRotation);
	}

	/**
	 * Salva un array di bytes in un file (percorso e nome specificati
	 * separatamente)
	 * 
	 * @param data
	 *            array di bytes da salvare
	 * @param subpath
	 *            percorso iniziale del file da salvare
	 * @param filename
	 *            nome del file da salvare
	 */
	public boolean BytesToDisk(byte[] data, String subpath, String filename) {
		return BytesToDisk(data, subpath + "/" + filename);
	}

	/**
	 * Salva un array di bytes in un file (path completo specificato)
	 * 
	 * @param data
	 *            array di bytes da salvare
	 * @param filepath
	 *            path completo del file di destinazione
	 * @return true se tutto ha avuto successo, altrimenti false
	 */
	public boolean BytesToDisk(byte[] data, String filepath) {
		try {
			FileOutputStream out = new FileOutputStream(new File(filepath));
			out.write(data);
			out.flush();
			out.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(this.ctx, e);
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(this.ctx, e);
			return false;
		}
	}

	public boolean BitmapToDisk(Bitmap bit, String filepath) {
		return BitmapToDisk(bit, filepath, JPEG_QUALITY_STD);
	}

	/**
	 * Preso un bitmap passato restituisce uno delle dimensioni passate.
	 * 
	 * @param original
	 *            bitmap originale
	 * @param desiredWidth
	 *            larghezza di riferimento
	 * @param desiredHeight
	 *            altezza di riferimento
	 * @return un bitmap delle dimensioni indicate
	 * @see getScaledAndRotatedBitmap
	 * @see FileToRotatedBitmap
	 */
	private Bitmap getScaledBitmap(Bitmap original, int desiredWidth, int desiredHeight) {

		// The target is sized exactly to desiredWidth x desiredHeight, so the aspect ratio follows
		// the caller's values.
		Bitmap tmp = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
		try {

			float newWidth = desiredWidth;
			float newHeight = desiredHeight;

			float newRatioX = newWidth / original.getWidth();
			float newRatioY = newHeight / original.getHeight();

			float centerX = newWidth / 2.0f;
			float centerY = newHeight / 2.0f;

			Matrix matrix = new Matrix();
			matrix.setScale(newRatioX, newRatioY, centerX, centerY);
			Canvas canvas = new Canvas(tmp);
			canvas.setMatrix(matrix);
			canvas.drawBitmap(original, centerX - (original.getWidth() / 2),
					centerY - (original.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
		} finally {
			// The source is always recycled, even if drawing fails.
			original.recycle();
		}
		return tmp;
	}

	/**
	 * Carica da disco il bitmap specificato, lo ruota e lo scala
	 * 
	 * @param ctx
	 *            il context
	 * @param name
	 *            path del file immagine
	 * @param desiredWidth
	 *            larghezza immagine destinazione
	 * @param desiredHeight
	 *            altezza immagine destinazione
	 * @param degreesOfRotation
	 *            gradi per cui far ruotare
	 * @return
	 * @see BytesToBitmap
	 * @see BitmapToBytes
	 */
	private Bitmap getScaledAndRotatedBitmap(Context ctx, String name, int desiredWidth,
			int desiredHeight, final int degreesOfRotation) {
		Bitmap back = null;

		Uri uri = Uri.fromFile(new File(name));
		InputStream inputStream;
		try {
			inputStream = ctx.getContentResolver().openInputStream(uri);

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// First pass reads only the dimensions, so the stream is reopened below for the real
			// decode.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, o);
			inputStream.close();

			if (desiredWidth == ORIGINAL_SIZE || desiredWidth == ORIGINAL_HALF_SIZE) {
				if (desiredWidth == ORIGINAL_SIZE) {
					desiredWidth = o.outWidth;
					desiredHeight = o.outHeight;
				} else if (desiredWidth == ORIGINAL_HALF_SIZE) {
					desiredWidth = o.outWidth / 2;
					desiredHeight = o.outHeight / 2;
				}
			} else {
				// A positive size keeps the aspect ratio by fitting the longer side, e.g.
				// 3000x4000 asked as 600x600 gives 450x600.
				if (o.outHeight > o.outWidth) {
					// La foto originale e' in verticale
					// (appesa)
					desiredWidth = (o.outWidth * desiredHeight) / o.outHeight;
				} else {
					// La foto originale e' in orizzontale
					desiredHeight = (o.outHeight * desiredWidth) / o.outWidth;
				}
			}

			// This is a pixel count, not bytes, and the int product can overflow for very large
			// targets.
			long maxByteSize = desiredWidth * desiredHeight;

			int scale = 1;
			// The smallest scale whose area reduction fits, e.g. 4000x3000 into 1000x750 stops at
			// 4.
			while (o.outWidth * o.outHeight * (1 / Math.pow(scale, 2)) > maxByteSize) {
				scale++;
			}

			inputStream = ctx.getContentResolver().openInputStream(uri);
			Matrix matrix = new Matrix();
			if (scale > 1) {
				BitmapFactory.Options tmpOptions = new BitmapFactory.Options();
				// One less than the found scale is used, so the decoded bitmap stays at least as
				// large as the target; the matrix then scales it to exact size.
				tmpOptions.inSampleSize = scale - 1;
				tmpOptions.inPurgeable = true;
				tmpOptions.inInputShareable = true;
				tmpOptions.inScaled = false;
				tmpOptions.inPreferredConfig = null;

				Bitmap decoded = BitmapFactory.decodeStream(inputStream, null, tmpOptions);
				m_weakBit = new WeakReference<Bitmap>(decoded);
				inputStream.close();

				if (decoded == null) {
					back = null;
				} else {
					int originalHeight = decoded.getHeight();
					int originalWidth = decoded.getWidth();

					matrix.postScale((float) desiredWidth / originalWidth, (float) desiredHeight
							/ originalHeight);

					// Only positive degrees rotate; zero or negative means no rotation.
					if (degreesOfRotation > 0) {
						matrix.postRotate(degreesOfRotation);
					}
					// The JPEG round trip recycles the intermediate bitmap and returns a fresh
					// decoded copy at quality 85.
					back = BytesToBitmap(BitmapToBytes(Bitmap.createBitmap(decoded, 0, 0,
							originalWidth, originalHeight, matrix, true)));
				}
			} else {
				Bitmap decoded = BitmapFactory.decodeStream(inputStream);
				m_weakBit = new WeakReference<Bitmap>(decoded);
				inputStream.close();
				if (degreesOfRotation > 0) {
					matrix.postRotate(degreesOfRotation);
					back = BytesToBitmap(BitmapToBytes(Bitmap.createBitmap(decoded, 0, 0,
							decoded.getWidth(), decoded.getHeight(), matrix, true)));
				} else {
					back = BytesToBitmap(BitmapToBytes(decoded));
				}
			}

		} catch (Exception e) {
			Log.e(LibProjectConstants.TAG, e.getMessage(), e);
			SuperExceptionHandler.LogException(this.ctx, e);
			back = null;
		}

		return back;
	}

	/**
	 * Rimuove l'ultima foto salvata nella desktop dopo il timespan passato
	 * 
	 * @param ctx
	 *            il context
	 * @param timespan
	 *            data di salvataggio da cui considerare le foto salvate
	 */
	public void DeleteLastSavedPicture(Activity ctx, long timespan) {
		removeImage(ctx, getIDLastSavedImage(ctx, timespan));
	}

	/**
	 * Restituisce l'id dell'ultima foto salvata dopo il timespan passato
	 * 
	 * @param ctx
	 *            il context
	 * @param timespan
	 *            data di salvataggio da cui considerare le foto salvate
	 * @return l'id della foto cercata (sul {@link MediaStore}), stringa vuota
	 *         se non trovata
	 * 
	 */
	private String getIDLastSavedImage(Activity ctx, long timespan) {
		String id = "";
		Cursor cursor = null;
		try {
			String[] projection = { MediaStore.Images.Media._ID,
					MediaStore.Images.ImageColumns.DATE_TAKEN };
			CursorLoader cursorLoader = new CursorLoader(ctx, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, null, null, MediaStore.Images.Media._ID + " DESC");
			cursor = cursorLoader.loadInBackground();
			// Only the newest image by _ID is checked; if it was taken before timespan, nothing is
			// returned.
			if (cursor.moveToFirst()) {
				if (Long.valueOf(cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN))) > timespan) {
					id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(LibProjectConstants.TAG, "Error while removing file! " + e.getMessage());
			SuperExceptionHandler.LogException(this.ctx, e);
		}
		return id;
	}

	/**
	 * Rimuove una foto presa l'activity e il suo id
	 * 
	 * @param ctx
	 *            il context
	 * @param id
	 *            id della foto sul {@link MediaStore}
	 */
	private void removeImage(Activity ctx, String id) {
		ContentResolver cr = ctx.getContentResolver();
		// An empty id, meaning no match or an error, skips the delete.
		if (!id.equals("")) {
			cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID
					+ "=?", new String[] { id });
		}
	}

	/**
	 * Aggiunge un watermark predefinito a un file
	 * 
	 * @param bitmap
	 *            bitmap da modificare
	 * @param activity
	 *            context da cui caricare la risorsa del watermark
	 * @param drawable
	 *            risorsa predefinita da utilizzare come watermark
	 * @return il bitmap con il watermark
	 */
	public Bitmap AddWaterMark(Bitmap bitmap, Context activity, int drawable) {

		Bitmap result = null;
		Bitmap watermark = null;
		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			result = Bitmap.createBitmap(w, h, bitmap.getConfig());
			Canvas canvas = new Canvas(result);

			canvas.drawBitmap(bitmap, 0, 0, null);

			watermark = BitmapFactory.decodeResource(activity.getResources(), drawable);
			int ww = watermark.getWidth();
			int wh = watermark.getHeight();

			// Se il watermark e' piu' grande di un 1/4 rispetto all'immagine
			// trovo il rapporto per farlo ridimensionare in larghezza e altezza
			int k = w / ww;
			// Scales the watermark when the image is less than four times wider, e.g. w 800, ww
			// 300 gives a 200 pixel wide watermark with its proportions kept.
			if (k < 4) {
				watermark = getScaledBitmap(watermark, w / 4, (w / 4) * wh / ww);
				ww = watermark.getWidth();
				wh = watermark.getHeight();
			}
			// Nell'angolino basso a destra il watermark
			canvas.drawBitmap(watermark, w - ww - 2, h - wh - 2, null);
		} finally {
			// The watermark is recycled in every case; the input bitmap is not.
			if (watermark != null)
				watermark.recycle();
		}
		return result;
	}
}
