/*
 * Logs the user in with a name and password sent by page script and reacts to the server's answer.
 * handle re-registers loginListener with the account agent and calls login, which posts a
 * multipart form through a DataLoader on the viewer fragment's LoaderManager. The loader's
 * background listener turns the raw JSON into a PassportLoginResult. onResultLoaded then passes it
 * to handleLoginResult, which either shows an error toast or follows one of three result types.
 * getViewerFragment must be set before handle, since both login and the loader callback use its
 * LoaderManager.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.account.PassportLoginResult;
import com.elnoren.mobile.login.LoginError;
import com.elnoren.mobile.login.ui.BinderUnitDialogActivity;
import com.elnoren.mobile.login.ui.LoginListener;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.JsProtocolName;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * 帐号登录js协议
 */
@JsProtocolName(name = "CLIENT_IPHONE_LOGIN")
public class LoginProtocol extends BaseJsProtocol {
    private static final String USER_ACCOUNT_KEY = "user_account";
    /**
     * Loader ids; the background listener and onCreateLoader switch on them to choose how each
     * request is built and parsed.
     */
    private static final int LOGIN_LOADER_ID = 0x1001;
    private static final int CAPTCHA_LOADER_ID = 0x1002;

    /**
     * Runs on the loader's worker thread before onLoadFinished, so it only fills in the Result,
     * and UI work happens later in handleLoginResult.
     */
    private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOGIN_LOADER_ID) {
                if (!StringUtil.isEmpty(result.getRawData())) {
                    PassportLoginResult response = JsonHelper.getInstance().fromJson(result.getRawData(),
                            PassportLoginResult.class);
                    if (response != null) {
                        // Status 1 marks a parsed response. When the raw data is empty or does not
                        // parse, the status is left as the loader set it, and handleLoginResult
                        // checks it for 0.
                        result.setStatus(1);
                        result.setData(response);
                    }
                } else {
                    result.setMessage("登录失败(0xE000)");
                }
            } else if (id == CAPTCHA_LOADER_ID) {
                if (!StringUtil.isEmpty(result.getRawData())) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getRawData());
                        // Captcha replies carry a boolean status and a mes message, mapped here to
                        // status 1 or 0.
                        boolean status = jsonObject.optBoolean("status");
                        result.setStatus(status ? 1 : 0);
                        result.setMessage(jsonObject.optString("mes"));
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else {
                    result.setMessage("验证码获取失败(0xE000)");
                }
            }
        }
    };

    public LoginProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        if (StringUtil.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            String userName = jsonObject.optString("userName");
            // The password is read from the userPwsd key.
            String pwd = jsonObject.optString("userPwsd");
            if (accountListener != null) {
                // Removing before adding keeps the listener registered only once, even when handle
                // runs several times.
                accountListener.removeLoginListener(loginListener);
                accountListener.addLoginListener(loginListener);
            }
            // This bridge call always uses login type 2.
            login(userName, pwd, 2);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void login(String userName, String password, int loginType) {
        // initLoader reuses an existing loader with the same id, so that loader is destroyed first
        // to make each call send its new form.
        getViewerFragment().getLoaderManager().destroyLoader(LOGIN_LOADER_ID);
        try {
            MultipartEntity entity = new MultipartEntity();
            Charset utf8 = Charset.forName("UTF-8");
            entity.addPart("uname", new StringBody(userName, utf8));
            entity.addPart("code", new StringBody(password, utf8));
            // The form has the fields uname, code, loginType and roleSelect, all as UTF-8 text
            // parts; the target URL travels separately in the bundle as apiUrl.
            entity.addPart("loginType", new StringBody(loginType + "", utf8));
            entity.addPart("roleSelect", new StringBody("true", utf8));

            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", ApiUrls.getLoginUrl());
            getViewerFragment().getLoaderManager().initLoader(LOGIN_LOADER_ID, bundle,
                    new LoginLoaderCallback(entity));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void handleLoginResult(Result result) {
        // Status 0 means the request failed or the reply was not parsed, and the message set by
        // the background listener, such as the 0xE000 text for an empty reply, is shown.
        if (result.getStatus() == 0) {
            ToastUtil.showToast(activity, result.getMessage());
            return;
        }
        PassportLoginResult loginResult = (PassportLoginResult) result.getData();
        // A parsed response can still report failure; its mes text is preferred, with errorMsg
        // used when mes is null.
        if (!loginResult.isStatus()) {
            String errorMsg = loginResult.getMes();
            if (errorMsg == null) {
                errorMsg = loginResult.getErrorMsg();
            }
            ToastUtil.showToast(activity, errorMsg);
            return;
        }
        // Type 1 hands the URL to the account agent, whose login callbacks reach loginListener.
        // Type 2 opens the returned web URL in a new viewer and finishes this page. Type 3 opens
        // the unit binding dialog with the ignore and bind URLs and finishes. Any other type does
        // nothing.
        int type = loginResult.getType();
        if (type == 1) {
            if (accountListener != null) {
                accountListener.loginByUrl(activity, loginResult.getUrl(), 0);
            }
        } else if (type == 2) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(loginResult.getWebUrl());
            params.setUseClientTool(1);
            Intent intent = new Intent(activity, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            activity.startActivity(intent);
            getActivity().finish();
        } else if (type == 3) {
            Bundle bundle = new Bundle();
            bundle.putInt("accountType", 0);
            bundle.putString("ignoreUrl", loginResult.getIgnoreUrl());
            bundle.putString("bindUrl", loginResult.getBindUrl());
            Intent intent = new Intent(activity, BinderUnitDialogActivity.class);
            intent.putExtra("args", bundle);
            activity.startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Carries the form for the login loader. The loader id decides which DataLoader onCreateLoader
     * builds, and an unknown id yields null.
     */
    private class LoginLoaderCallback implements LoaderManager.LoaderCallbacks {
        private MultipartEntity entity;
        private String text;

        LoginLoaderCallback() {
        }

        LoginLoaderCallback(MultipartEntity entity) {
            this.entity = entity;
        }

        LoginLoaderCallback(String text) {
            this.text = text;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle bundle) {
            Loader loader = null;
            switch (id) {
                case LOGIN_LOADER_ID:
                    loader = new DataLoader(getActivity(), bundle, entity);
                    ((DataLoader) loader).setOnCompleteListener(loadCompleteListener);
                    break;
                case CAPTCHA_LOADER_ID:
                    loader = new DataLoader(getActivity(), bundle);
                    ((DataLoader) loader).setOnCompleteListener(loadCompleteListener);
                    break;
                default:
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            onResultLoaded(loader, (Result) result);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void onResultLoaded(Loader loader, Result result) {
            // Destroyed as soon as a result arrives, so a later login starts a fresh request and
            // this result is not delivered again.
            getViewerFragment().getLoaderManager().destroyLoader(loader.getId());
            if (loader.getId() == LOGIN_LOADER_ID) {
                handleLoginResult(result);
            } else if (loader.getId() == CAPTCHA_LOADER_ID) {
            }
        }
    }

    /**
     * Registered with the account agent by handle; every callback checks webClient, so nothing
     * runs after release().
     */
    public LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoginStart() {
            if (webClient != null) {
                webClient.showProgress();
            }
        }

        @Override
        public void onLoginSuccess(UnitInfo unitInfo, UserInfo uInfo) {
            if (webClient != null) {
                webClient.hideProgress();
                Intent intent = new Intent(activity, MainTabActivity.class);
                // CLEAR_TOP together with SINGLE_TOP brings an existing main tab screen to the
                // front and closes the activities above it, instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
        }

        @Override
        public void onLoginFailed(LoginError error) {
            if (webClient != null) {
                webClient.hideProgress();
            }
        }
    };
}
