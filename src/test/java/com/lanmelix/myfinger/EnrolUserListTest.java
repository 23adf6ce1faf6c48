/*
 * Checks the enrolled-users screen. Rows are written through enrol, then EnrolUserList is built
 * and the test waits on the recycler's child count, both as the list loads and again after a
 * delete. Rows show in insert order, each with id, name and Aadhaar joined by newlines, a
 * formatted time and a face image. With no rows stored, the empty text becomes visible.
 * CapturedDatabaseTest also uses enrol.
 */
package com.lanmelix.myfinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmelix.myfinger.db.CapturedDatabase;
import com.lanmelix.myfinger.enrol.EnrolUserList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;

/** J9: the enrolled users list and its bin icon. */
@RunWith(RobolectricTestRunner.class)
public class EnrolUserListTest {

    /** One enrolled person, stored as the user sync does, without addUser's upload. */
    static void enrol(String attId, String name, String aadhaar) throws Exception {
        // Sets only the columns that the list and the look-ups read; no thumbprint blob is stored.
        ContentValues v = new ContentValues();
        v.put("user_att_id", attId);
        v.put("user_name", name);
        v.put("user_aadhaar", aadhaar);
        // The face is stored as Base64 text of a PNG; the test below expects a drawable for it in
        // imgFace.
        v.put("face_image", Base64.encodeToString(Scanner.image(Color.RED), Base64.DEFAULT));
        v.put("date_time", "2024-03-05 14:07:09.000");
        // Each call opens its own helper, so a caller needs no database instance.
        new CapturedDatabase(Scanner.context()).getWritableDatabase().insert("UserEnrolmentTable", null, v);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEnrolledPeopleAndTheBinDeletesOne() throws Exception {
        enrol("EMP1", "Asha", "111122223333");
        enrol("EMP2", "Ravi", "444455556666");
        enrol("EMP3", "Mina", "777788889999");
        RecyclerView list = Robolectric.buildActivity(EnrolUserList.class).setup().get().findViewById(R.id.thumb_recycler);
        // The list fills after setup, so the test polls rather than asserting at once.
        Scanner.waitFor(() -> list.getChildCount() == 3);
        assertEquals("EMP2\nRavi\n444455556666", text(list.getChildAt(1), R.id.userCode));
        // The stored 14:07:09 shows as 02:07:09 PM, and 2024-03-05 shows as 05 Mar 2024.
        assertEquals("05 Mar 2024 @02:07:09 PM", text(list.getChildAt(1), R.id.att_time));
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.imgFace)).getDrawable());

        // Deleting the middle row should leave the first and third, which are checked both on
        // screen and in the table.
        list.getChildAt(1).findViewById(R.id.img_delete).performClick();
        Scanner.waitFor(() -> list.getChildCount() == 2);
        assertEquals("EMP1\nAsha\n111122223333", text(list.getChildAt(0), R.id.userCode));
        assertEquals("EMP3\nMina\n777788889999", text(list.getChildAt(1), R.id.userCode));
        assertEquals(2, DatabaseUtils.queryNumEntries(
                new CapturedDatabase(Scanner.context()).getReadableDatabase(), "UserEnrolmentTable"));
    }

    @Test
    public void noneStoredShowsTheEmptyText() throws Exception {
        View empty = Robolectric.buildActivity(EnrolUserList.class).setup().get().findViewById(R.id.emptyTxt);
        // Passes as soon as the text shows; waitFor throws if it does not show within ten seconds.
        Scanner.waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }
}
