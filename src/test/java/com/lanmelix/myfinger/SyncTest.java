/*
 * Drives MainActivity's drawer Sync against an in-process AttendanceApiServer, then checks the
 * toast text and the rows saved in CapturedDatabase. setUp points the app's live API URL at the
 * server before the activity is built, so each sync request reaches it. tearDown stops the server
 * after every test. The sync helper clicks Sync, confirms the dialog, then waits on the toast
 * count.
 */
package com.lanmelix.myfinger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.provider.Settings;

import com.lanmelix.attendanceapi.AttendanceApiServer;
import com.lanmelix.myfinger.db.CapturedDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** J5: drawer Sync imports this device's employees from the web API. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final AttendanceApiServer server = new AttendanceApiServer();
    private MainActivity activity;
    private byte[] finger;

    @Before
    public void setUp() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        // start() binds a free port and returns its base URL, which must be set before the
        // activity is built so the app's calls go to this server.
        ConstantJava.YOUR_NEW_API_URL_LIVE = server.start();
        // A device always has an ANDROID_ID; Robolectric sets none.
        Settings.Secure.putString(Scanner.context().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c01d4e6b873");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * toasts is the running total for the whole test, because ShadowToast counts every toast shown
     * so far; a second sync therefore passes 2.
     */
    private void sync(int toasts) throws InterruptedException {
        activity.findViewById(R.id.txt_sync).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Scanner.waitFor(() -> ShadowToast.shownToastCount() == toasts);
    }

    /**
     * finger must be set before this is called, since its bytes are sent base64-encoded as
     * thumbimage; device_id matches this device, so getempendrolldata returns the employee.
     */
    private void keep(String id, String aadhaar) {
        Map<String, Object> employee = new HashMap<>();
        employee.put("user_att_id", id);
        employee.put("user_name", "Name");
        employee.put("user_aadhaar", aadhaar);
        employee.put("device_id", ConstantJava.getDeviceId(Scanner.context()));
        employee.put("date_time", "2024-05-01 09:00:00.000");
        employee.put("thumbimage", Base64.getEncoder().encodeToString(finger));
        employee.put("face_image", "face");
        server.addEmployee(employee);
    }

    @Test
    public void syncImportsThisDevicesEmployeesOnce() throws Exception {
        finger = Scanner.image(Color.RED);
        keep("1001", "111122223333");
        keep("1002", "444455556666");

        sync(1);
        assertEquals("Data imported successfully", ShadowToast.getTextOfLatestToast());
        // The same two employees come back a second time; the count of 2 below shows the import
        // did not add them again.
        sync(2);
        assertEquals("Data imported successfully", ShadowToast.getTextOfLatestToast());

        try (Cursor rows = new CapturedDatabase(Scanner.context()).getReadableDatabase()
                .rawQuery("SELECT user_att_id, thumbimage FROM UserEnrolmentTable ORDER BY user_att_id", null)) {
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            assertEquals("1001", rows.getString(0));
            // The stored blob equals the raw image bytes, so the base64 sent as eet_thumb_image is
            // decoded on import.
            assertArrayEquals(finger, rows.getBlob(1));
            rows.moveToNext();
            assertEquals("1002", rows.getString(0));
        }
    }

    @Test
    public void syncShowsTheServersMessageOrTheNetworkError() throws Exception {
        // With no employees kept, the server answers failed with this message, and the toast shows
        // it as given.
        sync(1);
        assertEquals("No employees found for this device", ShadowToast.getTextOfLatestToast());

        // With the server stopped the request cannot connect, so the toast shows the app's network
        // error text instead.
        server.stop();
        sync(2);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network Error: "));
    }
}
