/*
 * Part of the stand-in for the offer-wall SDK (its internals sit in app.call.util; the SDK itself
 * can't be had here): the names of its query keys.
 */
package app.call.util;

final class DeviceConfig {
    /** The query key that carries the device parameters (see HttpClient.getDeviceParams). */
    static final String DEVICE_PARAM_KEY = "device_param";

    private DeviceConfig() {
    }
}
