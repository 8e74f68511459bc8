/*
 * Login callbacks from AccountAgent: onLoginStart comes first, then exactly one of success or
 * failure, on the UI thread.
 */
package com.elnoren.mobile.login.ui;

import com.elnoren.mobile.login.LoginError;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;

public interface LoginListener {
    void onLoginStart();

    void onLoginSuccess(UnitInfo unitInfo, UserInfo userInfo);

    void onLoginFailed(LoginError error);
}
