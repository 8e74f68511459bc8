/*
 * Process-wide singleton that keeps registered GroupListener instances in insertion order; clear
 * removes every registration at once. Duplicates are kept, because the list never checks for them.
 */
package com.elnoren.mobile.group.branch;

import com.elnoren.mobile.group.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupManager {
    private static final GroupManager instance = new GroupManager();
    private List<GroupListener> groupListeners = new ArrayList<GroupListener>();

    public static GroupManager getInstance() {
        return instance;
    }

    public void addGroupListener(GroupListener listener) {
        groupListeners.add(listener);
    }

    public void clear() {
        groupListeners.clear();
    }

    public interface GroupListener {
        void onGroupsLoaded(List<Group> list);
    }
}
