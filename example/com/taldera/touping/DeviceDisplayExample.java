/*
 * Builds three media renderer devices the way a discovery would, wraps each in a Device and then a
 * DeviceDisplay, and prints each display's string form followed by two equality checks. All
 * devices come from the device helper, so the three labels differ only in friendly name and in
 * whether the AVTransport service carries its state variables.
 */
package com.taldera.touping;

import org.fourthline.cling.model.meta.Device;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.meta.StateVariable;
import org.jupnp.model.meta.StateVariableTypeDetails;
import org.jupnp.model.types.Datatype;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UDN;

import java.net.URI;
import java.net.URL;

/**
 * Example: labels of UPnP devices as a device list shows them. Builds devices as a discovery
 * would: one with a friendly name, one without, one whose services are not known yet.
 * Run: mvn -q test-compile exec:exec@example
 */
public class DeviceDisplayExample {

    public static void main(String[] args) throws Exception {
        // The RemoteDevice is kept in tv so the equality check below can wrap the very same device
        // a second time.
        RemoteDevice tv = device("living-room", "Living Room TV", false);
        DeviceDisplay named = new DeviceDisplay(new Device(tv));
        DeviceDisplay unnamed = new DeviceDisplay(new Device(device("box", null, false)));
        DeviceDisplay discovering = new DeviceDisplay(new Device(device("speaker", "Kitchen Speaker", true)));

        System.out.println("with a friendly name:    " + named);
        System.out.println("without a friendly name: " + unnamed);
        System.out.println("services not yet known:  " + discovering);
        // Two separate Device and DeviceDisplay wrappers around one RemoteDevice: the printed
        // value shows whether equals follows the wrapped device rather than the wrapper instance.
        System.out.println("same device twice equal: " + named.equals(new DeviceDisplay(new Device(tv))));
        System.out.println("other devices equal:     " + named.equals(unnamed));
    }

    /**
     * A media renderer as discovered on the network: its AVTransport service is known with its
     * state variables once its description was read, without them while unhydrated.
     */
    static RemoteDevice device(String id, String friendlyName, boolean unhydrated) throws Exception {
        RemoteDeviceIdentity identity = new RemoteDeviceIdentity(new UDN(id), 1800,
                new URL("http://127.0.0.1:49152/" + id + ".xml"), null, null);
        // friendlyName may be null; that is how the unnamed device is built.
        DeviceDetails details = new DeviceDetails(friendlyName,
                new ManufacturerDetails("Taldera"), new ModelDetails("Renderer", "UPnP renderer", "2"));
        // A null array, not an empty one, leaves the service without state variables in the
        // unhydrated case.
        StateVariable[] variables = unhydrated ? null : new StateVariable[] {new StateVariable("TransportState",
                new StateVariableTypeDetails(Datatype.Builtin.STRING.getDatatype()))};
        RemoteService service = new RemoteService(new UDAServiceType("AVTransport"), new UDAServiceId("AVTransport"),
                URI.create("/scpd.xml"), URI.create("/control"), URI.create("/event"), null, variables);
        // One root device of type MediaRenderer carrying that single service, with no embedded
        // devices.
        return new RemoteDevice(identity, new UDADeviceType("MediaRenderer"), details, service);
    }
}
