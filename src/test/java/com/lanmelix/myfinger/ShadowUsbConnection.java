package com.lanmelix.myfinger;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Host fix: Robolectric's UsbDeviceConnection throws on releaseInterface before any
 * claimInterface, where a device answers false; the SDK releases before it claims.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbConnection extends ShadowUsbDeviceConnection {
    private boolean claimed;

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        claimed = true;
        return super.claimInterface(usbInterface, force);
    }

    @Implementation
    @Override
    protected boolean releaseInterface(UsbInterface usbInterface) {
        if (!claimed) {
            return false;
        }
        claimed = false;
        return super.releaseInterface(usbInterface);
    }
}
