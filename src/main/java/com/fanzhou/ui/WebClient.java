/*
 * Operations that protocols use to answer the page and to show or hide a progress dialog.
 */
package com.fanzhou.ui;

public interface WebClient {
    void sendProtocolResult(String bridgeName, String result);

    void evaluateScript(String script);

    void showProgress();

    void showProgressMessage(String msg);

    void hideProgress();
}
