/*
 * Joins an audio/video meeting at a page's request. Repeated fast calls and empty params are
 * dropped, and the raw params string is passed unchanged to MeetingHelper.joinMeeting with the
 * current activity.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.meeting.MeetingHelper;
import com.elnoren.mobile.webapp.JsProtocolName;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtil;

/**
 * 加入音视频会议的js协议
 */
@JsProtocolName(name = "CLIENT_JOIN_AV_MEETING")
public class JoinAvMeetingProtocol extends BaseJsProtocol {

    public JoinAvMeetingProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (StringUtil.isEmpty(params)) {
            return;
        }
        MeetingHelper.joinMeeting(activity, params);
    }
}
