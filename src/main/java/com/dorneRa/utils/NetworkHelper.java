package com.dorneRa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state and blocking HTTP requests. The request methods must not run on the main thread.
 * Each returns the reply body, or null when no reply came (no network, bad URL, timeout, or an
 * error status with an empty body). An error status that carries a body returns that body, so the
 * server's own {"error":[code,"message"]} reaches the caller's error handling.
 */
public class NetworkHelper {

    private static final String TAG = "NetworkHelper";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * True when the active network is connected and can carry data.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when the active network is connected or still connecting.
     */
    public static boolean isOnline() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) CobraApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    public static String ExecuteNetworkHTTPGetRequest(String url) {
        Logger.d(TAG, "GET " + url);
        return executeRequest("GET", url, null);
    }

    public static String ExecuteNetworkHTTPPostRequest(String url, String body, int cmdType) {
        Logger.d(TAG, "POST (cmd " + cmdType + ") " + url);
        return executeRequest("POST", url, body);
    }

    public static String ExecuteNetworkHTTPDeleteRequest(String url, String body, int cmdType) {
        Logger.d(TAG, "DELETE (cmd " + cmdType + ") " + url);
        return executeRequest("DELETE", url, body);
    }

    private static String executeRequest(String method, String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            addUserAuthorization(connection, url);

            if ("POST".equals(method) || body != null) {
                byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
                connection.setDoOutput(true);
                if (body != null) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                }
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }

            int responseCode = connection.getResponseCode();
            Logger.d(TAG, method + " " + url + " -> " + responseCode);
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return null;
            }
            String reply = readStream(in);
            if (responseCode >= 400 && reply.length() == 0) {
                return null;
            }
            return reply;
        } catch (Exception e) {
            Logger.e(TAG, method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * UserAuthentication, UpdateOptInOut and get_devices name no user in their URLs, so the
     * signed-in user's credentials go with every request to the app's own server as HTTP Basic
     * auth. LoginActivity holds them while a login is under way; after a restart they are read from
     * the persistent store, as EmailRegistrationManager does. Nothing is added when no user is
     * signed in (empty credentials) or the URL is on another host.
     */
    private static void addUserAuthorization(HttpURLConnection connection, String url) {
        if (!url.startsWith(ExternalParameter.getserverURL())) {
            return;
        }
        String username = LoginActivity.username;
        String password = LoginActivity.password;
        if (username == null || password == null) {
            username = PersistentStoreHelper.getSubmittedEmail();
            password = PersistentStoreHelper.getLoginSubmittedPassword();
        }
        if (username == null || password == null || username.length() == 0 || password.length() == 0) {
            return;
        }
        try {
            String credentials = Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", "Basic " + credentials);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
