/*
 * Builds and runs a request for the segments an athlete has starred. The constructor fixes the
 * athlete and its collaborators, the optional paging setters fill page and perPage, and execute
 * gets a Retrofit call from the rest service and hands it to the API object to run.
 */
package com.sweetzpot.stravazpot.segment.request;

import com.sweetzpot.stravazpot.segment.api.SegmentAPI;
import com.sweetzpot.stravazpot.segment.model.Segment;
import com.sweetzpot.stravazpot.segment.rest.SegmentRest;

import java.util.List;

import retrofit2.Call;

public class ListAthleteStarredSegmentsRequest {

    private final SegmentRest restService;
    private final SegmentAPI api;
    private final long athleteID;

    /**
     * Boxed so it stays null until its setter is called; execute then passes that null through.
     */
    private Integer page;
    private Integer perPage;

    public ListAthleteStarredSegmentsRequest(long athleteID, SegmentRest restService, SegmentAPI api){
        this.athleteID = athleteID;
        this.restService = restService;
        this.api = api;
    }

    public ListAthleteStarredSegmentsRequest inPage(int page) {
        this.page = page;
        return this;
    }

    public ListAthleteStarredSegmentsRequest perPage(int perPage) {
        this.perPage = perPage;
        return this;
    }

    public List<Segment> execute(){
        Call<List<Segment>> call = restService.getAthleteStarredSegments(athleteID, page, perPage);
        return api.execute(call);
    }
}
