/*
 * Sends form POSTs to the server address from CZSDKConfig, one new thread per request, and hands
 * the outcome back on the main thread. A Request collects URL-encoded form fields; startRequest
 * works out the JSON type from the callback's generic interface, posts the form, then parses the
 * body or the error key. getLogin and getUserInfo wrap caller callbacks so the token or account is
 * stored through LoginUtil before the caller hears of it.
 */
package com.melsavio.ad86.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.melsavio.ad86.event.AccessTokenInfoBean;
import com.melsavio.ad86.event.TokenInfoBean;
import com.melsavio.ad86.event.UserInfoBean;
import com.orhanobut.logger.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Client of the account server. Requests run on a background thread; callbacks run on the main
 * thread. A good answer's body is parsed into the callback's type argument; a failed one passes
 * the server's error key, or "unknow" when there is none.
 */
public class HttpService {
    /**
     * One shared instance; it keeps no state between requests.
     */
    private static final HttpService sInstance = new HttpService();

    public static HttpService getInstance() {
        return sInstance;
    }

    public interface CZCallBack<T> {
        void onSuccess(T t);

        void onFail(String msg);
    }

    /** A form POST to a path of the server. */
    public static class Request {
        /**
         * Appended directly to the server address, so the address must end where a path can
         * follow.
         */
        final String path;
        final StringBuilder form = new StringBuilder();

        public Request(String path) {
            this.path = path;
        }

        public Request add(String key, String value) {
            // A null value drops the field, so a request made while logged out sends no
            // access_token at all.
            if (value != null) {
                try {
                    // Only pairs after the first get "&": add("keys","a,b") then add("code","x y")
                    // builds "keys=a%2Cb&code=x+y".
                    form.append(form.length() == 0 ? "" : "&").append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            return this;
        }
    }

    public <T> void startRequest(final Request request, final CZCallBack<T> callBack) {
        // The type comes from the callback class's first generic interface, so the callback must
        // be an anonymous or named class written as CZCallBack<SomeType>; for new
        // CZCallBack<List<OnLineConfigBean>>(){} this gives List<OnLineConfigBean>, while a lambda
        // throws ClassCastException here on the caller's thread.
        final Type type = ((ParameterizedType) callBack.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starting with "unknow" means any exception below, from the connection, the read
                // or the parse, ends in onFail("unknow").
                String error = "unknow";
                T result = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(CZSDKConfig.getServerUrl() + request.path).openConnection();
                    // Output enabled turns the connection into a POST carrying the form.
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(request.form.toString().getBytes("UTF-8"));
                    out.close();
                    boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                    InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
                    // The \A delimiter reads the whole stream as one token; an empty body throws
                    // and so fails with "unknow".
                    String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    if (ok) {
                        result = new Gson().fromJson(body, type);
                        // A null error is the success signal checked on the main thread.
                        error = null;
                    } else {
                        // The error body must be a JSON object with a string "error"; anything
                        // else throws and leaves "unknow".
                        error = new JsonParser().parse(body).getAsJsonObject().get("error").getAsString();
                    }
                } catch (Exception e) {
                    Logger.e("request " + request.path + " failed: " + e);
                }
                final T data = result;
                final String msg = error;
                // Callbacks always run on the main thread, so they may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (msg == null) {
                            callBack.onSuccess(data);
                        } else {
                            callBack.onFail(msg);
                        }
                    }
                });
            }
        }).start();
    }

    /** Asks the server to send a login code to the phone or e-mail. */
    public void getPhoneToken(String phone, CZCallBack<TokenInfoBean> callBack) {
        startRequest(new Request("token").add("phone", phone), callBack);
    }

    /** Logs in with a phone or e-mail and its code or password, and keeps the access token. */
    public void getLogin(String phone, String password, final CZCallBack<AccessTokenInfoBean> callBack) {
        startRequest(new Request("login").add("phone", phone).add("password", password), new CZCallBack<AccessTokenInfoBean>() {
            @Override
            public void onSuccess(AccessTokenInfoBean bean) {
                // The token is stored before the caller's callback, so LoginUtil.isLogin() is
                // already true inside it.
                LoginUtil.saveToken(bean.access_token);
                callBack.onSuccess(bean);
            }

            @Override
            public void onFail(String msg) {
                callBack.onFail(msg);
            }
        });
    }

    /** Fetches the logged-in account and keeps it. */
    public void getUserInfo(final CZCallBack<UserInfoBean> callBack) {
        startRequest(new Request("user").add("access_token", LoginUtil.getToken()), new CZCallBack<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean bean) {
                // Stored first, so LoginUtil.getUserInfo() and isCZPlus() see the new account
                // inside the caller's callback.
                LoginUtil.saveUserInfo(bean);
                callBack.onSuccess(bean);
            }

            @Override
            public void onFail(String msg) {
                callBack.onFail(msg);
            }
        });
    }
}
