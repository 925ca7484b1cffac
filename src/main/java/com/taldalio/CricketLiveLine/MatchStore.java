package com.taldalio.CricketLiveLine;

import java.util.ArrayList;
import java.util.List;

/** The lists that the fragments fill from the scores API. */
public class MatchStore {
    public static final List<SeasonDetails> recentSeasons = new ArrayList<>();
    public static final List<MatchDetails> upcomingMatches = new ArrayList<>();
    public static final List<MatchDetails> completedMatches = new ArrayList<>();
}
