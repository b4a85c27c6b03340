/*
 * Drives the home page's live card end to end. A supplier is parsed from JSON and passed as the
 * "supplier_info" extra, MainActivity is built and set up, and the test polls until the card's
 * section turns visible once the backend's rooms have arrived. It then checks the three rooms'
 * labels and state icons. Next it clicks a not-started room, a live room and "view more" in turn,
 * reading each started intent off the activity's shadow. Each getNext… call consumes what it
 * returns, so the null check after the not-started click also makes sure the next read sees the
 * room's intent.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.main.LiveTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellavan.dhcloud.common.view.ZbBanner;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.main.bean.ZhiboItem;
import com.wellavan.dhcloudksffbm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The home page's live card shows the index rooms; a card opens its room, "view more" the list. */
@RunWith(RobolectricTestRunner.class)
public class LiveCardTest extends LiveTestSupport.Started {
    @Test
    public void homeCardShowsIndexRoomsAndOpensRoomOrList() throws Exception {
        SelectedSupplier supplier = new Gson().fromJson(
                "{supplierId:'S1',supplierName:'华东医药',sysParms:[],menuInfo:[]}", SelectedSupplier.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("supplier_info", supplier);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewGroup section = home.findViewById(R.id.fragment_main_zbbanner);
        // The section is filled from a network reply on another thread, so its visibility is
        // polled; the card is then the section's first child.
        waitFor(() -> section.getVisibility() == View.VISIBLE);
        ZbBanner card = (ZbBanner) section.getChildAt(0);

        // 1001 live with its viewers, 1002 not started with its start time, 1003 live
        assertEquals("1288人观看", text(card, R.id.zbbanner_tv1_count));
        assertEquals(View.VISIBLE, card.findViewById(R.id.zbbanner_iv1_state).getVisibility());
        assertEquals("06-18 20:00 开播", text(card, R.id.zbbanner_tv2_time));
        assertEquals(View.GONE, card.findViewById(R.id.zbbanner_iv2_state).getVisibility());
        assertEquals("23456人观看", text(card, R.id.zbbanner_tv3_count));

        ShadowActivity shadow = shadowOf(home);
        card.findViewById(R.id.zbbanner_cv2).performClick();
        assertEquals(home.getString(R.string.zhibo_notstart), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        card.findViewById(R.id.zbbanner_cv1).performClick();
        ShadowActivity.IntentForResult room = shadow.getNextStartedActivityForResult();
        assertEquals(ZhiboPlayActivity.class.getName(), room.intent.getComponent().getClassName());
        // The room is started for a result with request code 1002, and the clicked item travels as
        // the serializable "zhiboitem" extra.
        assertEquals(1002, room.requestCode);
        assertEquals("1001", ((ZhiboItem) room.intent.getSerializableExtra("zhiboitem")).live_id);

        card.findViewById(R.id.zbbanner_viewmore).performClick();
        Intent list = shadow.getNextStartedActivity();
        assertNotNull(list);
        assertEquals(ZhiboMarketActivity.class.getName(), list.getComponent().getClassName());
    }

    /**
     * Reads a label's text; this throws ClassCastException if the id is not a TextView, or
     * NullPointerException if the card lacks it.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
