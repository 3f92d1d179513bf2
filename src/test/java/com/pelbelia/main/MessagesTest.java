/*
 * Robolectric tests for the messaging screens, run against a StandInServer that setUp starts and
 * logs in as user 1001 and that tearDown stops. The test object stays registered on the default
 * EventBus for the whole test, so onFollow collects every FollowEvent the screens post, and
 * assertions count and inspect that list. Each test opens a screen through its forward helper or
 * the route utility, takes the started Intent from a shadow, and builds the activity from it. It
 * then taps laid-out list rows and waits for updates backed by the server.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.TestServer;
import com.pelbelia.Wait;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.event.FollowEvent;
import com.pelbelia.common.utils.RouteUtil;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.im.activity.ImMsgNotifyActivity;
import com.pelbelia.im.tpns.ImPushUtil;
import com.pelbelia.main.activity.ImMsgInteractActivity;
import com.pelbelia.main.activity.UserHomeActivity;
import com.pelbelia.server.StandInServer;
import com.pelbelia.video.activity.VideoPlayActivity;
import com.tencent.qcloud.tim.push.TIMPushManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private StandInServer server;
    /**
     * A new test instance is created for each test, so this list starts empty and its size counts
     * only the follow toggles of the current test.
     */
    private final List<FollowEvent> follows = new ArrayList<>();

    /**
     * Uses the default thread mode, so the handler runs on the posting thread; it only receives
     * events posted after register in setUp.
     */
    @Subscribe
    public void onFollow(FollowEvent e) {
        follows.add(e);
    }

    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.login(server, "1001");
        // Paired with the unregister in tearDown; EventBus throws if the same subscriber is
        // registered twice on one bus.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering stops the process-wide default bus from holding this test instance into
        // later tests.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * Forces a 480x1200 measure and layout so the RecyclerView binds holders; without it nothing
     * is laid out and findViewHolderForAdapterPosition returns null. A position outside that
     * 1200-pixel window has no holder either, and reading itemView then throws
     * NullPointerException.
     */
    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1200);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void interactionsMergeNewestFirstAndOpenWhatTheyPointAt() {
        // A plain activity acts as the caller, so its shadow records the Intent that forward
        // starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ImMsgInteractActivity.forward(from);
        ImMsgInteractActivity a = Robolectric.buildActivity(ImMsgInteractActivity.class, shadowOf(from).getNextStartedActivity()).setup().visible().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // The list fills asynchronously from the server, so the test waits for all four rows
        // before reading view types.
        Wait.until(() -> rv.getAdapter().getItemCount() == 4);
        int[] types = new int[4];
        for (int i = 0; i < 4; i++) types[i] = rv.getAdapter().getItemViewType(i);
        // The view types 2, 3, 1, 0 fix both the kind of each interaction and the newest-first
        // order of the merged list.
        assertEquals("[2, 3, 1, 0]", java.util.Arrays.toString(types));
        assertEquals("丽丽 在作品《西湖边的日落》中@了你", ((TextView) row(rv, 0).findViewById(R.id.name)).getText().toString());
        // Opening the screen must reset the stored unread counter for interactions to zero.
        assertEquals(0, SpUtil.getInstance().getIntValue("imUnread_im_msg_interact"));

        // An avatar tap on the first row opens the author's home page with touid 1003.
        row(rv, 0).findViewById(R.id.btn_avatar).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1003", home.getStringExtra("touid"));

        Wait.settle();
        Wait.settle();
        row(rv, 1).performClick();
        // The second row opens a comment panel as a dialog, not an activity, and its list loads
        // one comment from the server.
        Dialog panel = ShadowDialog.getLatestDialog();
        RecyclerView comments = panel.findViewById(R.id.rv_comment);
        Wait.until(() -> comments.getAdapter().getItemCount() == 1);
        // The back press must close the panel instead of finishing the screen.
        a.onBackPressed();
        assertFalse(panel.isShowing());

        Wait.settle();
        Wait.settle();
        row(rv, 2).findViewById(R.id.btn_video).performClick();
        // The activity is started after an asynchronous step, so the test peeks until an Intent
        // exists and only then consumes it.
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        Wait.settle();
        Wait.settle();
        // Following from the fourth row must post one FollowEvent for user 1002 with isAttention
        // 1.
        row(rv, 3).findViewById(R.id.btn_follow).performClick();
        Wait.until(() -> follows.size() == 1);
        assertEquals("1002", follows.get(0).getToUid());
        assertEquals(1, follows.get(0).getIsAttention());
    }

    @Test
    public void userHomeShowsTheUserAndTogglesTheFollow() {
        // This route uses the application context, so the started Intent is read from the
        // application's shadow rather than an activity's.
        RouteUtil.forwardUserHome(RuntimeEnvironment.getApplication(), "1003");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
        TextView follow = home.findViewById(R.id.btn_follow);
        Wait.until(() -> "丽丽".contentEquals(((TextView) home.findViewById(R.id.name)).getText()));
        assertEquals("关注", follow.getText().toString());
        // Two taps switch the follow on and then off, and each posts one event, which gives the
        // count of 2 asserted below.
        follow.performClick();
        Wait.until(() -> "已关注".contentEquals(follow.getText()));
        follow.performClick();
        Wait.until(() -> "关注".contentEquals(follow.getText()));
        assertEquals(2, follows.size());
    }

    @Test
    public void pushRegistersAndANotificationClickOpensTheNotices() {
        ImPushUtil.init();
        ImPushUtil.register();
        assertTrue(TIMPushManager.getInstance().isRegistered());
        // Simulates the push SDK reporting a notification click with a notice payload; the extras
        // string must be stored in SpUtil and the notices screen must start.
        TIMPushManager.getInstance().notificationClicked("{\"type\":\"notice\"}");
        assertEquals("{\"type\":\"notice\"}", SpUtil.getInstance().getStringValue("tpnsNotifyExt"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImMsgNotifyActivity.class.getName(), intent.getComponent().getClassName());
        ImMsgNotifyActivity notices = Robolectric.buildActivity(ImMsgNotifyActivity.class, intent).setup().get();
        RecyclerView rv = ((CommonRefreshView) notices.findViewById(R.id.refreshView)).getRecyclerView();
        // The adapter may still be null right after setup, so it is checked before the two notices
        // are counted.
        Wait.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        assertEquals("活动通知", ((TextView) row(rv, 0).findViewById(R.id.title)).getText().toString());
        ImPushUtil.unRegister();
        assertFalse(TIMPushManager.getInstance().isRegistered());
    }
}
