/*
 * Builds a drama browsing screen from locally generated data: five category names each get six
 * placeholder videos. The data is shown twice, as a horizontal category strip and as stacked
 * sections that each hold a three-column grid. main runs initView before initData, because
 * initData attaches adapters to views that initView looks up. mCategoryList feeds both the strip
 * and the sections, so a strip position equals a section index, and scrollToSection finds a
 * section by its "section_" tag. The favorites tab hands off to DramaFavoriteActivity.
 */
package com.pelbelia.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.video.R;
import com.pelbelia.video.adapter.DramaCategoryAdapter;
import com.pelbelia.video.adapter.DramaVideoAdapter;
import com.pelbelia.video.bean.DramaCategoryBean;
import com.pelbelia.video.bean.DramaVideoBean;

import java.util.ArrayList;
import java.util.List;

public class DramaActivity extends AbsActivity implements View.OnClickListener {

    private RecyclerView mRecyclerCategory;
    private LinearLayout mContentContainer;
    private View mTabTheater;
    private View mTabFavorite;
    private DramaCategoryAdapter mCategoryAdapter;
    private List<DramaCategoryBean> mCategoryList;

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a Context that is
     * not an Activity, such as an application or service context; an Activity context starts it in
     * its own task.
     */
    public static void forward(Context context) {
        Intent intent = new Intent(context, DramaActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drama;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        initView();
        initData();
    }

    private void initView() {
        View statusBarView = findViewById(R.id.status_bar_view);
        // A result of 0 means the system dimension was not found, so the status bar spacer keeps
        // the height given in its layout.
        int statusBarHeight = getStatusBarHeight();
        if (statusBarHeight > 0) {
            statusBarView.getLayoutParams().height = statusBarHeight;
        }

        findViewById(R.id.btn_back).setOnClickListener(this);
        mRecyclerCategory = findViewById(R.id.recycler_category);
        mContentContainer = findViewById(R.id.content_container);
        mTabTheater = findViewById(R.id.tab_theater);
        mTabFavorite = findViewById(R.id.tab_favorite);

        mTabTheater.setOnClickListener(this);
        mTabFavorite.setOnClickListener(this);

        mRecyclerCategory.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when no such resource exists, which leaves result at 0.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = getResources().getDimensionPixelSize(resId);
        }
        return result;
    }

    private void initData() {
        mCategoryList = new ArrayList<>();
        String[] categories = {"普法教育", "院校招生", "重生打脸", "架空历史", "无敌系统"};
        
        // Ids are the array indexes as strings, so the categories get ids "0" to "4" in display
        // order.
        for (int i = 0; i < categories.length; i++) {
            DramaCategoryBean category = new DramaCategoryBean();
            category.setId(String.valueOf(i));
            category.setName(categories[i]);
            category.setVideoList(getMockVideoList(categories[i]));
            mCategoryList.add(category);
        }

        mCategoryAdapter = new DramaCategoryAdapter(this, mCategoryList);
        // The click position is the category's index in mCategoryList, which is the same index
        // loadAllSections puts into each section's tag.
        mCategoryAdapter.setOnCategoryClickListener((position, category) -> {
            scrollToSection(position);
        });
        mRecyclerCategory.setAdapter(mCategoryAdapter);

        // Must run after mCategoryList is filled, since it builds one section per category.
        loadAllSections();
    }

    private List<DramaVideoBean> getMockVideoList(String categoryName) {
        List<DramaVideoBean> list = new ArrayList<>();
        String[] titles = {
                categoryName + "视频1",
                categoryName + "视频2",
                categoryName + "视频3",
                categoryName + "视频4",
                categoryName + "视频5",
                categoryName + "视频6"
        };
        // Each call yields six videos with ids "0" to "5" and an empty thumb; the ids repeat
        // across categories, so they are unique only within one category.
        for (int i = 0; i < titles.length; i++) {
            DramaVideoBean video = new DramaVideoBean();
            video.setId(String.valueOf(i));
            video.setTitle(titles[i]);
            video.setThumb("");
            list.add(video);
        }
        return list;
    }

    private void loadAllSections() {
        // Clearing first keeps a repeated call from stacking duplicate sections.
        mContentContainer.removeAllViews();
        for (int i = 0; i < mCategoryList.size(); i++) {
            DramaCategoryBean category = mCategoryList.get(i);
            // Inflating with the container as parent but attachToRoot false applies the
            // container's layout params; addView attaches the view later.
            View sectionView = LayoutInflater.from(this).inflate(R.layout.item_drama_section, mContentContainer, false);
            // This tag is the only link scrollToSection uses to find the section; for example,
            // index 2 becomes "section_2".
            sectionView.setTag("section_" + i);

            TextView tvTitle = sectionView.findViewById(R.id.section_title);
            tvTitle.setText(category.getName());

            RecyclerView recyclerVideo = sectionView.findViewById(R.id.recycler_video);
            // Three columns lay out the six videos of a category as two rows.
            recyclerVideo.setLayoutManager(new GridLayoutManager(this, 3));
            DramaVideoAdapter adapter = new DramaVideoAdapter(this, category.getVideoList());
            adapter.setOnVideoClickListener((pos, video) -> {
            });
            recyclerVideo.setAdapter(adapter);

            mContentContainer.addView(sectionView);
        }
    }

    private void scrollToSection(int position) {
        // A position with no matching section does nothing. The cast assumes that
        // mContentContainer's direct parent is a ScrollView and fails otherwise. getTop is
        // measured inside the container, so it scrolls the section to the top only while the
        // container itself starts at the top of the ScrollView.
        View target = mContentContainer.findViewWithTag("section_" + position);
        if (target != null) {
            ((ScrollView) mContentContainer.getParent()).scrollTo(0, target.getTop());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.tab_theater) {
            // already on the theater page
        } else if (id == R.id.tab_favorite) {
            DramaFavoriteActivity.forward(this);
        }
    }
}
