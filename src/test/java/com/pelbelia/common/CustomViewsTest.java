/*
 * Renders and drives three custom views under native graphics, so drawn pixels can really be read
 * back. A shared helper lets each view choose its own size, lays it out and draws it into a
 * bitmap. The tests then check the badge's size and paint, that the marquee text view reports
 * focus without anyone requesting it, and that the loading view's two animators move in opposite
 * directions. They also check that stopping the loading view hides it.
 */
package com.pelbelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.pelbelia.common.custom.GuildBadgeView;
import com.pelbelia.common.custom.MarqueeTextView;
import com.pelbelia.video.custom.DouyinLoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

    /**
     * UNSPECIFIED in both directions lets the view report its natural size, and the bitmap is made
     * exactly that size, so a view measuring zero wide or high would fail in createBitmap.
     */
    private static Bitmap draw(View v) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(spec, spec);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void guildBadgeSizesToItsTextAndDrawsTheGradient() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        float d = activity.getResources().getDisplayMetrics().density;
        GuildBadgeView badge = new GuildBadgeView(activity);
        badge.setText("公会");
        Bitmap bitmap = draw(badge);
        // Height is 21 dp rounded to the nearest pixel, with one pixel of slack: at density 2, 21
        // * 2 + 0.5 = 42.5 truncates to 42.
        assertEquals((int) (21 * d + 0.5f), bitmap.getHeight(), 1);
        assertTrue(bitmap.getWidth() >= (int) ((18 + 28 + 6) * d));
        // A non-transparent pixel in the middle, just above the bottom edge, shows that paint
        // reached the badge's lower area and not only the text.
        assertTrue(Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 2)) > 0);
    }

    @Test
    public void marqueeTextRunsWithoutFocus() {
        MarqueeTextView text = new MarqueeTextView(Robolectric.buildActivity(Activity.class).setup().get());
        // No requestFocus call is made, so the view must report itself focused on its own, which
        // is what a TextView marquee needs in order to scroll.
        assertTrue(text.isFocused());
    }

    @Test
    public void loadingBallsPulseInOppositePhase() throws Exception {
        DouyinLoadingView view = new DouyinLoadingView(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(draw(view).getWidth() > 0);
        view.startAnimation();
        // The animator set is private; reflection reads it so its children can be positioned
        // directly.
        Field f = DouyinLoadingView.class.getDeclaredField("mAnimatorSet");
        f.setAccessible(true);
        // Robolectric does not call the view's setters: move the set to half a cycle by hand.
        AnimatorSet set = (AnimatorSet) f.get(view);
        set.pause();
        set.setCurrentPlayTime(400);
        List<Animator> anims = set.getChildAnimations();
        // Child 0 and child 1 are taken as the red and cyan animators in that order; at the same
        // play time one must be well below and the other near the top of its range.
        float red = (Float) ((ValueAnimator) anims.get(0)).getAnimatedValue();
        float cyan = (Float) ((ValueAnimator) anims.get(1)).getAnimatedValue();
        assertTrue("red shrinks to " + red, red < 0.6f);
        assertTrue("cyan grows to " + cyan, cyan > 0.95f);
        // Stopping must also hide the view, not only end the animators.
        view.stopAnimation();
        assertEquals(View.GONE, view.getVisibility());
    }
}
