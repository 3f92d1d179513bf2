/*
 * Builds the drama theater screen: a horizontal strip of categories above a vertical stack of
 * sections, one per category, each showing its videos in a three-column grid. loadDataFromApi
 * fetches the categories with their videos. On success, or on a network error using a built-in
 * placeholder list, mCategoryList is filled and the strip and sections are built from it on the UI
 * thread. Each section is tagged with its index, so tapping a category in the strip scrolls the
 * enclosing ScrollView to the section with the same index. Tapping a video with a non-empty id
 * opens the player.
 */
package com.pelbelia.video.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.video.R;
import com.pelbelia.video.activity.DramaPlayActivity;
import com.pelbelia.video.adapter.DramaCategoryAdapter;
import com.pelbelia.video.adapter.DramaVideoAdapter;
import com.pelbelia.video.bean.DramaCategoryBean;
import com.pelbelia.video.bean.DramaVideoBean;
import com.pelbelia.video.http.VideoHttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 短剧主Fragment
 * 顶部横向分类导航 + 垂直分区内容
 */
public class DramaTheaterFragment extends Fragment {

    private RecyclerView mRecyclerCategory;
    private LinearLayout mContentContainer;

    private DramaCategoryAdapter mCategoryAdapter;
    /**
     * Source for both the strip and the sections; their positions match because both are built
     * from this list in the same order.
     */
    private List<DramaCategoryBean> mCategoryList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drama_theater, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerCategory = view.findViewById(R.id.recycler_category);
        mContentContainer = view.findViewById(R.id.content_container);

        mRecyclerCategory.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        
        loadDataFromApi();
    }

    private void loadDataFromApi() {
        VideoHttpUtil.getPlayletListsIndex(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // A non-zero code or an empty info array leaves the screen empty; unlike onError,
                // this path does not fall back to the placeholder list.
                if (code != 0 || info.length <= 0) {
                    return;
                }
                
                JSONObject json = JSON.parseObject(info[0]);
                if (json == null) {
                    return;
                }
                
                // The categories, each with its video list, are the JSON array under the playlet
                // key of the first info string.
                List<DramaCategoryBean> list = JSON.parseArray(
                    json.getString("playlet"),
                    DramaCategoryBean.class
                );
                
                // An empty or missing category list also leaves the screen as it is.
                if (list == null || list.isEmpty()) {
                    return;
                }

                mCategoryList = list;

                // The UI work is posted to the activity's main thread, and it is skipped once the
                // fragment is no longer attached.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        initCategoryAdapter();
                        loadAllSections();
                    });
                }
            }

            @Override
            public void onError() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // A network error shows placeholder categories instead of a blank screen.
                        initDefaultData();
                    });
                }
            }
        });
    }

    private void initCategoryAdapter() {
        if (getContext() == null) {
            return;
        }
        mCategoryAdapter = new DramaCategoryAdapter(getContext(), mCategoryList);
        // A category tap scrolls to the section built at the same index.
        mCategoryAdapter.setOnCategoryClickListener((position, category) -> {
            scrollToSection(position);
        });
        mRecyclerCategory.setAdapter(mCategoryAdapter);
    }

    /**
     * Builds five local categories with ids "0" to "4", each holding six placeholder videos.
     */
    private void initDefaultData() {
        mCategoryList = new ArrayList<>();
        String[] categories = {"普法教育", "院校招生", "重生打脸", "架空历史", "无敌系统"};

        for (int i = 0; i < categories.length; i++) {
            DramaCategoryBean category = new DramaCategoryBean();
            category.setId(String.valueOf(i));
            category.setName(categories[i]);
            category.setVideoList(getMockVideoList(categories[i]));
            mCategoryList.add(category);
        }

        initCategoryAdapter();
        loadAllSections();
    }

    /**
     * Placeholder videos get ids "0" to "5", the category name plus a suffix as their title, and
     * an empty thumbnail. Their ids are non-empty, so they pass the click check in
     * loadAllSections.
     */
    private List<DramaVideoBean> getMockVideoList(String categoryName) {
        List<DramaVideoBean> list = new ArrayList<>();
        String[] videoSuffix = {"视频1", "视频2", "视频3", "视频4", "视频5", "视频6"};
        for (int i = 0; i < videoSuffix.length; i++) {
            DramaVideoBean video = new DramaVideoBean();
            video.setId(String.valueOf(i));
            video.setTitle(categoryName + videoSuffix[i]);
            video.setThumb("");
            list.add(video);
        }
        return list;
    }

    private void loadAllSections() {
        if (getContext() == null || mCategoryList == null) return;
        // Old sections are removed first, so a second call does not stack them.
        mContentContainer.removeAllViews();

        for (int i = 0; i < mCategoryList.size(); i++) {
            DramaCategoryBean category = mCategoryList.get(i);
            View sectionView = LayoutInflater.from(getContext()).inflate(
                R.layout.item_drama_section, mContentContainer, false);
            // scrollToSection finds this section again by this tag.
            sectionView.setTag("section_" + i);

            TextView tvTitle = sectionView.findViewById(R.id.section_title);
            tvTitle.setText(category.getName());

            RecyclerView recyclerVideo = sectionView.findViewById(R.id.recycler_video);
            recyclerVideo.setLayoutManager(new GridLayoutManager(getContext(), 3));
            // Three columns with 20 px of spacing, outer edges included; see
            // GridSpacingItemDecoration for how the spacing is split.
            recyclerVideo.addItemDecoration(new GridSpacingItemDecoration(3, 20, true));

            DramaVideoAdapter videoAdapter = new DramaVideoAdapter(getContext(), category.getVideoList());
            videoAdapter.setOnVideoClickListener((position, video) -> {
                // A video with a null or empty id does not open the player.
                if (video.getId() != null && !video.getId().isEmpty()) {
                    DramaPlayActivity.forward(getContext(), video.getId());
                }
            });
            recyclerVideo.setAdapter(videoAdapter);

            mContentContainer.addView(sectionView);
        }
    }

    private void scrollToSection(int position) {
        // An index with no section finds no view, and nothing happens.
        View sectionView = mContentContainer.findViewWithTag("section_" + position);
        // getTop is measured within the container, which the cast takes to be the ScrollView's
        // direct child, so the value serves as the scroll offset.
        if (sectionView != null) {
            ((ScrollView) mContentContainer.getParent()).scrollTo(0, sectionView.getTop());
        }
    }

    /**
     * Gives grid items equal gaps by splitting the spacing between neighbours in each row. With
     * includeEdge, the outer edges and the first row's top also get the full spacing; without it,
     * only inner gaps and the tops of rows after the first get it.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;

            if (includeEdge) {
                // Example with 3 columns and 20 px: the lefts are 20, 14 and 7 and the rights are
                // 6, 13 and 20. Each inner gap is therefore 6+14 or 13+7, which is 20, and each
                // outer edge is 20.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // With the same numbers but no edges, the lefts are 0, 6 and 13 and the rights are
                // 14, 7 and 0, again leaving 20 between columns.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
