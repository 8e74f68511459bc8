/*
 * Keeps one AccountAgent that runs a login by GETting a URL on a worker thread and parsing the
 * JSON reply into LoginAnswer. Back on the UI thread, it stores the user on success and tells
 * every LoginListener the outcome.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;

import com.elnoren.mobile.login.LoginError;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.support.DataLoader;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccountService {
    private static final AccountAgent accountAgent = new AccountAgent();

    public static AccountAgent getAccountAgent() {
        return accountAgent;
    }

    /** 应用唯一的帐号代理，保存登录用户并通知登录监听 */
    public static class AccountAgent {
        /**
         * Listeners are notified in registration order. Adding or removing one from inside a
         * callback would fail the running for-each with a ConcurrentModificationException.
         */
        private List<LoginListener> loginListeners = new ArrayList<LoginListener>();
        private UserInfo userInfo;

        public void addLoginListener(LoginListener listener) {
            loginListeners.add(listener);
        }

        public void removeLoginListener(LoginListener listener) {
            loginListeners.remove(listener);
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        /** 登录用户的id，未登录时为空串 */
        public String getUserId() {
            return userInfo == null ? "" : userInfo.getId();
        }

        public void loginByUrl(Activity activity, String url, int type) {
            // onLoginStart runs synchronously on the caller's thread, before the request begins.
            for (LoginListener listener : loginListeners) {
                listener.onLoginStart();
            }
            new Thread(() -> {
                String rawData = null;
                try {
                    rawData = DataLoader.request(url, null);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // A failed request leaves rawData null, which Gson maps to null, just as
                // JsonHelper returns null for unparseable text; both cases end on the failure
                // path.
                LoginAnswer answer = JsonHelper.getInstance().fromJson(rawData, LoginAnswer.class);
                activity.runOnUiThread(() -> onLoginAnswer(answer));
            }).start();
        }

        private void onLoginAnswer(LoginAnswer answer) {
            boolean success = answer != null && answer.status;
            if (success) {
                // Only a successful answer replaces userInfo; a failed login keeps whatever user
                // was stored before.
                userInfo = answer.user;
            }
            for (LoginListener listener : loginListeners) {
                if (success) {
                    listener.onLoginSuccess(answer.unit, answer.user);
                } else {
                    // With no answer at all the fixed failure text is used. Otherwise the server's
                    // mes is used, which is null if the reply omitted it.
                    listener.onLoginFailed(new LoginError(answer == null ? "登录失败" : answer.mes));
                }
            }
        }
    }

    private static class LoginAnswer {
        private boolean status;
        private String mes;
        private UserInfo user;
        private UnitInfo unit;
    }
}
