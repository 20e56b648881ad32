// Stand-in for Play Games v1 (play-services-games), which no registry serves here: only what the app calls.
// The stand-in's own record of what reached the games service, for tests to read.
package com.google.android.gms.games;

import android.view.View;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GamesRecord {
    static final Set<String> UNLOCKED = new LinkedHashSet<String>();
    static final Map<String, List<Long>> SCORES = new LinkedHashMap<String, List<Long>>();
    static View popupView;

    private GamesRecord() {
    }

    /** Achievement ids unlocked while their account was signed in, in order of first unlock. */
    public static Set<String> unlockedAchievements() {
        return Collections.unmodifiableSet(UNLOCKED);
    }

    /** Scores submitted to one leaderboard id, in order; empty if none. */
    public static List<Long> submittedScores(String leaderboardId) {
        List<Long> scores = SCORES.get(leaderboardId);
        return scores == null ? Collections.<Long>emptyList() : Collections.unmodifiableList(scores);
    }

    /** The view last handed to GamesClient.setViewForPopups, or null. */
    public static View popupView() {
        return popupView;
    }

    /** Forgets everything recorded (statics outlive one test). */
    public static void clear() {
        UNLOCKED.clear();
        SCORES.clear();
        popupView = null;
    }
}
