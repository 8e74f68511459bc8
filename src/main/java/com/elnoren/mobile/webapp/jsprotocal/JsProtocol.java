/*
 * Contract between the web page bridge and a client-side handler, covering name matching, account
 * agent injection, message handling, activity results and release.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.content.Intent;

import com.elnoren.mobile.login.ui.AccountService;

public interface JsProtocol {
    /**
     * 判断是否支持bridgeName
     */
    public boolean matchesName(String bridgeName);

    public void setAccountListener(AccountService.AccountAgent accountListener);

    /**
     * 客户端收到js消息后执行协议操作
     */
    public void handle(String params);

    public void release();

    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
