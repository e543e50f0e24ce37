/*
 * Sends each BaseRequest as a form POST on a new thread named after its action. execute builds the
 * body from the action, app key, user id and the request's params, and posts it to the server URL
 * from ChatConfig. It reads the whole answer, parses it as one JSON object and passes that to the
 * request's handleResponse on the same thread. Any failure, from connecting to parsing, is logged
 * under elvaLog with the action and skips handleResponse, so the caller gets nothing back.
 */
package com.miraro.chatbot.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import com.miraro.chatbot.data.json.JsonWrapper;
import com.miraro.chatbot.request.BaseRequest;
import com.miraro.chatbot.util.LogUtil;

/**
 * Posts requests to the server URL of the settings, each on a thread of its own, and hands the
 * JSON object that comes back to the request.
 */
public class RequestManager {
    private static RequestManager instance;

    public static RequestManager getInstance() {
        if (instance == null)
            instance = new RequestManager();
        return instance;
    }

    private RequestManager() {

    }

    public void send(final BaseRequest request) {
        // Returns at once. handleResponse later runs on this new thread, so a handler that touches
        // views must move to the UI thread itself.
        new Thread(() -> execute(request), "request " + request.action).start();
    }

    private void execute(BaseRequest request) {
        try {
            ChatConfig.Settings settings = ChatConfig.getInstance().getSettings();
            // The LinkedHashMap keeps the body in order: action, appKey, userId, then params. A
            // param with one of those keys replaces the earlier value but keeps its first
            // position.
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("action", request.action);
            form.put("appKey", settings.getAppKey());
            form.put("userId", settings.getUserId());
            if (request.params != null)
                form.putAll(request.params);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : form.entrySet()) {
                // Null values are left out. For example, action chat.poll, appKey "key", a null
                // userId and index "3" give "action=chat.poll&appKey=key&index=3".
                if (entry.getValue() == null)
                    continue;
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(settings.getServerUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Collects the answer in 4096-byte chunks until read reports the end of the
                // stream.
                for (int n; (n = in.read(buffer)) > 0; )
                    answer.write(buffer, 0, n);
            }
            // A body that is not a JSON object, such as "oops!", makes JSONObject throw, and that
            // lands in the catch below.
            request.handleResponse(new JsonWrapper(new JSONObject(answer.toString("UTF-8"))));
        } catch (Exception e) {
            LogUtil.log("elvaLog", "request " + request.action + " failed: " + e);
        }
    }
}
