/*
 * Shared test helpers. plugIn builds a UsbDevice with one vendor-class interface and registers it
 * in Robolectric's UsbManager, with or without permission. image makes a one-colour 16 by 16 PNG.
 * finger writes or deletes lib/finger.png next to the files directory, and the scanner library
 * reads that file as the finger on the glass. template captures that finger through FP directly,
 * and waitFor idles the main looper until a condition holds.
 */
package com.lanmelix.myfinger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.startek.fingerprint.library.FP;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Test helpers: an FM220 plugged into Robolectric's UsbManager, the finger on its glass, waiting. */
public final class Scanner {
    /**
     * Product ids passed to device and plugIn; the tests use FM220 as the ordinary scanner and
     * FM220_TELECOM as the telecom model.
     */
    public static final int FM220 = 0x8220;
    public static final int FM220_TELECOM = 0x8225;

    private Scanner() {
    }

    public static UsbDevice device(int productId, String serial) {
        // Interface class 0xff is the USB vendor-specific class; the interface has no endpoints.
        UsbInterface usbInterface = new UsbInterface(0, 0, "FM220", 0xff, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[0]);
        UsbConfiguration configuration = new UsbConfiguration(1, "FM220", 0, 100);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        // The device name includes the serial, so devices with different serials also have
        // different names.
        return new UsbDevice.Builder("/dev/bus/usb/001/" + serial, 0x0bca, productId, 0, 0, 0, "Startek", "FM220", "1.0",
                new UsbConfiguration[]{configuration}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    // Returns the given serial for any package that asks.
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }

    /** Plugs an FM220 into the UsbManager, with or without the app's permission. */
    public static UsbDevice plugIn(int productId, String serial, boolean permitted) {
        UsbDevice device = device(productId, serial);
        shadowOf(context().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    /** A small PNG of one colour: a finger, a selfie. */
    public static byte[] image(Color color) throws Exception {
        // 16 by 16 pixels in a single colour, so the same colour gives identical bytes and
        // different colours give different fingers.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Puts the finger shown by the image on the glass; null lifts it. */
    public static void finger(byte[] png) throws Exception {
        // The file is placed in lib under the app's data directory, which is the parent of
        // filesDir.
        File file = new File(context().getFilesDir().getParentFile(), "lib/finger.png");
        if (png == null) {
            // Deleting a file that is already gone does nothing, so lifting the finger twice is
            // harmless.
            file.delete();
        } else {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), png);
        }
    }

    /** The template the scanner takes of that finger. */
    public static byte[] template(byte[] png) throws Exception {
        finger(png);
        // Points FP at the same lib directory that finger writes into.
        FP.SetFPLibraryPath(new File(context().getFilesDir().getParentFile(), "lib").getPath() + "/");
        FP.Capture();
        byte[] buffer = new byte[512];
        FP.GetTemplate(buffer);
        // Lifts the finger again so that later captures start with an empty glass.
        finger(null);
        // Bytes 10 and 11 give the length, high byte first: 0x01 and 0x2C give 1*256+44 = 300, so
        // 300 bytes are kept; byte 11 is masked because Java bytes are signed.
        return Arrays.copyOf(buffer, buffer[10] * 256 + (buffer[11] & 0xFF));
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is only checked after the condition fails, so a condition that holds is
        // always accepted, even late.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs anything posted to the main thread, so a result posted there
            // counts on this same pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // The pause lets other threads make progress between polls.
            Thread.sleep(20);
        }
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }
}
