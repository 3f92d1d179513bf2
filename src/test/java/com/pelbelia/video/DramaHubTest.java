/*
 * Robolectric tests for the short-drama hub and its older standalone screens, each run against a
 * StandInServer that setUp starts and logs in as user 1001. openHub reaches the hub the way a web
 * page does: it builds the web view activity, takes the bridge registered as AndroidBridge from
 * the WebView shadow, and calls getWebData with "video". The hub must then start in a new task.
 * Tests find the theater and favourite fragments in the hub's fragment manager and force layouts
 * of fixed size so that RecyclerViews bind holders. Clicks are then checked against the server's
 * watch and favourite maps.
 */
package com.pelbelia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelbelia.TestServer;
import com.pelbelia.Wait;
import com.pelbelia.common.activity.MultiProcessWebViewActivity;
import com.pelbelia.common.activity.WebAppInterface;
import com.pelbelia.server.StandInServer;
import com.pelbelia.video.activity.DramaActivity;
import com.pelbelia.video.activity.DramaFavoriteActivity;
import com.pelbelia.video.activity.DramaMainActivity;
import com.pelbelia.video.activity.DramaPlayActivity;
import com.pelbelia.video.fragment.DramaFavoriteFragment;
import com.pelbelia.video.fragment.DramaTheaterFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DramaHubTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.login(server, "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DramaMainActivity openHub() {
        // The URL is only an extra for the web activity, and the test never loads it.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), MultiProcessWebViewActivity.class).putExtra("url", "https://example.org/h5");
        MultiProcessWebViewActivity web = Robolectric.buildActivity(MultiProcessWebViewActivity.class, page).setup().get();
        // Robolectric's WebView shadow keeps the objects passed to addJavascriptInterface, so the
        // bridge method can be called directly without running any script.
        WebAppInterface bridge = (WebAppInterface) shadowOf((android.webkit.WebView) web.findViewById(com.pelbelia.common.R.id.webview1)).getJavascriptInterface("AndroidBridge");
        bridge.getWebData("video");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DramaMainActivity.class.getName(), intent.getComponent().getClassName());
        // The hub must be started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(DramaMainActivity.class, intent).setup().visible().get();
    }

    /**
     * Returns the first attached fragment of the given class. If none is attached, for example
     * because the pager has not created that page yet, it fails with an AssertionError that names
     * the class.
     */
    private static <T extends Fragment> T fragment(DramaMainActivity hub, Class<T> type) {
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type);
    }

    /** The bottom-bar tab that holds the given label (the favourites page has its own tab_favorite). */
    private static View navTab(DramaMainActivity hub, int labelId) {
        // Assumes each label sits directly inside its tab, so the label's parent is the view that
        // receives the click.
        return (View) hub.findViewById(labelId).getParent();
    }

    /**
     * The width is fixed at 480 pixels and the caller chooses the height. The height decides how
     * many rows bind, which the history test uses to leave later rows unbound until it scrolls.
     */
    private static void layout(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
    }

    @Test
    public void hubOpensOnTheTheaterAndSwitchesPages() {
        DramaMainActivity hub = openHub();
        ViewPager pager = hub.findViewById(R.id.view_pager);
        // The hub starts on page 0, the theater.
        assertEquals(0, pager.getCurrentItem());
        navTab(hub, R.id.tv_favorite).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("收藏", ((TextView) hub.findViewById(R.id.tv_title)).getText().toString());
        // The selected tab takes the accent colour 0xFFFF6B35 as its current text colour.
        assertEquals(0xFFFF6B35, ((TextView) hub.findViewById(R.id.tv_favorite)).getCurrentTextColor());
        navTab(hub, R.id.tv_theater).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("乐购微剧", ((TextView) hub.findViewById(R.id.tv_title)).getText().toString());
        // The back button finishes the hub directly instead of switching pages.
        hub.findViewById(R.id.btn_back).performClick();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void theaterShowsTheServersCategoriesScrollsAndOpensADrama() {
        DramaMainActivity hub = openHub();
        View root = fragment(hub, DramaTheaterFragment.class).getView();
        LinearLayout sections = root.findViewById(R.id.content_container);
        // The server's categories produce two sections, and the title of the second one is checked
        // next.
        Wait.until(() -> sections.getChildCount() == 2);
        assertEquals("古装", ((TextView) sections.getChildAt(1).findViewById(R.id.section_title)).getText().toString());
        RecyclerView chips = root.findViewById(R.id.recycler_category);
        // Lays out the whole fragment at 300 pixels high so the chips bind and the second section
        // starts below the top, giving it a positive top.
        layout(root, 300);
        // Tapping chip 1 must scroll the enclosing ScrollView so that its scrollY equals the top
        // of section 1.
        chips.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(sections.getChildAt(1).getTop(), ((ScrollView) sections.getParent()).getScrollY());
        assertTrue(sections.getChildAt(1).getTop() > 0);

        RecyclerView videos = sections.getChildAt(1).findViewById(R.id.recycler_video);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(hub).getNextStartedActivity();
        assertEquals(DramaPlayActivity.class.getName(), play.getComponent().getClassName());
        // The first video in the second section is drama 2.
        assertEquals("2", play.getStringExtra("playlet_id"));
    }

    @Test
    public void historyPagesContinuesAndClears() {
        // The LinkedHashMap keeps insertion order and maps drama id to video id. The last entry,
        // drama 1 at video 103, becomes row 0 with progress at episode 3, so rows show the most
        // recent watch first.
        LinkedHashMap<String, String> history = new LinkedHashMap<>();
        history.put("2", "201");
        history.put("3", "302");
        history.put("1", "103");
        // Seeded before the hub opens, so the first history request already sees it.
        server.video.watches.put("1001", history);
        DramaMainActivity hub = openHub();
        navTab(hub, R.id.tv_favorite).performClick();
        View root = fragment(hub, DramaFavoriteFragment.class).getView();
        RecyclerView list = root.findViewById(R.id.recycler_view);
        // The first page holds two of the three entries, and the third arrives only after
        // scrolling.
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
        Wait.settle();
        // In a list 150 pixels high, scrolling by 40 must load the next page and raise the count
        // to 3.
        layout(list, 150);
        assertEquals("观看至第3集", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.progress)).getText().toString());
        list.scrollBy(0, 40);
        Wait.until(() -> list.getAdapter().getItemCount() == 3);

        // Continue on row 0 must start drama 1 at episode 3, matching the progress text checked
        // above.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_continue).performClick();
        Intent play = shadowOf(hub).getNextStartedActivity();
        assertEquals("1", play.getStringExtra("playlet_id"));
        assertEquals(3, play.getIntExtra("start_episode", 0));

        // Clearing must empty both the adapter and the server's map, which is the same object
        // seeded above, and then show the empty view.
        root.findViewById(R.id.btn_clear_all).performClick();
        Wait.until(() -> list.getAdapter().getItemCount() == 0 && history.isEmpty());
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_view).getVisibility());
        assertEquals("暂无观看记录", ((TextView) root.findViewById(R.id.tv_empty_text)).getText().toString());
    }

    @Test
    public void favoritesTabListsAndCancelsWithoutShowingHistoryRows() {
        // Drama 3 is in history and dramas 1 and 2 are favourites. The hub opens on the theater,
        // but ViewPager already creates the adjacent favourite page, whose list starts on history
        // with one row.
        server.video.watches.put("1001", new LinkedHashMap<>(java.util.Map.of("3", "302")));
        server.video.enshrines.put("1001", new ArrayList<>(List.of("1", "2")));
        DramaMainActivity hub = openHub();
        View root = fragment(hub, DramaFavoriteFragment.class).getView();
        RecyclerView list = root.findViewById(R.id.recycler_view);
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        // Every later clear call fails with code 1001, so its message must show as a toast and the
        // row must stay.
        server.on("Video.delPlayletWatch", req -> {
            throw new StandInServer.Fail(1001, "清空失败");
        });
        root.findViewById(R.id.btn_clear_all).performClick();
        Wait.until(() -> "清空失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getItemCount());

        // 观看记录的回答在切到收藏之后才到
        boolean[] late = new boolean[1];
        server.on("Video.getPlayletWatchLists", req -> {
            try {
                // Blocks this handler for up to 600 ms so the history reply arrives after the
                // switch to favourites below.
                server.wait(600);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            late[0] = true;
            // The reply is one page whose list holds drama 3.
            return StandInServer.info(Map.of("page_count", 1, "list", List.of(Map.of("playlet_info", Map.of("playlet_id", 3, "playlet_name", "校园恋爱日记")))));
        });
        root.findViewById(R.id.tab_history).performClick();
        root.findViewById(R.id.tab_favorite).performClick();
        // Switching tabs empties the list at once. The late history reply must then be dropped,
        // leaving the two favourites rather than the single history row.
        assertEquals(0, list.getAdapter().getItemCount());
        Wait.until(() -> late[0]);
        // Settling after the late reply gives any wrongly applied update time to land before the
        // count is checked.
        Wait.settle();
        assertEquals(2, list.getAdapter().getItemCount());
        layout(list, 400);
        assertEquals("总裁的契约新娘", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        // The second row's button is taken before the first row is removed, so the tap below goes
        // to the holder bound to drama 2 even after the list shifts.
        View second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_cancel);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_cancel).performClick();
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        second.performClick();
        // Both cancels must reach the server and empty user 1001's favourite list.
        Wait.until(() -> server.video.enshrines.get("1001").isEmpty());
        Wait.until(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void olderScreensOpenEachOtherAndSwitchTabs() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DramaActivity.forward(from);
        DramaActivity theater = Robolectric.buildActivity(DramaActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The older standalone theater must build five sections, and its favourite tab opens a
        // separate activity.
        assertEquals(5, ((ViewGroup) theater.findViewById(R.id.content_container)).getChildCount());
        theater.findViewById(R.id.tab_favorite).performClick();
        Intent favIntent = shadowOf(theater).getNextStartedActivity();
        assertEquals(DramaFavoriteActivity.class.getName(), favIntent.getComponent().getClassName());

        DramaFavoriteActivity fav = Robolectric.buildActivity(DramaFavoriteActivity.class, favIntent).setup().get();
        RecyclerView list = fav.findViewById(R.id.recycler_view);
        Wait.settle();
        fav.findViewById(R.id.tab_favorite).performClick();
        // Settles first so pending loads finish before the tab switch; the favourite list then
        // holds five items.
        Wait.until(() -> list.getAdapter().getItemCount() == 5);
        fav.findViewById(R.id.tab_theater).performClick();
        assertEquals(DramaActivity.class.getName(), shadowOf(fav).getNextStartedActivity().getComponent().getClassName());
        // Returning to the theater starts a new theater activity and finishes the favourites
        // screen.
        assertTrue(fav.isFinishing());
    }
}
