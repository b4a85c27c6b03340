/*
 * Opens SelectSupplierActivity as if arriving from login and checks its supplier list against the
 * stub server. The first page of ten comes from queryUserLoginSupplierListView for the signed-in
 * user. Reaching the bottom loads the next page from index 10, which brings two more rows for this
 * user. A row's contact phone starts a dial intent, and picking a row opens MainActivity with that
 * supplier and writes it to the supplier cache. A user with no suppliers is sent back to login
 * with a hint.
 */
package com.wellavan.dhcloud.module.login;

import static com.wellavan.dhcloud.module.login.WayIn.nextStarted;
import static com.wellavan.dhcloud.module.login.WayIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import app.support.util.FileUtils;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloudksffbm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The supplier choice after login: the paged list, an empty list, dialing, and the selection. */
@RunWith(RobolectricTestRunner.class)
public class SelectSupplierTest extends WayIn.Served {
    /**
     * The from extra carries FROM_LOGIN, the entry both tests rely on.
     */
    private SelectSupplierActivity open() {
        Intent intent = new Intent().putExtra("from", SelectSupplierActivity.FROM_LOGIN);
        return Robolectric.buildActivity(SelectSupplierActivity.class, intent).setup().get();
    }

    @Test
    public void pagedListDialAndSelectionOpenMain() throws Exception {
        WayIn.signedIn(server, WayIn.MOBILE_MANY, 30001);
        SelectSupplierActivity activity = open();
        ListView list = activity.findViewById(R.id.selectSupplier_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 10));
        assertEquals("30001", server.lastCall("/login/queryUserLoginSupplierListView.action").param("uid"));

        // Scrolled to the bottom, the next page of ten is asked for.
        ScrollView scroll = activity.findViewById(R.id.selectSupplier_scrollview);
        // Jumps to the bottom of the content, then dispatches one MOVE event as the touch that
        // follows the scroll.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 12));
        // fromIndex 10 means the second page starts after the first ten rows.
        assertEquals("10", server.lastCall("/login/queryUserLoginSupplierListView.action").param("fromIndex"));

        // Row 0's view is built straight from the adapter, so its phone button can be clicked
        // without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.linkman_phone).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02160000001", dial.getDataString());

        // Clicked at position 1 with id 1; the supplier then expected in MainActivity is S02.
        list.performItemClick(row, 1, 1);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        SelectedSupplier supplier = (SelectedSupplier) main.getSerializableExtra("supplier_info");
        assertEquals("S02", supplier.getSupplierId());
        assertEquals("鲁中饮品有限公司", supplier.getTenantName());
        assertTrue(FileUtils.readString(AppDirs.autoCacheDir + "supplier", activity).contains("\"S02\""));
    }

    @Test
    public void emptyListGoesBackToLogin() throws Exception {
        // A mobile that has no suppliers at all.
        WayIn.signedIn(server, WayIn.MOBILE_NONE, 30003);
        SelectSupplierActivity activity = open();

        assertEquals(LoginActivity.class.getName(), WayIn.started(nextStarted()));
        assertEquals(activity.getString(R.string.nosupplier_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
