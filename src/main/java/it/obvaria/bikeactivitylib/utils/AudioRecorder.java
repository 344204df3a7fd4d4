/*
 * Records microphone audio to a file under the app's tmp folder on external storage. The
 * constructor fixes the base folder, startRecording builds a MediaRecorder for the given file
 * name, and stopRecording tears it down. A single flag guards both calls, so repeated starts or
 * stops are ignored.
 */
package it.obvaria.bikeactivitylib.utils;

import android.content.Context;
import android.media.MediaRecorder;

import it.obvaria.bikeactivitylib.constants.LibProjectConstants;

import java.io.IOException;

public class AudioRecorder {

	private MediaRecorder recorder;
	private String path = "";
	private boolean m_isRecording = false;

	public AudioRecorder(Context ctx) {
		path = LibProjectConstants.FOLDER_SDCARD(ctx) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp/";
	}

	/**
	 * Rebuilds the same folder string the constructor stores in path.
	 */
	public String savePath(Context ctx) {
		return LibProjectConstants.FOLDER_SDCARD(ctx) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp/";
	}

	/**
	 * filePath is a file name relative to the tmp folder; it is not a full path.
	 */
	public void startRecording(String filePath) throws IOException {
		if (!m_isRecording) {
			m_isRecording = true;
			try {
				// Removes any file already at the target, so a new recording replaces it.
				MiscUtils.DeleteFile(path + filePath);
				recorder = new MediaRecorder();
				// MediaRecorder needs this order of calls: source, then format, encoder and output
				// file, then prepare and start.
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(path + filePath);
				recorder.prepare();
				recorder.start();
			} catch (Exception e) {
				m_isRecording = false;
				throw new IOException(e.getMessage());
			}
		}
	}

	public void stopRecording() throws IOException {
		if (m_isRecording) {
			try {
				recorder.stop();
			} finally {
				recorder.release();
				recorder = null;
				m_isRecording = false;
			}
		}
	}

	public boolean isRecording() {
		return m_isRecording;
	}
}
