package com.taldalio.CricketLiveLine;

import android.content.Context;

import com.DigitalIndiaApps.CricketLiveLine.R;

import java.util.List;

/** A match a row: its name, the two teams, venue and date-time; no result. */
public class UpcomingMatchAdapter extends TextRowAdapter<MatchDetails> {

    public UpcomingMatchAdapter(Context context, List<MatchDetails> matches) {
        super(context, matches, R.layout.row_match, R.id.tv_match_name, R.id.tv_team1, R.id.tv_team2,
                R.id.tv_venue, R.id.tv_datetime, R.id.tv_result);
    }

    @Override
    String[] texts(MatchDetails match) {
        return new String[] {match.getMatchName(), match.getTeam1Name(), match.getTeam2Name(), match.getVenue(),
                match.getDateTime(), null};
    }
}
