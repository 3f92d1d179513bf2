/*
 * Robolectric tests for the drama player screen, run against a StandInServer logged in as user
 * 1001. open starts the player for drama 1 at a given episode and keeps the ActivityController, so
 * a test can later drive pause, stop and destroy. Pages live in a ViewPager2 whose first child is
 * its internal RecyclerView; row reads a holder from it, and player reads the holder's private
 * mVodPlayer by reflection to check playback, rate and URL. Tests cover episode selection and
 * locks, watch recording, touch and speed controls, the like, favourite, comment and share counts,
 * the unlock popup and pay page, and the bean form of forward.
 */
package com.pelbelia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelbelia.TestServer;
import com.pelbelia.Wait;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.MultiProcessWebViewActivity;
import com.pelbelia.server.StandInServer;
import com.pelbelia.video.activity.DramaPlayActivity;
import com.pelbelia.video.bean.DramaVideoBean;
import com.tencent.rtmp.TXVodPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DramaPlayTest {

    private StandInServer server;
    /**
     * Set by open, so only tests that call open can use it.
     */
    private ActivityController<DramaPlayActivity> controller;

    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.login(server, "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DramaPlayActivity open(int episode) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DramaPlayActivity.forward(from, "1", episode);
        controller = Robolectric.buildActivity(DramaPlayActivity.class, shadowOf(from).getNextStartedActivity()).setup().visible();
        DramaPlayActivity a = controller.get();
        // Returns once the adapter exists and the holder for the current page is bound, so callers
        // can read the current episode's views straight away.
        Wait.until(() -> pager(a).getAdapter() != null && row(a, pager(a).getCurrentItem()) != null);
        return a;
    }

    static ViewPager2 pager(Activity a) {
        return a.findViewById(R.id.view_pager);
    }

    static RecyclerView.ViewHolder row(Activity a, int position) {
        // ViewPager2 keeps its RecyclerView as child 0. The result is null when that position has
        // no bound holder, for example a page far from the current item.
        return ((RecyclerView) pager(a).getChildAt(0)).findViewHolderForAdapterPosition(position);
    }

    static TXVodPlayer player(RecyclerView.ViewHolder vh) throws Exception {
        // getDeclaredField looks only at the holder's own class and throws NoSuchFieldException if
        // the field is declared elsewhere. playing treats that exception as "not yet playing".
        Field f = vh.getClass().getDeclaredField("mVodPlayer");
        f.setAccessible(true);
        return (TXVodPlayer) f.get(vh);
    }

    /** The row's player once it plays; a row that rebinds gets a new holder, so it is read each time. */
    static TXVodPlayer playing(Activity a, int position) throws Exception {
        // Any exception, including one from a holder that is not bound yet, counts as not playing,
        // and the wait goes on.
        Wait.until(() -> {
            try {
                return player(row(a, position)).isPlaying();
            } catch (Exception e) {
                return false;
            }
        });
        return player(row(a, position));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(View v) {
        // A down and then an up 50 ms later at the same point, so the view sees a tap rather than
        // a drag.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void opensTheDramaAtTheRequestedEpisodeAndRecordsTheWatch() throws Exception {
        DramaPlayActivity a = open(2);
        // Episode 2 is page 1, because pages count from zero and episodes count from one.
        assertEquals(1, pager(a).getCurrentItem());
        assertEquals("第2集", text(a, R.id.tv_title));
        assertEquals("选集·全5集", text(a, R.id.tv_episode_select));
        assertEquals("20", text(a, R.id.tv_like_count));
        // Opening must record the watch, so user 1001's history maps drama 1 to video 102.
        Wait.until(() -> "102".equals(server.video.watches.getOrDefault("1001", new java.util.LinkedHashMap<>()).get("1")));
        TXVodPlayer player = playing(a, 1);
        // The file is served from the test server's files path.
        assertTrue(player.getUrl().endsWith("/files/video/sample.mp4"));
    }

    @Test
    public void watchingFollowsThePlayerAndItsControls() throws Exception {
        DramaPlayActivity a = open(1);
        TXVodPlayer player = playing(a, 0);
        RecyclerView.ViewHolder vh = row(a, 0);
        // Advances the main looper by three seconds so progress updates run. The total reads
        // 00:30, and the current time lands at 2 or 3 seconds depending on when ticking began.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:30", ((TextView) vh.itemView.findViewById(R.id.tv_total_time)).getText().toString());
        String now = ((TextView) vh.itemView.findViewById(R.id.tv_current_time)).getText().toString();
        assertTrue(now, now.matches("00:0[23]"));

        // Each tap on the video toggles playback: the first pauses and shows the play button, the
        // second resumes.
        tap(vh.itemView.findViewById(R.id.video_view));
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, vh.itemView.findViewById(R.id.btn_play_pause).getVisibility());
        tap(vh.itemView.findViewById(R.id.video_view));
        assertTrue(player.isPlaying());
        // 列表接走手势时（取消事件）不算点按
        long t = android.os.SystemClock.uptimeMillis();
        vh.itemView.findViewById(R.id.video_view).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The pointer moves from y=5 to y=40 before the cancel, and playback must stay unchanged.
        vh.itemView.findViewById(R.id.video_view).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 5, 40, 0));
        assertTrue(player.isPlaying());

        a.findViewById(R.id.btn_more).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.speed_popup).getVisibility());
        a.findViewById(R.id.btn_speed_15).performClick();
        // Choosing 1.5x sets the player's rate and closes the popup.
        assertEquals(1.5f, player.getRate(), 0.001);
        assertEquals(View.GONE, a.findViewById(R.id.speed_popup).getVisibility());

        // The jump is immediate because smooth scrolling is off, but the title updates later,
        // hence the waits.
        pager(a).setCurrentItem(1, false);
        Wait.until(() -> row(a, 1) != null);
        Wait.until(() -> "第2集".equals(text(a, R.id.tv_title)));
        TXVodPlayer second = player(row(a, 1));
        assertTrue(second.getUrl() != null);
        // Destroying the screen must release the second page's player, which leaves its URL null.
        controller.pause().stop().destroy();
        assertNull(second.getUrl());
    }

    @Test
    public void likeCollectCommentAndShareFollowTheServer() throws Exception {
        DramaPlayActivity a = open(1);
        a.findViewById(R.id.btn_like).performClick();
        // The like count goes from 10 to 11 once the server answers.
        Wait.until(() -> "11".equals(text(a, R.id.tv_like_count)));
        // After leaving episode 1 and coming back, the count must still be 11 and the liked icon
        // must still show.
        pager(a).setCurrentItem(1, false);
        Wait.until(() -> "第2集".equals(text(a, R.id.tv_title)));
        pager(a).setCurrentItem(0, false);
        Wait.until(() -> "第1集".equals(text(a, R.id.tv_title)));
        assertEquals("11", text(a, R.id.tv_like_count));
        Field liked = DramaPlayActivity.class.getDeclaredField("mLikeAnimDrawables");
        liked.setAccessible(true);
        android.graphics.drawable.Drawable[] on = (android.graphics.drawable.Drawable[]) liked.get(a);
        // The liked icon must be the last frame of the like animation array, read by reflection.
        assertTrue(((android.widget.ImageView) a.findViewById(R.id.btn_like)).getDrawable() == on[on.length - 1]);

        a.findViewById(R.id.btn_favorite).performClick();
        // The favourite count becomes 3 after the server replies.
        Wait.until(() -> "3".equals(text(a, R.id.tv_favorite_count)));

        a.findViewById(R.id.btn_comment).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        ((EditText) panel.findViewById(R.id.et_comment)).setText("好看");
        panel.findViewById(R.id.btn_send).performClick();
        // Sending a comment raises the count to 2 and adds the new comment as the only row in the
        // panel.
        Wait.until(() -> "2".equals(text(a, R.id.tv_comment_count)));
        RecyclerView comments = panel.findViewById(R.id.rv_comment);
        Wait.until(() -> comments.getAdapter().getItemCount() == 1);

        a.findViewById(R.id.btn_share).performClick();
        // Idling the main looper commits the share DialogFragment so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment share = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("DramaShareDialogFragment");
        share.getDialog().findViewById(R.id.btn_share_link).performClick();
        Wait.until(() -> "1".equals(text(a, R.id.tv_share_count)));
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying the link puts a URL with the current video id 101 on the clipboard and raises
        // the share count to 1.
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains("video_id=101"));
    }

    @Test
    public void episodePanelListsLocksTheIntroAndCollectsTheSeries() {
        DramaPlayActivity a = open(1);
        a.findViewById(R.id.btn_episode_select).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.episode_popup).getVisibility());
        RecyclerView list = a.findViewById(R.id.rv_episode_list);
        // Also waits for the holder at position 2, because its lock icon is checked below.
        Wait.until(() -> list.getAdapter().getItemCount() == 5 && list.findViewHolderForAdapterPosition(2) != null);
        // Episode 1 shows no lock and episode 3 shows one, matching the unlock tests below.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_lock_icon).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_lock_icon).getVisibility());
        assertEquals("♥ 4", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_episode_likes)).getText().toString());

        a.findViewById(R.id.tab_episode_intro).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.sv_episode_intro).getVisibility());
        assertEquals("一纸契约，两颗心的较量。", text(a, R.id.tv_drama_introduction));
        assertEquals("解锁全集", text(a, R.id.btn_unlock_all));

        // Collecting the whole series must write drama 1 into the server's favourite list and
        // change the button text.
        a.findViewById(R.id.btn_collect_drama).performClick();
        Wait.until(() -> "★ 取消收藏短剧".equals(text(a, R.id.btn_collect_drama)));
        assertEquals(java.util.List.of("1"), server.video.enshrines.get("1001"));
    }

    @Test
    public void aLockedEpisodeNeverPlaysAndOpensTheUnlockPopup() {
        DramaPlayActivity a = open(1);
        pager(a).setCurrentItem(2, false);
        // Moving to locked episode 3 is refused: the pager snaps back to page 0, and the popup
        // shows a single-episode price of 10.
        assertEquals(0, pager(a).getCurrentItem());
        Wait.until(() -> "10".equals(text(a, R.id.tv_single_price)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.unlock_popup).getVisibility());
        assertEquals("享8折", text(a, R.id.tv_discount_tag));
        a.findViewById(R.id.btn_unlock_now).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(MultiProcessWebViewActivity.class.getName(), pay.getComponent().getClassName());
        String url = pay.getStringExtra("url");
        // The pay URL carries the amount 10, drama 1, video 103 of episode 3, isAll 0 and the
        // user's token.
        assertTrue(url, url.startsWith("file:///android_asset/webapp/index.html#/pages/duanju/pay?orderAmount=10&from=outside&playletId=1&videoId=103&isAll=0&type=red_point&token=token1001"));

        // The success broadcast is limited to this package, and the popup closes once the main
        // looper runs.
        a.sendBroadcast(new Intent("com.pelbelia.video.action.PLAYLET_PAY_SUCCESS").setPackage(a.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.unlock_popup).getVisibility());

        CommonAppConfig.getInstance().setTeenagerMode(1);
        pager(a).setCurrentItem(3, false);
        assertEquals("青少年模式下无法使用该功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingAtALockedEpisodeShowsTheFirstAllowedOne() throws Exception {
        // Opening at locked episode 4 falls back to page 0, shows the unlock popup and records
        // video 101 of episode 1 as watched.
        DramaPlayActivity a = open(4);
        assertEquals(0, pager(a).getCurrentItem());
        assertEquals("第1集", text(a, R.id.tv_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.unlock_popup).getVisibility());
        RecyclerView.ViewHolder locked = row(a, 3);
        // The locked page must not load video: its holder may be absent, it may lack a player, or
        // its player may have no URL.
        assertTrue(locked == null || player(locked) == null || player(locked).getUrl() == null);
        Wait.until(() -> "101".equals(server.video.watches.get("1001").get("1")));
    }

    @Test
    public void beanFormOpensTheSampleAtItsEpisode() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DramaVideoBean bean = new DramaVideoBean();
        // Only the id is set; id 3 selects page 2, the third episode.
        bean.setId("3");
        DramaPlayActivity.forward(from, bean);
        DramaPlayActivity a = Robolectric.buildActivity(DramaPlayActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(2, pager(a).getCurrentItem());
        assertEquals("第3集", text(a, R.id.tv_title));
    }
}
