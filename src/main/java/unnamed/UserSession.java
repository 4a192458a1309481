/*
 * Keeps the logged-in user's session in memory and persists it as Gson JSON under the "user" key
 * in SharedPrefs. Reads go through ensureSession, which loads from prefs on first use and falls
 * back to an empty LoginSession, so the getters never see a null session. login and saveSession
 * update memory and prefs together, and logout clears both. The static helpers treat a non-empty
 * token as logged in and otherwise open PhoneLoginActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;

import tv.v51.android.model.UserBean;
import tv.v51.android.ui.login.PhoneLoginActivity;

public class UserSession {
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;

    private static volatile UserSession instance;

    /**
     * Intent extra key for the login screen; requireLogin sends TYPE_1 as the string "1".
     */
    public static String LOGIN_TYPE_EXTRA = "type_login";

    private LoginSession session;

    private UserSession() {
    }

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }

        return instance;
    }

    public void logout(Context context) {
        session = null;
        SharedPrefs.remove(context, "user");
    }

    public boolean isLoggedIn(Context context) {
        // An empty or null token counts as logged out.
        return !TextUtils.isEmpty(getToken(context));
    }

    public void login(Context context, UserBean user, int type) {
        session = new LoginSession();
        session.token = user.token;
        session.userId = user.id;
        session.mobile = user.mobile;
        session.loginType = type;
        writeSession(context, session);
    }

    public void saveSession(Context context, LoginSession session) {
        this.session = session;
        writeSession(context, session);
    }

    public String getToken(Context context) {
        ensureSession(context);
        return session.token;
    }

    public String getUserId(Context context) {
        ensureSession(context);
        return session.userId;
    }

    public LoginSession getSession(Context context) {
        ensureSession(context);
        return session;
    }

    /**
     * A stored "" makes Gson.fromJson return null, and an empty session is then used; that empty
     * session is not written back, so prefs stay empty until login or saveSession.
     */
    private void ensureSession(Context context) {
        if (session == null) {
            session = readSession(context);
        }
        if (session == null) {
            session = new LoginSession();
        }
    }

    private static void writeSession(Context context, LoginSession userSession) {
        SharedPrefs.put(context, "user", new Gson().toJson(userSession));
    }

    private static LoginSession readSession(Context context) {
        String text = (String) SharedPrefs.get(context, "user", "");
        return new Gson().fromJson(text, LoginSession.class);
    }

    public static class LoginSession {
        public String token;
        public String userId;
        public int loginType;
        public String extra;
        public String mobile;
    }

    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, hence the
     * instanceof check.
     */
    public static boolean requireLogin(Context context) {
        boolean loggedIn = UserSession.getInstance().isLoggedIn(context);

        if (!loggedIn) {
            Intent intent = new Intent(context, PhoneLoginActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(LOGIN_TYPE_EXTRA, TYPE_1 + "");
            context.startActivity(intent);
        }

        return loggedIn;
    }

    /**
     * Same token test as requireLogin; returns false after the login screen has been launched.
     */
    public static boolean ensureLoggedIn(Context context) {
        String token = UserSession.getInstance().getToken(context);
        if (TextUtils.isEmpty(token)) {
            requireLogin(context);
            return false;
        }

        return true;
    }
}
