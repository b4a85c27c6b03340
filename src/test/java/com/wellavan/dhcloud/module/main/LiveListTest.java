/*
 * Exercises the live list activity against the test backend: paging by scrolling to the end, a
 * failed page, pull-to-refresh, and a reload after returning from a room. Progress is watched
 * through two counters: the adapter's item count and the number of list requests the backend
 * recorded. The page each request asked for is read from the last request's JSON body. Replies
 * arrive on other threads, so each step polls with waitFor instead of asserting at once.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.main.LiveTestSupport.idle;
import static com.wellavan.dhcloud.module.main.LiveTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellavan.dhcloudksffbm.R;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** The live list pages, refreshes, survives a failed page, and reloads after a room. */
@RunWith(RobolectricTestRunner.class)
public class LiveListTest extends LiveTestSupport.Started {
    private static final String PATH = "/emlive/watch/queryListData.action";
    private RecyclerView list;

    @Test
    public void pagesRefreshFailedPageAndReloadAfterRoom() throws Exception {
        ZhiboMarketActivity activity = Robolectric.buildActivity(ZhiboMarketActivity.class).setup().get();
        list = activity.findViewById(R.id.xrecyclerview_list);
        waitFor(() -> count() == 4);
        assertEquals("1", sentPage());
        assertEquals("06-18 20:00 开播", rowText(1, R.id.zhibomarket_item_time));

        // load more: page 2 brings the last two rooms
        scrollToEnd();
        waitFor(() -> count() == 6);
        assertEquals("2", sentPage());

        // page 3 fails (the session has expired): the network toast, and the next try asks page 3 again
        BackendServer.Session session = live.server.sessions.values().iterator().next();
        // The real expiry is kept so the session can be restored once the failure has been seen; 0
        // puts it in the past, so the page 3 request is refused.
        long expiry = session.expireTime;
        session.expireTime = 0;
        scrollToEnd();
        waitFor(() -> activity.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        session.expireTime = expiry;
        // Calls are counted before the retry: the retry makes the count calls + 1, so the later
        // refresh must push it past calls + 1.
        int calls = listCalls();
        // Leaving the end first lets the next scroll reach it anew, which triggers load-more
        // again; the list still holds 6 rows and asks page 3, so the failed page was not counted
        // as loaded.
        list.scrollBy(0, -200);
        scrollToEnd();
        waitFor(() -> listCalls() > calls);
        assertEquals("3", sentPage());
        assertEquals(6, count());

        // pull to refresh from the top: page 1 replaces the rows
        list.scrollToPosition(0);
        idle();
        View frame = activity.findViewById(R.id.zhibomarket_rv);
        // A drag from y 50 down to 400 over the refresh frame, with the list at its top, pulls it
        // to refresh.
        touch(frame, MotionEvent.ACTION_DOWN, 50);
        touch(frame, MotionEvent.ACTION_MOVE, 200);
        touch(frame, MotionEvent.ACTION_UP, 400);
        waitFor(() -> listCalls() > calls + 1 && count() == 4);
        assertEquals("1", sentPage());

        // a room not started yet only toasts; a live room opens, and coming back reloads page 1
        ShadowActivity shadow = shadowOf(activity);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(activity.getString(R.string.zhibo_notstart), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult room = shadow.getNextStartedActivityForResult();
        assertEquals(ZhiboPlayActivity.class.getName(), room.intent.getComponent().getClassName());
        int before = listCalls();
        // Even a cancelled result from the room makes the list ask page 1 again.
        shadow.receiveResult(room.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> listCalls() > before && count() == 4);
        assertEquals("1", sentPage());
    }

    private int listCalls() {
        return (int) live.server.calls.stream().filter(c -> c.path.equals(PATH)).count();
    }

    private int count() {
        return list.getAdapter().getItemCount();
    }

    private String rowText(int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private void scrollToEnd() {
        // A scroll far beyond any content is clamped at the end; idling then runs what the scroll
        // posted, such as the load-more request.
        list.scrollBy(0, 100000);
        idle();
    }

    private String sentPage() throws Exception {
        String body = new String(live.server.lastCall(PATH).body, StandardCharsets.UTF_8);
        // Throws if the last request's body is not JSON or has no "page" field.
        return new org.json.JSONObject(body).getString("page");
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, x stays 100 and meta state 0; only y changes
        // between the steps of a gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }
}
