/*
 * Robolectric tests for marking attendance on MainActivity. Before each test, one user is inserted
 * straight into UserEnrolmentTable with a template of a red test image, an FM220 scanner is
 * plugged in and the activity is started. login types an id and clicks the login button. The tests
 * then read the success dialog, the toasts and the UserAttendanceTable rows. They check that a
 * matching finger stores a row, and that a wrong finger, an empty id or an unknown id store none.
 */
package com.lanmelix.myfinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;
import android.widget.TextView;

import com.lanmelix.myfinger.db.CapturedDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;

/** J3 mark attendance: id, login, finger, match, row and success dialog. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    private byte[] fingerA;
    private MainActivity activity;
    private CapturedDatabase db;

    @Before
    public void enrolAndStart() throws Exception {
        fingerA = Scanner.image(Color.RED);
        db = new CapturedDatabase(Scanner.context());
        ContentValues user = new ContentValues();
        user.put("user_att_id", "EMP1");
        user.put("user_name", "Asha");
        user.put("user_aadhaar", "123456789012");
        // The stored template comes from fingerA, so placing fingerA matches, while the green
        // image in the second test does not.
        user.put("thumbimage", Scanner.template(fingerA));
        user.put("face_image", Base64.encodeToString(Scanner.image(Color.BLUE), Base64.DEFAULT));
        db.getWritableDatabase().insert("UserEnrolmentTable", null, user);
        Scanner.plugIn(Scanner.FM220, "ST220A01", true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void login(String id) {
        ((TextView) activity.findViewById(R.id.username_edit)).setText(id);
        activity.findViewById(R.id.login).performClick();
    }

    private Cursor rows() {
        return db.getReadableDatabase().rawQuery("SELECT * FROM UserAttendanceTable", null);
    }

    @Test
    public void matchingFingerStoresARowAndShowsTheUser() throws Exception {
        Scanner.finger(fingerA);
        login("EMP1");
        Scanner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("User Aadhaar No. :- 123456789012", ((TextView) dialog.findViewById(R.id.aadhar)).getText().toString());
        try (Cursor row = rows()) {
            assertTrue(row.moveToFirst());
            assertEquals("EMP1", row.getString(row.getColumnIndex("user_att_id")));
            assertEquals("ST220A01", row.getString(row.getColumnIndex("device_serial_no")));
            assertEquals("0.0", row.getString(row.getColumnIndex("att_lati")));
            assertEquals("0.0", row.getString(row.getColumnIndex("att_long")));
            // Only the shape of the stored time is checked, e.g. 2024-05-01 09:00:00.000, because
            // the time of the run is not fixed.
            assertTrue(row.getString(row.getColumnIndex("att_date_time")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
            assertTrue(row.getString(row.getColumnIndex("thumbimage")).length() > 0);
        }
        dialog.findViewById(R.id.okButton).performClick();
        // Pressing OK must clear the id field so the next login starts empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.username_edit)).getText().toString());

        // The last 8 digits of the Aadhaar number find the user too.
        login("56789012");
        // A second row shows that the shorter id matched the same enrolment.
        Scanner.waitFor(() -> rows().getCount() == 2);
    }

    @Test
    public void wrongFingerEmptyIdAndUnknownIdAreRefused() throws Exception {
        Scanner.finger(Scanner.image(Color.GREEN));
        login("EMP1");
        Scanner.waitFor(() -> "User finger not match".equals(ShadowToast.getTextOfLatestToast()));

        // An empty id is refused with a toast straight away, so no wait is needed before reading
        // it.
        login("");
        assertEquals("Please enter your attendance Id", ShadowToast.getTextOfLatestToast());
        login("NOBODY");
        Scanner.waitFor(() -> "User not enrol please complete enrolment first".equals(ShadowToast.getTextOfLatestToast()));
        // None of the three refused attempts may leave a row.
        assertEquals(0, rows().getCount());
    }
}
