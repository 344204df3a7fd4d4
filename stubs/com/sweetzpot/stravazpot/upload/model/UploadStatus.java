// Stand-in for the StravaZpot client (not served): written from this project's callers. The
// server's answer to an upload: an error when the file was refused, else the processing status.
package com.sweetzpot.stravazpot.upload.model;

public class UploadStatus {

	/**
	 * Never set, so null in this stub; StravaZpot fills both from the reply.
	 */
	private String status;
	private String error;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}
}
