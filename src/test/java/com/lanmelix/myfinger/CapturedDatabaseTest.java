/*
 * Exercises CapturedDatabase directly, with no screen involved. Each test writes rows through
 * addAttendance or the shared enrol helper, then calls the asynchronous copy or search and blocks
 * in Scanner.waitFor until the listener has filled an AtomicReference. The copy test closes the
 * database before copying, then checks that the attendance table is empty and still accepts and
 * finds a new row. The look-up test shows that getUserByIdOrAadhaar and getUserByIdOrAadhaar12
 * return different people for the same text.
 */
package com.lanmelix.myfinger;

import static com.lanmelix.myfinger.EnrolUserListTest.enrol;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.lanmelix.myfinger.db.CapturedDatabase;
import com.lanmelix.myfinger.db.ThumbInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The database calls with no screen: asset copy, attendance search, user look-up. */
@RunWith(RobolectricTestRunner.class)
public class CapturedDatabaseTest {

    /**
     * Shared by the helpers and the tests, so every search and copy acts on the same database the
     * rows were written to.
     */
    private final CapturedDatabase db = new CapturedDatabase(Scanner.context());

    private void attend(String attId) {
        // Only the attendance id varies between calls; the other arguments stay fixed, so searches
        // depend on the id alone.
        db.addAttendance(Scanner.context(), attId, "", "0.0", "0.0", "", "dev", "2024-03-05 14:07:09.000", "ST1");
    }

    @Test
    public void copyReplacesTheDatabaseWithTheShippedOneThatStillWorks() throws Exception {
        attend("OLD");
        // The helper is closed before the copy and reopened by getReadableDatabase afterwards, so
        // the checks read whatever file the copy left.
        db.close();
        AtomicReference<Boolean> copied = new AtomicReference<>();
        db.copyDatabaseFromAssetsAsync(new CapturedDatabase.DatabaseCopyListener() {
            public void onDatabaseCopyStarted() {
            }

            public void onDatabaseCopyFinished(boolean success) {
                copied.set(success);
            }
        });
        // waitFor idles the main looper while polling, so the listener still runs if it is posted
        // to the main thread; the test fails after ten seconds.
        Scanner.waitFor(() -> copied.get() != null);
        assertEquals(true, copied.get());
        // Zero rows shows that the "OLD" row did not survive the copy.
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "UserAttendanceTable"));
        attend("NEW");
        // Writing and then finding "NEW" shows that the copied database is usable afterwards.
        assertEquals(Arrays.asList("NEW"), search("NEW"));
    }

    private List<String> search(String text) throws InterruptedException {
        // The reference stays null until the listener fires; an empty list is a finished search
        // with no match, so waitFor tests for null rather than emptiness.
        AtomicReference<List<ThumbInfoModel>> found = new AtomicReference<>();
        db.searchThumbInfoAsync(new CapturedDatabase.DatabaseSearchListener() {
            public void onDatabaseSearchStarted() {
            }

            public void onDatabaseSearchFinished(List<ThumbInfoModel> results) {
                found.set(results);
            }
        }, text);
        Scanner.waitFor(() -> found.get() != null);
        List<String> ids = new ArrayList<>();
        // Only the attendance ids are compared, in the order the search returned them.
        found.get().forEach(row -> ids.add(row.user_att_id));
        return ids;
    }

    @Test
    public void searchFindsAttendanceRowsWhoseIdContainsTheText() throws Exception {
        attend("EMP12");
        attend("XY99");
        // "MP1" sits inside "EMP12" but does not start it, and is absent from "XY99", so the
        // search matches any substring of the id.
        assertEquals(Arrays.asList("EMP12"), search("MP1"));
    }

    private static List<String> names(Cursor cursor) {
        List<String> names = new ArrayList<>();
        // Rewinds before the loop so that a cursor already moved still yields every row; the
        // cursor is closed here, so callers must not reuse it.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("user_name")));
        }
        cursor.close();
        return names;
    }

    @Test
    public void userLookUpTriesTheAadhaarBeforeTheAttendanceId() throws Exception {
        enrol("EMP1", "Asha", "111122223333");
        enrol("22223333", "Ravi", "444455556666");
        // "22223333" is Ravi's attendance id and also the tail of Asha's Aadhaar, yet only Asha
        // comes back, so the Aadhaar match is preferred over the id.
        assertEquals(Arrays.asList("Asha"), names(db.getUserByIdOrAadhaar("22223333")));
        assertEquals(Arrays.asList("Asha"), names(db.getUserByIdOrAadhaar("EMP1")));
        // The full twelve-digit Aadhaar finds nobody through this method, while
        // getUserByIdOrAadhaar12 below finds Asha with it and maps "22223333" to Ravi by id.
        assertEquals(Arrays.asList(), names(db.getUserByIdOrAadhaar("111122223333")));
        assertEquals(Arrays.asList("Asha"), names(db.getUserByIdOrAadhaar12("111122223333")));
        assertEquals(Arrays.asList("Ravi"), names(db.getUserByIdOrAadhaar12("22223333")));
    }
}
