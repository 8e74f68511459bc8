/*
 * Hosts one WebAppViewerFragment that fills android.R.id.content, passing it every intent extra as
 * arguments so the fragment finds webViewerParams.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class WebAppCommonViewer extends FragmentActivity {
    private WebAppViewerFragment viewerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewerFragment = new WebAppViewerFragment();
        viewerFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, viewerFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded by hand so that protocols which started activities for a result receive it
        // through the fragment.
        viewerFragment.onActivityResult(requestCode, resultCode, data);
    }
}
