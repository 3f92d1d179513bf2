/*
 * Tests the video and live order lists behind the HotUp detail view holders. Each holder is
 * attached to a FrameLayout in a visible host activity and driven against a local test server.
 * Holders are created, given init and then loadData, and lists are laid out on each lookup so item
 * holders can be found. The live tests follow the go-live button through its teenager-mode, login
 * and ban checks to the anchor room and the server's live record.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.TestServer;
import com.pelbelia.Wait;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.live.activity.LiveAnchorActivity;
import com.pelbelia.main.views.HotUpDetailLiveVh;
import com.pelbelia.main.views.HotUpDetailVideoVh;
import com.pelbelia.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HotUpTest {

    private StandInServer server;
    /**
     * Host activity and container that every holder is built on; both are rebuilt before each
     * test.
     */
    private AppCompatActivity host;
    private FrameLayout frame;

    @Before
    public void setUp() {
        server = TestServer.start();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        frame = new FrameLayout(host);
        host.setContentView(frame);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Lays the list out at 480×1000 on every call, so holders exist for fresh items after a
     * reload.
     */
    private static RecyclerView list(View root) {
        RecyclerView rv = ((CommonRefreshView) root.findViewById(R.id.refreshView)).getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1000);
        return rv;
    }

    @Test
    public void videoOrdersFollowTheChosenFilter() {
        TestServer.login(server, "1001");
        HotUpDetailVideoVh vh = new HotUpDetailVideoVh(host, frame);
        vh.init();
        vh.loadData();
        View root = vh.getContentView();
        Wait.until(() -> list(root).getAdapter() != null && list(root).getAdapter().getItemCount() == 1);
        // The status group opens a popup; choosing done updates the status label and reloads the
        // list with completed orders, which takes it from 1 item to 2.
        root.findViewById(R.id.group_status).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_done).performClick();
        assertEquals("已完成", ((TextView) root.findViewById(R.id.tv_status)).getText().toString());
        Wait.until(() -> list(root).getAdapter().getItemCount() == 2);
        assertEquals("运河夜景 推广", ((TextView) list(root).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        vh.onDestroy();
    }

    /**
     * Builds the live order holder and runs init before loadData.
     */
    private HotUpDetailLiveVh liveOrders() {
        HotUpDetailLiveVh vh = new HotUpDetailLiveVh(host, frame);
        vh.init();
        vh.loadData();
        return vh;
    }

    @Test
    public void goLiveOpensTheAnchorRoomWhichTheLiveListShowsUntilItCloses() {
        TestServer.login(server, "1001");
        HotUpDetailLiveVh vh = liveOrders();
        View root = vh.getContentView();
        Wait.until(() -> list(root).getAdapter() != null && list(root).getAdapter().getItemCount() == 1);
        // The go-live button starts LiveAnchorActivity; once its room title has loaded, the
        // server's lives record for uid 1001 has islive 1, and closing the room sets it back to 0.
        list(root).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_live).performClick();
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        android.content.Intent anchor = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveAnchorActivity.class.getName(), anchor.getComponent().getClassName());
        LiveAnchorActivity room = Robolectric.buildActivity(LiveAnchorActivity.class, anchor).setup().get();
        Wait.until(() -> "小美的直播间".contentEquals(((TextView) room.findViewById(R.id.title)).getText()));
        Map<String, Object> live = server.list("lives").stream().filter(l -> "1001".equals(l.get("uid"))).findFirst().get();
        assertEquals(1, ((Number) live.get("islive")).intValue());
        room.findViewById(R.id.btn_close).performClick();
        Wait.until(() -> ((Number) live.get("islive")).intValue() == 0);
    }

    @Test
    public void goLiveIsRefusedInTeenagerModeLoggedOutOrBannedAndCancelDropsACheck() {
        // The holder first loads before any login, then loads again after logging in as 1001 so
        // the list holds its one order.
        HotUpDetailLiveVh vh = liveOrders();
        View root = vh.getContentView();
        TestServer.login(server, "1001");
        vh.loadData();
        Wait.until(() -> list(root).getAdapter() != null && list(root).getAdapter().getItemCount() == 1);
        View goLive = list(root).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_live);

        // With teenager mode on, the click is refused with a toast.
        CommonAppConfig.getInstance().setTeenagerMode(1);
        goLive.performClick();
        assertEquals("青少年模式下无法使用该功能", ShadowToast.getTextOfLatestToast());
        CommonAppConfig.getInstance().setTeenagerMode(0);

        // With the login info cleared, the click leads to the login-type screen.
        CommonAppConfig.getInstance().setLoginInfo("", "", false);
        Wait.settle();
        Wait.settle();
        goLive.performClick();
        assertEquals("com.pelbelia.main.activity.LoginTypeActivty", shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // User 1002 is refused with the banned toast.
        TestServer.login(server, "1002");
        Wait.settle();
        Wait.settle();
        goLive.performClick();
        Wait.until(() -> "您已被禁止开播".equals(ShadowToast.getTextOfLatestToast()));

        // With 1001 the check starts, but destroying the holder right after the click means no
        // activity is ever started.
        TestServer.login(server, "1001");
        Wait.settle();
        Wait.settle();
        goLive.performClick();
        vh.onDestroy();
        Wait.settle();
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
