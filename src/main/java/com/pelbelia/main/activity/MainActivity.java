package com.pelbelia.main.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.custom.MainHomePagerTitleView;

/**
 * 主页：同城、商城两个 tab
 */
public class MainActivity extends AbsActivity {

    private View[] mTabViews;
    private MainHomePagerTitleView[] mTitleViews;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void main() {
        mTabViews = new View[]{findViewById(R.id.tab_home), findViewById(R.id.tab_mall)};
        String[] titles = {getString(R.string.main_home), getString(R.string.main_mall)};
        LinearLayout bottom = findViewById(R.id.bottom);
        mTitleViews = new MainHomePagerTitleView[titles.length];
        for (int i = 0; i < titles.length; i++) {
            MainHomePagerTitleView titleView = new MainHomePagerTitleView(mContext);
            titleView.setNormalColor(0xFF969696);
            titleView.setSelectedColor(0xFFFF3B5C);
            titleView.setText(titles[i]);
            titleView.setTextSize(16);
            final int position = i;
            titleView.setOnClickListener(v -> showTab(position));
            bottom.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            mTitleViews[i] = titleView;
        }
        showTab(0);
        CommonHttpUtil.getConfig();
    }

    private void showTab(int position) {
        for (int i = 0; i < mTabViews.length; i++) {
            mTabViews[i].setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
            mTitleViews[i].updateColor(i == position);
        }
    }

    /**
     * 回到同城 tab
     */
    public void tabHomeRecommend() {
        showTab(0);
    }

    /**
     * 同城 tab 的标题显示选择的城市
     */
    public void setChooseCity(String city) {
        mTitleViews[0].setText(city);
    }
}
