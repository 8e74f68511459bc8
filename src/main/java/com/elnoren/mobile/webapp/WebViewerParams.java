/*
 * Serializable so it can travel as the webViewerParams intent extra. A useClientTool of 1 makes
 * WebAppViewerFragment register its protocols and expose the JavaScript bridge.
 */
package com.elnoren.mobile.webapp;

import java.io.Serializable;

public class WebViewerParams implements Serializable {
    private String url;
    private int useClientTool;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }
}
