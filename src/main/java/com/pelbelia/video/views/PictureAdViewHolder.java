/*
 * Shows an image-carousel post: a ViewPager2 of pictures with segment dots, auto-advance every
 * three seconds, looping background music from the post's music URL, and a button that opens a
 * landing page. A full-screen click layer receives every touch and sorts it into a tap, a long
 * press, a horizontal swipe (re-sent into the pager) or a vertical swipe (left to the parent
 * list). The flags mPaused and mAllowPlay gate both carousel and music; pause, resume and
 * togglePause set them, and the player's prepared callback reads them, so music that finishes
 * loading late still obeys a pause. setData relies on the views that init looks up, and release
 * clears handler work and frees the player.
 */
package com.pelbelia.video.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.bean.VideoBean;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.views.AbsViewHolder;
import com.pelbelia.video.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表视频播放页面
 */
public class PictureAdViewHolder extends AbsViewHolder {

    private ViewPager2 mVpPicture;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private LinearLayout mLlDots;
    private ImageView mImgPause;
    private ImageView mImgPlayState; // 放大页使用
    private TextView mBtnDetail;
    private View mClickLayer;

    /**
     * One dot view per picture, rebuilt by initDots; it stays empty when there are zero or one
     * pictures.
     */
    private List<View> mDotViews;
    /**
     * Main-looper handler shared by the auto-scroll runnable and the long-press runnable; release
     * removes everything posted on it.
     */
    private android.os.Handler mHandler;
    private static final long AUTO_SCROLL_DELAY = 3000;
    private static final long LONG_PRESS_TIMEOUT = 500;  // 长按判定时间
    /**
     * Compared directly against raw touch coordinates, so it is 10 pixels, not 10 dp.
     */
    private static final int TAP_SLOP = 10;              // 点击防抖动阈值
    private static final long TAP_TIMEOUT = 300;         // 轻触最长时间

    private MediaPlayer mMediaPlayer;
    private PictureAdapter mAdapter;
    private List<String> mPictureList;
    private VideoBean mVideoBean;
    /**
     * True while the auto-scroll chain is running; restartAutoScroll and the runnable itself do
     * nothing once it is false.
     */
    private boolean mAutoScroll = false;
    private boolean mPaused = false;
    /**
     * Starts false, so music prepared for a new post does not start until resume() is called, even
     * though mPaused is also false.
     */
    private boolean mAllowPlay = false;
    private boolean mPrepared = false; // 音乐是否已准备好
    private boolean mExpandMode = false; // 放大页模式（隐藏描述、不响应长按）
    /**
     * Run on the main thread after a 500 ms hold, and never in expand mode.
     */
    private Runnable mOnLongPressListener;
    // 轻触/长按互斥控制
    private Runnable mLongPressRunnable;
    /**
     * Set by the long-press runnable so the matching ACTION_UP does not also count as a tap.
     */
    private boolean mLongPressTriggered = false;
    // 语音播报联动：记录是否由语音打断而暂停音乐
    private boolean mMusicPausedByVoice = false;

    /**
     * The listener is checked at touch-down, so setting it mid-gesture has no effect on that
     * gesture.
     */
    public void setOnLongPressListener(Runnable listener) {
        mOnLongPressListener = listener;
    }

    public PictureAdViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_picture_ad;
    }

    @Override
    public void init() {
        mVpPicture = findViewById(R.id.vp_picture);

        mTvDesc = findViewById(R.id.tv_desc);
        mLlDots = findViewById(R.id.ll_dots);
        mImgPause = findViewById(R.id.img_pause);
        mImgPlayState = findViewById(R.id.img_play_state);
        mClickLayer = findViewById(R.id.view_click_layer);
        mBtnDetail = findViewById(R.id.btn_detail);
        mBtnDetail.setOnClickListener(v -> openLandingPage());

        // Main looper because both posted runnables change views.
        mHandler = new Handler(Looper.getMainLooper());

        // 拦截左右滑动，转发给 ViewPager2，上下滑动不转发（交给外层视频页）
        mClickLayer.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state, cleared by reset() on every ACTION_DOWN.
            private float downX;
            private float downY;
            private long downTime;
            private boolean moved;
            private boolean forwarded;
            private boolean vertical;
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        reset();
                        downX = e.getX(); downY = e.getY();
                        downTime = System.currentTimeMillis();
                        startLongPress();
                        // The pager is not given this DOWN; it receives a synthetic DOWN only once
                        // horizontal movement is confirmed.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = e.getX() - downX;
                        float dy = e.getY() - downY;
                        if (vertical) {
                            cancelLongPress();
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true; // 上下滑动交给父容器
                        }
                        // The direction is decided once, on the first move past 10 px on either
                        // axis, by the larger axis. Example: dx=12, dy=30 marks the gesture
                        // vertical, and later moves return at the vertical check.
                        if (!moved && (Math.abs(dx) > TAP_SLOP || Math.abs(dy) > TAP_SLOP)) {
                            moved = true;
                            cancelLongPress();
                            if (Math.abs(dy) > Math.abs(dx)) {
                                vertical = true;
                                forwarded = false;
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                return true;
                            }
                        }
                        // 横向边界与意图：仅当不在边界或不朝边界外滑动时，才转发给 ViewPager2
                        int cur = mVpPicture.getCurrentItem();
                        boolean isFirst = (cur <= 0);
                        // With 3 pictures, the last page is index 2; with an empty list, index 0
                        // is both first and last, so swipes in either direction are blocked.
                        boolean isLast = (cur >= (mPictureList != null && mPictureList.size() > 0 ? (mPictureList.size()-1) : 0));
                        boolean wantToGoPrev = dx > TAP_SLOP; // 手指向右滑
                        boolean wantToGoNext = dx < -TAP_SLOP; // 手指向左滑
                        // Example: on the first page, a finger moving right by 15 px is blocked,
                        // so the outer list may take the gesture instead of the pager.
                        boolean blocked = (isFirst && wantToGoPrev) || (isLast && wantToGoNext);
                        if (!forwarded && moved && !blocked) {
                            forwarded = true;
                            // The synthetic DOWN is placed at the current finger position, with
                            // the gesture's original down time, because the pager never saw the
                            // real down event.
                            MotionEvent down = MotionEvent.obtain(e.getDownTime(), e.getEventTime(), MotionEvent.ACTION_DOWN, e.getX(), e.getY(), e.getMetaState());
                            mVpPicture.dispatchTouchEvent(down);
                            down.recycle();
                        }
                        // Even after forwarding, a move toward an edge the pager cannot pass is
                        // not sent on, and the parent is allowed to intercept.
                        if (forwarded && !blocked) {
                            // 水平方向：拦截并交给 ViewPager2
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            mVpPicture.dispatchTouchEvent(e);
                        } else {
                            // 已在边界或未判定：允许外层（视频列表）接管
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        cancelLongPress();
                        // The pager needs the UP to finish its drag and settle on a page.
                        if (forwarded) {
                            mVpPicture.dispatchTouchEvent(e);
                            // 允许外层继续竖滑
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        } else if (mLongPressTriggered) {
                            // 长按已触发：抬手不做点击/恢复自动播放
                            mLongPressTriggered = false;
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            // 作为轻触，点击时间<300ms并且无明显滑动则触发暂停恢复
                            long dt = System.currentTimeMillis() - downTime;
                            // A tap is a release within 300 ms with no move past the slop.
                            // Example: released at 250 ms, toggles; at 350 ms, nothing happens,
                            // and the long press only fires at 500 ms.
                            if (!moved && !vertical && dt < TAP_TIMEOUT) {
                                L.e("PictureAd", "togglePause (tap)");
                                togglePause();
                            }
                            // 抬手后允许外层继续处理
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        cancelLongPress();
                        // A cancel is passed on only if the pager received the synthetic DOWN, so
                        // its drag state is ended.
                        if (forwarded) {
                            mVpPicture.dispatchTouchEvent(e);
                        }
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    default:
                        return true;
                }
            }
            private void reset() { downX=0; downY=0; downTime=0; moved=false; forwarded=false; vertical=false; mLongPressTriggered=false; if (mLongPressRunnable!=null){ mHandler.removeCallbacks(mLongPressRunnable); mLongPressRunnable=null; } }
            private void startLongPress(){
                // Expand mode posts no runnable, so mLongPressTriggered stays false and the
                // release can still count as a tap.
                if (mExpandMode) {
                    // 放大页不触发长按，仅保留轻触暂停播放
                    return;
                }
                if (mOnLongPressListener == null) return;
                // The flag is set before the callback runs, so it holds even if the callback
                // starts something that takes a while.
                mLongPressRunnable = () -> {
                    mLongPressTriggered = true;
                    if (mOnLongPressListener != null) mOnLongPressListener.run();
                };
                mHandler.postDelayed(mLongPressRunnable, LONG_PRESS_TIMEOUT);
            }
            private void cancelLongPress(){ if (mLongPressRunnable!=null){ mHandler.removeCallbacks(mLongPressRunnable); mLongPressRunnable=null; } }
        });

        // 页面切换监听
        mVpPicture.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateDots(position);
                restartAutoScroll();
            }
        });

        // 放大页播放控制入口：img_play_state
        if (mImgPlayState != null) {
            mImgPlayState.setOnClickListener(v -> togglePause());
        }
        // 视口点击暂停由全屏 clickLayer 负责，避免 ViewPager2 手势冲突

        updatePlayStateIcon();
    }

    public VideoBean getVideoBean() { return mVideoBean; }

    /**
     * A null bean is stored but leaves the previous pictures, text and music in place.
     */
    public void setData(VideoBean videoBean) {
        mVideoBean = videoBean;
        if (videoBean == null) return;
        // 数据准备
        mPictureList = videoBean.getPictureList();
        // A null picture list becomes empty, so later size checks and the adapter never see null.
        if (mPictureList == null) mPictureList = new ArrayList<>();
        // 文本
        String desc = videoBean.getDescription();
        if (mTvDesc != null && desc != null && !desc.isEmpty()) {
            mTvDesc.setText(desc);
            mTvDesc.setVisibility(View.VISIBLE);
        } else if (mTvDesc != null) {
            mTvDesc.setVisibility(View.GONE);
        }
        // ViewPager2 适配
        mAdapter = new PictureAdapter(mContext, mPictureList);
        mVpPicture.setAdapter(mAdapter);
        // 点位
        initDots(mPictureList.size());
        // 自动滚动与背景音乐
        if (mPictureList.size() > 1) startAutoScroll(); else stopAutoScroll();
        // playMusic first releases the previous post's player.
        playMusic();
        refreshPauseIcons();
    }

    // 放大页：隐藏描述，点位下移，控制按钮切换为播放/暂停
    public void enterExpandMode() {
        mExpandMode = true;
        if (mTvDesc != null) mTvDesc.setVisibility(View.GONE);
        if (mLlDots != null) {
            ViewGroup.LayoutParams lp = mLlDots.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).bottomMargin = (int)(mContext.getResources().getDisplayMetrics().density * 4.5f + 0.5f); // 4.5dp
                mLlDots.setLayoutParams(lp);
            }
        }
        refreshPauseIcons();
    }

    public void exitExpandMode() {
        mExpandMode = false;
        // 还原文案可见性（仅当有内容）
        if (mVideoBean != null) {
            String desc = mVideoBean.getDescription();
            if (mTvDesc != null) {
                if (desc != null && !desc.isEmpty()) mTvDesc.setVisibility(View.VISIBLE);
                else mTvDesc.setVisibility(View.GONE);
            }
        }
        // 还原点位底部边距到 50dp
        if (mLlDots != null) {
            ViewGroup.LayoutParams lp = mLlDots.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).bottomMargin = dp2px(50);
                mLlDots.setLayoutParams(lp);
            }
        }
        refreshPauseIcons();
    }

    /**
     * Preparation is asynchronous; the prepared callback starts playback only if resume() has
     * allowed it and nothing has paused it. Otherwise mPrepared lets a later resume() start it. A
     * blank URL leaves the holder with no player.
     */
    private void playMusic() {
        // Any previous player is released first, also when the new post has no music, so at most
        // one MediaPlayer belongs to this holder.
        releaseMusic();
        String url = mVideoBean != null ? mVideoBean.getMusicUrl() : null;
        if (url == null || url.isEmpty()) return;
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(mp -> {
                mPrepared = true;
                if (mAllowPlay && !mPaused && mMediaPlayer != null) {
                    try {
                        mp.start();
                    } catch (Exception e) { e.printStackTrace(); }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing mPrepared keeps resume and resumeMusicOnly from calling start on a player that is
     * gone or not yet prepared.
     */
    private void releaseMusic() {
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
                mMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    // 轻触切换
    public void togglePause() {
        Log.e("PictureAd","togglePause clicked, current paused=" + mPaused);
        if (mPaused) resume(); else pause();
    }

    private void updatePlayStateIcon() {
        if (mImgPlayState == null) return;
        // 播放中显示“暂停”图标(twzanting)，点击后暂停；暂停时显示“播放”图标(twbofang)，点击后恢复
        mImgPlayState.setImageResource(mPaused ? R.mipmap.twbofang : R.mipmap.twzanting);
    }

    /**
     * In expand mode only the play/pause button shows; otherwise only the small pause icon shows,
     * and only while paused.
     */
    private void refreshPauseIcons() {
        // 统一刷新播放状态图标
        updatePlayStateIcon();
        if (mExpandMode) {
            // 放大页：仅显示播放/暂停状态按钮
            if (mImgPlayState != null) mImgPlayState.setVisibility(View.VISIBLE);
            if (mImgPause != null) mImgPause.setVisibility(View.GONE);
        } else {
            // 整体页：仅当暂停时显示暂停小图标
            if (mImgPlayState != null) mImgPlayState.setVisibility(View.GONE);
            if (mImgPause != null) mImgPause.setVisibility(mPaused ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The player is paused, not released, so resume continues from the same position.
     */
    public void pause() {
        mPaused = true;
        mAllowPlay = false;
        stopAutoScroll();
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) mMediaPlayer.pause();
        refreshPauseIcons();
    }

    /**
     * If the player is not yet prepared, it is not started here; the prepared callback starts it
     * because mAllowPlay is now true.
     */
    public void resume() {
        mPaused = false;
        mAllowPlay = true;
        // 恢复自动滚动与播放
        if (mPictureList != null && mPictureList.size() > 1) startAutoScroll();
        if (mMediaPlayer != null && mPrepared && !mMediaPlayer.isPlaying()) {
            try { mMediaPlayer.start(); } catch (Exception e) { e.printStackTrace(); }
        }
        refreshPauseIcons();
    }

    // 播报时仅暂停音乐，不改变轮播状态
    public void pauseMusicOnly() {
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            try {
                mMediaPlayer.pause();
                mMusicPausedByVoice = true;
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    // 播报结束后仅恢复音乐
    public void resumeMusicOnly() {
        if (!mMusicPausedByVoice) return;
        mMusicPausedByVoice = false;
        // If the user paused during the announcement, mPaused keeps the music stopped.
        if (mMediaPlayer != null && mPrepared && !mMediaPlayer.isPlaying() && !mPaused) {
            try { mMediaPlayer.start(); } catch (Exception e) { e.printStackTrace(); }
        }
    }

    // 停止音乐与轮播
    public void stopMusicAndCarousel() {
        mPaused = true;
        mAllowPlay = false;
        stopAutoScroll();
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        // 隐藏播放/暂停控件
        if (mImgPlayState != null) mImgPlayState.setVisibility(View.GONE);
        if (mImgPause != null) mImgPause.setVisibility(View.GONE);
    }

    /**
     * Each dot gets weight 1, so the dots share the container width equally. They are 4 dp tall
     * with a 2 dp gap, and the first dot starts selected.
     */
    private void initDots(int count) {
        mLlDots.removeAllViews();
        mDotViews = new ArrayList<>();
        if (count <= 1) {
            // 单张不显示点位
            return;
        }
        int h = dp2px(4);
        int gap = dp2px(2);
        for (int i = 0; i < count; i++) {
            View dot = new View(mContext);
            // 设置为均分宽度（weight），仅加右边距，最后一个不加右边距
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, h, 1f);
            lp.setMargins(0, 0, (i == count - 1 ? 0 : gap), 0);
            dot.setLayoutParams(lp);
            dot.setBackgroundResource(i == 0 ? R.drawable.picture_ad_dot_segment_selected : R.drawable.picture_ad_dot_segment_normal);
            mLlDots.addView(dot);
            mDotViews.add(dot);
        }
    }

    private void updateDots(int index) {
        if (mDotViews == null) return;
        for (int i = 0; i < mDotViews.size(); i++) {
            View dot = mDotViews.get(i);
            dot.setBackgroundResource(i == index ? R.drawable.picture_ad_dot_segment_selected : R.drawable.picture_ad_dot_segment_normal);
        }
    }

    /**
     * Removing before posting keeps repeated calls from stacking several runnables.
     */
    private void startAutoScroll() {
        if (mPictureList == null || mPictureList.size() <= 1) return;
        mAutoScroll = true;
        mHandler.removeCallbacks(mAutoScrollRunnable);
        mHandler.postDelayed(mAutoScrollRunnable, AUTO_SCROLL_DELAY);
    }

    private void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mAutoScrollRunnable);
    }

    /**
     * Does nothing when auto scroll is stopped, so a manual swipe while paused does not restart
     * it.
     */
    private void restartAutoScroll() {
        if (mAutoScroll) {
            mHandler.removeCallbacks(mAutoScrollRunnable);
            mHandler.postDelayed(mAutoScrollRunnable, AUTO_SCROLL_DELAY);
        }
    }

    /**
     * Wraps with a smooth scroll: with 3 pictures on index 2, (2+1)%3 = 0. It reposts itself, and
     * onPageSelected removes and reposts, so only one pending advance exists.
     */
    private final Runnable mAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mAutoScroll || mAdapter == null || mPictureList.size() <= 1) return;
            int next = (mVpPicture.getCurrentItem() + 1) % mPictureList.size();
            mVpPicture.setCurrentItem(next, true);
            mHandler.postDelayed(this, AUTO_SCROLL_DELAY);
        }
    };

    /**
     * Uses the ad URL, falls back to the user ad URL, and does nothing if both are blank.
     */
    private void openLandingPage() {
        if (mVideoBean == null) return;
        String url = mVideoBean.getAdUrl();
        if (url == null || url.isEmpty()) url = mVideoBean.getUseradUrl();
        if (url == null || url.isEmpty()) return;
        String title = mVideoBean.getTitle();
        WebViewActivity.forward(mContext, url);
    }

    /**
     * Rounds to the nearest pixel: 4 dp at density 2.75 gives 11+0.5, truncated to 11 px.
     */
    private int dp2px(int dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void release() {
        super.release();
        stopAutoScroll();
        releaseMusic();
        // Clearing with null also drops a pending long-press runnable.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Displays one page per picture URL, reading the list it is given at the time it is called.
     */
    private static class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PicHolder> {
        private final Context mContext;
        private final List<String> mList;
        PictureAdapter(Context context, List<String> list) {
            mContext = context;
            mList = list;
        }
        @NonNull
        @Override
        public PicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each page is a full-size ImageView that centre-crops its image.
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new PicHolder(imageView);
        }
        @Override
        public void onBindViewHolder(@NonNull PicHolder holder, int position) {
            String url = mList.get(position);
            // A blank URL requests no image load.
            if (url != null && !url.isEmpty()) {
                ImgLoader.display(mContext, url, holder.mImageView);
            }
        }
        @Override
        public int getItemCount() { return mList == null ? 0 : mList.size(); }
        static class PicHolder extends RecyclerView.ViewHolder {
            ImageView mImageView;
            PicHolder(@NonNull View itemView) {
                super(itemView);
                mImageView = (ImageView) itemView;
            }
        }
    }
}
