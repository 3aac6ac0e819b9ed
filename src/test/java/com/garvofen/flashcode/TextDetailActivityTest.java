/*
 * Checks that a text code reaches TextDetailActivity unchanged. ProductDetailActivity gets the raw
 * text with format and type extras and starts the text screen, which is then built from that
 * started intent.
 */
package com.garvofen.flashcode;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A scanned text: looked up, then shown as it was read.
 */
public class TextDetailActivityTest extends FlashCodeTestBase {

    @Test
    public void scannedTextIsShownWithItsLineBreaks() {
        Intent scan = new Intent(app, ProductDetailActivity.class).putExtra("code", "Call me\nlater")
                .putExtra("format", "QR_CODE").putExtra("type", "text");
        ProductDetailActivity lookup = Robolectric.buildActivity(ProductDetailActivity.class, scan).setup().get();
        idle();
        // The lookup's started intent is reused, so the text screen gets exactly what the lookup
        // passed on.
        Intent result = shadowOf(lookup).getNextStartedActivity();

        TextDetailActivity activity = Robolectric.buildActivity(TextDetailActivity.class, result).setup().get();
        // The newline survives both screens.
        assertEquals("Call me\nlater", ((TextView) activity.findViewById(R.id.textViewText)).getText().toString());
    }
}
