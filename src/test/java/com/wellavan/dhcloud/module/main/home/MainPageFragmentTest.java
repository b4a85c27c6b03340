/*
 * Runs the home page inside MainActivity through HomeTestSupport.LeasedHome and BackendServer. It
 * checks the section order, the promotion cards, the menu grid with its badge, the hot product
 * paging and what a tap on each section opens. Most tests start the main screen and poll with
 * waitFor until the asynchronous replies have filled the views. They then tap views and read each
 * started intent with nextStarted, or inspect the server's last call to a path. The last test
 * builds the promotion views directly in a bare Activity. The helpers at the end read a call's
 * JSON body, send a move event and find a group's ViewPager.
 */
package com.wellavan.dhcloud.module.main.home;

import static com.wellavan.dhcloud.module.main.HomeTestSupport.nextStarted;
import static com.wellavan.dhcloud.module.main.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellavan.dhcloud.common.view.Banner;
import com.wellavan.dhcloud.common.view.MjBanner;
import com.wellavan.dhcloud.common.view.MzBanner;
import com.wellavan.dhcloud.common.view.TjBanner;
import com.wellavan.dhcloud.common.view.ZhBanner;
import com.wellavan.dhcloud.module.login.SelectSupplierActivity;
import com.wellavan.dhcloud.module.main.HomeTestSupport;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.module.main.bean.MjPromotionItem;
import com.wellavan.dhcloud.module.main.bean.MzPromotionItem;
import com.wellavan.dhcloud.module.main.bean.TjPromotionItem;
import com.wellavan.dhcloud.module.main.bean.ZhPromotionItem;
import com.wellavan.dhcloud.module.main.view.PageGridView;
import com.wellavan.dhcloudksffbm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.support.util.CommonUtil;

/** The home page's sections, in the order of the supplier's module map, and what a tap on each opens. */
@RunWith(RobolectricTestRunner.class)
public class MainPageFragmentTest extends HomeTestSupport.LeasedHome {

    @Test
    public void sectionsFollowTheModuleMapAndOpenTheirPages() {
        // this supplier's decoration puts the menus first
        CommonUtil.setShopDecoration("[{\"key\":\"3\"},{\"key\":\"1\"},{\"key\":\"6\"},{\"key\":\"4\"},"
                + "{\"key\":\"2\"},{\"key\":\"5\"}]");
        MainActivity main = home.startMain().get();
        ViewGroup tj = main.findViewById(R.id.fragment_main_tjbanner);
        GridView shopWindow = main.findViewById(R.id.fragment_main_grid_shopwindow);
        GridView hot = main.findViewById(R.id.fragment_main_grid_hotProducts);
        // Each section is filled by its own reply, so all four counts must be reached before
        // anything is asserted.
        waitFor(() -> tj.getChildCount() == 2 && shopWindow.getCount() == 3 && hot.getCount() == 500
                && ((ViewGroup) main.findViewById(R.id.marqueeView)).getChildCount() == 3);

        // Maps each module key of the decoration to a view id that only its section contains.
        Map<String, Integer> sectionView = new HashMap<>();
        sectionView.put("1", R.id.fragment_main_banner);
        sectionView.put("2", R.id.marqueeView);
        sectionView.put("3", R.id.vp_grid_view);
        sectionView.put("4", R.id.fragment_main_tjbanner);
        sectionView.put("5", R.id.fragment_main_shopwindowbanner);
        sectionView.put("6", R.id.fragment_main_hotbanner);
        ViewGroup content = main.findViewById(R.id.fragment_main_content);
        // Content child i must contain the view for the key at position i of getModuleMap, and the
        // final count check rules out extra children; with the decoration above the menu grid
        // comes first.
        int i = 0;
        for (String key : CommonUtil.getModuleMap().keySet()) {
            assertTrue(key, content.getChildAt(i++).findViewById(sectionView.get(key)) != null);
        }
        assertEquals(i, content.getChildCount());

        // the special prices count down; the other kinds of promotion are shown too
        assertEquals(View.VISIBLE, tj.getChildAt(0).findViewById(R.id.tjbanner_countdown).getVisibility());
        // Only the first special price card shows its countdown; the second has it GONE.
        assertEquals(View.GONE, tj.getChildAt(1).findViewById(R.id.tjbanner_countdown).getVisibility());
        assertTrue(tj.getChildAt(0) instanceof TjBanner);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.fragment_main_mjbanner)).getChildCount());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.fragment_main_mzbanner)).getChildCount());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.fragment_main_zhbanner)).getChildCount());

        String base = home.server.url();
        Banner banner = main.findViewById(R.id.fragment_main_banner);
        ViewPager pages = findPager(banner);
        assertEquals(3, pages.getAdapter().getCount());
        // Tapping the first page opens its web page with isFromApp=1 and reports the click to
        // updateAdvertClickNum in the background; the wait requires that call's body to contain
        // 9001.
        pages.getChildAt(0).performClick();
        assertEquals(base + "/h5fw/#/_react_/activity/spring?isFromApp=1", nextStarted().getStringExtra("url"));
        waitFor(() -> home.server.lastCall("/biz/std_mendian/notice/client/v1/updateAdvertClickNum.action") != null
                && new String(home.server.lastCall("/biz/std_mendian/notice/client/v1/updateAdvertClickNum.action")
                .body).contains("9001"));

        ((ViewGroup) main.findViewById(R.id.marqueeView)).getChildAt(0).performClick();
        // The first marquee entry opens its notice page, again with isFromApp=1.
        assertEquals(base + "/h5fw/#/_react_/noticeDetail/7001?isFromApp=1", nextStarted().getStringExtra("url"));

        // the shop window in its order (sequ); a hot product
        shopWindow.performItemClick(shopWindow.getChildAt(0), 0, 0);
        // Position 0 of the shop window opens P1009, and position 1 of the hot list opens P1002;
        // both URLs start with the server base.
        assertEquals(base + "/h5fw/#/_react_/goods/detail/P1009?isFromApp=1", nextStarted().getStringExtra("url"));
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        assertEquals(base + "/h5fw/#/_react_/goods/detail/P1002?isFromApp=1", nextStarted().getStringExtra("url"));

        main.findViewById(R.id.fragment_main_ll_search).performClick();
        assertEquals(base + "/h5fw/#/_react_/goods/search?isFromApp=1", nextStarted().getStringExtra("url"));
        main.findViewById(R.id.fragment_main_img_message).performClick();
        // The message page URL has no isFromApp parameter, unlike the other pages.
        assertEquals(base + "/vue/message/messageList", nextStarted().getStringExtra("url"));
        main.findViewById(R.id.fragment_main_ll_company).performClick();
        // The company row opens SelectSupplierActivity, marked as coming from the main screen.
        Intent picker = nextStarted();
        assertEquals(SelectSupplierActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(SelectSupplierActivity.FROM_MAIN, picker.getStringExtra("from"));
        assertEquals("华东食品供应链", ((TextView) main.findViewById(R.id.fragment_main_text_company)).getText());
    }

    @Test
    public void menuGridBadgeAndTaps() {
        MainActivity main = home.startMain().get();
        PageGridView<?> grid = main.findViewById(R.id.vp_grid_view);
        // The badge is the grid view with this tag; waiting until it reads 5 means the wait-sent
        // count reply has been applied.
        waitFor(() -> grid.findViewWithTag("9222293256293082599") != null
                && "5".equals(((TextView) grid.findViewWithTag("9222293256293082599")).getText().toString()));
        // eleven menus (one past its maxver is dropped): two pages of eight
        assertEquals(2, findPager(grid).getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.findViewWithTag("9222293256293082599").getVisibility());

        // tapMenu finds a menu by its label. The quick order URL ends in t= and a changing value,
        // hence startsWith, and the tap is logged to /stat/log.action with menuId M21.
        HomeTestSupport.tapMenu(grid, "快速订货");
        Intent page = nextStarted();
        assertTrue(page.getStringExtra("url").startsWith(home.server.url()
                + "/h5fw/#/_react_/quickOrder?isFromApp=1&source=home&t="));
        assertEquals("home", page.getStringExtra("source"));
        waitFor(() -> home.server.lastCall("/stat/log.action") != null
                && "M21".equals(home.server.lastCall("/stat/log.action").param("menuId")));

        // above the app's version: the update hint, nothing opens
        HomeTestSupport.tapMenu(grid, "电子合同");
        // dialogText reads the hint on the shown dialog; no intent is started after it.
        assertEquals(main.getString(R.string.app_need_update), HomeTestSupport.dialogText());
        assertNull(nextStarted());

        // face check without the camera: the hint, then the permission is asked (51)
        HomeTestSupport.tapMenu(grid, "实名认证");
        assertEquals(main.getString(R.string.camera_permission_hint), HomeTestSupport.dialogText());
        // Confirming the hint with button3 requests the camera permission with request code 51.
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        assertEquals(51, shadowOf(main).getLastRequestedPermission().requestCode);
        // Consumed before the permission is granted, so the intent read after the second tap
        // belongs to that tap.
        nextStarted();
        // With the camera granted, the same tap opens the face page directly and adds
        // tencenth5face set to 1.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeTestSupport.tapMenu(grid, "实名认证");
        page = nextStarted();
        assertTrue(page.getStringExtra("url").startsWith(home.server.url()
                + "/h5fw/#/_react_/faceVerify?isFromApp=1&scene=realname&t="));
        assertEquals("1", page.getStringExtra("tencenth5face"));

        // the wait-sent menu opens for a result; back from it the badge is asked again
        int waitSentCalls = home.count("/app/dms/client/salesordermanager/queryWaitSentCount.action");
        HomeTestSupport.tapMenu(grid, "待发货");
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(20, forResult.requestCode);
        // Delivering RESULT_OK for request 20 back to the activity is what makes the count be
        // asked again.
        shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        waitFor(() -> home.count("/app/dms/client/salesordermanager/queryWaitSentCount.action") > waitSentCalls);
    }

    @Test
    public void hotProductsPageOnScrollAndRefresh() {
        MainActivity main = home.startMain().get();
        GridView hot = main.findViewById(R.id.fragment_main_grid_hotProducts);
        GridView shopWindow = main.findViewById(R.id.fragment_main_grid_shopwindow);
        ScrollView scroll = main.findViewById(R.id.fragment_main_scrollview);
        waitFor(() -> hot.getCount() == 500 && shopWindow.getCount() == 3);

        // at the bottom the next page is added
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // Scrolling to the child's full height reaches the bottom, and the move event prompts the
        // scroll view to act on it. The next page brings 28 items, from 500 to 528, and is asked
        // with page 2.
        touch(scroll);
        waitFor(() -> hot.getCount() == 528);
        assertEquals("2", bodyOf("/biz/std_mendian/pd/client/v1/queryHotPds.action").get("page").getAsString());
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        touch(scroll);
        // A second bottom scroll shows the back-to-top image; its click hides it again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_main_backtopIv).getVisibility());
        main.findViewById(R.id.fragment_main_backtopIv).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.fragment_main_backtopIv).getVisibility());

        // a pull to refresh starts again from the first page, and the shop window is not doubled
        int hotCalls = home.count("/biz/std_mendian/pd/client/v1/queryHotPds.action");
        int listCalls = home.count("/biz/std_mendian/pd/client/v1/queryPds.action");
        scroll.scrollTo(0, 0);
        HomeTestSupport.pull(main.findViewById(R.id.fragment_main_pullScrollView));
        waitFor(() -> home.count("/biz/std_mendian/pd/client/v1/queryHotPds.action") > hotCalls
                && home.count("/biz/std_mendian/pd/client/v1/queryPds.action") > listCalls && hot.getCount() == 500);
        // The refresh asks page 1 again, the hot list is back to 500, and after settling the shop
        // window still has 3 items.
        assertEquals("1", bodyOf("/biz/std_mendian/pd/client/v1/queryHotPds.action").get("page").getAsString());
        HomeTestSupport.settle(500);
        assertEquals(3, shopWindow.getCount());

        // a next page that fails is asked again at the next scroll to the bottom
        String hotPath = "/biz/std_mendian/pd/client/v1/queryHotPds.action";
        // From here every hot call fails with code 0. In each of two rounds a bottom scroll must
        // send a new call that asks page 2 again, so a failed page is not counted as loaded, and
        // the list stays at 500.
        home.server.route(hotPath, call -> home.server.fail("0", "系统繁忙"));
        for (int i = 0; i < 2; i++) {
            int calls = home.count(hotPath);
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            touch(scroll);
            waitFor(() -> home.count(hotPath) > calls);
            assertEquals("2", bodyOf(hotPath).get("page").getAsString());
            HomeTestSupport.settle(300);
        }
        assertEquals(500, hot.getCount());
    }

    @Test
    public void waitSentCountWithoutTheMenuSection() {
        // Only keys 1 and 6, so the menu grid section is not built.
        CommonUtil.setShopDecoration("[{\"key\":\"1\"},{\"key\":\"6\"}]");
        MainActivity main = home.startMain().get();
        assertNull(main.findViewById(R.id.vp_grid_view));
        // With no grid present, setting the badge count has nothing to write to; the call must
        // still return without throwing.
        main.showWaitSentCount(2);
    }

    @Test
    public void promotionsSetAgainReplaceTheirCardsAndCountdown() {
        // A bare Activity is enough, since the banner views are built and fed directly without
        // MainActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gson gson = new Gson();
        // One promotion with two products; each setItem pair below must leave two cards, not four.
        String promotion = "{\"name\":\"p\",\"products\":[{\"name\":\"a\"},{\"name\":\"b\"}]}";
        MjBanner mj = new MjBanner(activity);
        MjPromotionItem.MjPromotionInfo mjInfo = gson.fromJson("{\"fullDiscounts\":[" + promotion + "]}",
                MjPromotionItem.class).getFullDiscounts().get(0);
        mj.setItem(mjInfo);
        mj.setItem(mjInfo);
        assertEquals(2, ((ViewGroup) mj.findViewById(R.id.mjbanner_content)).getChildCount());
        MzBanner mz = new MzBanner(activity);
        MzPromotionItem.MzPromotionInfo mzInfo = gson.fromJson("{\"mzPromotions\":[" + promotion + "]}",
                MzPromotionItem.class).getMzPromotions().get(0);
        mz.setItem(mzInfo);
        mz.setItem(mzInfo);
        assertEquals(2, ((ViewGroup) mz.findViewById(R.id.mzbanner_content)).getChildCount());
        ZhBanner zh = new ZhBanner(activity);
        ZhPromotionItem zhItem = gson.fromJson("{\"zhPromotions\":[{\"name\":\"a\"},{\"name\":\"b\"}]}",
                ZhPromotionItem.class);
        zh.setItem(zhItem);
        zh.setItem(zhItem);
        // ZhBanner's cards are counted in the view with id mzbanner_content.
        assertEquals(2, ((ViewGroup) zh.findViewById(R.id.mzbanner_content)).getChildCount());

        // refreshed with three seconds left: the earlier two-hour countdown no longer writes
        TjBanner tj = new TjBanner(activity);
        // End time 12:00; the first set uses a current time two hours earlier, the second one
        // three seconds earlier.
        TjPromotionItem.TjPromotionInfo tjInfo = gson.fromJson("{\"minPrice\":[{\"name\":\"p\","
                + "\"display_countdown\":\"1\",\"end_time\":\"2030-01-01 12:00\"}]}", TjPromotionItem.class).getMinPrice().get(0);
        tj.setPromotion(tjInfo, "2030-01-01 10:00:00");
        tj.setPromotion(tjInfo, "2030-01-01 11:59:57");
        // After five seconds of looper time the text must start with 00:00:0, so only the
        // three-second countdown writes to the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String left = ((TextView) tj.findViewById(R.id.tjbanner_countdown_time)).getText().toString();
        assertTrue(left, left.startsWith("00:00:0"));
    }

    /**
     * Parses the body of the server's last call to the path as a JSON object.
     */
    private JsonObject bodyOf(String path) {
        return JsonParser.parseString(new String(home.server.lastCall(path).body)).getAsJsonObject();
    }

    private static void touch(View view) {
        // A single ACTION_MOVE at (10, 10) with zero down and event times, recycled once
        // dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Only direct children are searched; the first ViewPager is returned, and with none the test
     * fails with an AssertionError.
     */
    private static ViewPager findPager(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewPager) {
                return (ViewPager) group.getChildAt(i);
            }
        }
        throw new AssertionError("no pager");
    }
}
