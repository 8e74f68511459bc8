/*
 * Lets page script replace the left title-bar button with a custom icon or restore the back
 * button. handle reads show, picks the icon variant by screen density, and wires a click that
 * evaluates a script in the page. It then toggles leftIcon and backButton and marks the left
 * button as custom on the page controller, or else on the viewer fragment. The views come from the
 * content view passed to the long constructor or to setContentView, one of which must run before
 * handle.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.JsProtocolName;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.ImageUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义webView左边框button
 */
@JsProtocolName(name = "CLIENT_CUSTOM_LEFTBTN")
public class CustomLeftBtnProtocol extends BaseJsProtocol {

    private ImageView leftIcon;

    private Button backButton;
    
    /**
     * Set only by the four-argument constructor, and separate from the base class's private
     * fragment reached through getViewerFragment.
     */
    private WebAppViewerFragment viewerFragment;
    
    /**
     * Leaves leftIcon and backButton null until setContentView supplies the layout.
     */
    public CustomLeftBtnProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
    
    public CustomLeftBtnProtocol(Activity activity,View contentView, WebClient webClient,WebAppViewerFragment viewerFragment) {
        super(activity, webClient);
        leftIcon = (ImageView) contentView.findViewById(R.id.ivLeftOper);
        backButton = (Button) contentView.findViewById(R.id.btnBack);
        this.viewerFragment = viewerFragment;
    }
    
    
    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        leftIcon = (ImageView) contentView.findViewById(R.id.ivLeftOper);
        backButton = (Button) contentView.findViewById(R.id.btnBack);
    }

    @Override
    public void handle(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            // A missing show reads as 0, which restores the back button.
            int show = jsonObject.optInt("show");
            if (show == 1) {
                // 显示图标
                JSONObject iconObject = jsonObject.optJSONObject("icon");
                if (iconObject != null) {
                    // getJSONObject throws when icon lacks an android entry, and the catch then
                    // leaves the views and flags untouched.
                    JSONObject androidObject = iconObject.getJSONObject("android");
                    String icon = androidObject.optString("icon");
                    String iconHd = androidObject.optString("iconHd");
                    final String option = jsonObject.optString("option");
                    float density = activity.getResources().getDisplayMetrics().density;
                    // Densities above 2 use the HD icon, so 3.0 loads iconHd while 2.0 and 1.5
                    // load icon.
                    if (density > 2) {
                        ImageUtil.loadImage(activity, iconHd, leftIcon,0);
                    } else {
                        ImageUtil.loadImage(activity, icon, leftIcon,0);
                    }
                    leftIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // option is run as a script in the page on each tap; an absent option
                            // gives an empty string.
                            webClient.evaluateScript(option);
                        }
                    });
                    leftIcon.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                } else {
                    // show 1 without an icon object hides both buttons.
                    leftIcon.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                }
            } else {
                leftIcon.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
            }
            
            // The page controller wins when both are set. The flags are set in every branch above,
            // including when the back button is restored.
            if (pageController != null) {
                pageController.setCustomLeftButton(true);
                pageController.setKeepLeftButton(true);
            } else if (viewerFragment != null) {
                viewerFragment.setCustomLeftButton(true);
                viewerFragment.setKeepLeftButton(true);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
