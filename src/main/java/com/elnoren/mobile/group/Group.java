/*
 * Group data with id, name, join status and folder flag. It has getters only, so values arrive by
 * direct field population such as JSON mapping.
 */
package com.elnoren.mobile.group;

public class Group {
    private String id;
    private String name;
    private int status_join;
    private int isFolder;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStatus_join() {
        return status_join;
    }

    public int getIsFolder() {
        return isFolder;
    }
}
