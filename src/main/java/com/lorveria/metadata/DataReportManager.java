/*
 * Keeps a persistent, bounded list of JSON reports and posts them as one batch; each report
 * records how many events of one type were sent and how many lacked consent. incrementCycle counts
 * cycles in SharedPreferences. sendReports posts only once that count reaches
 * REPORT_FREQUENCY_CYCLE, and on success removes the reports it sent and resets the count to 0.
 * Reports and count are reloaded from SharedPreferences in the constructor, so they survive
 * restarts.
 */
package com.lorveria.metadata;

import android.content.Context;

import com.lorveria.helper.LogManager;
import com.lorveria.helper.SharedPrefHelper;
import com.lorveria.helper.TimeCheckHelper;
import com.lorveria.network.GeoDataApi;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataReportManager {

    /**
     * event types for report
     */
    public enum ReportEventType {
        locations, visits, traces
        ;

        /**
         * @return the String representation of the enum
         */
        public String stringRepresentation() {
            // Returns the same lower-case text as the constant name.
            String reportEventTypeName;
            switch (this) {
                case locations:
                    reportEventTypeName = "locations";
                    break;
                case visits:
                    reportEventTypeName = "visits";
                    break;
                case traces:
                    reportEventTypeName = "traces";
                    break;
                default:
                    reportEventTypeName = "!valid ServerAskType";
                    break;
            }

            return reportEventTypeName;
        }
    }

    private static final String TAG = "ReportManager";

    // Key to get reports
    private static final String SHARED_PREFS_KEY_REPORTS = "spt_report_array";

    // CONSTANTS
    private static final String KEY_SPT_DATA_REPORT_CYCLES = "KEY_SPT_DATA_REPORT_CYCLES";

    private ArrayList<JSONObject> reports;

    private int cycleCount;

    private Context context;


    /**
     * constructor
     * @param context context
     * */
    public DataReportManager(Context context) {
        this.context = context;
        // Reports and cycle count are read back from SharedPreferences, so a new instance
        // continues where the last one stopped.
        this.reports = SharedPrefHelper.getList(SHARED_PREFS_KEY_REPORTS,
                JSONObject[].class, context);

        LogManager.logInternal(TAG, " ! ! ! ! ! Stored reports count ! ! ! ! ! ! !   -> " + reports.size(), LogManager.Level.DEBUG);

        this.cycleCount = SharedPrefHelper
                .getInt(KEY_SPT_DATA_REPORT_CYCLES, context);
    }

    /**
     * Save reports
     */
    private void saveReports() {
        SharedPrefHelper.storeList(SHARED_PREFS_KEY_REPORTS, reports, context);
    }

    /**
     * @return if we should sent Report
     */
    private boolean shouldPostReports() {
        int targetCycle = ConfigManager
                .getIntParam(ConfigManager.REPORT_FREQUENCY_CYCLE);

        // With the default target of 1, the first incrementCycle after a successful send allows
        // the next post; a count of 0 does not.
        boolean shouldPost = this.cycleCount >= targetCycle;

        LogManager.logInternal(TAG, " - shouldPostReports  : " + shouldPost + " (" + cycleCount + " / " + targetCycle + ")", LogManager.Level.DEBUG);

        return shouldPost;
    }

    /**
     * @return buffersize
     */
    private int getBufferSize() {
        return ConfigManager.getIntParam(ConfigManager.REPORT_ARRAY_BUFFER_SIZE);
    }

    /**
     * Build JSON Batch
     * @return the json
     */
    private JSONObject buildBatch() {

        JSONObject orig = new JSONObject();

        JSONArray array = new JSONArray();
        // Every stored report goes into one array under "batch", oldest first.
        for (JSONObject report : reports) {
            array.put(report);
        }

        try {
            orig.put("batch", array);
        } catch (JSONException e) {
            LogManager.logError(TAG, "Error while getting dataReportsToSend: " + e);
        }

        return orig;
    }

    /**
     * Save cycleCount to SharedPrefs
     */
    private void saveCycleCount() {
        SharedPrefHelper.storeInt(KEY_SPT_DATA_REPORT_CYCLES, cycleCount,
                context);
    }

    // PUBLIC METHODS

    public void incrementCycle() {
        // Each increment is written at once so the count survives a restart.
        cycleCount ++;
        saveCycleCount();
    }

    /**
     * add Report for event Type
     * @param date send date
     * @param type {@link ReportEventType}
     * @param numberOfEvents number of Events
     * @param numberOfEventNoConsents no Consent events
     */
    public void addEventReport(Date date, ReportEventType type, int numberOfEvents, int numberOfEventNoConsents) {

        JSONObject body = new JSONObject();

        try {
            body.put("sendDate", TimeCheckHelper.timestamp.format(date));
            // The enum is written through its toString, which gives the constant name, such as
            // "visits".
            body.put("eventType", type);
            body.put("nbEvents", numberOfEvents);
            body.put("nbEventNoConsents", numberOfEventNoConsents);
            body.put("sdkVersion", "2.5.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.storeReport(body);
    }


    /**
     * Send the stored reports
     * @param gaid google id
     * @param manager geoapimanager
     */
    public void sendReports(String gaid, GeoDataApi manager) {

        LogManager.logInternal(TAG, "******** Send Reports Api ***********", LogManager.Level.DEBUG);

        // Posting needs the cycle target reached plus a non-null gaid and manager; when it is
        // refused, only the two null checks are logged.
        boolean fail = !shouldPostReports() || gaid == null || manager == null;

        if (fail) {
            LogManager.logInternal(TAG, " - gaid != null       : " + (gaid != null), LogManager.Level.DEBUG);
            LogManager.logInternal(TAG, " - apiManager != null : " + (manager != null), LogManager.Level.DEBUG);
            return;
        } else if (reports == null || reports.size() == 0) {
            LogManager.logInternal(TAG, "There are no Data Report to send right now", LogManager.Level.DEBUG);
            return;
        }

        JSONObject json = buildBatch();
        // The copy fixes which reports this request covers. Reports stored while it is in flight
        // stay in the list, because removeAll matches the copied JSONObject instances.
        final ArrayList<JSONObject> sentReports = new ArrayList<>(reports);

        manager.sendReport(json, new GeoDataApi.DataCallback() {
            @Override public void onSuccess(JSONObject response) {
                reports.removeAll(sentReports);
                saveReports();
                cycleCount = 0;
                saveCycleCount();
            }

            // Errors and a missing connection keep the reports and the cycle count, so a later
            // call sends them again.
            @Override public void onError(SptError errorCode) { }
            @Override public void onNoConnection() { }
        });
    }



    /**
     * store report in local array
     * @param body body of the report
     */
    private void storeReport(JSONObject body) {
        LogManager.logInternal(TAG, "********** Store report ************", LogManager.Level.DEBUG);

        int currentSize = reports.size();

        // Only the oldest report is dropped, and only when the list already holds more than the
        // buffer size. With the default 100 the list settles at 101 entries: a size of 100 adds
        // without removing, and a size of 101 removes one and adds one.
        if (currentSize > 0 && currentSize > getBufferSize()) {
            reports.remove(0);
        }
        reports.add(body);

        saveReports();
    }
}
