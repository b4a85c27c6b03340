/*
 * Calls UiHelper.setCountText on new TextViews and checks the written text and visibility. It also
 * checks that a count of zero leaves the earlier text and visibility as they were.
 */
package com.wellavan.dhcloud.module.main.util;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The room's like and viewer counts: plain below 10000, else in w with one truncated decimal. */
@RunWith(RobolectricTestRunner.class)
public class UiHelperTest {

    @Test
    public void countTextUsesWFromTenThousand() {
        assertEquals("9999", count(9999));
        assertEquals("1w", count(10000));
        // 12345 / 10000 = 1.2345, cut to 1.2; 19999 gives 1.9 rather than 2.0, so the decimal is
        // truncated, not rounded, and 10000 drops the trailing .0.
        assertEquals("1.2w", count(12345));
        assertEquals("1.9w", count(19999));
    }

    @Test
    public void countOfZeroKeepsTheEarlierText() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        UiHelper.setCountText(view, 356);
        UiHelper.setCountText(view, 0);
        assertEquals("356", view.getText().toString());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /**
     * The view starts GONE, so the VISIBLE check proves the helper shows it for every nonzero
     * count.
     */
    private static String count(int number) {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setVisibility(View.GONE);
        UiHelper.setCountText(view, number);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }
}
