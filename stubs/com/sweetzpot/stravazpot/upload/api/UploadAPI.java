// Stand-in for the StravaZpot client (not served): written from this project's callers. Uploads an
// activity file through the in-tree UploadRest:
// uploadFile(file).withDataType(..)...withExternalID(..).execute().
package com.sweetzpot.stravazpot.upload.api;

import com.sweetzpot.stravazpot.common.api.StravaAPI;
import com.sweetzpot.stravazpot.common.api.StravaConfig;
import com.sweetzpot.stravazpot.upload.model.DataType;
import com.sweetzpot.stravazpot.upload.model.UploadActivityType;
import com.sweetzpot.stravazpot.upload.model.UploadStatus;
import com.sweetzpot.stravazpot.upload.rest.UploadRest;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadAPI extends StravaAPI {

	public UploadAPI(StravaConfig config) {
		super(config.getRetrofit());
	}

	public UploadFileRequest uploadFile(File file) {
		return new UploadFileRequest(file);
	}

	public class UploadFileRequest {

		private final File file;
		private DataType dataType;
		private UploadActivityType activityType;
		private String name;
		private String description;
		private Integer isPrivate;
		private Integer hasTrainer;
		private Integer isCommute;
		private String externalID;

		private UploadFileRequest(File file) {
			this.file = file;
		}

		public UploadFileRequest withDataType(DataType dataType) {
			this.dataType = dataType;
			return this;
		}

		public UploadFileRequest withActivityType(UploadActivityType activityType) {
			this.activityType = activityType;
			return this;
		}

		public UploadFileRequest withName(String name) {
			this.name = name;
			return this;
		}

		public UploadFileRequest withDescription(String description) {
			this.description = description;
			return this;
		}

		public UploadFileRequest isPrivate(boolean isPrivate) {
			this.isPrivate = isPrivate ? 1 : 0;
			return this;
		}

		public UploadFileRequest hasTrainer(boolean hasTrainer) {
			this.hasTrainer = hasTrainer ? 1 : 0;
			return this;
		}

		public UploadFileRequest isCommute(boolean isCommute) {
			this.isCommute = isCommute ? 1 : 0;
			return this;
		}

		public UploadFileRequest withExternalID(String externalID) {
			this.externalID = externalID;
			return this;
		}

		public UploadStatus execute() {
			UploadRest rest = createRest(UploadRest.class);
			MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(),
					RequestBody.create(MediaType.parse("application/octet-stream"), file));
			return UploadAPI.this.execute(rest.upload(text(activityType), text(name), text(description),
					isPrivate, hasTrainer, isCommute, text(dataType), text(externalID), filePart));
		}

		/**
		 * A text form field; null leaves the field out.
		 */
		private RequestBody text(Object value) {
			return value == null ? null : RequestBody.create(MediaType.parse("text/plain"), value.toString());
		}
	}
}
