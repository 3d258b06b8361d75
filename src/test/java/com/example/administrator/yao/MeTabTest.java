/*
 * Tests for the Me tab's rows, each tapped through tapMe. While logged out, the first three rows
 * show a login toast and start nothing; after login every row opens its screen, dials, or shows a
 * toast. Two more tests cover the suggestion form's checks and delayed close, and the opened-areas
 * list, which keeps at most one group expanded.
 */
package com.example.administrator.yao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Me tab's rows and the suggestion and opened-areas screens they open. */
public class MeTabTest extends ShopTestBase {

    @Test
    public void rowsNeedLoginAndOpenTheirScreens() {
        MainActivity main = startApp();
        for (int row : new int[]{R.id.more_page_row1, R.id.more_page_row2, R.id.more_page_row3}) {
            // Resetting before each tap makes the toast check apply to this row's tap only.
            ShadowToast.reset();
            tapMe(main, row);
            assertEquals("您还未登录，请登录后再进行操作！", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // login hands back a new MainActivity, so later taps must use the reassigned one.
        main = login(main, USER2);
        tapMe(main, R.id.more_page_row1);
        next(main, AddressManagement.class);
        tapMe(main, R.id.more_page_row2);
        next(main, Order.class);
        tapMe(main, R.id.more_page_row3);
        next(main, ShoppingCart.class);

        // The phone row uses the same call dialog as the doctor list: the positive button starts
        // ACTION_DIAL and closes the dialog.
        tapMe(main, R.id.more_page_row4);
        Dialog dial = ShadowDialog.getLatestDialog();
        assertTrue(dial.isShowing());
        assertEquals("4000000000", text(dial, R.id.dialog_message));
        dial.findViewById(R.id.dialog_positive).performClick();
        Intent dialer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dialer.getAction());
        assertEquals("tel:4000000000", dialer.getDataString());
        assertFalse(dial.isShowing());

        tapMe(main, R.id.more_page_row5);
        next(main, AreaOpened.class);
        tapMe(main, R.id.more_page_row6);
        next(main, Suggest.class);
        tapMe(main, R.id.more_page_row7);
        // The version row opens nothing; its only effect is a toast.
        assertEquals("当前版本为最新版本", ShadowToast.getTextOfLatestToast());
        tapMe(main, R.id.more_page_row8);
        next(main, About.class);
    }

    @Test
    public void suggestionSentThenClosed() {
        MainActivity main = startApp();
        tapMe(main, R.id.more_page_row6);
        Suggest suggest = next(main, Suggest.class);
        // Contact filled but content empty must still be refused with the "cannot be empty" toast.
        type(suggest, R.id.info, "13755000005");
        tap(suggest, R.id.bt1);
        waitForToast("联系方式/内容不能为空哦~！");
        // typed as a keyboard does, into the field's own text
        ((EditText) suggest.findViewById(R.id.suggest)).getText().append("希望增加夜间配送");
        // The counter shows the typed length over a limit of 100; the appended text has 8
        // characters.
        assertEquals("8/100", text(suggest, R.id.num));
        tap(suggest, R.id.bt1);
        waitForToast("建议提交成功");
        // After success the screen stays open for a moment and has finished within one second of
        // idle time.
        assertFalse(suggest.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(suggest.isFinishing());
    }

    @Test
    public void openedAreasOneGroupOpenAtATime() {
        MainActivity main = startApp();
        tapMe(main, R.id.more_page_row5);
        AreaOpened areas = next(main, AreaOpened.class);
        ExpandableListView list = (ExpandableListView) areas.findViewById(R.id.expandable_listview);
        // Four groups, all collapsed, so exactly four rows are laid out.
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 4 && list.getChildCount() == 4);
        assertEquals("西湖区", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(list.isGroupExpanded(0));
        // Group 0 has one child, so five rows show. A width above 8 means the child's picture
        // replaced the placeholder.
        waitUntil(() -> list.getChildCount() == 5 && picture(list.getChildAt(1)) > 8);
        // Group 1's flat position moves once group 0 is open: group 0 at 0, its child at 1, group
        // 1 at 2.
        int second = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        list.performItemClick(list.getChildAt(second), second, 1);
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));
    }

    /** Width of the bitmap a child row shows: the area's picture once loaded, the 8 px placeholder before. */
    private static int picture(View child) {
        return ((BitmapDrawable) ((ImageView) child.findViewById(R.id.area_image)).getDrawable()).getBitmap().getWidth();
    }
}
