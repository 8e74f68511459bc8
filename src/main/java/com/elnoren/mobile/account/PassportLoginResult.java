/*
 * Read-only holder for a passport login reply: a status flag, message texts, a numeric type and
 * several follow-up URLs. It has no setters or constructor, so its fields keep their defaults
 * unless something writes the private fields directly, as a reflective JSON mapper does.
 */
package com.elnoren.mobile.account;

public class PassportLoginResult {
    private boolean status;
    private String mes;
    private String errorMsg;
    private int type;
    private String url;
    private String webUrl;
    private String bindUrl;
    private String ignoreUrl;

    public boolean isStatus() {
        return status;
    }

    public String getMes() {
        return mes;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getBindUrl() {
        return bindUrl;
    }

    public String getIgnoreUrl() {
        return ignoreUrl;
    }
}
