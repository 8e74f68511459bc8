package com.elnoren.mobile.webapp;

/**
 * Lets protocols set the host page's two left-button flags.
 */
public interface WebPageController {
    void setCustomLeftButton(boolean customLeftButton);

    void setKeepLeftButton(boolean keepLeftButton);
}
