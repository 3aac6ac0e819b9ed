package com.lorveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorveria.iab.ConsentStringReader;
import com.lorveria.metadata.ConfigManager;

import org.junit.Test;

import java.util.Map;

public class LorveRiaTest extends LorveriaTestBase {

    @Test
    public void initPostsTheDeviceAndAppliesTheServerConfigAndConsents() throws Exception {
        api.config.put("VISIT_BUFFER_SIZE", 50);
        api.iabGeoData = true;
        start(LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.notCmp, null);
        assertNotNull(manager().geoDataManager);

        await(() -> ConfigManager.getIntParam("VISIT_BUFFER_SIZE") == 50);
        Map<String, Object> device = api.devicePosts.get(0);
        // No Play services here: the zero advertising id
        assertEquals("00000000-0000-0000-0000-000000000000", device.get("idfa"));
        assertEquals("notCmp", device.get("cmpMode"));
        assertEquals("onDemand", device.get("managerMode"));
        assertTrue(new ConsentStringReader().isIabModeEnabled(app));
        System.out.println("DEVICE " + device + " now " + System.currentTimeMillis() + " date " + new java.util.Date().getTime());
    }
}
