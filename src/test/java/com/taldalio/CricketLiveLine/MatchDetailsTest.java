/*
 * Checks that Collections.sort orders MatchDetails by their date-time strings through compareTo.
 */
package com.taldalio.CricketLiveLine;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MatchDetailsTest {

    @Test
    public void matchesOrderByTheirDateTime() {
        List<MatchDetails> matches = new ArrayList<>();
        // Given out of order, with the latest first.
        for (String dateTime : new String[] {"2026-12-18 19:15", "2026-12-04 10:30", "2026-12-17 10:30"}) {
            MatchDetails match = new MatchDetails();
            match.setDateTime(dateTime);
            matches.add(match);
        }
        // Ascending order puts the input's second entry first and its first entry last.
        Collections.sort(matches);
        List<String> order = new ArrayList<>();
        for (MatchDetails match : matches) {
            order.add(match.getDateTime());
        }
        assertEquals(Arrays.asList("2026-12-04 10:30", "2026-12-17 10:30", "2026-12-18 19:15"), order);
        // a match without a date-time stands level with any other
        assertEquals(0, new MatchDetails().compareTo(matches.get(0)));
    }
}
