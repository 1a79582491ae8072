// Stand-in for the C++ game (libgame.so): MCSocialCpp's native methods.
package engine;

import com.my.mcsocial.MCSAchievement;
import com.my.mcsocial.MCSAuthInfo;
import com.my.mcsocial.MCSLeaderboard;
import com.my.mcsocial.MCSLeaderboardScore;
import com.my.mcsocial.MCSUser;
import com.my.mcsocial.MCSocialCpp;
import com.my.mcsocial.MCSocialException;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each callback in this stub only appends its name and arguments to NativeCalls and then returns,
 * so tests can read what MCSocialCpp sent; none of the game's C++ handling runs.
 */
@Implements(MCSocialCpp.class)
public class ShadowMCSocialCpp {
    @Implementation
    protected static void onLoginSuccess(int socialId) {
        NativeCalls.record("onLoginSuccess", socialId);
    }

    @Implementation
    protected static void onLoginError(int socialId, MCSocialException ex) {
        NativeCalls.record("onLoginError", socialId, ex);
    }

    @Implementation
    protected static void onCurrentUserSuccess(int socialId, MCSUser user) {
        NativeCalls.record("onCurrentUserSuccess", socialId, user);
    }

    @Implementation
    protected static void onCurrentUserError(int socialId, MCSocialException ex) {
        NativeCalls.record("onCurrentUserError", socialId, ex);
    }

    @Implementation
    protected static void onUserSuccess(int socialId, MCSUser user) {
        NativeCalls.record("onUserSuccess", socialId, user);
    }

    @Implementation
    protected static void onUserError(int socialId, MCSocialException ex) {
        NativeCalls.record("onUserError", socialId, ex);
    }

    @Implementation
    protected static void onIsGroupMemberCallback(int socialId, String groupId, boolean result) {
        NativeCalls.record("onIsGroupMemberCallback", socialId, groupId, result);
    }

    @Implementation
    protected static void onIsGroupMemberError(int socialId, String groupId, MCSocialException ex) {
        NativeCalls.record("onIsGroupMemberError", socialId, groupId, ex);
    }

    @Implementation
    protected static void onJointGroupSuccess(int socialId, String groupId) {
        NativeCalls.record("onJointGroupSuccess", socialId, groupId);
    }

    @Implementation
    protected static void onJointGroupError(int socialId, String groupId, MCSocialException ex) {
        NativeCalls.record("onJointGroupError", socialId, groupId, ex);
    }

    @Implementation
    protected static void onLeaveGroupSuccess(int socialId, String groupId) {
        NativeCalls.record("onLeaveGroupSuccess", socialId, groupId);
    }

    @Implementation
    protected static void onLeaveGroupError(int socialId, String groupId, MCSocialException ex) {
        NativeCalls.record("onLeaveGroupError", socialId, groupId, ex);
    }

    @Implementation
    protected static void onUsersSuccess(int socialId, List<MCSUser> users) {
        NativeCalls.record("onUsersSuccess", socialId, users);
    }

    @Implementation
    protected static void onUsersError(int socialId, MCSocialException ex) {
        NativeCalls.record("onUsersError", socialId, ex);
    }

    @Implementation
    protected static void onFriendsIdsSuccess(int socialId, List<String> ids) {
        NativeCalls.record("onFriendsIdsSuccess", socialId, ids);
    }

    @Implementation
    protected static void onFriendsIdsError(int socialId, MCSocialException ex) {
        NativeCalls.record("onFriendsIdsError", socialId, ex);
    }

    @Implementation
    protected static void onTwitterIdsSuccess(boolean followers, List<String> ids) {
        NativeCalls.record("onTwitterIdsSuccess", followers, ids);
    }

    @Implementation
    protected static void onTwitterIdsError(boolean followers, MCSocialException ex) {
        NativeCalls.record("onTwitterIdsError", followers, ex);
    }

    @Implementation
    protected static void onPostSuccess(int socialId, String postId) {
        NativeCalls.record("onPostSuccess", socialId, postId);
    }

    @Implementation
    protected static void onPostError(int socialId, MCSocialException ex) {
        NativeCalls.record("onPostError", socialId, ex);
    }

    @Implementation
    protected static void onPostDialogSuccess(int socialId, String postId) {
        NativeCalls.record("onPostDialogSuccess", socialId, postId);
    }

    @Implementation
    protected static void onPostDialogError(int socialId, MCSocialException ex) {
        NativeCalls.record("onPostDialogError", socialId, ex);
    }

    @Implementation
    protected static void onFacebookOpenGraphSuccess(String requestId) {
        NativeCalls.record("onFacebookOpenGraphSuccess", requestId);
    }

    @Implementation
    protected static void onFacebookOpenGraphError(MCSocialException ex) {
        NativeCalls.record("onFacebookOpenGraphError", ex);
    }

    @Implementation
    protected static void onInviteSuccess(int socialId, String inviteId, List<String> ids) {
        NativeCalls.record("onInviteSuccess", socialId, inviteId, ids);
    }

    @Implementation
    protected static void onInviteError(int socialId, MCSocialException ex) {
        NativeCalls.record("onInviteError", socialId, ex);
    }

    @Implementation
    protected static void onIsGooglePlayLoggedInCallback(boolean isLoggedIn) {
        NativeCalls.record("onIsGooglePlayLoggedInCallback", isLoggedIn);
    }

    @Implementation
    protected static void onGetAuthInfoCallback(MCSAuthInfo authInfo) {
        NativeCalls.record("onGetAuthInfoCallback", authInfo);
    }

    @Implementation
    protected static void onGamesAchievementListSuccess(List<MCSAchievement> achievements) {
        NativeCalls.record("onGamesAchievementListSuccess", achievements);
    }

    @Implementation
    protected static void onGamesAchievementListError(MCSocialException ex) {
        NativeCalls.record("onGamesAchievementListError", ex);
    }

    @Implementation
    protected static void onGamesAchievementActionSuccess(int action, String achievementId) {
        NativeCalls.record("onGamesAchievementActionSuccess", action, achievementId);
    }

    @Implementation
    protected static void onGamesAchievementActionError(int action, String achievementId, MCSocialException ex) {
        NativeCalls.record("onGamesAchievementActionError", action, achievementId, ex);
    }

    @Implementation
    protected static void onGamesLeaderboardListSuccess(List<MCSLeaderboard> leaderboards) {
        NativeCalls.record("onGamesLeaderboardListSuccess", leaderboards);
    }

    @Implementation
    protected static void onGamesLeaderboardListError(MCSocialException ex) {
        NativeCalls.record("onGamesLeaderboardListError", ex);
    }

    @Implementation
    protected static void onGamesCurrentPlayerScoreSuccess(MCSLeaderboardScore score) {
        NativeCalls.record("onGamesCurrentPlayerScoreSuccess", score);
    }

    @Implementation
    protected static void onGamesCurrentPlayerScoreError(MCSocialException ex) {
        NativeCalls.record("onGamesCurrentPlayerScoreError", ex);
    }

    @Implementation
    protected static void onGamesScoreListSuccess(String leaderboardId, int type, List<MCSLeaderboardScore> scores, String cursor) {
        NativeCalls.record("onGamesScoreListSuccess", leaderboardId, type, scores, cursor);
    }

    @Implementation
    protected static void onGamesScoreListError(String leaderboardId, int type, MCSocialException ex) {
        NativeCalls.record("onGamesScoreListError", leaderboardId, type, ex);
    }

    @Implementation
    protected static void onGamesSubmitScoreSuccess(String leaderboardId, long value) {
        NativeCalls.record("onGamesSubmitScoreSuccess", leaderboardId, value);
    }

    @Implementation
    protected static void onGamesSubmitScoreError(String leaderboardId, long value, MCSocialException ex) {
        NativeCalls.record("onGamesSubmitScoreError", leaderboardId, value, ex);
    }
}
