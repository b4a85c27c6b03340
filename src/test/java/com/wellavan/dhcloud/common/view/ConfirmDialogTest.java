/*
 * Builds ConfirmDialog on a plain activity with each button type and a listener that records the
 * ids of clicked views. It checks which buttons are shown, that clicks reach the listener in order
 * and close the dialog, that confirm and cancel texts land on the right buttons, and that a null
 * listener still lets a click close the dialog.
 */
package com.wellavan.dhcloud.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellavan.dhcloudksffbm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * ConfirmDialog: the type chooses one button (button3) or two (button1 confirm, button2 cancel);
 * a click closes the dialog and hands the clicked button to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    private AppCompatActivity activity;
    /**
     * Holds the ids handed to the listener in click order, so tests can check both which buttons
     * were clicked and how many clicks there were.
     */
    private final List<Integer> clicked = new ArrayList<Integer>();
    private final ConfirmDialog.ButtonClickListener listener = new ConfirmDialog.ButtonClickListener() {
        @Override
        public void onClick(View v) {
            clicked.add(v.getId());
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void oneButtonTypeShowsOnlyButton3AndRoutesItsClick() {
        ConfirmDialog dialog = new ConfirmDialog(activity, "提示", "内容", ConfirmDialog.TYPE_ONE_BUTTON, listener);
        dialog.show();

        // isShown is true only for a view that is visible along with its parents in the showing
        // dialog, so the buttons the type hides report false.
        assertTrue(dialog.findViewById(R.id.button3).isShown());
        assertFalse(dialog.findViewById(R.id.button1).isShown());
        assertFalse(dialog.findViewById(R.id.button2).isShown());

        dialog.findViewById(R.id.button3).performClick();
        assertEquals(1, clicked.size());
        assertEquals(R.id.button3, (int) clicked.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void twoButtonTypeShowsButton1And2AndRoutesEachClick() {
        ConfirmDialog dialog = new ConfirmDialog(activity, "", "内容", ConfirmDialog.TYPE_TWO_BUTTONS, listener);
        dialog.show();

        assertTrue(dialog.findViewById(R.id.button1).isShown());
        assertTrue(dialog.findViewById(R.id.button2).isShown());
        assertFalse(dialog.findViewById(R.id.button3).isShown());

        dialog.findViewById(R.id.button2).performClick();
        assertFalse(dialog.isShowing());
        // The same dialog is shown again after it closed, so its buttons and listener must still
        // work on a second showing.
        dialog.show();
        dialog.findViewById(R.id.button1).performClick();
        assertEquals(2, clicked.size());
        assertEquals(R.id.button2, (int) clicked.get(0));
        assertEquals(R.id.button1, (int) clicked.get(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmTextGoesToTheConfirmButtonOfEachType() {
        ConfirmDialog one = new ConfirmDialog(activity, "", "内容", ConfirmDialog.TYPE_ONE_BUTTON, listener);
        one.setConfirmText("立即升级");
        // The text is read before show(), so the buttons already exist once the constructor
        // returns.
        assertEquals("立即升级", ((TextView) one.findViewById(R.id.button3)).getText().toString());

        ConfirmDialog two = new ConfirmDialog(activity, "", "内容", ConfirmDialog.TYPE_TWO_BUTTONS, listener);
        two.setConfirmText("立即升级");
        two.setCancelText("以后再说");
        assertEquals("立即升级", ((TextView) two.findViewById(R.id.button1)).getText().toString());
        assertEquals("以后再说", ((TextView) two.findViewById(R.id.button2)).getText().toString());
    }

    @Test
    public void aDialogWithoutListenerStillClosesOnClick() {
        ConfirmDialog dialog = new ConfirmDialog(activity, "", "内容", ConfirmDialog.TYPE_ONE_BUTTON, null);
        dialog.show();
        // With no listener there is nothing to record, so only the closing is checked.
        dialog.findViewById(R.id.button3).performClick();
        assertFalse(dialog.isShowing());
    }
}
