/*
 * Plays the live room screen against the IM manager and the backend, with the test acting as the
 * anchor through LiveTestSupport.anchorSays and direct IM deliveries. Each test opens a room with
 * open, waits with enter, then drives clicks, dialogs and the web panel. It reads the outcome from
 * views, toasts, started intents, backend records and the custom IM messages the room sent.
 * V2TIMManager's sent list outlives a test, so setUp records its size and sentCustom reads only
 * what came after. tearDown drops the shared MLVBLiveRoom so the next room starts from nothing.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.main.LiveTestSupport.idle;
import static com.wellavan.dhcloud.module.main.LiveTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.module.main.bean.TCChatEntity;
import com.wellavan.dhcloud.module.main.bean.ZhiboItem;
import com.wellavan.dhcloud.module.main.liveroom.MLVBLiveRoom;
import com.wellavan.dhcloudksffbm.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/** The live room over the IM and player stand-ins, the anchor side played by the test. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest extends LiveTestSupport.Started {
    /**
     * The IM group of room 1001; open fills this group whatever room id it is given.
     */
    private static final String GROUP = "@TGS#live1001";
    /**
     * The signed-in user as the IM knows them: "u" followed by the mobile the backend session was
     * issued for.
     */
    private static final String ME = "u" + LiveTestSupport.MOBILE;
    private ActivityController<ZhiboPlayActivity> controller;
    private ZhiboPlayActivity room;
    private int sentBefore;

    @Before
    public void setUp() throws Exception {
        sentBefore = V2TIMManager.sentMessages().size();
    }

    @After
    public void tearDown() throws Exception {
        MLVBLiveRoom.destroySharedInstance();
    }

    @Test
    public void watchChatLikesAndRoomMessages() throws Exception {
        // Android 13+: only camera and microphone are asked; granting them enters the room
        open("1001");
        // Permissions were not granted before open, so the room asks for exactly these two before
        // entering.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(room).getLastRequestedPermission().requestedPermissions));
        grantPermissions();
        // The grant is recorded first; then the result is handed to the activity by hand, with its
        // request code 2184, as the framework would.
        room.onRequestPermissionsResult(2184, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        enter();
        // One connection on the stream server means the player has pulled the stream; the viewer
        // count covers the anchor and the viewer that open added.
        assertEquals(1, live.streamClients.size());
        assertEquals(View.GONE, room.findViewById(R.id.iv_cover).getVisibility());
        assertEquals("2人在看", text(R.id.tv_persons));
        assertEquals("356", text(R.id.tv_likenum));
        assertEquals("欢迎来到直播间，下单满99元包邮", text(R.id.tv_noticehint));
        // The room announces its own entry with a cmd 2 custom message, the same cmd the anchor
        // side uses below to add a viewer.
        assertTrue(sentCustom().contains("\"cmd\":\"2\""));

        // chat sent through the input dialog, and received
        room.findViewById(R.id.tv_message_input).performClick();
        sendChat("有优惠吗");
        V2TIMManager.deliverGroupTextMessage(GROUP, new V2TIMUserInfo("u2", "小王", null), "已下单");
        idle();
        // chat(2) is this user's own message, one before the received one at the end of the list.
        assertEquals("有优惠吗", chat(2).getContent());
        assertEquals("小王", chat(1).getSenderName());

        // three quick likes: two pass the limiter, each with its IM message and log call
        for (int i = 0; i < 3; i++) {
            room.findViewById(R.id.flay_like).performClick();
        }
        // The backend count goes from 356 to 358, so one of the three quick clicks is dropped;
        // waiting on the backend also makes sure both like calls landed.
        waitFor(() -> live.room("1001").get("like_num").getAsString().equals("358"));
        assertEquals("358", text(R.id.tv_likenum));
        assertEquals(2, count(sentCustom(), "\"cmd\":\"4\""));

        // barrage off and on
        room.findViewById(R.id.iv_barrage).performClick();
        assertEquals(View.INVISIBLE, room.findViewById(R.id.im_msg_listview).getVisibility());
        room.findViewById(R.id.iv_barrage).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.im_msg_listview).getVisibility());

        // what the anchor side sends
        live.anchorSays("1001", 2, "");
        // Each anchorSays idles the main looper, so its effect shows at once: cmd 2 adds a viewer
        // and shows their entry, cmd 3 removes one, and cmd 4 adds a like.
        assertEquals("3人在看", text(R.id.tv_persons));
        assertEquals("李主播 进入了直播间", text(R.id.tv_comehint));
        live.anchorSays("1001", 3, "");
        assertEquals("2人在看", text(R.id.tv_persons));
        live.anchorSays("1001", 4, "");
        assertEquals("359", text(R.id.tv_likenum));
        // cmd 8 sets the notice, cmd 9 the cart hint, and cmd 7 a menu whose relative url opens
        // under the server url with a "?t=" query.
        live.anchorSays("1001", 8, "{\"m\":\"今晚8点抽奖\",\"t\":\"0\"}");
        assertEquals("今晚8点抽奖", text(R.id.tv_noticehint));
        live.anchorSays("1001", 9, "{\"m\":\"小王 正在去买\"}");
        assertEquals("小王 正在去买", text(R.id.tv_carthint));
        live.anchorSays("1001", 7, "{\"u\":\"/h5fw/#/_react_/coupon\",\"n\":\"领券中心\",\"d\":\"M1\"}");
        assertEquals("领券中心", text(R.id.tv_menuname));
        room.findViewById(R.id.iv_menuclick).performClick();
        assertTrue(shadowOf(room).getNextStartedActivity().getStringExtra("url")
                .startsWith(live.server.url() + "/h5fw/#/_react_/coupon?t="));
        // cmd 15 adds a view tagged "sahua" under the root; cmd 16 shows the one tagged "guzhang".
        live.anchorSays("1001", 15, "");
        assertNotNull(room.findViewById(R.id.root).findViewWithTag("sahua"));
        live.anchorSays("1001", 16, "");
        assertEquals(View.VISIBLE, room.findViewById(R.id.root).findViewWithTag("guzhang").getVisibility());

        // muted: the IM refuses the chat; the block message disables the input, unblock enables it
        V2TIMManager.deliverMemberMuted(GROUP, ME, true);
        // Muting comes through the IM, so the send is refused there and the room toasts. Disabling
        // the input is a separate step, driven by cmd 10 naming this user; cmd 11 after the unmute
        // enables it again.
        room.findViewById(R.id.tv_message_input).performClick();
        sendChat("还能说话吗");
        assertEquals(room.getString(R.string.zhibo_msg_notcansend), ShadowToast.getTextOfLatestToast());
        live.anchorSays("1001", 10, "{\"d\":\"" + ME + "\",\"m\":\"\"}");
        assertFalse(room.findViewById(R.id.tv_message_input).isEnabled());
        V2TIMManager.deliverMemberMuted(GROUP, ME, false);
        live.anchorSays("1001", 11, "{\"d\":\"" + ME + "\",\"m\":\"\"}");
        assertTrue(room.findViewById(R.id.tv_message_input).isEnabled());

        // the anchor ends the live: the end page, the exit message, and back closes the room
        live.anchorSays("1001", 6, "");
        // cmd 6 ends the live. The end layout shows and the room sends its own exit (cmd 3); back
        // then finishes without the confirm dialog the second test meets.
        assertEquals(View.VISIBLE, room.findViewById(R.id.lay_end).getVisibility());
        assertTrue(sentCustom().contains("\"cmd\":\"3\""));
        room.onBackPressed();
        assertTrue(room.isFinishing());
    }

    @Test
    public void productPanelPromotionShareLinkMicAndExit() throws Exception {
        // Granting before open skips the permission request, so the room enters directly.
        grantPermissions();
        open("1001");
        enter();

        // the product panel: its page sends a live message and closes itself; reopened, resume reloads it
        BridgeWebView panel = room.findViewById(R.id.h5_webView);
        // The web view's page-load client callbacks run before the panel is used.
        shadowOf(panel).performSuccessfulPageLoadClientCallbacks();
        room.findViewById(R.id.flay_product).performClick();
        // The panel's url ends in the room id; its "?t=" query is left out of the comparison.
        assertEquals(live.server.url() + "/h5fw/#/_react_/liveGoodList/1001", shadowOf(panel).getLastLoadedUrl().split("\\?t=")[0]);
        // Messages reach the panel as a JSON array of handlerName and data, the form the page
        // posts. sendLiveMessage becomes a cmd 9 custom message whose msg is its own JSON, escaped
        // inside the outer one, and its productnum sets the counter.
        panel.handleMessages("[{\"handlerName\":\"sendLiveMessage\",\"data\":{\"content\":\"秒杀开始\",\"productnum\":\"13\"}}]");
        idle();
        assertTrue(sentCustom().contains("\"cmd\":\"9\",\"msg\":\"{\\\"m\\\":\\\"秒杀开始\\\"}\""));
        assertEquals("13", text(R.id.tv_productnum));
        // Pausing and resuming the room makes the panel evaluate a script that calls reloadByApp.
        controller.pause().resume();
        assertTrue(shadowOf(panel).getLastEvaluatedJavascript().contains("reloadByApp"));
        panel.handleMessages("[{\"handlerName\":\"closeWindow\",\"data\":\"\"}]");
        assertEquals(View.GONE, room.findViewById(R.id.rlay_h5product).getVisibility());

        // the promotion page; share with no WeChat installed (another app takes text): its toast and the log
        room.findViewById(R.id.iv_promotion).performClick();
        assertEquals(live.server.url() + "/h5fw/#/_react_/liveGoodPromotion/1001?isFromApp=1",
                shadowOf(room).getNextStartedActivity().getStringExtra("url"));
        // A text/plain ACTION_SEND handler from another package is registered, so sharing has a
        // target but not WeChat; the room toasts and still logs the share to saveLogData.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo messaging = new ResolveInfo();
        messaging.activityInfo = new ActivityInfo();
        messaging.activityInfo.packageName = "com.android.messaging";
        messaging.activityInfo.name = "ShareActivity";
        shadowOf(room.getPackageManager()).addResolveInfoForIntent(send, messaging);
        room.findViewById(R.id.iv_share).performClick();
        assertEquals(room.getString(R.string.wx_notinstall), ShadowToast.getTextOfLatestToast());
        waitFor(() -> live.server.lastCall("/emlive/watch/saveLogData.action") != null);

        // link-mic: the anchor invites, the viewer accepts, the anchor answers, the push starts; one tap closes it
        live.anchorSays("1001", 12, "{\"d\":\"" + ME + "\"}");
        // cmd 12 naming this user invites them. Accepting sends a joinRequest custom message, and
        // the anchor's joinResponse arrives as a one-to-one custom message.
        assertEquals(View.VISIBLE, room.findViewById(R.id.lay_linkmic).getVisibility());
        room.findViewById(R.id.tv_linkmic_accept).performClick();
        waitFor(() -> sentCustom().contains("joinRequest"));
        V2TIMManager.deliverC2CCustomMessage(live.anchor("1001"),
                "{\"type\":\"joinResponse\",\"accept\":true}".getBytes(StandardCharsets.UTF_8));
        View close = room.findViewById(R.id.iv_linkmic_close);
        waitFor(() -> close.getVisibility() == View.VISIBLE);
        // The second stream connection is the viewer's push. Its URL (stream base, then room1001_
        // and the user id) sits in a sent message where JSON escapes "/" as "\/", hence the
        // replace.
        assertEquals(2, live.streamClients.size());
        assertTrue(sentCustom().replace("\\/", "/").contains("rtmp://127.0.0.1:" + live.streams.getLocalPort() + "/live/room1001_" + ME));
        close.performClick();
        // button1 confirms closing; then the link-mic container is emptied and quitAnchor is sent.
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button1).performClick();
        idle();
        assertEquals(0, ((ViewGroup) room.findViewById(R.id.lay_linkmic_content)).getChildCount());
        assertTrue(sentCustom().contains("quitAnchor"));

        // exit asks first, then leaves with the exit message
        room.onBackPressed();
        // Unlike the ended live, a running room asks before leaving; confirming sends cmd 3 and
        // finishes.
        ConfirmDialog exit = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(room.getString(R.string.zhibo_end_confirm), ((TextView) exit.findViewById(R.id.confirm_message)).getText().toString());
        exit.findViewById(R.id.button1).performClick();
        idle();
        assertTrue(sentCustom().contains("\"cmd\":\"3\""));
        assertTrue(room.isFinishing());
    }

    @Test
    public void roomsThatCannotBeWatchedShowTheirFailure() throws Exception {
        grantPermissions();
        // Each room shows its own failure: 1004 zhibo_hasend and 1005 zhibo_url_empty. A blank
        // im_appid in the backend's live data makes the IM login fail, with its code and text
        // formatted into zhibo_fail_reason.
        assertEquals(room("1004"), room.getString(R.string.zhibo_hasend));
        assertEquals(room("1005"), room.getString(R.string.zhibo_url_empty));
        live.live().addProperty("im_appid", "");
        assertEquals(room("1001"), String.format(room.getString(R.string.zhibo_fail_reason), "imlogin error:6013&&IM SDK 初始化失败"));
    }

    /** Opens a room, returns what its failure dialog says, and closes the room with the dialog's button. */
    private String room(String liveId) throws InterruptedException {
        // The previous dialog is remembered so the wait accepts only a dialog that this open
        // produced.
        Dialog before = ShadowDialog.getLatestDialog();
        open(liveId);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog() != before);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString();
        dialog.findViewById(R.id.button3).performClick();
        assertTrue(room.isFinishing());
        return message;
    }

    /** Opens the room; the anchor and one viewer are in its group before the player's first frame asks. */
    private void open(String liveId) {
        // Members are delivered before the activity exists, so the room finds them already in the
        // group; the anchor is always room 1001's.
        V2TIMManager.deliverMemberJoined(GROUP, live.anchor("1001"));
        V2TIMManager.deliverMemberJoined(GROUP, new V2TIMUserInfo("u2", "小王", null));
        ZhiboItem item = new ZhiboItem();
        item.live_id = liveId;
        item.live_status = "1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhiboPlayActivity.class).putExtra("zhiboitem", item);
        // setup runs create, start and resume; the controller is kept for the later pause and
        // resume.
        controller = Robolectric.buildActivity(ZhiboPlayActivity.class, intent).setup();
        room = controller.get();
    }

    private static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // The grant is on the application, so activities built afterwards find both permissions
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** The player's first frame shows the room with its viewers. */
    private void enter() throws InterruptedException {
        waitFor(() -> room.findViewById(R.id.tv_persons).getVisibility() == View.VISIBLE);
    }

    private void sendChat(String message) {
        // The input dialog is the latest dialog; its decor view holds the text field and the send
        // button.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_input_message)).setText(message);
        dialog.findViewById(R.id.tv_input_send).performClick();
        idle();
    }

    private TCChatEntity chat(int fromEnd) {
        ListView list = room.findViewById(R.id.im_msg_listview);
        // fromEnd 1 is the last adapter item and 2 the one before it; with 5 items, chat(2) reads
        // index 3.
        return (TCChatEntity) list.getAdapter().getItem(list.getAdapter().getCount() - fromEnd);
    }

    private String text(int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    /** The custom messages this test's room sent, one a line. */
    private String sentCustom() {
        StringBuilder sb = new StringBuilder();
        List<V2TIMMessage> sent = V2TIMManager.sentMessages();
        // Messages without custom data, such as text chats, are skipped.
        for (V2TIMMessage m : sent.subList(sentBefore, sent.size())) {
            if (m.getCustomData() != null) {
                sb.append(new String(m.getCustomData(), StandardCharsets.UTF_8)).append('\n');
            }
        }
        return sb.toString();
    }

    private static int count(String text, String part) {
        // Pattern.quote makes the part match literally, and limit -1 keeps trailing empty pieces
        // so a match at the very end counts; "x,y," split on "," gives 3 pieces, so 2 matches.
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
