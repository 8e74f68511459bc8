/*
 * Shows the imGroupName intent extra in a single TextView that fills the screen; a missing extra
 * leaves the view empty.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChattingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView groupView = new TextView(this);
        groupView.setText(getIntent().getStringExtra("imGroupName"));
        setContentView(groupView);
    }
}
