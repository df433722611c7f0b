package com.drasavo.customunityactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.util.Map;

/**
 * Activity whose static flags tell the messaging service and the local notification receiver
 * whether the app is in foreground. It also reports notification clicks when it resumes.
 */
public class CustomUnityActivity extends MessagingUnityPlayerActivity {
    private static final String TAG = "Unity :BGF:CUA";
    private static CustomUnityActivity mStaticInstance = null;
    public static boolean appInForeground = false;
    public static boolean intentUpdated = false;
    private Intent mReportedIntent = null;

    public CustomUnityActivity() {
    }

    /**
     * Null until a task-root instance runs onCreate, and again once that instance is destroyed.
     * Instances that are not the task root never replace it.
     */
    public static CustomUnityActivity getInstance() {
        return mStaticInstance;
    }

    // check from service
    public static boolean isAppInForeground() {
        return appInForeground;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        DetectTouchUtils.activityOnTouch("com.google.firebase.messaging",event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns the payload only when the launch intent carries a non-empty data map with a
     * non-empty "TY"; otherwise returns null.
     */
    public Map<String, String> getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }

        // Get intent extras from the notification
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            // no intent data set
            return null;
        }

        // Construct a map and grab data from firebase if available
        RemoteMessage message = new RemoteMessage(bundle);
        Map<String,String> data = message.getData();
        if (data == null || data.isEmpty()) {
            return null;
        }

        String type = data.get("TY");
        if (type == null || type.isEmpty()) {
            return null;
        }
        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An extra instance opened on top of an existing task skips setup, so the static instance
        // and the helper stay bound to the root activity.
        if (!isTaskRoot()) {
            return;
        }

        mStaticInstance = this;
        UnityAndroidHelper.init(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isTaskRoot()) {
            return;
        }

        appInForeground = false;
        if (mStaticInstance == this) {
            mStaticInstance = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // save our new intent
        setIntent(intent);
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // Records that a newer intent arrived. It is now the current one, so onResume reports
            // this intent.
            intentUpdated = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        appInForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        appInForeground = true;

        // Runs on every resume, but reports each intent once, so coming back to the activity does not
        // report the same click again.
        Intent i = getIntent();
        if (i != null && i != mReportedIntent) {
            mReportedIntent = i;
            Bundle extras = i.getExtras();
            if (extras != null && !extras.isEmpty()) {
                String type = extras.getString("TY");
                String subfunction = extras.getString("SF");

                if (type != null) {
                    // Local notifications report "local" plus the numeric type: notificationType 3
                    // gives "local3", and a missing notificationType gives "local0".
                    if (type.equals("local")){
                        int notificationType = extras.getInt("notificationType");
                        String ins = extras.getString("iid","");
                        if (!ins.equals("")){
                            // A non-numeric "iid" throws here, before the click is reported.
                            Integer.parseInt(ins);
                        }
                        LocalNotificationReceiver.schedulePNStats(type+notificationType,this,"",true);
                    }
                    else {
                        // Remote notifications report their "SF" value in place of "TY" when one
                        // is present.
                        if (subfunction != null && !subfunction.isEmpty()) {
                            type = subfunction;
                        }
                        LocalNotificationReceiver.schedulePNStats(type,this,"",true);
                    }
                }

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        appInForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        appInForeground = false;
    }
}
