/*
 * Shows the stored user's name as the whole screen. It needs a completed login, because
 * getUserInfo returns null until one succeeds.
 */
package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.login.ui.AccountService;

public class MainTabActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView nameView = new TextView(this);
        nameView.setText(AccountService.getAccountAgent().getUserInfo().getName());
        setContentView(nameView);
    }
}
