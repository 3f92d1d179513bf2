/*
 * Pager title that remembers the last text color it set. updateColor can then switch between the
 * inherited selected and normal colors and skips the call when the color already matches.
 */
package com.pelbelia.main.custom;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class MainHomePagerTitleView extends ColorTransitionPagerTitleView {
    private int mColor;

    public MainHomePagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void setTextColor(int textColor) {
        mColor = textColor;
        super.setTextColor(textColor);
    }

    public void updateColor(boolean isSelected) {
        int color = isSelected ? mSelectedColor : mNormalColor;
        if (mColor != color) {
            setTextColor(color);
        }
    }
}
