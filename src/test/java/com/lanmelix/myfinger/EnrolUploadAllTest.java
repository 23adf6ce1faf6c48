/*
 * Seeds three enrolled users straight into the database and points the app's live API URL at a
 * local AttendanceApiServer. It then drives the enrolled-users screen: the upload icon opens a
 * dialog, the dialog's positive button starts the upload, and the outcome arrives as a toast. The
 * success test checks what the server received for the third user. The failure test stops the
 * server first so that the connection fails.
 */
package com.lanmelix.myfinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.lanmelix.attendanceapi.AttendanceApiServer;
import com.lanmelix.myfinger.db.CapturedDatabase;
import com.lanmelix.myfinger.enrol.EnrolUserList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.util.Base64;

/** J10: the upload icon on the enrolled-users screen posts every stored user to addEmployeeData. */
@RunWith(RobolectricTestRunner.class)
public class EnrolUploadAllTest {
    /**
     * Read back from the upload as device_id, which shows the request carries the Android id set
     * in setUp.
     */
    private static final String DEVICE = "5f2a9c01d4e6b873";
    private final AttendanceApiServer server = new AttendanceApiServer();
    /**
     * Kept so the test can compare the Base64 text the server received with the raw bytes that
     * were stored.
     */
    private byte[] finger;

    @Before
    public void setUp() throws Exception {
        // start returns the server's base URL; it must be assigned before any screen is built so
        // that the screen's requests go to this server.
        ConstantJava.YOUR_NEW_API_URL_LIVE = server.start();
        // A device always has an ANDROID_ID; Robolectric sets none.
        Settings.Secure.putString(Scanner.context().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        finger = Scanner.image(Color.BLUE);
        // The face is stored as Base64 text, while the finger is stored as a raw blob.
        String face = Base64.getEncoder().encodeToString(Scanner.image(Color.GREEN));
        SQLiteDatabase db = new CapturedDatabase(Scanner.context()).getWritableDatabase();
        for (int i = 1; i <= 3; i++) {
            ContentValues user = new ContentValues();
            // Gives ids 1001 to 1003, names Name 1 to Name 3 and Aadhaars ending 1 to 3, so every
            // row is distinct.
            user.put("user_att_id", "100" + i);
            user.put("user_name", "Name " + i);
            user.put("user_aadhaar", "11112222333" + i);
            user.put("thumbimage", finger);
            user.put("face_image", face);
            user.put("date_time", "2024-05-01 09:00:00.000");
            db.insert("UserEnrolmentTable", null, user);
        }
        db.close();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String uploadAll() throws InterruptedException {
        EnrolUserList activity = Robolectric.buildActivity(EnrolUserList.class).setup().get();
        activity.findViewById(R.id.upload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Returns the first toast text that appears after the click, which is the upload's report.
        Scanner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void uploadAllSendsEveryStoredUser() throws Exception {
        assertEquals("Upload successful", uploadAll());

        assertEquals(3, server.getEmployees().size());
        // Index 2 is the third employee received, user 1003, so the server got the rows in insert
        // order.
        JSONObject last = server.getEmployees().get(2);
        assertEquals("1003", last.get("user_att_id"));
        assertEquals(DEVICE, last.get("device_id"));
        assertEquals(Base64.getEncoder().encodeToString(finger), last.get("thumbimage"));
    }

    @Test
    public void uploadAllReportsAFailedConnection() throws Exception {
        // Stopping the server before the click makes the connection fail; tearDown then calls stop
        // a second time.
        server.stop();
        assertTrue(uploadAll().startsWith("Upload failed: "));
    }
}
