// Stand-in for Google Play services (the in-memory sign-in service and game server that answers the stand-in's calls): not the real SDK.
package com.google.android.gms;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.plus.model.people.Person;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** What the service holds; a test fills it (and calls reset() between tests). */
public final class PlayServicesStandIn {
    /** The signed-in account; null: a client's connect fails with SIGN_IN_REQUIRED. */
    public static volatile String account;
    /** Non-zero: a client's connect fails with this ConnectionResult code, without resolution. */
    public static volatile int connectionError;
    /** While true GoogleAuthUtil.getToken throws UserRecoverableAuthException. */
    public static volatile boolean consentNeeded;
    /** The token GoogleAuthUtil.getToken gives for the signed-in account. */
    public static volatile String token;
    /** Ids of the current player (Games) and the current person (Plus). */
    public static volatile String playerId;
    public static volatile String personId;
    /** Player ids in the current player's circles (the social collection). */
    public static final Set<String> friends = new HashSet<>();
    public static final Map<String, Player> players = new LinkedHashMap<>();
    public static final Map<String, Person> people = new LinkedHashMap<>();
    public static final Map<String, Achievement> achievements = new LinkedHashMap<>();
    public static final Map<String, Leaderboard> leaderboards = new LinkedHashMap<>();

    static {
        reset();
    }

    private PlayServicesStandIn() {
    }

    public static void reset() {
        account = null;
        connectionError = 0;
        consentNeeded = false;
        token = "token";
        playerId = null;
        personId = null;
        friends.clear();
        players.clear();
        people.clear();
        achievements.clear();
        leaderboards.clear();
    }

    public static Player addPlayer(String id, String name, String iconUrl, String hiResUrl) {
        Player p = new Player(id, name, iconUrl, hiResUrl);
        players.put(id, p);
        return p;
    }

    public static Person addPerson(Person person) {
        people.put(person.getId(), person);
        return person;
    }

    public static Achievement addAchievement(String id, String name, String description,
                                             int type, int state, int currentSteps, int totalSteps) {
        Achievement a = new Achievement(id, name, description, type, state, currentSteps, totalSteps);
        achievements.put(id, a);
        return a;
    }

    public static Leaderboard addLeaderboard(String id, String name, int scoreOrder) {
        Leaderboard lb = new Leaderboard(id, name, scoreOrder);
        leaderboards.put(id, lb);
        return lb;
    }

    /** The status of a call made through the client: success when it is connected, else SIGN_IN_REQUIRED (4). */
    public static Status status(GoogleApiClient client) {
        return new Status(client.isConnected() ? 0 : ConnectionResult.SIGN_IN_REQUIRED);
    }
}
