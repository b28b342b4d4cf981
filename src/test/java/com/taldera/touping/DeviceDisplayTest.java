/*
 * Checks the label DeviceDisplay gives a wrapped Device: the device's name, another text when the
 * name is null, and " *" added when the third argument of DeviceDisplayExample.device is true. It
 * also checks equality: two displays of the same RemoteDevice are equal with equal hash codes,
 * while one built from "other" with the same name is not.
 */
package com.taldera.touping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.fourthline.cling.model.meta.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.model.meta.RemoteDevice;
import org.robolectric.RobolectricTestRunner;

/** Runs under Robolectric: with android-all on the class path jupnp takes itself for Android. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDisplayTest {

    @Test
    public void labelsAndEquality() throws Exception {
        RemoteDevice tv = DeviceDisplayExample.device("tv", "Living Room TV", false);
        assertEquals("Living Room TV", new DeviceDisplay(new Device(tv)).toString());
        assertEquals("Taldera Renderer 2", new DeviceDisplay(new Device(DeviceDisplayExample.device("b", null, false))).toString());
        assertEquals("Kitchen *", new DeviceDisplay(new Device(DeviceDisplayExample.device("k", "Kitchen", true))).toString());
        assertEquals(new DeviceDisplay(new Device(tv)), new DeviceDisplay(new Device(tv)));
        assertEquals(new DeviceDisplay(new Device(tv)).hashCode(), new DeviceDisplay(new Device(tv)).hashCode());
        // Same name but a different first argument, so equality does not rest on the label alone.
        assertNotEquals(new DeviceDisplay(new Device(tv)),
                new DeviceDisplay(new Device(DeviceDisplayExample.device("other", "Living Room TV", false))));
    }
}
