/*
 * Posts a group id and a comma-joined uid list to the add-members endpoint on a new worker thread,
 * then hands the parsed reply to the TaskCallback on the activity's UI thread. Every call starts
 * its own thread and request.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.login.ui.AccountService;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;


/** 向群聊添加成员，未选人员时添加登录用户 */
public class GroupMemberManager {
    private Activity activity;
    private SelPersonInfo selPersonInfo;
    private TaskCallback callback;

    public GroupMemberManager(Activity activity, SelPersonInfo selPersonInfo, TaskCallback callback) {
        this.activity = activity;
        this.selPersonInfo = selPersonInfo;
        this.callback = callback;
    }

    public void addMembers(String groupId) {
        // Selected ids ["7","9"] become "7,9". With nobody selected and nobody logged in, the uid
        // sent is the empty string from getUserId.
        String uids = selPersonInfo.getUserIds().isEmpty() ? AccountService.getAccountAgent().getUserId()
                : TextUtils.join(",", selPersonInfo.getUserIds());
        new Thread(() -> {
            String rawData = null;
            try {
                rawData = DataLoader.request(ApiUrls.getAddGroupMembersUrl(),
                        DataLoader.form("groupId", groupId, "uids", uids));
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
            TData<String> result = TData.parse(rawData, "添加群成员失败");
            // Delivery goes through runOnUiThread so the callback may touch views.
            activity.runOnUiThread(() -> callback.onPostExecute(result));
        }).start();
    }
}
