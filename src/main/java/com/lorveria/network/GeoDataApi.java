/*
 * Sends device, consent, report and data-ingest payloads and fetches areas around a position,
 * handing each call to one NetworkManager shared through a static field. Device, consent and
 * report requests and area fetches start on a new worker thread, which may wait on a semaphore and
 * then posts the network call to the main looper. The response handler forwards the result to the
 * caller and releases the semaphore. sendDataSet posts up to three payloads one after another on
 * its own thread and turns their outcomes into a single result. dataSemaphore is shared by
 * sendDataSet and fetchAreas, so an upload and an area fetch never overlap.
 */
package com.lorveria.network;

import android.content.Context;
import android.os.Handler;

import com.lorveria.helper.LogManager;
import com.lorveria.metadata.DataReportManager;
import com.lorveria.metadata.ErrorManager;
import com.lorveria.metadata.SptError;
import com.lorveria.network.NetworkManagerHelper.HTTPRequestType;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

/**
 * GeoDataApi is the model to perform a data exchange between the SPT SDK and the API.
 * This class delegates the process to the network manager.
 */
public class GeoDataApi {
    /**
     * Static, so every instance and the nested static classes use the same manager, and each new
     * GeoDataApi replaces it for all of them.
     */
    static NetworkManager networkManager;
    /**
     * One permit and fair ordering, so PostDevice requests run one at a time in the order their
     * worker threads began waiting; the permit is held from acquire until the response handler
     * releases it.
     */
    private final java.util.concurrent.Semaphore deviceSemaphore = new java.util.concurrent.Semaphore(1, true);
    /**
     * Package-private because QueuedGeoTask acquires and releases it directly; sendDataSet holds
     * it across all its posts until notifyResult.
     */
    final java.util.concurrent.Semaphore dataSemaphore = new java.util.concurrent.Semaphore(1, true);
    Context context;

    public interface DataCallback {
        void onSuccess(JSONObject refinedJson);

        void onNoConnection();

        void onError(SptError error);
    }

    public interface ReportCallback {
        void onSuccess(DataReportManager.ReportEventType eventType);

        void onNoConnection();

        void onError(SptError error);
    }

    public GeoDataApi(Context context, String appId, String pulsarId, String appVersion) {
        this.context = context;
        ErrorManager errorManager = new ErrorManager(context);
        // Overwrites the shared static manager, so earlier instances start using this manager,
        // built with this context and these ids.
        networkManager = new NetworkManager(context, appId, pulsarId, appVersion, errorManager);
    }

    /**
     * Create a data reporting request to post an event specified by the parameter payloadJSON to the data report API endpoint.
     *
     * @param payloadJSON A JSON object containing event information to be posted to data report
     */
    public void sendReport(final JSONObject payloadJSON, final GeoDataApi.DataCallback callback) {
        request(HTTPRequestType.DataReport, payloadJSON, null, null, callback);
    }

    /**
     * Task to create or update the device
     *
     * @param payloadJSON (Optional) A JSON object containing device parameters to be posted
     * @param callback    A callback object to handle the response
     */
    public void sendDevice(final JSONObject payloadJSON, final GeoDataApi.DataCallback callback) {
        // Passing deviceSemaphore makes a second device post wait until the first has received a
        // success, no-connection or error response.
        request(HTTPRequestType.PostDevice, payloadJSON, null, deviceSemaphore, callback);
    }

    public ErrorManager getMetadata() {
        return networkManager.getErrorHandler();
    }

    /**
     * Task to post a consent
     *
     * @param payloadJSON (Optional) A JSON object containing consent parameters to be posted
     * @param callback    A callback object to handle the response
     */
    public void sendConsent(final JSONObject payloadJSON, final DataCallback callback) {
        request(HTTPRequestType.PostConsent, payloadJSON, null, null, callback);
    }

    /**
     * isGlobal selects PostConsents; otherwise PostConsentWithId is used, with urlSuffix passed
     * through to the network manager.
     */
    public void sendConsents(final JSONObject payloadJSON, final String[] urlSuffix, final boolean isGlobal, final DataCallback callback) {
        HTTPRequestType type;
        if (isGlobal) {
            type = HTTPRequestType.PostConsents;
        } else {
            type = HTTPRequestType.PostConsentWithId;
        }
        request(type, payloadJSON, urlSuffix, null, callback);
    }

    /**
     * Makes a request in background. The result is given via a callback.
     *
     * @param requestType The type of request to be performed
     * @param paramsJSON  (Optional) A JSON object containing parameters to be posted
     * @param urlSuffix   (Optional) Extra URL parts passed to the network manager
     * @param semaphore   Semaphore held while the request runs, null if not concerned by this behaviour
     * @param callback    an interface to give the result of the request in an async Handler
     */
    private void request(final HTTPRequestType requestType, final JSONObject paramsJSON, final String[] urlSuffix, final java.util.concurrent.Semaphore semaphore, final GeoDataApi.DataCallback callback) {
        // The worker thread only waits for the semaphore; MainThreadSend then issues the actual
        // network call on the main looper.
        QueuedRequest rRequest = new QueuedRequest(this, semaphore, requestType, paramsJSON, urlSuffix, callback);
        new Thread(rRequest).start();
    }

    /**
     * Fetches the areas around a position in background. The result is given via a callback.
     *
     * @param latitude  latitude value
     * @param longitude longitude value
     * @param callback  an interface to give the result of the request in an async Handler
     */
    public void fetchAreas(final double latitude, final double longitude, final GeoDataApi.DataCallback callback) {
        QueuedGeoTask gTask = new QueuedGeoTask(this, latitude, longitude, callback);
        new Thread(gTask).start();
    }

    /**
     * Task to report an error
     *
     * @param params   An object containing the event to report
     * @param callback A callback object to handle the response
     */
    public void sendErrorReport(final JSONObject params, final NetworkManagerHelper.ResponseCallback callback) {
        networkManager.sendIngest(params, NetworkManagerHelper.DataIngestType.errors, callback);
    }

    /**
     * Posts each non-null payload in the order locations, visits, traces, and reports per-payload
     * outcomes to callback and the combined outcome to dataCallback.
     */
    public void sendDataSet(final JSONObject locations, final JSONObject visits, final JSONObject traces, final ReportCallback callback, final DataCallback dataCallback) {

        Runnable mThread = new Runnable() {
            @Override
            public void run() {
                try {
                    // Acquired on this background thread, so waiting for a running area fetch or
                    // an earlier data set does not block the caller.
                    dataSemaphore.acquire();
                } catch (InterruptedException e) {
                    LogManager.logInternal("GeoDataAPI", "    - not get semaphore : " + e, LogManager.Level.DEBUG);
                }
                boolean success = false, noConnection = false;
                // i counts payloads posted, s successes, f no-connection results; an error result
                // (null from postAndCheck) adds to neither.
                int i = 0, s = 0, f = 0;

                if (locations != null) {
                    i++;
                    Boolean up = postAndCheck(locations, DataReportManager.ReportEventType.locations, "locations", callback);
                    if (up != null && up) {
                        s++;
                    } else if (up != null) {
                        f++;
                    }
                }
                if (visits != null) {
                    i++;
                    Boolean up = postAndCheck(visits, DataReportManager.ReportEventType.visits, "visits", callback);
                    if (up != null && up) {
                        s++;
                    } else if (up != null) {
                        f++;
                    }
                }
                if (traces != null) {
                    i++;
                    Boolean up = postAndCheck(traces, DataReportManager.ReportEventType.traces, "traces", callback);
                    if (up != null && up) {
                        s++;
                    } else if (up != null) {
                        f++;
                    }
                }

                // Example: three payloads with two successes and one no-connection give i=3, s=2,
                // f=1, so both flags stay false; with all three successful, i equals s and success
                // is reported.
                if (i == s) {
                    success = true;
                } else if (i == f) {
                    noConnection = true;
                }

                notifyResult(success, noConnection, dataCallback);
            }
        };
        new Thread(mThread).start();
    }

    /**
     * Maps the string set on the future to true for success, false for no connection, and null for
     * an error or any other value.
     */
    private Boolean postAndCheck(final JSONObject object, final DataReportManager.ReportEventType type, final String name, final ReportCallback callback) {
        final BlockingFuture<String> future = new BlockingFuture<>();
        String response = future.runAndGet(new Runnable() {
            @Override
            public void run() {
                LogManager.logInternal("GeoDataAPI", "    - post " + name, LogManager.Level.DEBUG);
                // postSingle sets the future's result from inside the ingest callback, after the
                // per-payload callback has been notified.
                postSingle(object, type, future, callback);
            }
        });
        if (response != null) {
            if (response.equals("SF_SUCCESS_STRING")) {
                return true;
            } else if (response.equals("SF_NO_CONNECTION_STRING")) {
                return false;
            }
        }
        return null;
    }

    /**
     * Only locations, visits and traces have an ingest type; any other report type throws before
     * anything is sent.
     */
    private void postSingle(final JSONObject object, final DataReportManager.ReportEventType type, final BlockingFuture<String> future, final ReportCallback callback) {
        NetworkManagerHelper.DataIngestType ingestType;

        switch (type) {
            case locations:
                ingestType = NetworkManagerHelper.DataIngestType.locations;
                break;
            case visits:
                ingestType = NetworkManagerHelper.DataIngestType.visits;
                break;
            case traces:
                ingestType = NetworkManagerHelper.DataIngestType.traces;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }

        networkManager.sendIngest(object, ingestType, new NetworkManagerHelper.ResponseCallback() {

            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(type);
                future.setResult("SF_SUCCESS_STRING");
            }

            @Override
            public void onNoConnection() {
                callback.onNoConnection();
                future.setResult("SF_NO_CONNECTION_STRING");
            }

            @Override
            public void onError(SptError error) {
                callback.onError(error);
                future.setResult(null);
            }
        });
    }

    /**
     * If neither flag is set, such as an error or a mix of outcomes, main gets no call, yet the
     * permit is still released so later data sets and area fetches can proceed.
     */
    private void notifyResult(boolean success, boolean noConnection, DataCallback main) {
        LogManager.logInternal("ApiManager", "Visits AND locations Sent to SF -> success : " + success, LogManager.Level.DEBUG);
        if (success) {
            main.onSuccess(null);
        } else if (noConnection) {
            main.onNoConnection();
        }
        dataSemaphore.release();
    }

    /**
     * Captures the arguments of one request so the worker thread and the main-thread send can
     * reach them later.
     */
    static class QueuedRequest implements Runnable {
        final GeoDataApi outer;
        final java.util.concurrent.Semaphore semaphore;
        final HTTPRequestType type;
        final JSONObject object;
        final String[] urlSuffix;
        final GeoDataApi.DataCallback callback;

        QueuedRequest(GeoDataApi outer, Semaphore semaphore, HTTPRequestType type, JSONObject object, String[] urlSuffix,
                      DataCallback callback) {
            this.outer = outer;
            this.semaphore = semaphore;
            this.type = type;
            this.object = object;
            this.urlSuffix = urlSuffix;
            this.callback = callback;
        }

        public void run() {
            // A null semaphore means this request type is not serialized and is posted at once.
            if (null != semaphore) {
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Built on the context's main looper, so networkManager.request runs on the main
            // thread whatever thread created this task.
            Handler handler = new Handler(outer.context.getMainLooper());
            handler.post(new MainThreadSend(this));
        }

        static class MainThreadSend implements Runnable {
            final QueuedRequest request;

            MainThreadSend(QueuedRequest request) {
                this.request = request;
            }

            public void run() {
                networkManager.request(request.outer.context, request.type, request.object, request.urlSuffix, new SendResponseHandler(this));
            }

            /**
             * Each of the three outcomes releases the request's semaphore once, which lets the
             * next waiting request with the same semaphore continue.
             */
            static class SendResponseHandler implements NetworkManagerHelper.ResponseCallback {
                final MainThreadSend mainThread;

                SendResponseHandler(MainThreadSend mainThread) {
                    this.mainThread = mainThread;
                }

                public void onSuccess(Object data) {
                    // Only a JSONObject is passed to onSuccess; any other payload is turned into
                    // an error, which releases the semaphore itself, hence the early return.
                    if (data instanceof JSONObject) {
                        mainThread.request.callback.onSuccess((JSONObject) data);
                    } else {
                        // onError already releases the semaphore
                        onError(new SptError("[LorveRia] " + mainThread.request.type + " invalid JSON format"));
                        return;
                    }
                    if (null != mainThread.request.semaphore)
                        mainThread.request.semaphore.release();
                }

                public void onNoConnection() {
                    mainThread.request.callback.onNoConnection();
                    if (null != mainThread.request.semaphore)
                        mainThread.request.semaphore.release();
                }

                public void onError(SptError error) {
                    mainThread.request.callback.onError(error);
                    if (null != mainThread.request.semaphore)
                        mainThread.request.semaphore.release();
                }
            }
        }
    }

    /**
     * Holds one area lookup; it always takes dataSemaphore, so it waits while sendDataSet is
     * posting.
     */
    static class QueuedGeoTask implements Runnable {
        final GeoDataApi outer;
        final double latitude;
        final double longitude;
        final GeoDataApi.DataCallback callback;

        QueuedGeoTask(GeoDataApi outer, double latitude, double longitude, DataCallback callback) {
            this.outer = outer;
            this.latitude = latitude;
            this.longitude = longitude;
            this.callback = callback;
        }

        public void run() {
            try {
                // Acquired off the main thread; the permit stays held until ResponseHandler
                // receives one of its three outcomes.
                outer.dataSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Handler handler = new Handler(outer.context.getMainLooper());
            handler.post(new MainThreadGeoFetch(this));
        }

        static class MainThreadGeoFetch implements Runnable {
            final QueuedGeoTask task;

            MainThreadGeoFetch(QueuedGeoTask task) {
                this.task = task;
            }

            public void run() {
                networkManager.findAreas(task.latitude, task.longitude, new ResponseHandler(this));
            }

            static class ResponseHandler implements NetworkManagerHelper.ResponseCallback {
                final MainThreadGeoFetch mainThread;

                ResponseHandler(MainThreadGeoFetch mainThread) {
                    this.mainThread = mainThread;
                }

                /**
                 * A payload that is not a JSONObject is not forwarded to the caller, but the
                 * permit is released in every case.
                 */
                public void onSuccess(Object data) {
                    if (data instanceof JSONObject) {
                        mainThread.task.callback.onSuccess((JSONObject) data);
                    }
                    mainThread.task.outer.dataSemaphore.release();
                }

                /**
                 * Only releases the permit; the caller's callback receives nothing for no
                 * connection or for an error.
                 */
                public void onNoConnection() {
                    mainThread.task.outer.dataSemaphore.release();
                }

                public void onError(SptError error) {
                    mainThread.task.outer.dataSemaphore.release();
                }
            }
        }
    }
}
