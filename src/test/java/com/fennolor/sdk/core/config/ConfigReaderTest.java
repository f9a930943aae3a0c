/*
 * Checks what loading a config with no channel app key leaves behind. The appId read before the
 * failure is already in its static field, while the init and pay parameter maps stay empty.
 */
package com.fennolor.sdk.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennolor.unisdk.UJoy37ConfigReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigReaderTest {

    @Test
    public void initWithoutAppKeyLeavesTheStaticsPartlySetAndNoInitParams() throws Exception {
        UJoy37ConfigReader reader = new UJoy37ConfigReader(RuntimeEnvironment.getApplication());
        // The key is cleared after construction, so it is null when load runs, whatever the
        // constructor set.
        UJoy37ConfigReader.CHANNEL_APPKEY = null;
        ((ConfigReader) reader).load(new JSONObject("{\"init\":{\"appId\":\"42\"},\"pay\":{\"rate\":\"10\"}}"));
        assertEquals("42", UJoy37ConfigReader.CHANNEL_APPID);
        assertNull(UJoy37ConfigReader.CHANNEL_APPKEY);
        assertTrue(reader.getInitParams().isEmpty());
        // The read stops at the failing part, so the pay part is not read either.
        assertTrue(reader.getPayParams().isEmpty());
    }
}
