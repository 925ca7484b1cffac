/*
 * Shows each SeasonDetails as one row_season row of four texts.
 */
package com.taldalio.CricketLiveLine;

import android.content.Context;

import com.DigitalIndiaApps.CricketLiveLine.R;

import java.util.List;

public class SeasonAdapter extends TextRowAdapter<SeasonDetails> {

    public SeasonAdapter(Context context, List<SeasonDetails> seasons) {
        super(context, seasons, R.layout.row_season,
                R.id.tv_series_name, R.id.tv_short_name, R.id.tv_start_date, R.id.tv_venue);
    }

    @Override
    String[] texts(SeasonDetails season) {
        // The order must match the ids passed at construction, so the series name fills
        // tv_series_name and the venue fills tv_venue; a null getter result hides that view.
        return new String[] {season.getSeriesName(), season.getShortName(), season.getStartDate(), season.getVenue()};
    }
}
