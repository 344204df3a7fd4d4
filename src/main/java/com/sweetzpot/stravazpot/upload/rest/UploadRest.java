/*
 * Declares the Retrofit endpoints for uploading an activity file as a multipart POST to "uploads"
 * and for polling its processing status by id with a GET. Each method returns a Call that the
 * caller must execute.
 */
package com.sweetzpot.stravazpot.upload.rest;

import com.sweetzpot.stravazpot.upload.model.UploadStatus;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface UploadRest {

    /**
     * The three flags go as Integer parts. The file goes as a ready-built MultipartBody.Part, so
     * its annotation carries no part name, as Retrofit requires for that type.
     */
    @Multipart
    @POST("uploads")
    Call<UploadStatus> upload(@Part("activity_type") RequestBody activityType,
                              @Part("name") RequestBody activityName,
                              @Part("description") RequestBody activityDescription,
                              @Part("private") Integer isActivityPrivate,
                              @Part("trainer") Integer isActivityTrainer,
                              @Part("commute") Integer isActivityCommute,
                              @Part("data_type") RequestBody activityType2,
                              @Part("external_id") RequestBody externalID,
                              @Part MultipartBody.Part activityFile);

    @GET("uploads/{id}")
    Call<UploadStatus> checkUploadStatus(@Path("id") long id);
}
