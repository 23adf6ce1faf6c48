/*
 * Robolectric tests for AttReportActivity. attend writes attendance rows through
 * CapturedDatabase.addAttendance, start launches the activity and returns its list, and each test
 * then waits on the list or the empty text. They check each row's code, formatted time and both
 * pictures, and that a second page appears once the end of the first 50 rows is shown. They also
 * check that an empty table shows the empty text.
 */
package com.lanmelix.myfinger;

import static com.lanmelix.myfinger.EnrolUserListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmelix.myfinger.db.CapturedDatabase;
import com.lanmelix.myfinger.report.AttReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;

/** J11: the attendance report, 50 rows a page. */
@RunWith(RobolectricTestRunner.class)
public class AttReportActivityTest {

    private static void attend(int count) throws Exception {
        String png = Base64.encodeToString(Scanner.image(Color.BLUE), Base64.DEFAULT);
        CapturedDatabase db = new CapturedDatabase(Scanner.context());
        for (int i = 1; i <= count; i++) {
            // The day cycles with i % 9 + 1, so i = 1 gives day 02, which the first test expects
            // as 02 Mar 2024 @02:07:09 PM, and i = 9 wraps to day 01.
            db.addAttendance(Scanner.context(), "EMP" + i, png, "0.0", "0.0", png, "dev",
                    "2024-03-0" + (i % 9 + 1) + " 14:07:09.000", "ST220A01");
        }
    }

    private static RecyclerView start() {
        return Robolectric.buildActivity(AttReportActivity.class).setup().get().findViewById(R.id.thumb_recycler);
    }

    @Test
    public void listsAttendanceRowsWithTheirTimesAndPictures() throws Exception {
        attend(2);
        RecyclerView list = start();
        Scanner.waitFor(() -> list.getChildCount() == 2);
        assertEquals("EMP1", text(list.getChildAt(0), R.id.userCode));
        assertEquals("02 Mar 2024 @02:07:09 PM", text(list.getChildAt(0), R.id.att_time));
        assertEquals("EMP2", text(list.getChildAt(1), R.id.userCode));
        assertEquals("03 Mar 2024 @02:07:09 PM", text(list.getChildAt(1), R.id.att_time));
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.imgFinger)).getDrawable());
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.imgFace)).getDrawable());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        attend(51);
        RecyclerView list = start();
        // The adapter is null-checked because the condition can run before the activity has set
        // one.
        Scanner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 50);
        list.scrollToPosition(49);
        // Showing position 49, the last row of the first page, brings in the 51st row.
        Scanner.waitFor(() -> list.getAdapter().getItemCount() == 51);
        list.scrollToPosition(50);
        Scanner.waitFor(() -> list.findViewHolderForAdapterPosition(50) != null);
        assertEquals("EMP51", text(list.findViewHolderForAdapterPosition(50).itemView, R.id.userCode));
    }

    @Test
    public void noneStoredShowsTheEmptyText() throws Exception {
        // No rows are added here, so the table is empty. start returns the list, and getRootView
        // reaches the screen's empty text.
        View empty = start().getRootView().findViewById(R.id.emptyTxt);
        Scanner.waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }
}
