/*
 * Runs as a WorkManager job that sends one notification stats event over HTTP.
 * LocalNotificationReceiver.schedulePNStats supplies TY, CL and IC; the worker turns them into an
 * event name, adds the stored user id and client version from shared preferences, and posts a
 * form-style body. Without a stored user id nothing is sent.
 */
package com.drasavo.customunityactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PNStatsService extends Worker {
    private static final String TAG = "Unity :BGF:PNStatsServ";

    public PNStatsService(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        Log.d(TAG, "onRunJob: start");
        Data  data = getInputData();

        String type = data.getString("TY");
        String cl = data.getString("CL");
        boolean isClicked = data.getBoolean("IC", false);

        // Any non-empty CL, such as "0_0" or "1_0", marks the event blocked; a click overrides
        // both, e.g. CL "" with IC true gives "click".
        String event;
        if (!"".equals(cl)) {
            event = "blocked";
        } else {
            event = "impression";
        }

        if (isClicked) {
            event = "click";
        }

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                "BGFUnityPrefsFile", Context.MODE_PRIVATE);

        String user_id = "";
        int client_version = 1;

        try {
            user_id = sharedPref.getString("user-id", "");
        } catch (Exception e) {
            // stored under a non-string type
            user_id = sharedPref.getAll().get("user-id").toString();
        }

        try {
            // A value stored under another type makes getInt throw, and then 0 is sent instead of
            // the default 1.
            client_version = sharedPref.getInt("client-version", 1); // Obtains intForKey if exists, else 1
        } catch (Exception e) {
            Log.d(TAG, "onRunJob: cv is empty" + e.getMessage());
            client_version = 0;
        }

        if (user_id != null && !user_id.isEmpty()) {
            String platform = "1";

            // For user "abc", client version 3, event impression, type "local2" and an empty CL,
            // the body is u=abc&o=1&c=3&e=notif:impression:local2:::::: followed by the epoch time
            // in seconds.
            StringBuilder accum = new StringBuilder();
            accum.append("u=" + user_id);
            accum.append("&o=" + platform);
            accum.append("&c=" + client_version);
            accum.append("&e=notif:" + event + ":");
            accum.append(type + ":");
            accum.append(cl + ":");
            accum.append("::::");
            accum.append(System.currentTimeMillis() / 1000);

            HttpURLConnection conn = null;
            try {
                Log.d(TAG, "onRunJob: http send start");
                URL link = new URL("https://pnstats.example/stats");
                conn = (HttpURLConnection) link.openConnection();
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.connect();

                OutputStream out = conn.getOutputStream();
                out.write(accum.toString().getBytes());
                out.flush();
                out.close();

                if (conn.getResponseCode() == -1) {
                    Log.d(TAG, "onRunJob: HTTP request failed " + conn.getResponseMessage());
                }
                Log.d(TAG, "onRunJob: http send finish");
            } catch (Exception e) {
                Log.d(TAG, "onRunJob: http send exception   " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            Log.d(TAG, "onRunJob: end");
        } else {
            Log.d(TAG, "onRunJob: userId is empty");
        }
        // Success is returned even when the request failed or threw, so WorkManager does not retry
        // it.
        return Result.success();
    }
}
