/*
 * Drives the live-room screens through the web page bridge against a test server. Each test calls
 * a command on the page's JavaScript interface, takes the activity start that Robolectric's shadow
 * application recorded, and builds that activity itself to check its views. The first test plants
 * a player in the feed's static preview field so it can watch the room mute that player while open
 * and unmute it on close. It also sends a first-frame event by reflection to a room that was
 * closed before its fade-in.
 */
package com.pelbelia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.TestServer;
import com.pelbelia.Wait;
import com.pelbelia.common.activity.MultiProcessWebViewActivity;
import com.pelbelia.common.activity.WebAppInterface;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.main.activity.LiveSquareActivity;
import com.pelbelia.server.StandInServer;
import com.pelbelia.video.activity.LiveAudienceActivity;
import com.pelbelia.video.views.VideoPlayWrapViewHolder;
import com.tencent.rtmp.TXVodPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the web view activity on a fixed page address and returns the object it registered as
     * the AndroidBridge JavaScript interface, read through the WebView shadow, so tests call page
     * commands as the page script would; each call builds a new activity.
     */
    private WebAppInterface bridge() {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), MultiProcessWebViewActivity.class).putExtra("url", "https://example.org/h5");
        MultiProcessWebViewActivity web = Robolectric.buildActivity(MultiProcessWebViewActivity.class, page).setup().get();
        return (WebAppInterface) shadowOf((WebView) web.findViewById(com.pelbelia.common.R.id.webview1)).getJavascriptInterface("AndroidBridge");
    }

    @Test
    public void pageCommandOpensTheRoomWhichFadesInAtTheFirstFrameAndMutesTheFeed() throws Exception {
        // The preview player is a static field of VideoPlayWrapViewHolder; setting it by
        // reflection lets the test read its mute flag while the room is open and after it closes.
        // It is set back to null at the end so it does not stay there after this test.
        TXVodPlayer feedPreview = new TXVodPlayer(RuntimeEnvironment.getApplication());
        Field preview = VideoPlayWrapViewHolder.class.getDeclaredField("sLivePlayer");
        preview.setAccessible(true);
        preview.set(null, feedPreview);

        bridge().getWebDataCommon("liveroom", "1002");
        // The command starts the room asynchronously, so the test waits until a start is recorded
        // before taking it with getNextStartedActivity.
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveAudienceActivity.class.getName(), intent.getComponent().getClassName());

        // Only create runs at first, so the alpha can be read before start: the window begins
        // fully transparent and is expected to reach alpha 1 only after the lifecycle has run.
        ActivityController<LiveAudienceActivity> c = Robolectric.buildActivity(LiveAudienceActivity.class, intent).create();
        LiveAudienceActivity room = c.get();
        assertEquals(0f, room.getWindow().getDecorView().getAlpha(), 0.001);
        c.start().resume().visible();
        assertEquals("阿强", ((TextView) room.findViewById(R.id.name)).getText().toString());
        assertEquals("晚间闲聊", ((TextView) room.findViewById(R.id.title)).getText().toString());
        Wait.until(() -> room.getWindow().getDecorView().getAlpha() == 1f);
        assertTrue(feedPreview.isMute());

        // Closing must give the preview back its sound, so the mute flag is expected to go from
        // true to false across the close.
        room.findViewById(R.id.btn_close).performClick();
        Wait.until(room::isFinishing);
        assertFalse(feedPreview.isMute());

        // 淡入前关掉的页面，在淡出时到了首帧，也照样关闭
        LiveAudienceActivity early = Robolectric.buildActivity(LiveAudienceActivity.class, intent).create().get();
        early.findViewById(R.id.btn_close).performClick();
        // The field is declared on com.pelbelia.live.activity.LiveAudienceActivity, so it is
        // looked up there; the first-frame event then goes straight to its view holder with a null
        // player and bundle, and the room must still finish.
        Field holder = com.pelbelia.live.activity.LiveAudienceActivity.class.getDeclaredField("mLivePlayViewHolder");
        holder.setAccessible(true);
        ((com.pelbelia.live.views.LivePlayTxViewHolder) holder.get(early)).onPlayEvent(null, com.tencent.rtmp.TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, null);
        Wait.until(early::isFinishing);
        preview.set(null, null);
    }

    @Test
    public void lockedRoomShowsItsTipAndEndedRoomsAreRefused() {
        // Room 1001 opens nothing; the wait ends only when the ended-broadcast toast is the latest
        // one.
        bridge().getWebDataCommon("liveroom", "1001");
        Wait.until(() -> "直播已结束".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveAudienceActivity.class);
        com.pelbelia.common.bean.LiveBean bean = new com.pelbelia.common.bean.LiveBean();
        bean.setUserNiceName("丽丽");
        // forward builds and starts the intent itself; the recorded start replaces the intent made
        // above.
        com.pelbelia.live.activity.LiveAudienceActivity.forward(RuntimeEnvironment.getApplication(), bean, 0, 0, "", 0, 1, "", true);
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LiveAudienceActivity room = Robolectric.buildActivity(LiveAudienceActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, room.findViewById(R.id.lock_tip).getVisibility());
    }

    @Test
    public void liveSquareListsTheRoomsLiveNowAndOpensOne() {
        bridge().getWebData("livelist");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveSquareActivity.class.getName(), intent.getComponent().getClassName());
        LiveSquareActivity square = Robolectric.buildActivity(LiveSquareActivity.class, intent).setup().visible().get();
        RecyclerView rv = ((CommonRefreshView) square.findViewById(R.id.refreshView)).getRecyclerView();
        Wait.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        // An explicit measure and layout at 480 by 1000 pixels makes the list bind its rows, so
        // findViewHolderForAdapterPosition has a holder at position 1 to click.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1000);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent room = shadowOf(square).getNextStartedActivity();
        assertEquals(LiveAudienceActivity.class.getName(), room.getComponent().getClassName());
        // The clicked second row passes its room as the liveBean extra with uid 1003, and that
        // room opens with lock_tip shown.
        assertEquals("1003", ((com.pelbelia.common.bean.LiveBean) room.getParcelableExtra("liveBean")).getUid());
        LiveAudienceActivity locked = Robolectric.buildActivity(LiveAudienceActivity.class, room).setup().get();
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lock_tip).getVisibility());
    }
}
