// Stand-in for Play Games' Achievements: unlocks and increments recorded per player in this process
// (readable through isUnlocked/getSteps); the achievements screen is the stand-in's own Intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {
    public static final String ACTION_ACHIEVEMENTS = "standin.games.ACHIEVEMENTS";

    // Keyed by player id + "/" + achievement id.
    private final Set<String> unlocked = new HashSet<>();
    private final Map<String, Integer> steps = new HashMap<>();

    public synchronized void unlock(GoogleApiClient client, String id) {
        unlocked.add(client.getPlayer().getPlayerId() + "/" + id);
    }

    public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
        steps.merge(client.getPlayer().getPlayerId() + "/" + id, numSteps, Integer::sum);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION_ACHIEVEMENTS);
    }

    public synchronized boolean isUnlocked(String playerId, String id) {
        return unlocked.contains(playerId + "/" + id);
    }

    public synchronized int getSteps(String playerId, String id) {
        return steps.getOrDefault(playerId + "/" + id, 0);
    }

    public synchronized void reset() {
        unlocked.clear();
        steps.clear();
    }
}
