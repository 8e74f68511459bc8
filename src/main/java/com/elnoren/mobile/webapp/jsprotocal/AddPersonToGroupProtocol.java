/*
 * Adds the current user to an IM group named by the page and reports the outcome back to the page.
 * handle parses the JSON params, requires a non-blank groupId, and hands it to a
 * GroupMemberManager whose callback runs later. That callback opens the chat screen on success and
 * always sends {result, errorMsg} back under this protocol's bridge name. Parse failures and a
 * blank groupId are caught and answered with {result: 0}.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.manager.GroupMemberManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.webapp.JsProtocolName;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocolName(name = "CLIENT_IM_ADD_PERSON_TO_GROUP")
public class AddPersonToGroupProtocol extends BaseJsProtocol {

    public AddPersonToGroupProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String groupId = jsonObject.optString("groupId");
            if (StringUtil.isBlank(groupId)) {
                // Thrown only to reach the catch below, so a blank or missing groupId is answered
                // with result 0 instead of being silently ignored.
                throw new Exception("groupId is null");
            }
            // The application context stays valid after the page closes, but starting an activity
            // from it needs FLAG_ACTIVITY_NEW_TASK, which is added below.
            final Context context = activity.getApplicationContext();
            GroupMemberManager chattingManager = new GroupMemberManager(activity, new SelPersonInfo(), new TaskCallback() {
                @Override
                public void onPostExecute(Object data) {
                    // The add finishes asynchronously, and release() nulls webClient and activity,
                    // so the reply is dropped if the page was torn down in the meantime.
                    if (webClient == null || getActivity() == null
                            || getActivity().isFinishing()) {
                        return;
                    }
                    TData mtData = (TData) data;
                    // Result 1 means success, and only then is the chat screen opened, keyed by
                    // the group id passed as imGroupName.
                    if (mtData.getResult() == 1) {
                        Intent intent = new Intent(context, ChattingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("imGroupName", groupId);
                        context.startActivity(intent);
                    }
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("result", mtData.getResult());
                        resultJson.put("errorMsg", mtData.getErrorMsg());
                        webClient.sendProtocolResult(bridgeName, resultJson.toString());
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
            chattingManager.addMembers(groupId);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            JSONObject resultJson = new JSONObject();
            try {
                resultJson.put("result", 0);
                webClient.sendProtocolResult(bridgeName, resultJson.toString());
            } catch (JSONException e1) {
                ThrowableExtension.printStackTrace(e1);
            }
        }
    }
}
