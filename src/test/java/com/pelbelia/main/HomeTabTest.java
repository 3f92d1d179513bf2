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
import com.pelbelia.common.event.LocationCityEvent;
import com.pelbelia.common.utils.LocationUtil;
import com.pelbelia.main.activity.ChooseCityActivity;
import com.pelbelia.main.activity.MainActivity;
import com.pelbelia.main.activity.SearchActivity;
import com.pelbelia.server.StandInServer;
import com.pelbelia.video.activity.VideoPlayActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
    private MainActivity mMain;
    private String mTitleAtCityEvent;

    /** Subscribed after the tab, so it sees the title as the tab left it. */
    @Subscribe
    public void onCity(LocationCityEvent e) {
        if ("深圳".equals(e.getCity())) {
            mTitleAtCityEvent = text(mMain, R.id.titleView);
        }
    }

    @Before
    public void setUp() {
        server = TestServer.start();
    }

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

    private MainActivity openHome() {
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().visible();
        mOpened.add(c);
        MainActivity main = c.get();
        Wait.until(() -> "杭州".equals(text(main, R.id.city_name)) && list(main).getAdapter().getItemCount() == 2);
        return main;
    }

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
        tapItem(rv, 0);
        assertEquals("西湖边的日落", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void tappingAVideoChecksItAndOpensThePlayerWhosePagesComeBack() {
        MainActivity main = openHome();
        RecyclerView rv = list(main);
        tapItem(rv, 1);
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals("videoHomeCity", play.getStringExtra("videoKey"));

        Robolectric.buildActivity(VideoPlayActivity.class, play).setup().visible();
        Wait.until(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals(2, ((CommonRefreshView) main.findViewById(R.id.refreshView)).getPageCount());
    }

    @Test
    public void choosingACityReloadsTheTabForIt() {
        MainActivity main = openHome();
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
        assertEquals(2, intent.getIntExtra("type", 0));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().visible().get();
        ((EditText) search.findViewById(R.id.input)).setText("西湖");
        search.findViewById(R.id.btn_search).performClick();
        Wait.until(() -> list(search).getAdapter().getItemCount() == 1);
        tapItem(list(search), 0);
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationEventsRenameAndReloadTheTab() throws Exception {
        MainActivity main = openHome();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        Geocoder geocoder = new Geocoder(RuntimeEnvironment.getApplication(), Locale.CHINA);
        Address address = new Address(Locale.CHINA);
        address.setLocality("深圳");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        Field f = LocationUtil.class.getDeclaredField("mGeocoder");
        f.setAccessible(true);
        f.set(LocationUtil.getInstance(), geocoder);

        mMain = main;
        EventBus.getDefault().register(this);
        try {
            LocationUtil.getInstance().setNeedPostLocationEvent(true);
            LocationUtil.getInstance().startLocation();
            Wait.until(() -> mTitleAtCityEvent != null);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals("深圳", mTitleAtCityEvent);
        assertEquals(114.06, CommonAppConfig.getInstance().getLng(), 0.001);
        assertEquals("深圳", CommonAppConfig.getInstance().getCity());
    }
}
