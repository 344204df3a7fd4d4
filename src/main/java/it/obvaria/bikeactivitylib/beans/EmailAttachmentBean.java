package it.obvaria.bikeactivitylib.beans;

/**
 * An e-mail attachment: MIME type, folder and file name (sent as folder + "/" + name).
 */
public class EmailAttachmentBean {

	private String contentType;
	private String filePath;
	private String fileName;

	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Image MIME type guessed from the file extension; anything but PNG is sent as JPEG.
	 */
	public static String DetectImageContentType(String path) {
		// Lower-cased first, so "A.PNG" is also PNG. A null path throws NullPointerException.
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		// Any other extension, or none at all, falls back to JPEG. For example, "a.gif" gives
		// "image/jpeg".
		return "image/jpeg";
	}
}
