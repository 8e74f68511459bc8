/*
 * Shared base for the bridge protocols, where each subclass handles one named message from page
 * script. The name comes from the JsProtocolName annotation at construction. It is used both to
 * match incoming messages and to send results and events back through the WebClient. The base also
 * tracks request codes of activities it starts for a result, so the host can route results to the
 * right protocol through dispatchActivityResult. release() drops the activity, WebClient and
 * account agent, which is why async callbacks in subclasses check them for null.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.webapp.JsProtocolName;
import com.elnoren.mobile.webapp.WebPageController;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseJsProtocol implements JsProtocol {
    /**
     * addKeyOnce returns one more than this (257) for a key it has already seen.
     */
    protected static final int MAX_RECORDS = 256;

    protected Activity activity;
    protected View contentView;
    protected WebClient webClient;
    protected WebViewerParams viewerParams;
    protected WebPageController pageController;
    protected AccountService.AccountAgent accountListener;
    /**
     * Stays empty when the subclass lacks the annotation, and matchesName then never matches.
     */
    protected String bridgeName = "";
    /**
     * Keys recorded by addKeyOnce, in insertion order.
     */
    protected ArrayList<String> seenKeys = new ArrayList<String>();
    private WebAppViewerFragment viewerFragment;
    /**
     * Request codes of activities started for a result and not yet answered. There is one entry
     * per start, so two starts with the same code need two results to clear.
     */
    private List<Integer> pendingRequestCodes = new ArrayList<Integer>();

    public BaseJsProtocol(Activity activity, WebClient webClient) {
        this.activity = activity;
        this.webClient = webClient;
        JsProtocolName annot = this.getClass().getAnnotation(JsProtocolName.class);
        if (annot != null) {
            bridgeName = annot.name();
        }
    }

    @Override
    public boolean matchesName(String bridgeName) {
        // An empty name on either side never matches, so an unannotated protocol is never selected
        // by name.
        if (TextUtils.isEmpty(getBridgeName()) || TextUtils.isEmpty(bridgeName)) {
            return false;
        }
        return getBridgeName().equals(bridgeName);
    }

    public void setBridgeName(String bridgeName) {
        this.bridgeName = bridgeName;
    }

    /**
     * Consumes the first pending entry equal to requestCode and forwards to onActivityResult. For
     * codes this protocol did not start it returns false without forwarding, so the caller can try
     * other protocols.
     */
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        Iterator<Integer> it = pendingRequestCodes.iterator();
        while (it.hasNext()) {
            int pendingCode = it.next();
            if (pendingCode == requestCode) {
                it.remove();
                onActivityResult(requestCode, resultCode, data);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void release() {
        // Async callbacks that outlive the page see these as null and must bail out.
        activity = null;
        webClient = null;
        accountListener = null;
    }

    public String getBridgeName() {
        return bridgeName;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void setAccountListener(AccountService.AccountAgent accountListener) {
        this.accountListener = accountListener;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setViewerParams(WebViewerParams viewerParams) {
        this.viewerParams = viewerParams;
    }

    @Override
    public abstract void handle(String params);

    public void onResume() {

    }

    public void onPause() {

    }

    public void triggerCurrent(String params) {
        triggerEvent(getBridgeName(), params);
    }

    public void triggerEvent(String evtName, String params) {
        // The event name is quoted as a JS string, but params is inserted verbatim, so it must
        // already be a valid JS expression. For example, name EVT and params {"a":1} produce
        // jsBridge.trigger("EVT", {"a":1}).
        String script = String.format("jsBridge.trigger(%s, %s)", JSONObject.quote(evtName), params);
        // After release() the event is silently dropped.
        if (webClient != null) {
            webClient.evaluateScript(script);
        }
    }

    public boolean isAvailable() {
        return true;
    }

    /**
     * 相同key仅生效一次
     */
    public int addKeyOnce(String key) {
        // Linear scan over the seen keys. A repeated key returns MAX_RECORDS + 1 and is not stored
        // again. A new key is appended and its 1-based position returned, so the first key returns
        // 1 and the second returns 2.
        for (String seenKey : seenKeys) {
            if (key.equals(seenKey)) {
                return MAX_RECORDS + 1;
            }
        }
        seenKeys.add(key);
        return seenKeys.size();
    }

    public void setPageController(WebPageController pageController) {
        this.pageController = pageController;
    }

    protected void hideKeyboard() {
        // Needs a live activity with a focused view, since both are read directly.
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    protected void startIntent(Intent intent) {
        ActivityLauncher.startActivity(activity, intent);
    }

    /**
     * A null intent starts nothing and records no code. Both this method and startForResult record
     * the code before starting; this one goes through ActivityLauncher, while startForResult calls
     * the activity directly.
     */
    protected void startIntentForResult(Intent intent, int requestCode) {
        if (intent != null) {
            pendingRequestCodes.add(requestCode);
            ActivityLauncher.startActivityForResult(activity, intent, requestCode);
        }
    }

    protected void startForResult(Intent intent, int requestCode) {
        if (intent != null) {
            pendingRequestCodes.add(requestCode);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 获取viewerFragment
     */
    public WebAppViewerFragment getViewerFragment() {
        return viewerFragment;
    }

    /**
     * 设置viewerFragment
     */
    public void setViewerFragment(WebAppViewerFragment viewerFragment) {
        this.viewerFragment = viewerFragment;
    }
}
