/*
 * Exercises the home tab's city video list against a local test server. The main activity is
 * opened and awaited until its city and first page of videos arrive. Clicks, scrolls, activity
 * results and a simulated location fix then drive it, and the test checks titles, list contents,
 * started intents and toasts. Main activities opened here are kept in mOpened and torn down before
 * the server stops.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.TestServer;
import com.pelbelia.Wait;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.utils.LocationUtil;
import com.pelbelia.main.activity.ChooseCityActivity;
import com.pelbelia.main.activity.MainActivity;
import com.pelbelia.main.activity.SearchActivity;
import com.pelbelia.server.StandInServer;
import com.pelbelia.video.activity.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    /**
     * Controllers of the opened main activities; tearDown pauses, stops and destroys each one
     * before stopping the server.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> mOpened = new java.util.ArrayList<>();

    @After
    public void tearDown() {
        for (org.robolectric.android.controller.ActivityController<?> c : mOpened) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    private static RecyclerView list(Activity a) {
        return ((CommonRefreshView) a.findViewById(R.id.refreshView)).getRecyclerView();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the main activity and waits until the city label reads 杭州 and the first page holds 4
     * videos, which is the starting state the home tests assume.
     */
    private MainActivity openHome() {
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().visible();
        mOpened.add(c);
        MainActivity main = c.get();
        Wait.until(() -> "杭州".equals(text(main, R.id.city_name)) && list(main).getAdapter().getItemCount() == 4);
        return main;
    }

    /**
     * Measuring and laying out at a fixed 480×2000 makes the list bind holders, so the requested
     * position has one to click.
     */
    private static void tapItem(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void homeTabListsTheCitysVideosAndAdoptsTheServersCity() {
        MainActivity main = openHome();
        assertEquals("杭州", text(main, R.id.titleView));
        RecyclerView rv = list(main);
        assertEquals("西湖边的日落", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        // Scrolling to the end requests the next page, which adds one video and takes the list
        // from 4 items to 5.
        rv.scrollBy(0, 2000);
        Wait.until(() -> rv.getAdapter().getItemCount() == 5);
    }

    @Test
    public void tappingAVideoChecksItAndOpensThePlayerWhosePagesComeBack() {
        MainActivity main = openHome();
        RecyclerView rv = list(main);
        // The intent for item 3 carries its position and the key under which the list is shared
        // with the player.
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(3, play.getIntExtra("position", -1));
        assertEquals("videoHomeCity", play.getStringExtra("videoKey"));

        // The player, opened with that intent, loads further pages through the shared key, and the
        // home list picks them up: it grows to 5 items and its page count reaches 3.
        Robolectric.buildActivity(VideoPlayActivity.class, play).setup().visible();
        Wait.until(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals(3, ((CommonRefreshView) main.findViewById(R.id.refreshView)).getPageCount());
    }

    @Test
    public void choosingACityReloadsTheTabForIt() {
        MainActivity main = openHome();
        // The city label opens ChooseCityActivity for a result; its list has 6 entries, and entry
        // 4 is 上海, which comes back as toName.
        main.findViewById(R.id.ll_name).performClick();
        Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ChooseCityActivity.class.getName(), choose.getComponent().getClassName());

        ChooseCityActivity chooser = Robolectric.buildActivity(ChooseCityActivity.class, choose).setup().visible().get();
        RecyclerView cities = chooser.findViewById(R.id.recyclerView);
        Wait.until(() -> cities.getAdapter() != null && cities.getAdapter().getItemCount() == 6);
        tapItem(cities, 4);
        assertTrue(chooser.isFinishing());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals("上海", result.getStringExtra("toName"));

        // Feeding the result back retitles the tab, puts the city first in the bottom bar and
        // reloads the list with that city's videos; item 1 there is a paid video that shows a
        // toast instead of playing.
        shadowOf(main).receiveResult(choose, Activity.RESULT_OK, result);
        assertEquals("上海", text(main, R.id.titleView));
        LinearLayout bottom = main.findViewById(R.id.bottom);
        assertEquals("上海", ((TextView) bottom.getChildAt(0)).getText().toString());
        Wait.until(() -> "上海".equals(((com.pelbelia.main.adapter.MainHomeNearAdapter) list(main).getAdapter()).getList().get(0).getCity()));
        tapItem(list(main), 1);
        Wait.until(() -> "该视频需付费观看".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchFindsVideosAndPlaysThem() {
        MainActivity main = openHome();
        main.findViewById(R.id.search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Search is opened with type 2.
        assertEquals(2, intent.getIntExtra("type", 0));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().visible().get();
        ((EditText) search.findViewById(R.id.input)).setText("西湖");
        search.findViewById(R.id.btn_search).performClick();
        Wait.until(() -> list(search).getAdapter().getItemCount() == 1);
        ((EditText) search.findViewById(R.id.input)).setText(" ");
        search.findViewById(R.id.btn_search).performClick();
        Wait.settle();
        assertEquals(1, list(search).getAdapter().getItemCount());
        tapItem(list(search), 0);
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // Page 2 is loaded through the helper stored under "videoSearch" after the search, and it
        // must succeed with code 0.
        int[] code = {-1};
        com.pelbelia.video.utils.VideoStorge.getInstance().getDataHelper("videoSearch").loadData(2, new com.pelbelia.common.http.HttpCallback() {
            @Override
            public void onSuccess(int c, String msg, String[] info) {
                code[0] = c;
            }
        });
        Wait.until(() -> code[0] != -1);
        assertEquals(0, code[0]);
    }

    @Test
    public void theLocatedCityDrivesTheTab() throws Exception {
        // The coarse permission and an enabled network provider with a fix let the app locate
        // itself; the Geocoder injected through reflection into LocationUtil's mGeocoder answers
        // with locality 上海, so the tab must show 上海 instead of 杭州.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        Geocoder geocoder = new Geocoder(RuntimeEnvironment.getApplication(), Locale.CHINA);
        Address address = new Address(Locale.CHINA);
        address.setLocality("上海");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        Field f = LocationUtil.class.getDeclaredField("mGeocoder");
        f.setAccessible(true);
        f.set(LocationUtil.getInstance(), geocoder);

        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().visible();
        mOpened.add(c);
        MainActivity main = c.get();
        // Waits for the city and a 2-item list, then settles so any late update would show before
        // the checks that the labels and every listed video are in 上海.
        Wait.until(() -> "上海".equals(CommonAppConfig.getInstance().getCity()) && list(main).getAdapter().getItemCount() == 2);
        Wait.settle();
        assertEquals("上海", text(main, R.id.city_name));
        assertEquals("上海", text(main, R.id.titleView));
        for (com.pelbelia.common.bean.VideoBean v : ((com.pelbelia.main.adapter.MainHomeNearAdapter) list(main).getAdapter()).getList()) {
            assertEquals("上海", v.getCity());
        }
    }
}
