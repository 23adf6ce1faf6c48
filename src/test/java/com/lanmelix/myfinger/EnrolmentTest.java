/*
 * Drives the enrolment screen end to end. fill plugs in a permitted FM220, types the name, Aadhaar
 * and id, returns a bitmap as the camera result, and captures two fingers, waiting for a "Success
 * NFIQ" message after each. Saving then writes a row whose two templates equal Scanner.template of
 * the same images, and the upload reaches the local AttendanceApiServer. Another test walks
 * through the refusals: the same finger twice, a short Aadhaar, then an id already stored. The USB
 * test sends permission and detach broadcasts and checks that the capture buttons are enabled and
 * disabled to match.
 */
package com.lanmelix.myfinger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.TextView;

import com.lanmelix.attendanceapi.AttendanceApiServer;
import com.lanmelix.myfinger.db.CapturedDatabase;
import com.lanmelix.myfinger.enrol.Enrolment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;

/** J8 enrol with its upload, and the USB handling of J2 on the enrolment screen. */
@RunWith(RobolectricTestRunner.class)
public class EnrolmentTest {
    private final AttendanceApiServer server = new AttendanceApiServer();
    private byte[] fingerA;
    private byte[] fingerB;

    @Before
    public void startServer() throws Exception {
        // Set in every test before any screen or SDK object is built, so code that reads this
        // property sees the Android value.
        System.setProperty("java.vm.name", "Dalvik");
        // start returns the server's base URL; assigning it before fill builds the screen sends
        // the upload there.
        ConstantJava.YOUR_NEW_API_URL_LIVE = server.start();
        // Two colours give two different fingers and therefore two different templates.
        fingerA = Scanner.image(Color.RED);
        fingerB = Scanner.image(Color.GREEN);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Fills the form, takes the selfie and both fingers as the screen does. */
    private Enrolment fill(String aadhaar, byte[] first, byte[] second) throws Exception {
        // Plugged in with permission so that the screen's scanner is ready when the capture
        // buttons are pressed.
        Scanner.plugIn(Scanner.FM220, "ST220A01", true);
        Enrolment activity = Robolectric.buildActivity(Enrolment.class).setup().get();
        type(activity, R.id.username_edit, "Asha");
        type(activity, R.id.user_aadhar_edit, aadhaar);
        type(activity, R.id.user_att_id_edit, "EMP7");
        activity.findViewById(R.id.takeSelfie).performClick();
        // The selfie button starts a camera activity for a result; the test answers that intent
        // with an 8x8 bitmap under the "data" extra, where a camera thumbnail is returned.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // On this screen login captures the first finger and captureFinger2 captures the second.
        capture(activity, R.id.login, first);
        capture(activity, R.id.captureFinger2, second);
        return activity;
    }

    private static void capture(Enrolment activity, int button, byte[] finger) throws Exception {
        // The image is placed on the glass before the click so that the capture reads it.
        Scanner.finger(finger);
        // Cleared first so that waitFor sees this capture's message and not the previous one's.
        type(activity, R.id.textMessage, "");
        activity.findViewById(button).performClick();
        Scanner.waitFor(() -> text(activity, R.id.textMessage).startsWith("Success NFIQ"));
    }

    private static int users() {
        // Counts every row in the enrolment table.
        return new CapturedDatabase(Scanner.context()).getReadableDatabase()
                .rawQuery("SELECT * FROM UserEnrolmentTable", null).getCount();
    }

    @Test
    public void enrolmentStoresBothFingersAndTheSelfieAndUploadsThem() throws Exception {
        Enrolment activity = fill("123456789012", fingerA, fingerB);
        activity.findViewById(R.id.saveData).performClick();

        // The save toast is checked straight away; the upload's own toast is waited for further
        // down.
        assertTrue(ShadowToast.showedToast("User saved successfully in your device"));
        try (Cursor row = new CapturedDatabase(Scanner.context()).getReadableDatabase()
                .rawQuery("SELECT * FROM UserEnrolmentTable WHERE user_att_id = ?", new String[]{"EMP7"})) {
            assertTrue(row.moveToFirst());
            assertArrayEquals(Scanner.template(fingerA), row.getBlob(row.getColumnIndex("thumbimage")));
            assertArrayEquals(Scanner.template(fingerB), row.getBlob(row.getColumnIndex("thumbimage2")));
            assertFalse(row.getString(row.getColumnIndex("face_image")).isEmpty());
        }
        // The upload reports its count in a later toast, so the server's list is only read once
        // this toast appears.
        Scanner.waitFor(() -> ShadowToast.showedToast("1 employee(s) saved"));
        JSONObject employee = server.getEmployees().get(0);
        assertEquals("123456789012", employee.get("user_aadhaar"));
        assertEquals(ConstantJava.byteArrayToBase64(Scanner.template(fingerA)), employee.get("thumbimage"));
        assertEquals(ConstantJava.byteArrayToBase64(Scanner.template(fingerB)), employee.get("thumbimage2"));
        // A completed upload leaves EmployeeUpload.txt in the files directory.
        assertTrue(new File(Scanner.context().getFilesDir(), "EmployeeUpload.txt").isFile());
    }

    @Test
    public void sameFingerShortAadhaarAndExistingIdAreRefused() throws Exception {
        // Both fingers come from the same image and so give equal templates, which produces the
        // first refusal.
        Enrolment activity = fill("123456789012", fingerA, fingerA);
        activity.findViewById(R.id.saveData).performClick();
        assertEquals("Both fingers are same. Please capture a different second finger", ShadowToast.getTextOfLatestToast());

        // The fingers are still the same, yet the Aadhaar message appears, so the Aadhaar check
        // runs before the finger comparison.
        type(activity, R.id.user_aadhar_edit, "12345");
        activity.findViewById(R.id.saveData).performClick();
        assertEquals("Please enter a valid aadhar number", ShadowToast.getTextOfLatestToast());

        // A row holding only this id is enough to trigger the "already exists" refusal;
        // recapturing the second finger with fingerB first clears the same-finger refusal.
        ContentValues existing = new ContentValues();
        existing.put("user_att_id", "EMP7");
        new CapturedDatabase(Scanner.context()).getWritableDatabase().insert("UserEnrolmentTable", null, existing);
        type(activity, R.id.user_aadhar_edit, "123456789012");
        capture(activity, R.id.captureFinger2, fingerB);
        activity.findViewById(R.id.saveData).performClick();
        assertEquals("User already exists", ShadowToast.getTextOfLatestToast());
        // Only the pre-inserted row is present, so none of the three refused saves wrote a row.
        assertEquals(1, users());
    }

    @Test
    public void usbBroadcastsEnableAndDisableCapture() throws Exception {
        // Plugged in without permission, so the screen has to ask for it.
        UsbDevice device = Scanner.plugIn(Scanner.FM220, "ST220A01", false);
        Enrolment activity = Robolectric.buildActivity(Enrolment.class).setup().get();
        // This intent carries no EXTRA_PERMISSION_GRANTED, which the screen treats as a refusal:
        // the message says blocked and capture stays disabled.
        Intent permission = new Intent("com.ACPL.FM220_Telecom.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device);

        Scanner.context().sendBroadcast(permission);
        // The broadcast is handled on the main looper, so the looper is idled before the screen is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("User Blocked USB connection", text(activity, R.id.textMessage));
        assertFalse(activity.findViewById(R.id.captureFinger2).isEnabled());

        // Permission is granted in the UsbManager before the answer arrives, so the screen can
        // open the device when it handles the answer.
        shadowOf(Scanner.context().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        // The system answers through the PendingIntent handed to requestPermission, adding its extras.
        Field handedOver = Enrolment.class.getDeclaredField("mPermissionIntent");
        handedOver.setAccessible(true);
        ((PendingIntent) handedOver.get(activity)).send(Scanner.context(), 0,
                new Intent().putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        // After permission is granted the screen shows the ready message with the serial and
        // enables the first capture button.
        assertEquals("FM220 ready. ST220A01", text(activity, R.id.textMessage));
        assertTrue(activity.findViewById(R.id.login).isEnabled());

        // Detaching disables capture again and asks for the scanner to be reconnected.
        Scanner.context().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FM220 disconnected - please reconnect", text(activity, R.id.textMessage));
        assertFalse(activity.findViewById(R.id.login).isEnabled());
    }
}
