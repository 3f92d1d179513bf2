/*
 * Keeps up to three extra TXVodPlayer instances (previous, next and auxiliary) buffering nearby
 * videos out of sight, so a feed can switch to a player that already has its first frame.
 * preload() resets a slot and builds a muted, auto-playing player. Its TXCloudVideoView goes into
 * a 1x1 container shifted just off the top-left corner, and the slot is marked LOADING. The
 * manager itself listens to every slot's player. onPlayEvent finds the slot by player identity,
 * and on the first progress event after the first I-frame it pauses the player (live streams keep
 * running muted), marks the slot READY and posts onPreloadReady to the main thread. Callers then
 * use getReadySlot, resumePreloaded and pausePreloaded, while cancelSlot and release stop players
 * and remove views.
 */
package com.pelbelia.video.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.VideoBean;
import com.pelbelia.common.utils.L;

/**
 * 短视频相邻视频预加载管理器（3槽位）
 * 核心流程：
 * 1. preload(slotIndex, position, bean) → 新建 TXVodPlayer，slot.state=LOADING，调用 startVodPlay
 * 2. 首帧后就绪 → pause()（直播仅静音）+ state=READY + 回调
 * 3. resumePreloaded(slotIndex) → 取消静音 + resume() + state=PLAYING
 * 4. cancelSlot(slotIndex) → stopPlay + removeView
 */
public class VideoPreloadManager implements ITXVodPlayListener {

    private static final String TAG = "VideoPreloadManager";

    // 槽位索引
    public static final int SLOT_PREV = 0;  // 上一个视频
    public static final int SLOT_NEXT = 1;  // 下一个视频
    public static final int SLOT_AUX  = 2;  // 辅助槽位

    /**
     * 单个预加载槽位
     */
    public static class PreloadSlot {
        /**
         * States move IDLE to LOADING in preload, LOADING to READY in onPlayEvent, READY to
         * PLAYING in resumePreloaded and back in pausePreloaded; cancelSlot returns any state to
         * IDLE.
         */
        public static final int STATE_IDLE    = 0;
        public static final int STATE_LOADING = 1;
        public static final int STATE_READY   = 2;
        public static final int STATE_PLAYING = 3;  // 正在播放

        public final int slotIndex;
        /**
         * -1 marks an empty slot; preload compares this value with a LOADING state to skip a
         * repeat request.
         */
        public int position = -1;  // 预加载目标数据源位置
        /**
         * cancelSlot stops and drops this player, even after it has been handed out through the
         * callback or getReadySlot.
         */
        public TXVodPlayer player;
        public TXCloudVideoView videoView;
        public String url;
        public int state = STATE_IDLE;
        public boolean showFirstFrame;  // 是否已收到 PLAY_EVT_RCV_FIRST_I_FRAME
        /** 预加载视频原始宽度 */
        public int videoWidth;
        /** 预加载视频原始高度 */
        public int videoHeight;
        /** 是否为直播流（直播预加载不能真正暂停，需持续拉流；视频预加载则是真正加载后暂停） */
        public boolean isLive;

        PreloadSlot(int slotIndex) {
            this.slotIndex = slotIndex;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * 预加载就绪回调（在主线程回调）
     */
    public interface PreloadCallback {
        /**
         * 预加载就绪
         *
         * @param slotIndex 槽位索引
         * @param position  预加载的数据源位置
         * @param player    已就绪的 TXVodPlayer（非直播时已暂停）
         * @param videoView 已绑定 player 的 TXCloudVideoView
         */
        void onPreloadReady(int slotIndex, int position,
                            TXVodPlayer player, TXCloudVideoView videoView);
    }

    /**
     * Must be an Activity for attachToWindow to add anything; it is also the context for each new
     * player and view.
     */
    private final Context mContext;
    /**
     * Bound to the main looper so onPreloadReady always runs on the main thread, whatever thread
     * the player event arrives on.
     */
    private final Handler mMainHandler;
    /**
     * Indexed by the SLOT_ constants; each public accessor checks the index against this length.
     */
    private final PreloadSlot[] mSlots;
    /** 隐藏容器：预加载 VideoView 先挂在这里（1x1，移出屏幕），避免出现在可见区域 */
    private FrameLayout mHiddenContainer;
    private PreloadCallback mCallback;
    /**
     * Set only by release and never cleared. Afterwards preload, onPlayEvent and posted callbacks
     * do nothing, so a released instance cannot be reused.
     */
    private boolean mReleased;
    /** 基础播放配置 */
    private final TXVodPlayConfig mBasePlayConfig;
    /** 腾讯播放SDK缓存路径 */
    private final String mCachePath;

    /**
     * 构造函数
     *
     * @param context Activity 上下文，同时用于 attach 到 Window DecorView
     */
    public VideoPreloadManager(Context context) {
        mContext = context;
        mMainHandler = new Handler(Looper.getMainLooper());
        // 初始化腾讯SDK缓存路径
        mCachePath = context.getCacheDir().getAbsolutePath();
        // 构造基础播放配置
        mBasePlayConfig = new TXVodPlayConfig();
        mBasePlayConfig.setMaxCacheItems(15);
        mBasePlayConfig.setProgressInterval(200);
        // 注入全局请求 Headers
        mBasePlayConfig.setHeaders(CommonAppConfig.HEADER);
        // All three slots are created here and never replaced, so entries are never null and are
        // reset in place.
        mSlots = new PreloadSlot[3];
        mSlots[SLOT_PREV] = new PreloadSlot(SLOT_PREV);
        mSlots[SLOT_NEXT] = new PreloadSlot(SLOT_NEXT);
        mSlots[SLOT_AUX]  = new PreloadSlot(SLOT_AUX);
        // 创建隐藏容器：预加载 VideoView 挂在此处，不进入 View 树可见区域
        mHiddenContainer = new FrameLayout(context);
        // 保持 VISIBLE
        mHiddenContainer.setVisibility(View.VISIBLE);
        // Preload views use MATCH_PARENT, so they are also 1x1. Together with the -2px shift and
        // the 1x1 clip, this keeps their frames off the visible area while the container stays
        // attached and VISIBLE.
        FrameLayout.LayoutParams hp = new FrameLayout.LayoutParams(1, 1);
        mHiddenContainer.setLayoutParams(hp);
        // 移出屏幕左上角（-2px，确保完全在屏幕外）
        mHiddenContainer.setTranslationX(-2f);
        mHiddenContainer.setTranslationY(-2f);
        // clipBounds 裁剪到 1x1，防止渲染内容溢出到屏幕可见区域
        Rect clipBounds = new Rect(0, 0, 1, 1);
        mHiddenContainer.setClipBounds(clipBounds);
        mHiddenContainer.setClipChildren(true);
    }

    /**
     * 将隐藏容器添加到 Activity 的 DecorView
     */
    public void attachToWindow() {
        // Only an Activity has a window here; with any other context the container is never
        // attached.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // 防止重复 add
            if (mHiddenContainer.getParent() == null) {
                decorView.addView(mHiddenContainer);
            }
        }
    }

    public void setCallback(PreloadCallback callback) {
        mCallback = callback;
    }

    /**
     * 发起预加载
     * 流程：取消旧的 → 新建播放器 → 设置 url → state=LOADING → startVodPlay
     * autoPlay + 静音，playerView 挂在隐藏容器中
     *
     * @param slotIndex 槽位索引
     * @param position  预加载的数据源位置
     * @param bean      视频数据
     */
    public void preload(int slotIndex, int position, VideoBean bean) {
        // A released manager, a null bean, a bad slot index or an empty href are ignored silently;
        // an empty href is skipped even when a live raw href exists.
        if (mReleased || bean == null || slotIndex < 0 || slotIndex >= mSlots.length) return;
        String href = bean.getHref();
        if (TextUtils.isEmpty(href)) return;
        // 直播类型（dataType=4）且 raw_href 不为空时，使用 raw_href 作为 URL
        boolean isLiveType = bean.getDataType() == 4
                && !TextUtils.isEmpty(bean.getRawHref());
        // For example, dataType 4 with a raw href plays the raw href as live, but dataType 4
        // without one falls back to href and is treated as on-demand.
        String finalUrl = isLiveType ? bean.getRawHref() : href;

        // A repeat request for the same position is skipped only while LOADING; a READY or PLAYING
        // slot at that position is cancelled and loaded again.
        PreloadSlot slot = mSlots[slotIndex];
        // 已在预加载同一位置则跳过
        if (slot.state == PreloadSlot.STATE_LOADING && slot.position == position) return;
        // 先取消旧的
        cancelSlot(slotIndex);

        // 记录槽位信息
        slot.position = position;
        slot.url = finalUrl;
        slot.isLive = isLiveType;

        // 创建预加载用 TXVodPlayer
        slot.player = new TXVodPlayer(mContext);
        // Each preload gets its own config, because the cache folder depends on the URL.
        slot.player.setConfig(buildConfig(finalUrl));

        // autoPlay=true + mute=true：开始拉流缓存，但不发声
        slot.player.setAutoPlay(true);
        slot.player.setLoop(false);
        // Together with autoplay, muting lets the player start fetching and decoding without any
        // sound.
        slot.player.setMute(true);

        // 设置预加载事件监听器（复用 VideoPreloadManager 自身）
        slot.player.setVodListener(this);
        // 默认铺满模式
        slot.player.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        // 创建预加载用 TXCloudVideoView
        slot.videoView = new TXCloudVideoView(mContext);
        // Fills the 1x1 hidden container, so nothing renders larger than one pixel until the
        // caller moves the view.
        slot.videoView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // 放入隐藏容器（不进入可见区域）
        if (mHiddenContainer != null) {
            mHiddenContainer.addView(slot.videoView);
        }
        // The view is placed in the container before it is bound, so the player draws into a view
        // that is already in the hierarchy.
        slot.player.setPlayerView(slot.videoView);

        // Set before startVodPlay so the slot is already LOADING when the player starts reporting
        // events that onPlayEvent filters on.
        slot.state = PreloadSlot.STATE_LOADING;
        slot.showFirstFrame = false;
        L.e(TAG, "开始预加载 slot=" + slotIndex + " position=" + position + " isLive=" + isLiveType + " url=" + finalUrl);
        slot.player.startVodPlay(finalUrl);
    }

    private TXVodPlayConfig buildConfig(String url) {
        TXVodPlayConfig config = new TXVodPlayConfig();
        config.setMaxCacheItems(15);
        config.setProgressInterval(200);
        // 与 mBasePlayConfig 保持一致，预加载请求也携带全局 Headers
        config.setHeaders(CommonAppConfig.HEADER);
        // The check is case-sensitive and ignores query strings; for example, "a.m3u8?t=1" ends
        // differently and so uses the cache folder.
        if (url != null && url.endsWith(".m3u8")) {
            // HLS m3u8 预加载关闭缓存
            config.setCacheFolderPath(null);
        } else {
            config.setCacheFolderPath(mCachePath);
        }
        return config;
    }

    /**
     * 取消指定槽位的预加载，释放播放器资源
     */
    public void cancelSlot(int slotIndex) {
        if (slotIndex < 0 || slotIndex >= mSlots.length) return;
        PreloadSlot slot = mSlots[slotIndex];
        // The player is unbound from its view before it is stopped, then dropped. After this,
        // onPlayEvent can no longer match its events to any slot.
        if (slot.player != null) {
            // 顺序：setPlayerView(null) → stopPlay(false)
            slot.player.setPlayerView((TXCloudVideoView) null);
            slot.player.stopPlay(false);
            slot.player.setVodListener(null);
            slot.player = null;
        }
        if (slot.videoView != null) {
            // The view is removed from whatever parent holds it, not only the hidden container, so
            // a view the caller moved into the visible layout is detached too.
            ViewParent p = slot.videoView.getParent();
            if (p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(slot.videoView);
            }
            slot.videoView = null;
        }
        // videoWidth, videoHeight and isLive are not reset here; preload sets isLive again, and
        // the sizes keep their old values until the next resolution event.
        slot.position = -1;
        slot.url = null;
        slot.state = PreloadSlot.STATE_IDLE;
        slot.showFirstFrame = false;
    }

    /**
     * 获取指定槽位中已就绪的 player 和 videoView（供外部激活时使用）
     *
     * @return 槽位就绪时返回该槽，否则 null
     */
    public PreloadSlot getReadySlot(int slotIndex) {
        if (slotIndex < 0 || slotIndex >= mSlots.length) return null;
        PreloadSlot slot = mSlots[slotIndex];
        // Only READY counts; a slot that is PLAYING or still LOADING gives null.
        if (slot.state == PreloadSlot.STATE_READY && slot.player != null && slot.videoView != null) {
            return slot;
        }
        return null;
    }

    /**
     * 切换时从预加载就绪状态恢复播放
     * 流程：标记 state=PLAYING + 取消静音 + resume()（直播不调用 resume）
     */
    public void resumePreloaded(int slotIndex) {
        // Does nothing unless getReadySlot finds a READY slot with a player and a view.
        PreloadSlot slot = getReadySlot(slotIndex);
        if (slot != null) {
            slot.state = PreloadSlot.STATE_PLAYING;
            // 取消静音，激活音频输出
            slot.player.setMute(false);
            // 直播流未暂停，一直在持续拉流，无需 resume
            if (!slot.isLive) {
                slot.player.resume();
            }
            L.e(TAG, "恢复预加载 slot=" + slotIndex + " position=" + slot.position + " isLive=" + slot.isLive);
        }
    }

    /**
     * 将预加载 slot 静音并暂停（直播仅静音），state 置为 READY
     */
    public void pausePreloaded(int slotIndex) {
        if (slotIndex < 0 || slotIndex >= mSlots.length) return;
        PreloadSlot slot = mSlots[slotIndex];
        // PLAYING 或 READY 均可静音暂停
        if (slot.player != null && (slot.state == PreloadSlot.STATE_PLAYING || slot.state == PreloadSlot.STATE_READY)) {
            // Going back to READY makes the slot available again through getReadySlot.
            slot.state = PreloadSlot.STATE_READY;
            slot.player.setMute(true);
            // 直播流不能真正暂停，仅静音即可，继续拉流
            if (!slot.isLive) {
                slot.player.pause();
            }
            L.e(TAG, "暂停/静音预加载 slot=" + slotIndex + " isLive=" + slot.isLive);
        }
    }

    /**
     * 获取指定槽位预加载的数据源位置（未预加载时返回 -1）
     */
    public int getPreloadedPosition(int slotIndex) {
        if (slotIndex < 0 || slotIndex >= mSlots.length) return -1;
        return mSlots[slotIndex].position;
    }

    /** 槽位总数（SLOT_PREV=0, SLOT_NEXT=1, SLOT_AUX=2） */
    public int getSlotCount() { return mSlots.length; }

    /**
     * 获取指定槽位（包含辅助槽位 SLOT_AUX）
     */
    public PreloadSlot getSlot(int slotIndex) {
        // Returns the slot in any state, unlike getReadySlot, which returns only READY slots.
        if (slotIndex < 0 || slotIndex >= mSlots.length) return null;
        return mSlots[slotIndex];
    }

    /**
     * 释放所有预加载资源。
     */
    public void release() {
        // Set first so that events raised while players are being stopped are dropped by
        // onPlayEvent.
        mReleased = true;
        for (int i = 0; i < mSlots.length; i++) {
            cancelSlot(i);
        }
        // 从 Window 移除隐藏容器
        if (mHiddenContainer != null) {
            ViewParent parent = mHiddenContainer.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mHiddenContainer);
            }
            mHiddenContainer = null;
        }
        mCallback = null;
    }

    // ============ ITXVodPlayListener 事件回调（就绪回调投递到主线程） ============

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle bundle) {
        // The callback runnable checks mReleased again, because release can happen between posting
        // and running.
        if (mReleased) return;

        // 找到本事件对应的 slot
        int slotIndex = -1;
        // Matches by reference; players removed by cancelSlot no longer match, so their late
        // events return early.
        for (int i = 0; i < mSlots.length; i++) {
            if (mSlots[i].player == player) {
                slotIndex = i;
                break;
            }
        }
        if (slotIndex < 0) return;
        final int finalSlot = slotIndex;
        final PreloadSlot slot = mSlots[finalSlot];

        // 分辨率事件：横屏视频自适应，竖屏视频铺满
        if (event == TXLiveConstants.PLAY_EVT_CHANGE_RESOLUTION) {
            // Resolution is handled before the LOADING filter, so READY and PLAYING slots also get
            // their render mode updated.
            slot.videoWidth  = bundle.getInt(TXLiveConstants.EVT_PARAM1, 0);
            slot.videoHeight = bundle.getInt(TXLiveConstants.EVT_PARAM2, 0);
            L.e(TAG, "预加载分辨率 slot=" + finalSlot + " " + slot.videoWidth + "x" + slot.videoHeight);
            if (slot.videoWidth > 0 && slot.videoHeight > 0) {
                // Square and landscape videos keep their aspect ratio, and portrait fills the
                // view; for example, 1920x1080 gets adjust mode and 720x1280 gets fill mode.
                int fillMode = (slot.videoWidth >= slot.videoHeight)
                        ? TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION
                        : TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN;
                player.setRenderMode(fillMode);
            }
        }

        // 只处理处于 LOADING 状态的槽位（其他状态不响应）
        if (slot.state != PreloadSlot.STATE_LOADING) return;

        // From here on only LOADING slots are handled, so a slot turns READY once and does not
        // pause again later.
        switch (event) {
            // -2302 / -2301（网络错误）直接清理
            case -2302:
            // -2302 and the disconnect error both cancel the slot, freeing its player and view.
            case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:
                L.e(TAG, "预加载失败 slot=" + finalSlot + " event=" + event);
                cancelSlot(finalSlot);
                break;

            // Prepared is only logged; readiness waits for the first frame.
            case TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED:
                // 播放器已准备完成
                L.e(TAG, "预加载 prepared slot=" + finalSlot);
                break;

            case TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME:
                // 收到首帧：记录，等待下一次进度事件（2005）后再调用 pause()
                slot.showFirstFrame = true;
                L.e(TAG, "预加载首帧到达 slot=" + finalSlot + " position=" + slot.position);
                break;

            case TXLiveConstants.PLAY_EVT_PLAY_PROGRESS:
                // 首帧之后的进度事件：可安全 pause()
                if (slot.showFirstFrame) {
                    // The state becomes READY in both branches, so later progress events are
                    // stopped by the LOADING filter anyway.
                    slot.showFirstFrame = false;
                    if (slot.isLive) {
                        // 直播：不 pause，静音持续拉流，切换时即时出流
                        slot.state = PreloadSlot.STATE_READY;
                        L.e(TAG, "直播预加载就绪(静音持续拉流) slot=" + finalSlot + " position=" + slot.position);
                    } else {
                        // Non-live players pause on their first frame, so resumePreloaded can
                        // continue from there.
                        if (player != null) player.pause();
                        slot.state = PreloadSlot.STATE_READY;
                        L.e(TAG, "预加载就绪(已暂停) slot=" + finalSlot + " position=" + slot.position);
                    }
                    // The references are captured now, so the callback still gets this player and
                    // view even if the slot is cancelled before the runnable runs.
                    final TXVodPlayer finalPlayer = slot.player;
                    final TXCloudVideoView finalView = slot.videoView;
                    final int finalPos = slot.position;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null && !mReleased) {
                                mCallback.onPreloadReady(finalSlot, finalPos, finalPlayer, finalView);
                            }
                        }
                    });
                }
                break;

            default:
                // 其他错误：清理该槽位
                if (event < 0) {
                    // Negative event codes are treated as errors and cancel the slot; unlisted
                    // positive events are ignored.
                    String desc = bundle != null ? bundle.getString("EVT_MSG") : null;
                    L.e(TAG, "预加载错误 slot=" + finalSlot + " event=" + event
                            + ", desc=" + desc + ", extra=" + (bundle == null ? "null" : bundle.toString()));
                    cancelSlot(finalSlot);
                }
                break;
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle bundle) {
        // 预加载阶段忽略网络状态上报
        if (bundle != null) {
            bundle.getInt(TXLiveConstants.NET_STATUS_CPU_USAGE);
            bundle.getInt(TXLiveConstants.NET_STATUS_NET_SPEED);
            bundle.getInt("V_SUM_CACHE_SIZE");
        }
    }
}
