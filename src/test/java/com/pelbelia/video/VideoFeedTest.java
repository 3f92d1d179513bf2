/*
 * Exercises the video player screen on a list stored ahead of time. storeFirstPage loads page 1
 * from the test server and registers the list and a page loader in VideoStorge under one key, then
 * open starts VideoPlayActivity at a position. Static helpers reach into the pager's inner
 * RecyclerView and, by reflection, into private holders to read each page's player, views and
 * music player. The test registers itself on the default EventBus so the insert and page events
 * the screen posts are kept in order as strings; tearDown unregisters it and removes the stored
 * key.
 */
package com.pelbelia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.pelbelia.TestServer;
import com.pelbelia.Wait;
import com.pelbelia.common.activity.MultiProcessWebViewActivity;
import com.pelbelia.common.bean.VideoBean;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.server.StandInServer;
import com.pelbelia.video.activity.VideoPlayActivity;
import com.pelbelia.video.activity.VideoReportActivity;
import com.pelbelia.video.event.VideoInsertListEvent;
import com.pelbelia.video.event.VideoScrollPageEvent;
import com.pelbelia.video.utils.VideoStorge;
import com.pelbelia.video.views.VideoPlayWrapViewHolder;
import com.tencent.rtmp.TXVodPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoFeedTest {

    private static final String KEY = "videoHomeCity";
    private StandInServer server;
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onInsert(VideoInsertListEvent e) {
        // Each event becomes one string, such as insert videoHomeCity 2 2 for two items inserted
        // at position 2, so a whole sequence is checked with one assertEquals.
        events.add("insert " + e.getKey() + " " + e.getStartPosition() + " " + e.getInsertCount());
    }

    @Subscribe
    public void onPage(VideoScrollPageEvent e) {
        events.add("page " + e.getKey() + " " + e.getPage());
    }

    @Before
    public void setUp() {
        server = TestServer.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        VideoStorge.getInstance().remove(KEY);
        server.stop();
    }

    private List<VideoBean> storeFirstPage() {
        return storeFirstPage("杭州");
    }

    /** Stores page 1 of a city's list and its loader, as the same-city tab does. */
    private List<VideoBean> storeFirstPage(String city) {
        List<VideoBean> list = new ArrayList<>();
        // Tests later wait for this returned list's size to grow as the screen loads further
        // pages.
        MainHttpUtil.getNearbyVideoList(1, city, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                list.addAll(JSON.parseArray(Arrays.toString(info), VideoBean.class));
            }
        });
        Wait.until(() -> list.size() == 2);
        // The second item's music address is registered with the MediaPlayer shadow as 30000 ms
        // long with no preparation delay, so the picture page's MediaPlayer can prepare and play
        // it.
        if (list.get(1).getMusicUrl() != null) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(list.get(1).getMusicUrl()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        VideoStorge.getInstance().put(KEY, list);
        // The loader takes a page number and a callback and asks for that page of the same city;
        // the screen uses it for page 2 and later pages.
        VideoStorge.getInstance().putDataHelper(KEY, (p, callback) -> MainHttpUtil.getNearbyVideoList(p, city, callback));
        return list;
    }

    private VideoPlayActivity open(int position) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayActivity.forward(from, position, KEY, 1, false);
        VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(from).getNextStartedActivity()).setup().visible().get();
        Wait.until(() -> wrap(a, pager(a).getCurrentItem()) != null);
        return a;
    }

    static ViewPager2 pager(Activity a) {
        return a.findViewById(R.id.video_pager);
    }

    static VideoPlayWrapViewHolder wrap(Activity a, int position) {
        // ViewPager2 keeps its pages in a RecyclerView that is its first child; a page that has no
        // holder yet gives null.
        RecyclerView.ViewHolder vh = ((RecyclerView) pager(a).getChildAt(0)).findViewHolderForAdapterPosition(position);
        if (vh == null) return null;
        try {
            // mWrap is looked up on the holder's runtime class; any reflection failure fails the
            // test instead of returning null.
            Field f = vh.getClass().getDeclaredField("mWrap");
            f.setAccessible(true);
            return (VideoPlayWrapViewHolder) f.get(vh);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static boolean playing(Activity a, int position) {
        VideoPlayWrapViewHolder wrap = wrap(a, position);
        return wrap != null && wrap.getPlayer().isPlaying();
    }

    @Test
    public void forwardPlaysTheStoredListAndLoadsTheNextPageNearItsEnd() {
        List<VideoBean> list = storeFirstPage();
        // Opening at position 1, the last of two items, makes the screen load page 2: one event
        // inserts two items at position 2, one announces page 2, and the list grows to four.
        VideoPlayActivity a = open(1);
        Wait.until(() -> list.size() == 4);
        assertEquals(Arrays.asList("insert videoHomeCity 2 2", "page videoHomeCity 2"), events);
        assertEquals("503", list.get(2).getId());

        pager(a).setCurrentItem(0, false);
        Wait.until(() -> playing(a, 0));
        assertEquals("西湖边的日落", ((TextView) wrap(a, 0).getContentView().findViewById(R.id.title)).getText().toString());
        assertTrue(wrap(a, 0).getPlayer().getUrl().endsWith("/files/video/sample.mp4"));

        VideoBean single = list.get(3);
        // forwardSingle opens a screen for the given video alone, so its pager has one page.
        VideoPlayActivity.forwardSingle(a, single, false);
        VideoPlayActivity one = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(a).getNextStartedActivity()).setup().visible().get();
        Wait.until(() -> playing(one, 0));
        assertEquals(1, pager(one).getAdapter().getItemCount());
        assertEquals("运河夜景", ((TextView) wrap(one, 0).getContentView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aSwipedToPricedVideoShowsItsCheckAndDoesNotPlay() {
        storeFirstPage("上海");
        VideoPlayActivity a = open(0);
        TXVodPlayer free = wrap(a, 0).getPlayer();
        Wait.until(free::isPlaying);
        pager(a).setCurrentItem(1, false);
        // Swiping to the Shanghai list's second item must bring the paid-viewing toast; after it,
        // the free player must have stopped, and the second page's player must hold no address, so
        // it was never started.
        Wait.until(() -> "该视频需付费观看".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        Wait.settle();
        assertFalse(free.isPlaying());
        assertNull(wrap(a, 1).getPlayer().getUrl());
    }

    @Test
    public void continuousPlayPlaysTheNextPageWhenItComesBackFromTheCache() {
        List<VideoBean> list = storeFirstPage();
        VideoPlayActivity a = open(1);
        Wait.until(() -> list.size() == 4);
        pager(a).setCurrentItem(3, false);
        // Reaching position 3, the last of four, loads another page; the list is expected to
        // become five, so that page holds one item.
        Wait.until(() -> list.size() == 5);
        pager(a).setCurrentItem(4, false);
        Wait.until(() -> playing(a, 4));
        pager(a).setCurrentItem(3, false);
        Wait.until(() -> playing(a, 3));
        openMore(a).getDialog().findViewById(R.id.switch_continuous_play).performClick();
        // seek(30) is 30000 ms, the player's full length, so its next progress tick reports the
        // end of play; with continuous play just switched on, the pager is expected to move to 4
        // and play it.
        wrap(a, 3).getPlayer().seek(30);
        Wait.until(() -> pager(a).getCurrentItem() == 4 && playing(a, 4));
    }

    @Test
    public void pictureShowsItsCarouselMusicAndLandingPage() throws Exception {
        List<VideoBean> list = storeFirstPage();
        VideoPlayActivity a = open(1);
        View page = wrap(a, 1).getContentView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.picture_container).getVisibility());
        assertEquals(2, ((LinearLayout) page.findViewById(R.id.ll_dots)).getChildCount());
        assertEquals("杭州美食合集", ((TextView) page.findViewById(R.id.tv_desc)).getText().toString());
        ViewPager2 pictures = page.findViewById(R.id.vp_picture);
        // Four seconds of main-looper time are expected to move the carousel from picture 0 to
        // picture 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pictures.getCurrentItem());
        MediaPlayer player = mediaPlayer(wrap(a, 1));
        assertTrue(player.isPlaying());

        View layer = page.findViewById(R.id.view_click_layer);
        long t = android.os.SystemClock.uptimeMillis();
        // A tap on the click layer, a down and an up 50 ms apart at one point, is expected to
        // pause the music.
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(player.isPlaying());

        page.findViewById(R.id.btn_detail).performClick();
        Intent landing = shadowOf(a).getNextStartedActivity();
        assertEquals(MultiProcessWebViewActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("https://shop.example/ad/502", landing.getStringExtra("url"));

        VideoBean noMusic = list.get(1);
        // With an empty music address, binding the item again must leave no MediaPlayer in the
        // picture holder.
        noMusic.setMusicUrl("");
        wrap(a, 1).setData(noMusic);
        assertNull(mediaPlayer(wrap(a, 1)));
    }

    /**
     * Reads the MediaPlayer two private levels down: the wrapper's picture holder, then its
     * mMediaPlayer field on the holder's runtime class.
     */
    private static MediaPlayer mediaPlayer(VideoPlayWrapViewHolder wrap) throws Exception {
        Field pic = VideoPlayWrapViewHolder.class.getDeclaredField("mPictureAdViewHolder");
        pic.setAccessible(true);
        Object holder = pic.get(wrap);
        Field mp = holder.getClass().getDeclaredField("mMediaPlayer");
        mp.setAccessible(true);
        return (MediaPlayer) mp.get(holder);
    }

    /**
     * The main looper is idled after the click so the sheet's fragment is added before it is
     * looked up by tag.
     */
    private static DialogFragment openMore(VideoPlayActivity a) {
        wrap(a, pager(a).getCurrentItem()).getContentView().findViewById(R.id.btn_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("VideoPlaySettingDialogFragment");
    }

    @Test
    public void moreSheetReportsContinuesAndRemovesAVideoNotOfInterest() {
        List<VideoBean> list = storeFirstPage();
        VideoPlayActivity a = open(0);
        // Logged out, report leads to the login screen; after user 1001 logs in on the server, it
        // opens the report screen for video 501.
        openMore(a).getDialog().findViewById(R.id.btn_report).performClick();
        assertEquals("com.pelbelia.main.activity.LoginTypeActivty", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        TestServer.login(server, "1001");
        openMore(a).getDialog().findViewById(R.id.btn_report).performClick();
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("501", report.getStringExtra("videoId"));

        openMore(a).getDialog().findViewById(R.id.switch_continuous_play).performClick();
        TXVodPlayer first = wrap(a, 0).getPlayer();
        // Seeking to 30 s puts the first video at its end, so the next tick ends play and
        // continuous play moves the pager to page 1.
        first.seek(30);
        Wait.until(() -> pager(a).getCurrentItem() == 1);

        pager(a).setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Marking 501 as not of interest removes it from the stored list and shows a tip; its
        // btn_select opens the reason dialog, found by class among the fragments.
        openMore(a).getDialog().findViewById(R.id.btn_not_interested).performClick();
        Wait.until(() -> a.getSupportFragmentManager().findFragmentByTag("NotInterestTipDialogFragment") != null);
        assertFalse(list.stream().anyMatch(v -> "501".equals(v.getId())));
        DialogFragment tip = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("NotInterestTipDialogFragment");
        tip.getDialog().findViewById(R.id.btn_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment reason = (DialogFragment) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.pelbelia.video.dialog.NotInterestReasonDialogFragment).findFirst().get();
        ViewGroup noSee = reason.getDialog().findViewById(R.id.group_no_see);
        // The choices are filled in later, so the test waits for them before clicking the first
        // choice's first child.
        Wait.until(() -> noSee.getChildCount() > 0);
        ((ViewGroup) noSee.getChildAt(0)).getChildAt(0).performClick();
        Wait.settle();
        Wait.settle();
        reason.getDialog().findViewById(R.id.btn_submit).performClick();
        // The server's first not_interests record must carry 作者 as no_see.
        Wait.until(() -> "作者".equals(server.list("not_interests").get(0).get("no_see")));
    }

    @Test
    public void reportScreenSendsTheChosenReason() {
        TestServer.login(server, "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoReportActivity.class).putExtra("videoId", "502");
        VideoReportActivity a = Robolectric.buildActivity(VideoReportActivity.class, intent).setup().get();
        RadioGroup reasons = a.findViewById(R.id.reason_group);
        Wait.until(() -> reasons.getChildCount() == 4);
        // Nothing is checked yet; the server's first report must hold the third button's reason,
        // so this submit is expected to send none.
        a.findViewById(R.id.btn_submit).performClick();
        ((RadioButton) reasons.getChildAt(2)).setChecked(true);
        a.findViewById(R.id.btn_submit).performClick();
        Wait.until(a::isFinishing);
        assertEquals("虚假诈骗", server.list("reports").get(0).get("reason"));
    }

    @Test
    public void liveVideoPlaysItsStreamInTheMutablePreview() {
        List<VideoBean> list = storeFirstPage();
        VideoPlayActivity a = open(1);
        Wait.until(() -> list.size() == 4);
        // Position 2 of the four-item list is a live item whose player holds the stream address of
        // room 1002.
        pager(a).setCurrentItem(2, false);
        Wait.until(() -> playing(a, 2));
        TXVodPlayer live = wrap(a, 2).getPlayer();
        assertTrue(live.getUrl().endsWith("/files/live/1002.flv"));
        // The static setLivePlayerMute is expected to switch this live player's mute flag both
        // ways.
        VideoPlayWrapViewHolder.setLivePlayerMute(true);
        assertTrue(live.isMute());
        VideoPlayWrapViewHolder.setLivePlayerMute(false);
        assertFalse(live.isMute());
        assertNotNull(live);
    }
}
