/*
 * Builds MainActivity under different USB states and checks the status line. A permitted FM220
 * shows ready with its serial, an FM220 without permission shows a permission request, no device
 * shows a connect prompt, and the telecom model shows a device-key error. The tests also check
 * that the title clock ticks until the screen is destroyed and that the upload service starts.
 * They also check that the drawer items open their screens, and that exit releases the scanner so
 * a later login initialises it again.
 */
package com.lanmelix.myfinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.TextView;

import com.lanmelix.myfinger.enrol.EnrolUserList;
import com.lanmelix.myfinger.enrol.Enrolment;
import com.lanmelix.myfinger.network.AttendanceUploadService;
import com.lanmelix.myfinger.report.AttReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** J1 start and J2 USB broadcasts on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        // setup runs the activity through create, start and resume, so the status text is already
        // set when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheReadyScannerTicksAndStartsTheUploadService() throws InterruptedException {
        // Granted before the activity is built, because the service is started during setup.
        shadowOf(Scanner.context()).grantPermissions(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC);
        Scanner.plugIn(Scanner.FM220, "ST220A01", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertEquals("FM220 ready. ST220A01", text(activity, R.id.textMessage));
        assertEquals("Version : 1.0", text(activity, R.id.txt_version));
        // The first service started during setup must be the upload service.
        assertEquals(AttendanceUploadService.class.getName(),
                shadowOf(Scanner.context()).getNextStartedService().getComponent().getClassName());
        String clock = text(activity, R.id.title);
        // Sleeping just over a second in real time and also advancing the looper by a second lets
        // the posted tick run and makes the displayed time differ.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNotEquals(clock, text(activity, R.id.title));

        // Closed, the screen's clock stops.
        controller.destroy();
        clock = text(activity, R.id.title);
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(clock, text(activity, R.id.title));
    }

    @Test
    public void startWithoutScannerOrPermissionSaysSo() {
        // With no device plugged in, the screen shows the connect prompt; a second activity, built
        // after plugging in without permission, shows the request instead.
        assertEquals("Pl connect FM220", text(start(), R.id.textMessage));
        Scanner.plugIn(Scanner.FM220, "ST220A01", false);
        assertEquals("FM220 requesting permission", text(start(), R.id.textMessage));
    }

    @Test
    public void telecomModelKeepsItsDeviceKeyCheck() {
        Scanner.plugIn(Scanner.FM220_TELECOM, "ST225A01", true);
        // The telecom product id gets the device-key error even though permission was granted.
        assertEquals("Error :-104 :- DeviceKey does not match!!", text(start(), R.id.textMessage));
    }

    @Test
    public void permissionAnswerSetsUpTheScannerAndDetachReleasesIt() {
        UsbDevice device = Scanner.plugIn(Scanner.FM220, "ST220A01", false);
        MainActivity activity = start();

        // Permission is granted in the UsbManager and then announced with the same broadcast
        // action the screen's permission request uses.
        shadowOf(Scanner.context().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        Scanner.context().sendBroadcast(new Intent("com.ACPL.FM220_Telecom.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // The broadcast is handled on the main looper, so the looper is idled before the status is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FM220 ready. ST220A01", text(activity, R.id.textMessage));

        Scanner.context().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FM220 disconnected - please reconnect", text(activity, R.id.textMessage));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndExitReleasesTheScanner() {
        Scanner.plugIn(Scanner.FM220, "ST220A01", true);
        MainActivity activity = start();
        // The two arrays pair up by index: each drawer item with the screen it should start.
        int[] items = {R.id.txt_enrol, R.id.txt_att_list, R.id.txt_added};
        Class<?>[] screens = {Enrolment.class, AttReportActivity.class, EnrolUserList.class};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the launch from its own click.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        activity.findViewById(R.id.txt_exit).performClick();
        // Exit finishes the activity, but its views can still be used for the login check below.
        assertTrue(activity.isFinishing());
        // Released: a login tap finds the scanner not ready and sets it up again.
        ((TextView) activity.findViewById(R.id.username_edit)).setText("EMP1");
        activity.findViewById(R.id.login).performClick();
        assertEquals("FM220 reinitialized. ST220A01", text(activity, R.id.textMessage));
    }
}
