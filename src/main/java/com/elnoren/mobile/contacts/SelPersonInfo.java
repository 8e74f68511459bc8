/*
 * Holds the selected user ids in a mutable list that starts empty; the getter returns the live
 * list, not a copy.
 */
package com.elnoren.mobile.contacts;

import java.util.ArrayList;
import java.util.List;

public class SelPersonInfo {
    private List<String> userIds = new ArrayList<String>();

    public List<String> getUserIds() {
        return userIds;
    }
}
