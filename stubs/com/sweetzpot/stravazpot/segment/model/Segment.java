// Stand-in for the StravaZpot client (not served): written from this project's callers. A Strava
// segment; only named by the in-tree ListAthleteStarredSegmentsRequest, which reads no member.
package com.sweetzpot.stravazpot.segment.model;

public class Segment {
}
