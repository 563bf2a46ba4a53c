// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: AVUser, a row of "_User".
// Every save keeps username unique, and sign-up mobilePhoneNumber too; logins check the stored password (never handed out);
// third-party logins find or create the user bound to the platform's user id (authData); follows are kept as
// "_Followee" (user, followee) and "_Follower" (user, follower) rows, with followersCount/followeesCount kept up to
// date as the service's hook would.
package com.avos.avoscloud;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@AVClassName("_User")
public class AVUser extends AVObject {
    static AVUser current;

    public static class AVThirdPartyUserAuth {
        final String accessToken, expiresAt, platform, userId;

        public AVThirdPartyUserAuth(String accessToken, String expiresAt, String platform, String userId) {
            this.accessToken = accessToken;
            this.expiresAt = expiresAt;
            this.platform = platform;
            this.userId = userId;
        }
    }

    public static AVUser getCurrentUser() {
        // The current user lives only in this static field, so it is lost when the process ends;
        // the SDK also keeps it on the device and restores it on the next launch.
        return current;
    }

    public static void logOut() {
        current = null;
    }

    public static AVQuery<AVUser> getQuery() {
        return new AVQuery<>("_User");
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    public void setMobilePhoneNumber(String phone) {
        put("mobilePhoneNumber", phone);
    }

    static Map<String, Object> row(String key, Object value) {
        for (Map<String, Object> r : Backend.table("_User").values()) if (value != null && value.equals(r.get(key))) return r;
        return null;
    }

    static AVUser login(Map<String, Object> row) {
        current = new AVUser();
        current.load(row, "", Collections.<String>emptySet());
        return current;
    }

    @Override
    public void save() throws AVException {
        Map<String, Object> r = row("username", getUsername());
        if (r != null && !r.get("objectId").equals(objectId)) throw new AVException(202, "Username has already been taken.");
        super.save();
    }

    public void signUpInBackground(final SignUpCallback cb) {
        bg(() -> {
            if (row("mobilePhoneNumber", getMobilePhoneNumber()) != null)
                throw new AVException(214, "Mobile phone number has already been taken.");
            save();
            data.remove("password");
            return current = this;
        }, (u, e) -> cb.done(e));
    }

    public static void loginByMobilePhoneNumberInBackground(final String phone, final String password, LogInCallback<AVUser> cb) {
        bg(() -> {
            Map<String, Object> r = row("mobilePhoneNumber", phone);
            if (r == null) throw new AVException(211, "Could not find user.");
            if (!password.equals(r.get("password"))) throw new AVException(210, "The username and password mismatch.");
            return login(r);
        }, cb::done);
    }

    @SuppressWarnings("unchecked")
    public static void loginWithAuthData(final AVThirdPartyUserAuth auth, LogInCallback<AVUser> cb) {
        bg(() -> {
            for (Map<String, Object> r : Backend.table("_User").values()) {
                Map<String, Map<String, Object>> ad = (Map<String, Map<String, Object>>) r.get("authData");
                if (ad != null && ad.containsKey(auth.platform) && auth.userId.equals(ad.get(auth.platform).get("uid")))
                    return login(r);
            }
            Map<String, Object> p = new HashMap<>();
            p.put("uid", auth.userId);
            p.put("access_token", auth.accessToken);
            p.put("expires_at", auth.expiresAt);
            AVUser u = new AVUser();
            u.setUsername(Backend.newId());
            u.put("authData", Collections.singletonMap(auth.platform, p));
            u.save();
            return login(Backend.row("_User", u.objectId));
        }, cb::done);
    }

    public void updatePasswordInBackground(final String oldPassword, final String newPassword, final UpdatePasswordCallback cb) {
        bg(() -> {
            Map<String, Object> r = Backend.row("_User", objectId);
            if (!oldPassword.equals(r.get("password"))) throw new AVException(210, "The username and password mismatch.");
            r.put("password", newPassword);
            return null;
        }, (x, e) -> cb.done(e));
    }

    /** Sets a new password for the user whose phone the (still valid) SMS code was sent to. */
    public static void resetPasswordBySmsCodeInBackground(final String code, final String newPassword, final UpdatePasswordCallback cb) {
        bg(() -> {
            Map<String, Object> r = row("mobilePhoneNumber", AVOSCloud.phoneOf(code));
            if (r == null) throw new AVException(211, "Could not find user.");
            r.put("password", newPassword);
            return null;
        }, (x, e) -> cb.done(e));
    }

    public void followInBackground(final String userObjectId, final FollowCallback cb) {
        bg(() -> follow(userObjectId, true), cb::done);
    }

    public void unfollowInBackground(final String userObjectId, final FollowCallback cb) {
        bg(() -> follow(userObjectId, false), cb::done);
    }

    AVObject follow(String targetId, boolean on) throws AVException {
        if (Backend.row("_User", targetId) == null) throw new AVException(211, "Could not find user.");
        AVObject target = createWithoutData("_User", targetId), me = createWithoutData("_User", objectId);
        AVQuery<AVObject> q = new AVQuery<AVObject>("_Followee").whereEqualTo("user", me).whereEqualTo("followee", target);
        AVObject followee = null;
        if (on == (q.count() > 0)) return null;
        if (on) {
            followee = new AVObject("_Followee");
            followee.put("user", me);
            followee.put("followee", target);
            followee.save();
            AVObject follower = new AVObject("_Follower");
            follower.put("user", target);
            follower.put("follower", me);
            follower.save();
        } else {
            q.deleteAll();
            new AVQuery<AVObject>("_Follower").whereEqualTo("user", target).whereEqualTo("follower", me).deleteAll();
        }
        target.increment("followersCount", on ? 1 : -1);
        target.save();
        me.increment("followeesCount", on ? 1 : -1);
        me.save();
        data.put("followeesCount", me.get("followeesCount"));
        return followee;
    }
}
