/*
 * Single completion hook; GroupMemberManager calls it on the UI thread with a TData.
 */
package com.fanzhou.task;

public interface TaskCallback {
    void onPostExecute(Object data);
}
