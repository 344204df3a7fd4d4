package it.obvaria.bikeactivitylib.helpers;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Drive v3 operations used by the backup to Drive. Each one runs on a background thread and returns
 * a Task, whose listeners run on the main thread.
 */
public class DriveServiceHelper {

	public static final String TYPE_ZIP = "application/zip";
	public static final String TYPE_GOOGLE_DRIVE_FOLDER = "application/vnd.google-apps.folder";

	/**
	 * Root URL the Drive client is built with (CustomActivity). It points at the local Drive server
	 * (localservers.DriveApiServer); the system property drive.rooturl, or a test writing this
	 * field, sets another one.
	 */
	public static String DRIVE_ROOT_URL = System.getProperty("drive.rooturl", "http://127.0.0.1:8093/");

	/**
	 * A field added here must also be copied in holder. list asks for the same fields inside
	 * files(...).
	 */
	private static final String FILE_FIELDS = "id, name, modifiedTime";

	/**
	 * A single thread, so queued operations run one at a time, in the order they were asked.
	 */
	private final Executor mExecutor = Executors.newSingleThreadExecutor();
	private final Drive mDriveService;

	public DriveServiceHelper(Drive driveService) {
		mDriveService = driveService;
	}

	/**
	 * Files whose name contains the extension, of the given MIME type, not in the bin.
	 */
	public Task<List<GoogleDriveFileHolder>> searchFiles(final String extension, final String mimeType) {
		return Tasks.call(mExecutor, new Callable<List<GoogleDriveFileHolder>>() {
			@Override
			public List<GoogleDriveFileHolder> call() throws Exception {
				return list("name contains '" + extension + "' and mimeType = '" + mimeType + "' and trashed = false");
			}
		});
	}

	public Task<Void> downloadFile(final java.io.File targetFile, final String fileId) {
		return Tasks.call(mExecutor, new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// The stream is closed even when the download throws. The exception then fails the
				// Task.
				OutputStream out = new FileOutputStream(targetFile);
				try {
					mDriveService.files().get(fileId).executeMediaAndDownloadTo(out);
				} finally {
					out.close();
				}
				return null;
			}
		});
	}

	/**
	 * The first folder with this name; a holder with a null id when there is none.
	 */
	public Task<GoogleDriveFileHolder> searchFolder(final String folderName) {
		return Tasks.call(mExecutor, new Callable<GoogleDriveFileHolder>() {
			@Override
			public GoogleDriveFileHolder call() throws Exception {
				List<GoogleDriveFileHolder> found = list("mimeType = '" + TYPE_GOOGLE_DRIVE_FOLDER + "' and name = '"
						+ folderName + "' and trashed = false");
				// Several folders may share a name; only the first one returned is used.
				return found.isEmpty() ? new GoogleDriveFileHolder() : found.get(0);
			}
		});
	}

	/**
	 * A new folder, in the parent folder or, when that is null, at the top of the Drive.
	 */
	public Task<GoogleDriveFileHolder> createFolder(final String folderName, final String folderId) {
		return Tasks.call(mExecutor, new Callable<GoogleDriveFileHolder>() {
			@Override
			public GoogleDriveFileHolder call() throws Exception {
				File metadata = new File().setName(folderName).setMimeType(TYPE_GOOGLE_DRIVE_FOLDER);
				if (folderId != null)
					metadata.setParents(Collections.singletonList(folderId));
				return holder(mDriveService.files().create(metadata).setFields(FILE_FIELDS).execute());
			}
		});
	}

	/**
	 * Uploads the local file, under its own name, into the folder (one multipart request).
	 */
	public Task<GoogleDriveFileHolder> uploadFile(final java.io.File localFile, final String mimeType, final String folderId) {
		return Tasks.call(mExecutor, new Callable<GoogleDriveFileHolder>() {
			@Override
			public GoogleDriveFileHolder call() throws Exception {
				File metadata = new File().setName(localFile.getName()).setMimeType(mimeType)
						.setParents(Collections.singletonList(folderId));
				Drive.Files.Create create = mDriveService.files().create(metadata, new FileContent(mimeType, localFile));
				// Without this, the client library uses a resumable, chunked upload session.
				create.getMediaHttpUploader().setDirectUploadEnabled(true);
				// The response is limited to id, name and modifiedTime, which is all holder reads.
				return holder(create.setFields(FILE_FIELDS).execute());
			}
		});
	}

	/**
	 * Follows nextPageToken until Drive returns none, so the result spans every page. No match
	 * gives an empty list.
	 */
	private List<GoogleDriveFileHolder> list(String query) throws Exception {
		List<GoogleDriveFileHolder> holders = new ArrayList<GoogleDriveFileHolder>();
		String pageToken = null;
		do {
			// nextPageToken must be listed in the fields, or Drive leaves it out and only the
			// first page is read.
			FileList result = mDriveService.files().list().setQ(query).setSpaces("drive")
					.setFields("nextPageToken, files(" + FILE_FIELDS + ")").setPageToken(pageToken).execute();
			for (File file : result.getFiles())
				holders.add(holder(file));
			pageToken = result.getNextPageToken();
		} while (pageToken != null);
		return holders;
	}

	/**
	 * Copies only the fields asked for in FILE_FIELDS. Any other File field would be null here
	 * anyway.
	 */
	private GoogleDriveFileHolder holder(File file) {
		GoogleDriveFileHolder holder = new GoogleDriveFileHolder();
		holder.setId(file.getId());
		holder.setName(file.getName());
		holder.setModifiedTime(file.getModifiedTime());
		return holder;
	}
}
