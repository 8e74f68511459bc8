/*
 * Offers a choice to bind or to skip binding: the layout holds the message at child 0, the bind
 * button at 1 and the ignore button at 2. Either button opens WebAppCommonViewer on its URL from
 * the args bundle and then finishes this activity. useClientTool is set to 1 so the opened page
 * gets the JavaScript bridge.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

public class BinderUnitDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry an args bundle; without it, the getString calls below dereference
        // null.
        Bundle args = getIntent().getBundleExtra("args");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText(R.string.bind_unit_message);
        layout.addView(message);
        layout.addView(createButton(R.string.bind_unit, args.getString("bindUrl")));
        layout.addView(createButton(R.string.ignore_bind, args.getString("ignoreUrl")));
        setContentView(layout);
    }

    private Button createButton(int textId, String url) {
        Button button = new Button(this);
        button.setText(textId);
        button.setOnClickListener(v -> {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setUseClientTool(1);
            startActivity(new Intent(this, WebAppCommonViewer.class).putExtra("webViewerParams", params));
            finish();
        });
        return button;
    }
}
