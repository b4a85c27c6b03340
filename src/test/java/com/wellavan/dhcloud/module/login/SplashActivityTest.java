/*
 * Builds SplashActivity on a first start with no consent stored and checks only what is on screen.
 * The consent layer shows the title hint and the protocol text, which carries exactly three
 * MyURLSpan links whose covered text equals the three term strings in order. The refuse and agree
 * buttons show their labels, and no activity has been started.
 */
package com.wellavan.dhcloud.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.widget.Button;
import android.widget.TextView;

import com.wellavan.dhcloud.module.login.bean.MyURLSpan;
import com.wellavan.dhcloudksffbm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher screen's first start: before the user agrees, the consent layer is shown with its
 * text, the three linked terms and both buttons, and nothing is routed yet.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartShowsTheConsentLayer() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // isShown is true only if the view and all of its ancestors are visible.
        assertTrue(activity.findViewById(R.id.welcome_protocollay).isShown());
        TextView hint = activity.findViewById(R.id.welcome_hinttv);
        assertEquals(activity.getString(R.string.protocolhint_title), hint.getText().toString());

        TextView protocol = activity.findViewById(R.id.welcome_protocoltv);
        assertTrue(protocol.isShown());
        Spanned text = (Spanned) protocol.getText();
        MyURLSpan[] links = text.getSpans(0, text.length(), MyURLSpan.class);
        assertEquals(3, links.length);
        String[] terms = {activity.getString(R.string.protocol_2), activity.getString(R.string.protocol_4),
                activity.getString(R.string.kf670_009)};
        for (int i = 0; i < 3; i++) {
            // Each span's covered text is cut out by its start and end, so a link over the wrong
            // range fails even when the count is right.
            String linked = text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString();
            assertEquals(terms[i], linked);
        }

        Button cancel = activity.findViewById(R.id.welcome_cancelbtn);
        Button agree = activity.findViewById(R.id.welcome_protocolbtn);
        assertTrue(cancel.isShown());
        assertTrue(agree.isShown());
        assertEquals(activity.getString(R.string.kf670_007), cancel.getText().toString());
        assertEquals(activity.getString(R.string.protocolhint_agree), agree.getText().toString());

        // Nothing has been started: routing waits for consent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
