/*
 * A barcode Tracker that opens ResultActivity with the detected Barcode in the "Barcode" extra and
 * then finishes the calling activity. It acts only when a new item appears; update, missing and
 * done events are ignored.
 */
package com.garvofen.flashcode.camera;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.garvofen.flashcode.ResultActivity;

public class FCBarcodeTracker extends Tracker<Barcode> {
    private static final String TAG = "FCBarcodeTracker";

    private Activity callerActivity;

    public FCBarcodeTracker(Activity _callerActivity) {
        callerActivity = _callerActivity;
    }

    @Override
    public void onNewItem(int id, Barcode barcode) {
        // Each new item launches ResultActivity and finishes the caller; the Barcode is passed as
        // a Parcelable extra.
        Intent intent = new Intent(callerActivity, ResultActivity.class);
        intent.putExtra("Barcode", barcode);
        callerActivity.startActivity(intent);
        callerActivity.finish();
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode barcode) {

    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {

    }

    @Override
    public void onDone() {

    }
}
