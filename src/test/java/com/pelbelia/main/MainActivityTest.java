/*
 * Checks MainActivity's bottom tab bar, whose first two children are title views for the home and
 * mall tabs. Clicking a title changes which tab container is visible and which title takes the
 * selected color; tabHomeRecommend returns to home, and setChooseCity rewrites the home title.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import com.pelbelia.main.activity.MainActivity;
import com.pelbelia.main.custom.MainHomePagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomeTabAndSwitchesTabs() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View home = activity.findViewById(R.id.tab_home);
        View mall = activity.findViewById(R.id.tab_mall);
        LinearLayout bottom = activity.findViewById(R.id.bottom);
        MainHomePagerTitleView homeTitle = (MainHomePagerTitleView) bottom.getChildAt(0);
        MainHomePagerTitleView mallTitle = (MainHomePagerTitleView) bottom.getChildAt(1);
        assertEquals("同城", homeTitle.getText().toString());
        assertEquals("商城", mallTitle.getText().toString());
        assertEquals(View.VISIBLE, home.getVisibility());
        // 0xFFFF3B5C is the selected title color and 0xFF969696 the unselected one, as the switch
        // below shows.
        assertEquals(0xFFFF3B5C, homeTitle.getCurrentTextColor());

        mallTitle.performClick();
        assertEquals(View.VISIBLE, mall.getVisibility());
        // The hidden tab turns INVISIBLE, not GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, home.getVisibility());
        assertEquals(0xFF969696, homeTitle.getCurrentTextColor());
        assertEquals(0xFFFF3B5C, mallTitle.getCurrentTextColor());

        // Switching back by code restores home's visibility and color just as a click would.
        activity.tabHomeRecommend();
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(0xFFFF3B5C, homeTitle.getCurrentTextColor());

        activity.setChooseCity("杭州");
        assertEquals("杭州", homeTitle.getText().toString());
        // Destroying the controller ends the activity's lifecycle inside the test.
        controller.destroy();
    }
}
