/*
 * Hosts two fragments, a theater page and a favorites page, in a ViewPager with a custom bottom
 * tab bar and a title bar. Tab clicks move the pager to page 0 or 1, and the page-change listener
 * then restyles the tabs and sets the title. initView registers that listener before initData sets
 * the adapter. initData styles the tabs for page 0 directly, because setting the adapter does not
 * report the first page as selected. Page 0 is the theater fragment and page 1 the favorites
 * fragment, matching their order in mFragments.
 */
package com.pelbelia.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.video.R;
import com.pelbelia.video.fragment.DramaFavoriteFragment;
import com.pelbelia.video.fragment.DramaTheaterFragment;

import java.util.ArrayList;
import java.util.List;

public class DramaMainActivity extends AbsActivity implements View.OnClickListener {

    private View mStatusBarView;
    private View mTitleBar;
    private View mBtnBack;
    private TextView mTvTitle;
    private ViewPager mViewPager;
    private View mTabTheater;
    private View mTabFavorite;
    private ImageView mIconTheater;
    private ImageView mIconFavorite;
    private TextView mTvTheater;
    private TextView mTvFavorite;
    /**
     * Created once in initData and shared with the adapter, which reads it by position.
     */
    private List<Fragment> mFragments;
    private DramaPagerAdapter mPagerAdapter;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only when the caller is not an Activity, as Android requires
     * for such contexts.
     */
    public static void forward(Context context) {
        Intent intent = new Intent(context, DramaMainActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drama_main;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        initView();
        initData();
    }

    private void initView() {
        mStatusBarView = findViewById(R.id.status_bar_view);
        int statusBarHeight = getStatusBarHeight();
        if (statusBarHeight > 0) {
            mStatusBarView.getLayoutParams().height = statusBarHeight;
        }

        mTitleBar = findViewById(R.id.title_bar);
        mBtnBack = findViewById(R.id.btn_back);
        mTvTitle = findViewById(R.id.tv_title);
        mViewPager = findViewById(R.id.view_pager);
        mTabTheater = findViewById(R.id.tab_theater);
        mTabFavorite = findViewById(R.id.tab_favorite);
        mIconTheater = findViewById(R.id.icon_theater);
        mIconFavorite = findViewById(R.id.icon_favorite);
        mTvTheater = findViewById(R.id.tv_theater);
        mTvFavorite = findViewById(R.id.tv_favorite);

        mBtnBack.setOnClickListener(this);
        mTabTheater.setOnClickListener(this);
        mTabFavorite.setOnClickListener(this);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyle(position);
                updateTitleBar(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private int getStatusBarHeight() {
        int result = 0;
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = getResources().getDimensionPixelSize(resId);
        }
        return result;
    }

    private void initData() {
        mFragments = new ArrayList<>();
        mFragments.add(new DramaTheaterFragment());
        mFragments.add(new DramaFavoriteFragment());
        mPagerAdapter = new DramaPagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mPagerAdapter);
        updateTabStyle(0);
    }

    private void updateTabStyle(int position) {
        // Any position other than 0 is styled as the favorites page; the selected tab gets the
        // orange color and its active icon, and the other tab turns grey.
        if (position == 0) {
            mIconTheater.setImageResource(R.drawable.icon_drama_theater);
            mTvTheater.setTextColor(0xFFFF6B35);
            mIconFavorite.setImageResource(R.drawable.icon_drama_favorite);
            mTvFavorite.setTextColor(0xFF888888);
        } else {
            mIconTheater.setImageResource(R.drawable.icon_drama_theater_gray);
            mTvTheater.setTextColor(0xFF888888);
            mIconFavorite.setImageResource(R.drawable.icon_drama_favorite_active);
            mTvFavorite.setTextColor(0xFFFF6B35);
        }
    }

    private void updateTitleBar(int position) {
        // Uses the same split as updateTabStyle: 0 shows the theater title, and any other position
        // shows the favorites title.
        if (position == 0) {
            mTvTitle.setText("乐购微剧");
        } else {
            mTvTitle.setText("收藏");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.tab_theater) {
            // Smooth scroll; the onPageSelected call that follows restyles the tabs, so this
            // branch does not restyle them itself.
            mViewPager.setCurrentItem(0, true);
        } else if (id == R.id.tab_favorite) {
            mViewPager.setCurrentItem(1, true);
        }
    }

    static class DramaPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;

        DramaPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible fragment reaches the
            // resumed state, and the other is held at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances created in initData; FragmentPagerAdapter calls this only when
            // the FragmentManager does not already hold the fragment for that position.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // Reports 0 when no list was given, so the pager shows no pages instead of failing.
            return mFragments != null ? mFragments.size() : 0;
        }
    }
}
