/*
 * Joins the meeting named in a JSON parameter string.
 */
package com.elnoren.mobile.meeting;

import android.app.Activity;

import com.elnoren.stub.AvMeetingSdk;
import com.fanzhou.util.StringUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingHelper {
    /** 加入页面参数中的会议: {"meetingId": ...} */
    public static void joinMeeting(Activity activity, String params) {
        try {
            // optString gives an empty string for a missing key, and then the join is skipped.
            // Text that is not a JSON object, including an empty string, throws JSONException,
            // which is only logged.
            String meetingId = new JSONObject(params).optString("meetingId");
            if (!StringUtil.isEmpty(meetingId)) {
                AvMeetingSdk.join(activity, meetingId);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
