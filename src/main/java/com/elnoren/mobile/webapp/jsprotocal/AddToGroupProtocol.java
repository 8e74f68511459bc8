/*
 * Shows the join-group flow for a group described by the page and reports the join result back.
 * handle decodes the groupInfo JSON into a Group kept in a field. showJoinDialog then builds a
 * JoinGroupHelper and its popup, but only when the group has an id and is not already joined
 * (status_join 1). Both the helper's join listener and the popup callback route their results
 * through sendResult, which answers under this protocol's bridge name. Each call registers a group
 * listener with the GroupManager singleton, and release() clears that singleton.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.view.View;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.JoinGroupHelper;
import com.elnoren.mobile.group.ui.JoinGroupPopup;
import com.elnoren.mobile.webapp.JsProtocolName;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.to.TData;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

import org.json.JSONObject;

/**
 * 加入圈子(小组)的js协议
 */
@JsProtocolName(name = "CLIENT_ADDTO_GROUP")
public class AddToGroupProtocol extends BaseJsProtocol {
    /**
     * Request code handed to JoinGroupHelper for any screen it starts for a result.
     */
    private static final int REQUEST_ADD_GROUP = 0xff55;
    private LoaderManager loaderManager;
    private Group group;

    /**
     * A FragmentActivity is required because its support LoaderManager is taken here and later
     * passed to JoinGroupHelper.
     */
    public AddToGroupProtocol(FragmentActivity activity, WebClient webClient) {
        super(activity, webClient);
        loaderManager = activity.getSupportLoaderManager();
    }

    @Override
    public void handle(String params) {
        // Empty params return before any listener is registered and send no reply to the page.
        if (StringUtil.isEmpty(params)) {
            return;
        }
        GroupManager.getInstance().addGroupListener(groupListener);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String jsonGroup = jsonObject.optString("groupInfo");
            // A missing groupInfo also returns without replying to the page.
            if (StringUtil.isEmpty(jsonGroup)) { // 错误的组、无法加入
                return;
            }
            group = JsonHelper.getInstance().fromJson(jsonGroup, Group.class);
            showJoinDialog();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void showJoinDialog() {
        if (group == null || group.getId() == null) {
            return;
        }
        // Any status other than 1 counts as not joined; for an already joined group nothing is
        // shown and no result is sent.
        if (group.getStatus_join() != 1) { // 未加入
            JoinGroupHelper joinHelper = JoinGroupHelper.create(activity, group, loaderManager, REQUEST_ADD_GROUP);
            joinHelper.setJoinListener(new JoinGroupHelper.JoinListener() {
                @Override
                public void onResult(TData result) {
                    // Checks only webClient, unlike the popup callback, which also checks that the
                    // activity is still alive.
                    if (webClient == null) {
                        return;
                    }
                    // Clears the progress message shown by onStart before answering.
                    webClient.hideProgress();
                    sendResult(AddToGroupProtocol.this.group, result);
                }

                @Override
                public void onError(String errorMsg) {
                }

                @Override
                public void onStart() {
                    webClient.showProgressMessage("正在加入小组...");
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                }
            });
            // The root view of the window's content frame serves as the anchor for the join popup.
            View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content)
                    .getRootView();
            joinHelper.showJoinPopup(contentView, new JoinGroupPopup.Callback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onResult(TData<String> result) {
                    if (webClient == null || getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    webClient.hideProgress();
                    sendResult(AddToGroupProtocol.this.group, result);
                }

                @Override
                public void onApply(Group group, String memo) {
                }

                @Override
                public void onError(String msg) {
                }
            });
        }
    }

    /**
     * Builds {result, resultMsg} and adds groupId on success. For example, result 1 with group id
     * "g1" gives {"result":1,"resultMsg":<msg>,"groupId":"g1"}. Any other code puts the error
     * message in resultMsg instead.
     */
    private void sendResult(Group group, TData<String> result) {
        try {
            JSONObject resultJson = new JSONObject();
            int resultCode = result.getResult();
            resultJson.put("result", result.getResult());
            if (resultCode == 1) {
                resultJson.put("resultMsg", result.getMsg());
                resultJson.put("groupId", group.getId());
            } else {
                resultJson.put("resultMsg", result.getErrorMsg());
            }
            webClient.sendProtocolResult(bridgeName, resultJson.toString());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void release() {
        super.release();
        // Clears the GroupManager singleton that handle registered groupListener with.
        GroupManager.getInstance().clear();
    }

    private GroupManager.GroupListener groupListener = new GroupManager.GroupListener() {
        @Override
        public void onGroupsLoaded(List<Group> list) {
            if (!list.isEmpty()) {
                Group group = list.get(0);
                if (group.getIsFolder() == 1) {
                    group.getId();
                }
            }
        }
    };
}
