package com.garvofen.flashcode;

import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Shows the value of a barcode found by the vision tracker (camera/FCBarcodeTracker), given in
 * the "Barcode" extra.
 */
public class ResultActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_detail);

        Barcode barcode = getIntent().getParcelableExtra("Barcode");
        TextView textViewText = (TextView) findViewById(R.id.textViewText);
        if (barcode != null) {
            textViewText.setText(barcode.displayValue);
        }
    }
}
