package com.garvofen.flashcode;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Camera screen that reads a product barcode to check it against a deal (PromotionDetailActivity).
 * The result goes back through zxing's IntentIntegrator.
 */
public class ScannerCheckDealActivity extends CaptureActivity {
}
