/*
 * Runs one HTTP request per load on the loader's background thread, using the static request
 * method. GroupMemberManager and AccountService also call that method from their own threads, and
 * form builds the multipart bodies those callers send.
 */
package com.fanzhou.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.loader.Result;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/** 请求bundle中的apiUrl: 无entity时GET，有entity时POST该entity */
public class DataLoader extends AsyncTaskLoader<Result> {
    /**
     * Must hold the apiUrl string that the request goes to.
     */
    private Bundle args;
    private MultipartEntity entity;
    private OnCompleteListener onCompleteListener;

    public DataLoader(Context context, Bundle args) {
        this(context, args, null);
    }

    public DataLoader(Context context, Bundle args, MultipartEntity entity) {
        super(context);
        this.args = args;
        this.entity = entity;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    protected void onStartLoading() {
        // Every start forces a new request; this class never keeps or redelivers an earlier
        // result.
        forceLoad();
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        try {
            result.setRawData(request(args.getString("apiUrl"), entity));
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (onCompleteListener != null) {
            // Runs on the background thread, before the result is delivered.
            onCompleteListener.onCompleteInBackground(getContext(), getId(), result);
        }
        return result;
    }

    /** 返回响应内容，请求失败时抛出IOException */
    public static String request(String apiUrl, MultipartEntity entity) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl).openConnection();
        if (entity != null) {
            // Enabling output makes HttpURLConnection send a POST. The entity's Content-Type
            // carries the multipart boundary the server needs to split the parts.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            OutputStream out = conn.getOutputStream();
            entity.writeTo(out);
            out.close();
        }
        // The \A delimiter makes the whole stream one token, and an empty body yields "". For an
        // HTTP error status, getInputStream throws IOException.
        Scanner body = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
        return body.hasNext() ? body.next() : "";
    }

    /** 由成对的字段名和值组成multipart表单 */
    public static MultipartEntity form(String... namesAndValues) {
        MultipartEntity entity = new MultipartEntity();
        // Pairs are read two at a time, so ("groupId","g1","memo","hi") gives two parts, each sent
        // as UTF-8 text/plain. An odd count makes the read of i + 1 run past the end of the array.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            entity.addPart(namesAndValues[i],
                    new StringBody(namesAndValues[i + 1], ContentType.create("text/plain", Consts.UTF_8)));
        }
        return entity;
    }

    public interface OnCompleteListener {
        void onCompleteInBackground(Context context, int id, Result result);
    }
}
