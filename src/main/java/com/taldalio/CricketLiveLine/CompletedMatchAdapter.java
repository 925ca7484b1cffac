/*
 * Reuses the upcoming-match row and its text order, changing only the final entry.
 */
package com.taldalio.CricketLiveLine;

import android.content.Context;

import java.util.List;

/** The rows of {@link UpcomingMatchAdapter}, with the match's result. */
public class CompletedMatchAdapter extends UpcomingMatchAdapter {

    public CompletedMatchAdapter(Context context, List<MatchDetails> matches) {
        super(context, matches);
    }

    @Override
    String[] texts(MatchDetails match) {
        String[] texts = super.texts(match);
        // The parent leaves this entry null, which hides tv_result; a non-null result shows it.
        texts[texts.length - 1] = match.getMatchResult();
        return texts;
    }
}
