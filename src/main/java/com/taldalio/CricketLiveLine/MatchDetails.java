/*
 * Mutable holder for one match, with every field stored as a String. The match list fragments fill
 * it from the server JSON. Its natural ordering compares the dateTime strings character by
 * character, so it follows time order only when all dateTime values share one fixed-width format
 * with the largest unit first.
 */
package com.taldalio.CricketLiveLine;

public class MatchDetails implements Comparable<Object> {
    /**
     * Each field is null until its setter runs; the fragments set the identity, team, venue,
     * result, maxBall and dateTime fields.
     */
    String dateTo, series, pitchTest, umpire, venue, mom, toss, matchResult, team2Text, team1Shortname, team2Shortname, team1Text, referee, team1Name, maxBall, team1Image, team2Image, matchName, matchId, matchType, dateTime, team2Name;

    /**
     * Casts its argument, so comparing with anything other than a MatchDetails throws
     * ClassCastException; otherwise it delegates to compareDate.
     */
    @Override
    public int compareTo(Object another) {
        return compareDate((MatchDetails) another);
    }

    public String getTeam1Image() {
        return team1Image;
    }

    public void setTeam1Image(String image) {
        this.team1Image = image;
    }

    public String getTeam2Image() {
        return team2Image;
    }

    public void setTeam2Image(String image) {
        this.team2Image = image;
    }

    public String getMaxBall() {
        return maxBall;
    }

    public void setMaxBall(String maxBall) {
        this.maxBall = maxBall;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    /**
     * Uses lexicographic String comparison. For example, "10" sorts before "9" because '1' comes
     * before '9'. If either dateTime is null, the two are reported as equal (0).
     */
    public int compareDate(MatchDetails detail) {
        if (getDateTime() != null && detail.getDateTime() != null) {
            return getDateTime().compareTo(detail.getDateTime());
        }
        return 0;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getTeam2Name() {
        return team2Name;
    }

    public void setTeam2Name(String team2Name) {
        this.team2Name = team2Name;
    }

    public String getMatchResult() {
        return matchResult;
    }

    public void setMatchResult(String matchResult) {
        this.matchResult = matchResult;
    }

    public String getTeam2Text() {
        return team2Text;
    }

    public void setTeam2Text(String team2Text) {
        this.team2Text = team2Text;
    }

    public String getTeam1Shortname() {
        return team1Shortname;
    }

    public void setTeam1Shortname(String team1Shortname) {
        this.team1Shortname = team1Shortname;
    }

    public String getTeam2Shortname() {
        return team2Shortname;
    }

    public void setTeam2Shortname(String team2Shortname) {
        this.team2Shortname = team2Shortname;
    }

    public String getTeam1Text() {
        return team1Text;
    }

    public void setTeam1Text(String team1Text) {
        this.team1Text = team1Text;
    }

    public String getPitchTest() {
        return pitchTest;
    }

    public void setPitchTest(String pitchTest) {
        this.pitchTest = pitchTest;
    }

    public String getTeam1Name() {
        return team1Name;
    }

    public void setTeam1Name(String team1Name) {
        this.team1Name = team1Name;
    }

    public String getMatchName() {
        return matchName;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public void setReferee(String referee) {
        this.referee = referee;
    }

    public void setToss(String toss) {
        this.toss = toss;
    }

    public void setMom(String mom) {
        this.mom = mom;
    }

    public void setUmpire(String umpire) {
        this.umpire = umpire;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getVenue() {
        return venue;
    }

    public void setMatchName(String matchName) {
        this.matchName = matchName;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }
}
