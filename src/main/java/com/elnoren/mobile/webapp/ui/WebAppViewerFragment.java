/*
 * Loads the URL from webViewerParams into a JavaScript-enabled WebView. When client tools are on,
 * it builds the protocol list and exposes itself to the page as AndroidBridge. Page calls reach
 * postMessage, and replies go back through sendProtocolResult as a jsBridge.trigger script.
 * Activity results are offered to the protocols in order, and onDestroy releases every protocol.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.webapp.WebPageController;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.AddPersonToGroupProtocol;
import com.elnoren.mobile.webapp.jsprotocal.AddToGroupProtocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsProtocol;
import com.elnoren.mobile.webapp.jsprotocal.CustomLeftBtnProtocol;
import com.elnoren.mobile.webapp.jsprotocal.JoinAvMeetingProtocol;
import com.elnoren.mobile.webapp.jsprotocal.LoginProtocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** 承载网页和js协议: 网页通过AndroidBridge.postMessage(bridgeName, params)调用协议 */
public class WebAppViewerFragment extends Fragment implements WebClient, WebPageController {
    private WebView webView;
    private ProgressDialog progressDialog;
    /**
     * List order matters: the first protocol that matches a name or accepts an activity result
     * wins.
     */
    private List<BaseJsProtocol> protocols = new ArrayList<BaseJsProtocol>();
    /**
     * Both flags are only stored here; protocols set them through WebPageController.
     */
    private boolean customLeftButton;
    private boolean keepLeftButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webapp_viewer, container, false);
        // The arguments must carry webViewerParams, which WebAppCommonViewer supplies from its
        // intent extras.
        WebViewerParams params = (WebViewerParams) getArguments().getSerializable("webViewerParams");
        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        progressDialog = new ProgressDialog(getActivity());
        // Back walks the WebView history first and finishes the activity only when no history is
        // left.
        view.findViewById(R.id.btnBack).setOnClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                getActivity().finish();
            }
        });
        // Without useClientTool 1 the list stays empty and no bridge is added, so the page cannot
        // call in.
        if (params.getUseClientTool() == 1) {
            FragmentActivity activity = getActivity();
            protocols.add(new CustomLeftBtnProtocol(activity, this));
            protocols.add(new JoinAvMeetingProtocol(activity, this));
            protocols.add(new LoginProtocol(activity, this));
            protocols.add(new AddToGroupProtocol(activity, this));
            protocols.add(new AddPersonToGroupProtocol(activity, this));
            for (BaseJsProtocol protocol : protocols) {
                protocol.setViewerFragment(this);
                protocol.setPageController(this);
                protocol.setContentView(view);
                protocol.setAccountListener(AccountService.getAccountAgent());
            }
            // Added before loadUrl, because an added interface becomes visible to scripts only
            // from the next page load.
            webView.addJavascriptInterface(this, "AndroidBridge");
        }
        webView.loadUrl(params.getUrl());
        return view;
    }

    /** 网页的调用在UI线程交给同名协议处理 */
    @JavascriptInterface
    public void postMessage(String bridgeName, String params) {
        // Bridge methods run on a WebView background thread, so handling moves to the UI thread,
        // where protocols may touch views. An unknown name is ignored and nothing is sent back.
        getActivity().runOnUiThread(() -> {
            for (BaseJsProtocol protocol : protocols) {
                if (protocol.matchesName(bridgeName)) {
                    protocol.handle(params);
                    return;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseJsProtocol protocol : protocols) {
            // A protocol that returns true consumes the result, and later protocols never see it.
            if (protocol.dispatchActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    @Override
    public void sendProtocolResult(String bridgeName, String result) {
        // The name is quoted as a JavaScript string literal, but the result is inserted raw, so it
        // must already be a valid expression. For example, name X with result {"result":0} gives
        // jsBridge.trigger("X", {"result":0}).
        evaluateScript(String.format("jsBridge.trigger(%s, %s)", JSONObject.quote(bridgeName), result));
    }

    @Override
    public void evaluateScript(String script) {
        webView.evaluateJavascript(script, null);
    }

    @Override
    public void showProgress() {
        showProgressMessage(null);
    }

    @Override
    public void showProgressMessage(String msg) {
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void setCustomLeftButton(boolean customLeftButton) {
        this.customLeftButton = customLeftButton;
    }

    @Override
    public void setKeepLeftButton(boolean keepLeftButton) {
        this.keepLeftButton = keepLeftButton;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (BaseJsProtocol protocol : protocols) {
            protocol.release();
        }
    }
}
