/*
 * Mutable holder for one season from the recent-season response. SeasonFragment fills seriesName
 * from "name", shortName from "short_name", startDate from the nested "start_date.str", and venue
 * and key directly. Every field stays null until its setter runs.
 */
package com.taldalio.CricketLiveLine;

public class SeasonDetails {
    String seriesName, shortName, startDate, venue, key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }
}
