/*
 * Checks that a freshly built configuration with no stored coordinates reports "-500" for both
 * latitude and longitude. It reads one through getStringConfig and the other through getConfig.
 */
package com.garvofen.flashcode.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RalveniaConfigsTest {

    @Test
    public void unsetCoordinatesReadAsTheNoLocationValue() {
        RalveniaConfigs configs = new RalveniaConfigs(RuntimeEnvironment.getApplication());

        assertEquals("-500", configs.getStringConfig(RalveniaConfigs.LATITUDE));
        assertEquals("-500", configs.getConfig(RalveniaConfigs.LONGITUDE));
    }
}
