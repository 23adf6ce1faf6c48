/*
 * Stand-in for the FM220 scanner's driver, com.startek.fingerprint.library.FP, which is a native
 * device library that can't be had here. Pure Java, nothing loaded; only the static members that
 * acpl_FM220_SDK calls. The finger on the glass is the image file finger.png in the folder that
 * SetFPLibraryPath names: no file, no finger. A template is an ISO-style record whose bytes 8-11
 * hold its whole length, high byte first, and whose body is the SHA-256 of the image's bytes, so
 * one image always gives one template and another image another. There is no WSQ coding: the WSQ
 * data is the image itself.
 */
package com.startek.fingerprint.library;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FP {
    /** Capture code bit meaning "place finger". */
    private static final int PLACE_FINGER = 0x2000;
    private static final int HEADER = 12;
    private static final long FRAME_MILLIS = 50;
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static String libraryPath = "";
    /** Serials by device name, so a serial set with SetSerialNumber stays with its device. */
    private static final Map<String, byte[]> serials = new HashMap<>();
    private static String deviceName;
    private static boolean connected;
    /** Image of the last frame with a finger, and how many frames the current press has had. */
    private static byte[] image;
    private static int pressFrames;
    private static byte[] previousEnroll;
    private static int score = -1;

    public static synchronized void SetFPLibraryPath(String path) {
        libraryPath = path;
    }

    public static synchronized void InitialSDK() {
        pressFrames = 0;
        previousEnroll = null;
    }

    /**
     * 0 once connected, -1 without a connection. The serial is read from the device the first
     * time it is connected.
     */
    public static synchronized int ConnectCaptureDriver(UsbDeviceConnection connection, UsbDevice device, boolean telecom) {
        if (connection == null || device == null) {
            return -1;
        }
        deviceName = device.getDeviceName();
        serials.computeIfAbsent(deviceName, name -> serialOf(device));
        connected = true;
        return 0;
    }

    public static synchronized int DisconnectCaptureDriver(UsbDeviceConnection connection, UsbInterface usbInterface) {
        connected = false;
        return 0;
    }

    /** The device's serial, letters and digits, 8 characters. */
    public static synchronized void GetSerialNumber(byte[] buffer) {
        Arrays.fill(buffer, (byte) 0);
        byte[] serial = connected ? serials.get(deviceName) : null;
        if (serial != null) {
            System.arraycopy(serial, 0, buffer, 0, Math.min(serial.length, buffer.length));
        }
    }

    /** Replaces the serial of the connected device with the bytes up to the first zero, 8 at most. */
    public static synchronized void SetSerialNumber(byte[] serial) {
        int length = 0;
        while (length < Math.min(8, serial.length) && serial[length] != 0) {
            length++;
        }
        if (deviceName != null) {
            serials.put(deviceName, Arrays.copyOf(serial, length));
        }
    }

    /** The device's own 8-character key, letters and digits, made from its serial. */
    public static synchronized void GetPreAllocatedKey(byte[] buffer) {
        Arrays.fill(buffer, (byte) 0);
        if (!connected) {
            return;
        }
        byte[] hash = sha256(("key:" + new String(serials.get(deviceName), StandardCharsets.US_ASCII)).getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < Math.min(8, buffer.length); i++) {
            buffer[i] = (byte) ALNUM.charAt((hash[i] & 0xFF) % ALNUM.length());
        }
    }

    /** The driver's registration keys are not given out: every call is refused. */
    public static int SetRegistration(int value) {
        return -1;
    }

    public static boolean GetRegistration(int value) {
        return false;
    }

    public static int ResetRegistration(int value) {
        return -1;
    }

    /** 0 with a finger on the glass, the "place finger" code without one; a frame takes 50 ms. */
    public static int Capture() {
        try {
            Thread.sleep(FRAME_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (FP.class) {
            return takeFrame();
        }
    }

    private static int takeFrame() {
        byte[] frame = null;
        try {
            File finger = new File(libraryPath, "finger.png");
            if (finger.isFile()) {
                frame = Files.readAllBytes(finger.toPath());
            }
        } catch (Exception e) {
            frame = null;
        }
        if (frame == null) {
            pressFrames = 0;
            return PLACE_FINGER;
        }
        image = frame;
        pressFrames++;
        return 0;
    }

    /** Quality of the current press: 3 on its first frame, 1 after. */
    public static synchronized int GetNFIQ() {
        return pressFrames <= 1 ? 3 : 1;
    }

    public static synchronized void GetImageBuffer(byte[] buffer) {
        Arrays.fill(buffer, (byte) 0);
        if (image != null) {
            System.arraycopy(image, 0, buffer, 0, Math.min(image.length, buffer.length));
        }
    }

    public static synchronized byte[] GetWsqData(int index) {
        return image == null ? new byte[0] : image.clone();
    }

    public static synchronized int GetWsqLen() {
        return image == null ? 0 : image.length;
    }

    /** Fills the template of the last frame; the next frame starts a new press. */
    public static synchronized void GetTemplate(byte[] buffer) {
        Arrays.fill(buffer, (byte) 0);
        if (image == null) {
            return;
        }
        byte[] body = sha256(image);
        int length = HEADER + body.length;
        byte[] head = {'F', 'M', 'R', 0, ' ', '2', '0', 0, 0, 0, (byte) (length >> 8), (byte) length};
        System.arraycopy(head, 0, buffer, 0, HEADER);
        System.arraycopy(body, 0, buffer, HEADER, body.length);
        pressFrames = 0;
    }

    /**
     * The number of body bytes the two templates share, place by place, when their bodies are
     * equal; -1 otherwise. Score() gives that count in both cases.
     */
    public static synchronized int ISOminutiaMatch360Ex(byte[] first, byte[] second) {
        byte[] a = body(first);
        byte[] b = body(second);
        score = 0;
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            if (a[i] == b[i]) {
                score++;
            }
        }
        return a.length > 0 && Arrays.equals(a, b) ? score : -1;
    }

    public static synchronized int Score() {
        return score;
    }

    public static synchronized void CreateEnrollHandle() {
        previousEnroll = null;
    }

    public static synchronized void DestroyEnrollHandle() {
        previousEnroll = null;
    }

    /** Copies the template out; 65 when it equals the previous press's, else 66. */
    public static synchronized int ISOminutiaEnroll(byte[] template, byte[] out) {
        byte[] current = Arrays.copyOf(template, HEADER + body(template).length);
        System.arraycopy(current, 0, out, 0, Math.min(current.length, out.length));
        boolean same = previousEnroll != null && Arrays.equals(previousEnroll, current);
        previousEnroll = current;
        return same ? 65 : 66;
    }

    /** -1 while a finger is on the glass, 0 when none. */
    public static synchronized int CheckBlank() {
        return new File(libraryPath, "finger.png").isFile() ? -1 : 0;
    }

    /** The body a template's length field (bytes 8-11) gives; empty for anything shorter. */
    private static byte[] body(byte[] template) {
        if (template == null || template.length < HEADER) {
            return new byte[0];
        }
        int length = ((template[8] & 0xFF) << 24) | ((template[9] & 0xFF) << 16) | ((template[10] & 0xFF) << 8) | (template[11] & 0xFF);
        return Arrays.copyOfRange(template, HEADER, Math.max(HEADER, Math.min(length, template.length)));
    }

    private static byte[] serialOf(UsbDevice device) {
        String serial = null;
        try {
            serial = device.getSerialNumber();
        } catch (Exception e) {
            serial = null;
        }
        if (serial == null || serial.isEmpty()) {
            serial = String.format("%08X", device.getDeviceName().hashCode());
        }
        String clean = serial.toUpperCase().replaceAll("[^A-Z0-9]", "");
        return (clean + "00000000").substring(0, 8).getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
