package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stand-in for MagicIndicator's ColorTransitionPagerTitleView (the library is not served):
 * a centred tab title whose text colour moves from the normal to the selected colour.
 */
public class ColorTransitionPagerTitleView extends AppCompatTextView {

    protected int mSelectedColor;
    protected int mNormalColor;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    /**
     * fraction 0 shows the normal colour, 1 the selected colour
     */
    public void onEnter(float fraction) {
        setTextColor((Integer) new ArgbEvaluator().evaluate(fraction, mNormalColor, mSelectedColor));
    }
}
