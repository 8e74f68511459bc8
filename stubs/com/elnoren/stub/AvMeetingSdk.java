/*
 * Records the meeting id and shows a toast.
 */
package com.elnoren.stub;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the audio/video meeting SDK and its server (a device and a server, not rebuilt):
 * records the meeting joined and tells the user.
 */
public class AvMeetingSdk {
    public static String joinedMeeting;

    public static void join(Context context, String meetingId) {
        joinedMeeting = meetingId;
        Toast.makeText(context, "已加入会议 " + meetingId, Toast.LENGTH_SHORT).show();
    }
}
