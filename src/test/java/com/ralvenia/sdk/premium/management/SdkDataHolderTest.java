/*
 * Checks that the SDK's singleton data holder opens the history database and keeps its parameters
 * across initialisations, with sound and vibration on and a generated UUID by default. It also
 * checks that the app's own CustomSdkDataHolder reads the same stored parameters and opens a
 * history of its own.
 */
package com.ralvenia.sdk.premium.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkDataHolderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theHolderOpensTheHistoryAndKeepsParameters() {
        SdkDataHolder holder = SdkDataHolder.Instance();
        assertTrue(holder.initialize(context));
        assertTrue(holder.getParameters().isSoundOn());
        assertTrue(holder.getParameters().isVibrateOn());
        String uuid = holder.getParameters().getUUID();
        // 36 characters, the length of a UUID in its dashed text form.
        assertEquals(36, uuid.length());
        assertNotEquals(-1, holder.getDatabaseUtils().insertOrUpdateItem("URL", "Example", "01/02/2024", "10:00",
                "http://example.com", "web", "", false));

        holder.getParameters().setSound(false);
        // Initialising again reloads the parameters, and both the sound setting and the UUID
        // survive it.
        holder.initialize(context);
        assertFalse(holder.getParameters().isSoundOn());
        assertEquals(uuid, holder.getParameters().getUUID());

        // The app's holder shares the stored parameters and has its own history open.
        CustomSdkDataHolder custom = CustomSdkDataHolder.Instance();
        assertTrue(custom.initialize(context));
        // Sees the sound turned off through the other holder, so the setting is read from storage
        // both holders share.
        assertFalse(custom.getParameters().isSoundOn());
        assertNotEquals(-1, custom.getDatabaseUtils().insertOrUpdateItem("TEL", "Call", "02/02/2024", "11:00",
                "tel:0611", "call", "", null));
    }
}
