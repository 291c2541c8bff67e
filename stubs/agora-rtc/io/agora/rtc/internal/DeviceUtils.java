// A plain stand-in for the device id helper the project calls from Agora RTC 3.x (not the vendor's code):
// a stable id for this device, made from its Build fields.
package io.agora.rtc.internal;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceUtils {

    public static String getDeviceId() {
        String device = Build.MANUFACTURER + "/" + Build.BRAND + "/" + Build.MODEL + "/" + Build.DEVICE + "/"
                + Build.HARDWARE + "/" + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
