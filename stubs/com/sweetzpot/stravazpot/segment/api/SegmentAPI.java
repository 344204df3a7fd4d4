// Stand-in for the StravaZpot client (not served): written from this project's callers. Runs the
// calls of the in-tree ListAthleteStarredSegmentsRequest (execute comes from StravaAPI).
package com.sweetzpot.stravazpot.segment.api;

import com.sweetzpot.stravazpot.common.api.StravaAPI;
import com.sweetzpot.stravazpot.common.api.StravaConfig;

public class SegmentAPI extends StravaAPI {

	public SegmentAPI(StravaConfig config) {
		super(config.getRetrofit());
	}
}
