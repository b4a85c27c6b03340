/*
 * Checks under Robolectric that the app's Application object is DHApplication and that
 * BaseApplication.getContext returns that same instance. It also checks that the activity
 * lifecycle callbacks are registered: starting a plain activity raises the static
 * DHApplication.activityCount by one, and stopping it lowers the count again.
 */
package com.wellavan.dhcloud.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The application starts as its host starts it: DHApplication.onCreate runs to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class DHApplicationTest {

    @Test
    public void applicationStartsAndCountsActivities() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DHApplication);
        assertSame(app, BaseApplication.getContext());

        // The activity callbacks were registered: started activities are counted.
        int before = DHApplication.activityCount;
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The count is compared with its value before setup rather than with zero, since the
        // static field may keep a value from other tests; setup() takes the activity through
        // start, which adds the one.
        assertEquals(before + 1, DHApplication.activityCount);
        controller.pause().stop();
        assertEquals(before, DHApplication.activityCount);
    }
}
