/*
 * Accumulates, per activity name, how long the app has been showing screens, keeps the totals as a
 * JSON object in ObjectStorage under a key built from the app id, and reports once which activity
 * has the largest total. onActivityChanged is the entry point: it throttles records to one per two
 * minutes, adds the elapsed time to the named activity through storeActivityTrack, then calls
 * reportTrack. getLongestActivity reads the same stored totals back, and isCurrentActivity
 * compares an Activity's class name against that result. Callers reach the single shared instance
 * through getInstance.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.ysdk.shell.ActionType;
import com.tencent.ysdk.shell.ConfigReader;
import com.tencent.ysdk.shell.IconConfigStore;
import com.tencent.ysdk.shell.ObjectStorage;
import com.tencent.ysdk.shell.YsdkLogger;
import com.tencent.ysdk.shell.TaskScheduler;
import com.tencent.ysdk.shell.ScheduledTask;
import com.tencent.ysdk.shell.ErrorReporter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ActivityShowTracker {
    public String currentActivity = "";
    /**
     * Start of the current measuring interval; set at construction and reset after each accepted
     * onActivityChanged call, so each stored increment is the time since the previous accepted
     * call.
     */
    private long lastTrackTime = System.currentTimeMillis();
    /**
     * Set only after an event has actually been sent, so reportTrack sends at most one event per
     * instance.
     */
    private boolean reported = false;
    /**
     * Sent as tracker_type in the report; isCurrentActivity sets it to 4 on a match.
     */
    public int trackerType = 0;
    private static volatile ActivityShowTracker sActivityShowTracker;

    private JSONObject loadTrackData() {
        JSONObject jsonObject = new JSONObject();
        // When nothing usable is stored (the default when no entry exists, a non-JSON string or a
        // non-String object), the catch returns an empty object, so readers see no entries instead
        // of an error.
        Object data = ObjectStorage.getObject(this.getStorageKey(), "");

        try {
            jsonObject = new JSONObject((String) data);
            return jsonObject;
        } catch (Exception e) {
            return jsonObject;
        }
    }

    private void storeActivityTrack(String key, long trackTime) {
        try {
            JSONObject trackData = this.loadTrackData();
            // Read-modify-write of the whole object: an existing total is increased, e.g. stored
            // 150000 plus a new 130000 becomes 280000, and the full JSON is written back.
            if (trackData.has(key)) {
                trackData.put(key, trackTime + trackData.getLong(key));
            } else {
                trackData.put(key, trackTime);
            }

            ObjectStorage.putObject(this.getStorageKey(), trackData.toString());
            YsdkLogger.debug("YSDKActivityShowTracker", "storeActivityTrack:" + trackData);
        } catch (Exception e) {
            YsdkLogger.error("YSDKActivityShowTracker", "storeActivityTrack e:" + e);
        }

    }

    private String getStorageKey() {
        return "key_activity_track_" + SdkContext.getInstance().getAppId();
    }

    public static ActivityShowTracker getInstance() {
        if (sActivityShowTracker == null) {
            // Double-checked locking on SdkContext.class together with the volatile field gives
            // one instance and adds the tracker task to the scheduler once.
            synchronized(SdkContext.class) {
                if (sActivityShowTracker == null) {
                    sActivityShowTracker = new ActivityShowTracker();
                    TaskScheduler.getInstance().addTask(new ScheduledTask("YSDKActivityTrackerTask"));
                }
            }
        }

        return sActivityShowTracker;
    }

    private void reportTrack() {
        if (this.reported) {
            return;
        }

        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("act_name", this.getLongestActivity());
        eventParams.put("icon_act_name", ConfigReader.getString("YSDK_ICON_GAME_ACTIVITY", ""));
        // Returning here leaves reported false, so the report is tried again on the next accepted
        // onActivityChanged until a main activity is set.
        if (TextUtils.isEmpty(SdkContext.getInstance().getMainActivity())) {
            return;
        }

        eventParams.put("main_act_name", SdkContext.getInstance().getMainActivity());
        eventParams.put("exists_res_data", String.valueOf(IconConfigStore.getInstance().hasResData()));
        eventParams.put("icon_switch", String.valueOf(ConfigReader.getBoolean("YSDK_ICON_SWITCH", true)));
        eventParams.put("tracker_type", String.valueOf(this.trackerType));
        ErrorReporter.reportEvent("YSDK_Activity_Tracker", 0, "", eventParams, System.currentTimeMillis(), true, ActionType.Default, "");
        if (SdkContext.getInstance().isDebugVersion()) {
            YsdkLogger.debug("YSDKActivityShowTracker", "eventName:YSDK_Activity_Tracker, params:" + eventParams);
        }

        this.reported = true;
    }

    public void onActivityChanged(String activityName) {
        // Only record once at least two minutes have passed since the last record
        if (System.currentTimeMillis() - this.lastTrackTime < 120000L) {
            return;
        }

        // Calls inside the window return before this, so currentActivity keeps the last accepted
        // name. Example: last record at T, a call at T+150000 with A adds 150000 to A; a call at
        // T+200000 is ignored.
        this.currentActivity = activityName;
        if (!TextUtils.isEmpty(activityName)) {
            this.storeActivityTrack(activityName, System.currentTimeMillis() - this.lastTrackTime);
        }

        // Reset even when the name is empty, so that interval is discarded instead of being
        // credited to the next activity.
        this.lastTrackTime = System.currentTimeMillis();
        this.reportTrack();
    }

    public boolean isCurrentActivity(Activity activity) {
        String longestActivity = this.getLongestActivity();
        boolean isCurrentActivity = activity.getClass().getName().equals(longestActivity);
        if (isCurrentActivity) {
            this.trackerType = 4;
        }

        return isCurrentActivity;
    }

    public String getLongestActivity() {
        String longestActivityName = "";

        try {
            JSONObject trackData = this.loadTrackData();
            long max = 0L;
            Iterator<String> keys = trackData.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                long time = trackData.getLong(key);
                // Only totals above two minutes qualify, and a later equal total does not replace
                // the current pick; e.g. {A:150000, B:100000} gives A, while {B:100000} alone
                // gives an empty name.
                if (time > max && time > 120000L) {
                    longestActivityName = key;
                    max = time;
                }
            }
        } catch (Exception e) {
            YsdkLogger.error("YSDKActivityShowTracker", "storeActivityTrack e:" + e);
        }

        return longestActivityName;
    }
}
