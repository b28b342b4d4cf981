/*
 * Wraps a device so it can be shown in a list. Equality and hash code come from the device, so two
 * wrappers around the same device are equal. toString prefers the friendly name over the display
 * string.
 */
package com.taldera.touping;

import org.fourthline.cling.model.meta.Device;

/**
 * the display view for devices
 */

public class DeviceDisplay {
    Device device;

    public DeviceDisplay(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceDisplay that = (DeviceDisplay) o;
        return device.equals(that.device);
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    @Override
    public String toString() {
        String display =
            (getDevice().getDetails() != null && getDevice().getDetails().getFriendlyName() != null)
                ? getDevice().getDetails().getFriendlyName()
                : getDevice().getDisplayString();
        // " *" is appended while the device is not yet fully hydrated.
        return device.isFullyHydrated() ? display : display + " *";
    }
}
