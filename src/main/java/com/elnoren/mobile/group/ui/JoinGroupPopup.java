/*
 * Builds the join dialog in code as a full-width, wrap-height PopupWindow. Its vertical white
 * layout holds, by index, the group name (0), the memo field (1), the join button (2) and the
 * cancel button (3). The fields are package-private so that JoinGroupHelper can attach the click
 * handlers; the popup itself reacts to no click.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.fanzhou.to.TData;

public class JoinGroupPopup extends PopupWindow {
    final EditText memoView;
    final Button joinButton;
    final Button cancelButton;

    public JoinGroupPopup(Context context, Group group) {
        // Passing true makes the popup focusable, which lets the memo EditText receive keyboard
        // input.
        super(new LinearLayout(context), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout layout = (LinearLayout) getContentView();
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView nameView = new TextView(context);
        nameView.setText(group.getName());
        layout.addView(nameView);
        memoView = new EditText(context);
        memoView.setHint(R.string.join_memo_hint);
        layout.addView(memoView);
        joinButton = new Button(context);
        joinButton.setText(R.string.join_group);
        layout.addView(joinButton);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.cancel);
        layout.addView(cancelButton);
    }

    /**
     * Receives the steps of a join as JoinGroupHelper drives them.
     */
    public interface Callback {
        void onStart();

        void onCancel();

        void onResult(TData<String> result);

        void onApply(Group group, String memo);

        void onError(String msg);
    }
}
