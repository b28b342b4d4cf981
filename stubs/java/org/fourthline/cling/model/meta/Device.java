/*
 * Stand-in for Cling's UPnP device model (Cling is not served by any registry). It wraps a device
 * of jupnp, the served fork of Cling with the same model, and lets jupnp do the work.
 */
package org.fourthline.cling.model.meta;

import org.jupnp.model.meta.DeviceDetails;

/**
 * Unlike Cling's Device, an abstract generic class over its device, identity and service types,
 * this stub is a concrete, non-generic wrapper.
 */
public class Device {
    private final org.jupnp.model.meta.Device<?, ?, ?> device;

    public Device(org.jupnp.model.meta.Device<?, ?, ?> device) {
        this.device = device;
    }

    public DeviceDetails getDetails() {
        return device.getDetails();
    }

    public String getDisplayString() {
        return device.getDisplayString();
    }

    public boolean isFullyHydrated() {
        return device.isFullyHydrated();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && device.equals(((Device) o).device);
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }
}
