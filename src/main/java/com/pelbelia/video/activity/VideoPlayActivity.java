/*
 * Plays a vertically paged list of short videos taken from VideoStorge under the key in the
 * intent, with one VideoPlayWrapViewHolder per ViewPager2 page. play pauses the previous page,
 * then starts a video at once if its id is in mAllowed, or asks CheckVideoPresenter first. When
 * the current page is within two of the end, loadMore asks the key's VideoScrollDataHelper for the
 * next page, appends it to mList and posts events so the source list can follow. A deletion event
 * for this key removes that page and plays the page that takes its place.
 */
package com.pelbelia.video.activity;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.VideoBean;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.presenter.CheckVideoPresenter;
import com.pelbelia.video.R;
import com.pelbelia.video.dialog.VideoPlaySettingDialogFragment;
import com.pelbelia.video.event.VideoDeleteEvent;
import com.pelbelia.video.event.VideoInsertListEvent;
import com.pelbelia.video.event.VideoScrollPageEvent;
import com.pelbelia.video.interfaces.VideoScrollDataHelper;
import com.pelbelia.video.utils.VideoStorge;
import com.pelbelia.video.views.VideoPlayWrapViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 短视频播放页：上下滑动播放 VideoStorge 里 key 对应的列表，快到末尾时用列表页给的 VideoScrollDataHelper 加载下一页
 */
public class VideoPlayActivity extends AbsActivity implements VideoPlayWrapViewHolder.ActionListener {

    /**
     * Storage key for a one-video list; onDestroy removes it from VideoStorge.
     */
    private static final String KEY_SINGLE = "videoSingle";

    private String mVideoKey;
    /**
     * List read from VideoStorge; loadMore appends to it in place and the deletion handler removes
     * from it.
     */
    private List<VideoBean> mList;
    /**
     * Last page number loaded; the next request asks for mPage + 1.
     */
    private int mPage;
    /**
     * Blocks a second loadMore while one is pending. onFinish clears it whatever the result.
     */
    private boolean mLoading;
    private ViewPager2 mViewPager;
    /**
     * Every wrapper the adapter has created, so that onDestroy can also release those no longer
     * bound.
     */
    private final List<VideoPlayWrapViewHolder> mHolders = new ArrayList<>();
    /**
     * Wrapper whose video is playing or waiting on its check. It is compared by identity so the
     * same page is not restarted.
     */
    private VideoPlayWrapViewHolder mCurrent;
    //能观看的视频 id：打开时的视频已由列表页检查，其他视频播放前检查
    private final Set<String> mAllowed = new HashSet<>();
    private CheckVideoPresenter mCheckVideoPresenter;

    public static void forward(Context context, int position, String videoKey, int page, boolean openComment) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("videoKey", videoKey);
        intent.putExtra("page", page);
        context.startActivity(intent);
    }

    /**
     * 只播放一个视频
     */
    public static void forwardSingle(Context context, VideoBean bean, boolean openComment) {
        // Wraps the bean in a one-element list under KEY_SINGLE with page 1, so a single video
        // goes through the same path as a list.
        VideoStorge.getInstance().put(KEY_SINGLE, new ArrayList<>(Arrays.asList(bean)));
        forward(context, 0, KEY_SINGLE, 1, openComment);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void main() {
        mVideoKey = getIntent().getStringExtra("videoKey");
        mPage = getIntent().getIntExtra("page", 1);
        mList = VideoStorge.getInstance().get(mVideoKey);
        if (mList == null) {
            mList = new ArrayList<>();
        }
        int position = getIntent().getIntExtra("position", 0);
        // Guards against a position past the list, which would add nothing to mAllowed.
        if (position < mList.size()) {
            mAllowed.add(mList.get(position).getId());
        }
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        mViewPager = findViewById(R.id.video_pager);
        mViewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        mViewPager.setAdapter(new Adapter());
        // Jumps without animation. The page callback is registered after this jump, so the posted
        // task below plays the starting page.
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                playAt(position);
                // Loads more from the second-to-last page on; with 10 videos, selecting position 8
                // or 9 triggers a load.
                if (position >= mList.size() - 2) {
                    loadMore();
                }
            }
        });
        // Posted so the pager has laid out its pages before the first lookup. If the page is not
        // bound yet, onBindViewHolder starts it instead.
        mViewPager.post(() -> {
            playAt(mViewPager.getCurrentItem());
            if (mViewPager.getCurrentItem() >= mList.size() - 2) {
                loadMore();
            }
        });
        EventBus.getDefault().register(this);
    }

    /**
     * 播放这一页；页面还没绑定时由 onBindViewHolder 开始播放
     */
    private void playAt(int position) {
        // The cast takes ViewPager2's first child as its internal RecyclerView. The lookup returns
        // null for a page that is not laid out.
        RecyclerView.ViewHolder vh = ((RecyclerView) mViewPager.getChildAt(0)).findViewHolderForAdapterPosition(position);
        if (vh != null) {
            play(((WrapVh) vh).mWrap);
        }
    }

    private void play(VideoPlayWrapViewHolder holder) {
        if (mCurrent != null && mCurrent != holder) {
            mCurrent.pause();
        }
        mCurrent = holder;
        VideoBean bean = holder.getVideoBean();
        // Ids already allowed skip the check, including the opening video that main added.
        if (mAllowed.contains(bean.getId())) {
            holder.play();
            return;
        }
        if (mCheckVideoPresenter == null) {
            mCheckVideoPresenter = new CheckVideoPresenter(mContext);
        }
        mCheckVideoPresenter.checkVideo(bean.getId(), bean.getDataType(), new CommonCallback<Integer>() {
            @Override
            public void callback(Integer price) {
                mAllowed.add(bean.getId());
                // The check may answer after the user has scrolled or the wrapper has been
                // rebound. The id is still allowed for later visits, but playback starts only if
                // this wrapper is current and still holds the same bean.
                if (mCurrent == holder && holder.getVideoBean() == bean) {
                    holder.play();
                }
            }
        });
    }

    private void loadMore() {
        VideoScrollDataHelper helper = VideoStorge.getInstance().getDataHelper(mVideoKey);
        if (helper == null || mLoading) {
            return;
        }
        mLoading = true;
        helper.loadData(mPage + 1, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    // Arrays.toString joins the item strings as "[a, b]", a JSON array text; two
                    // object strings become a two-element list.
                    List<VideoBean> more = JSON.parseArray(Arrays.toString(info), VideoBean.class);
                    int start = mList.size();
                    mList.addAll(more);
                    mPage++;
                    // New pages are inserted at the old end, so existing pages keep their
                    // positions.
                    mViewPager.getAdapter().notifyItemRangeInserted(start, more.size());
                    // Tells listeners the inserted range, then the new page number.
                    EventBus.getDefault().post(new VideoInsertListEvent(mVideoKey, start, more.size()));
                    EventBus.getDefault().post(new VideoScrollPageEvent(mVideoKey, mPage));
                }
            }

            @Override
            public void onFinish() {
                mLoading = false;
            }
        });
    }

    @Override
    public void onMoreClick(VideoBean bean) {
        VideoPlaySettingDialogFragment fragment = new VideoPlaySettingDialogFragment();
        fragment.setVideoId(bean.getId());
        fragment.setVideoKey(mVideoKey);
        fragment.setVideoBean(bean);
        fragment.show(getSupportFragmentManager(), "VideoPlaySettingDialogFragment");
    }

    @Override
    public void onPlayEnd() {
        int next = mViewPager.getCurrentItem() + 1;
        // Advances only when continuous play is on and a next page exists; on the last page
        // nothing happens.
        if (VideoPlaySettingDialogFragment.isContinuousPlay() && next < mList.size()) {
            mViewPager.setCurrentItem(next, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDeleteEvent(VideoDeleteEvent e) {
        // Ignores events for other lists.
        if (!e.getVideoKey().equals(mVideoKey)) {
            return;
        }
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getId().equals(e.getVideoId())) {
                mList.remove(i);
                // Cleared so that play does not treat the removed page's wrapper as current.
                mCurrent = null;
                mViewPager.getAdapter().notifyItemRemoved(i);
                if (!mList.isEmpty()) {
                    // Plays the page that moved into the removed slot, or the new last page if the
                    // removed one was last; deleting index 4 of 5 plays index 3.
                    int position = Math.min(i, mList.size() - 1);
                    // Posted so the pager has updated its positions after the removal.
                    mViewPager.post(() -> playAt(position));
                }
                return;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCurrent != null) {
            mCurrent.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only a video that passed its check, so a page whose check has not answered does
        // not start.
        if (mCurrent != null && mAllowed.contains(mCurrent.getVideoBean().getId())) {
            mCurrent.play();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Releases every wrapper ever created, not only the bound ones.
        for (VideoPlayWrapViewHolder holder : mHolders) {
            holder.release();
        }
        if (KEY_SINGLE.equals(mVideoKey)) {
            VideoStorge.getInstance().remove(KEY_SINGLE);
        }
        super.onDestroy();
    }

    private static class WrapVh extends RecyclerView.ViewHolder {
        final VideoPlayWrapViewHolder mWrap;

        WrapVh(FrameLayout itemView, VideoPlayWrapViewHolder wrap) {
            super(itemView);
            mWrap = wrap;
        }
    }

    private class Adapter extends RecyclerView.Adapter<WrapVh> {

        @NonNull
        @Override
        public WrapVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout frame = new FrameLayout(mContext);
            frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            VideoPlayWrapViewHolder wrap = new VideoPlayWrapViewHolder(mContext, frame);
            wrap.init();
            wrap.setActionListener(VideoPlayActivity.this);
            mHolders.add(wrap);
            return new WrapVh(frame, wrap);
        }

        @Override
        public void onBindViewHolder(@NonNull WrapVh holder, int position) {
            holder.mWrap.setData(mList.get(position));
            if (position == mViewPager.getCurrentItem()) {
                play(holder.mWrap);
            }
        }

        /**
         * 缓存里的页面回来时不重新绑定，成为当前页时在这里开始播放
         */
        @Override
        public void onViewAttachedToWindow(@NonNull WrapVh holder) {
            // A page restored from the pager's cache is attached without a new bind, so playback
            // starts here. The identity check stops the page that is already playing from
            // restarting.
            if (holder.getBindingAdapterPosition() == mViewPager.getCurrentItem() && mCurrent != holder.mWrap) {
                play(holder.mWrap);
            }
        }

        @Override
        public void onViewRecycled(@NonNull WrapVh holder) {
            // Releases the wrapper when its page is recycled; setData binds it again before reuse.
            holder.mWrap.release();
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }
}
