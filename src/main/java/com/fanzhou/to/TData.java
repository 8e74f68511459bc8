/*
 * Server reply made of a result code, msg and errorMsg, mapped by Gson from keys of the same
 * names; T is bound to no field.
 */
package com.fanzhou.to;

import com.fanzhou.common.JsonHelper;

public class TData<T> {
    private int result;
    private String msg;
    private String errorMsg;

    /** 解析服务器的应答，无法解析时为result 0和failMsg */
    @SuppressWarnings("unchecked")
    public static TData<String> parse(String json, String failMsg) {
        TData<String> data = JsonHelper.getInstance().fromJson(json, TData.class);
        // Null means a missing, empty or unparseable reply, and the substitute then has result 0,
        // msg null and failMsg as errorMsg.
        if (data == null) {
            data = new TData<String>();
            data.errorMsg = failMsg;
        }
        return data;
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
