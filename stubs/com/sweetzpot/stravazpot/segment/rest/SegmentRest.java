// Stand-in for the StravaZpot client (not served): written from this project's callers. Retrofit
// interface for the in-tree ListAthleteStarredSegmentsRequest.
package com.sweetzpot.stravazpot.segment.rest;

import com.sweetzpot.stravazpot.segment.model.Segment;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SegmentRest {

	@GET("athletes/{id}/segments/starred")
	Call<List<Segment>> getAthleteStarredSegments(@Path("id") long athleteID,
												  @Query("page") Integer page,
												  @Query("per_page") Integer perPage);
}
