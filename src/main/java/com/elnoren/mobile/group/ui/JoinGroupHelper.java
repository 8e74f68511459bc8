/*
 * Wires a JoinGroupPopup so that its join button posts the group id, memo and logged-in uid
 * through a DataLoader run by the LoaderManager, while cancel only notifies. Both the popup
 * Callback and the JoinListener hear each step. onApply and the two onStart calls come before the
 * request; onResult and then onFinish come after it, on the main thread.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.ui.AccountService;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;

import org.apache.http.entity.mime.MultipartEntity;

/** 弹窗加入小组: 加入时向服务器申请，应答交给弹窗Callback.onResult */
public class JoinGroupHelper {
    private Activity activity;
    private Group group;
    private LoaderManager loaderManager;
    private int loaderId;
    private JoinListener joinListener;

    /**
     * setJoinListener must also be called before either popup button is pressed, since both click
     * handlers call joinListener without a null check.
     */
    public static JoinGroupHelper create(Activity activity, Group group, LoaderManager loaderManager, int loaderId) {
        JoinGroupHelper helper = new JoinGroupHelper();
        helper.activity = activity;
        helper.group = group;
        helper.loaderManager = loaderManager;
        helper.loaderId = loaderId;
        return helper;
    }

    public void setJoinListener(JoinListener joinListener) {
        this.joinListener = joinListener;
    }

    public void showJoinPopup(View view, JoinGroupPopup.Callback callback) {
        JoinGroupPopup popup = new JoinGroupPopup(activity, group);
        popup.joinButton.setOnClickListener(v -> {
            popup.dismiss();
            String memo = popup.memoView.getText().toString();
            callback.onApply(group, memo);
            joinListener.onStart();
            callback.onStart();
            join(memo, callback);
        });
        popup.cancelButton.setOnClickListener(v -> {
            popup.dismiss();
            joinListener.onCancel();
            callback.onCancel();
        });
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void join(String memo, final JoinGroupPopup.Callback callback) {
        // The uid is the empty string from getUserId when nobody is logged in.
        final MultipartEntity entity = DataLoader.form("groupId", group.getId(), "memo", memo,
                "uid", AccountService.getAccountAgent().getUserId());
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls.getJoinGroupUrl());
        // initLoader reuses an existing loader with the same id and then skips onCreateLoader.
        // Destroying the old loader first makes this request use the new entity and memo.
        loaderManager.destroyLoader(loaderId);
        loaderManager.initLoader(loaderId, bundle, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle args) {
                return new DataLoader(activity, args, entity);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // Destroyed on delivery, so a later restart of the host does not deliver this
                // reply again and the next join starts from a fresh loader.
                loaderManager.destroyLoader(loaderId);
                // A failed request leaves rawData null, and TData.parse then substitutes the fixed
                // join-failure message.
                callback.onResult(TData.parse(result.getRawData(), "加入小组失败"));
                joinListener.onFinish();
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    public interface JoinListener {
        void onResult(TData result);

        void onError(String errorMsg);

        void onStart();

        void onCancel();

        void onFinish();
    }
}
