/*
 * Fills the home page once from BackendServer, stops the server, then builds a second MainActivity
 * with the cachelogin extra and checks that every section shows the same counts. Because nothing
 * can answer after the stop, those counts can only come from what the first run saved. The setup
 * comes from HomeTestSupport.LeasedHome.
 */
package com.wellavan.dhcloud.module.main.home;

import static com.wellavan.dhcloud.module.main.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.wellavan.dhcloud.module.main.HomeTestSupport;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloudksffbm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A cache login (SplashActivity with both cache files) fills the home page from the files the
 * last replies were saved in, before and without the network. A cold start, so a process of its
 * own: an own sandbox (own instrumentation config), as the cache folder (AppDirs) is fixed per
 * process while Robolectric gives each test a new data folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.wellavan.dhcloud.app")
public class CacheLoginTest extends HomeTestSupport.LeasedHome {

    @Test
    public void cacheLoginShowsTheLastDataWithoutTheServer() {
        MainActivity first = home.startMain().get();
        // All three sections must be filled before stopping, so the replies the cache is written
        // from have been handled.
        waitFor(() -> ((GridView) first.findViewById(R.id.fragment_main_grid_hotProducts)).getCount() == 500
                && ((ViewGroup) first.findViewById(R.id.fragment_main_zhbanner)).getChildCount() == 1
                && ((ViewGroup) first.findViewById(R.id.fragment_main_tjbanner)).getChildCount() == 2);
        // After this no request can be answered; the asserts below also run right after setup,
        // without any waiting.
        home.stop();

        // The same supplier as the first run plus cachelogin set to true are the extras this start
        // reads.
        Intent intent = new Intent(first, MainActivity.class).putExtra("supplier_info", home.supplier)
                .putExtra("cachelogin", true);
        MainActivity cached = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(500, ((GridView) cached.findViewById(R.id.fragment_main_grid_hotProducts)).getCount());
        assertEquals(2, ((ViewGroup) cached.findViewById(R.id.fragment_main_tjbanner)).getChildCount());
        assertEquals(1, ((ViewGroup) cached.findViewById(R.id.fragment_main_mjbanner)).getChildCount());
        assertEquals(2, ((ViewGroup) cached.findViewById(R.id.fragment_main_mzbanner)).getChildCount());
        assertEquals(1, ((ViewGroup) cached.findViewById(R.id.fragment_main_zhbanner)).getChildCount());
        // The banner's first child is its ViewPager, which must hold three pages as on the first
        // run.
        assertEquals(3, ((ViewPager) ((ViewGroup) cached.findViewById(R.id.fragment_main_banner)).getChildAt(0)).getAdapter().getCount());
    }

}
