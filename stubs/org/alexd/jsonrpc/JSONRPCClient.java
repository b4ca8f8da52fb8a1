// Stand-in for the android JSON-RPC client library (org.alexd.jsonrpc), which no served package
// holds. Written from its callers: JSON-RPC 2.0 calls over HTTP POST.
package org.alexd.jsonrpc;

import com.google.common.io.ByteStreams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONRPCClient {
    private final String uri;
    private final String method;
    private final Object params;
    private int connectionTimeout;
    private int soTimeout;
    private int retryTimes;

    private JSONRPCClient(String uri, String method, Object params) {
        this.uri = uri;
        this.method = method;
        this.params = params;
    }

    /**
     * A client for one remote method at uri. params (a Map, Collection, array, JSONObject or
     * JSONArray; null for none) are sent as the call's params.
     */
    public static JSONRPCClient create(String uri, String method, Object params) {
        return new JSONRPCClient(uri, method, params);
    }

    public void setConnectionTimeout(int millis) {
        connectionTimeout = millis;
    }

    public void setSoTimeout(int millis) {
        soTimeout = millis;
    }

    /** How many times a call that failed in transport is sent again. */
    public void setRetryTimes(int times) {
        retryTimes = times;
    }

    /**
     * Sends {"jsonrpc":"2.0","method":..,"params":..,"id":id} and returns the reply's result (a
     * JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL). A failure is returned,
     * not thrown, as a JSONRPCException: a transport failure after the retries (with its
     * IOException as the cause), an error reply, or a reply that is not JSON-RPC.
     */
    public Object call(int id) {
        String reply = null;
        IOException failure = null;
        try {
            JSONObject request = new JSONObject();
            request.put("jsonrpc", "2.0");
            request.put("method", method);
            if (params != null) {
                request.put("params", JSONObject.wrap(params));
            }
            request.put("id", id);
            for (int attempt = 0; attempt <= retryTimes && reply == null; attempt++) {
                try {
                    reply = post(request.toString());
                } catch (IOException e) {
                    failure = e;
                }
            }
            if (reply == null) {
                return new JSONRPCException("Call " + method + " failed", failure);
            }
            JSONObject response = new JSONObject(reply);
            if (!response.isNull("error")) {
                JSONObject error = response.optJSONObject("error");
                return new JSONRPCException(error != null ? error.optString("message") : response.getString("error"), null);
            }
            if (response.optInt("id", -1) != id) {
                return new JSONRPCException("Reply to another call: " + response.opt("id"), null);
            }
            return response.get("result");
        } catch (JSONException e) {
            return new JSONRPCException("Not a JSON-RPC reply", e);
        }
    }

    private String post(String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        try {
            conn.setConnectTimeout(connectionTimeout);
            conn.setReadTimeout(soTimeout);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server error " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            try {
                return new String(ByteStreams.toByteArray(in), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
