/*
 * Plays a series of short episodes in a vertical pager and gates locked episodes behind an unlock
 * panel. Series details and the episode list come from two HTTP requests; each episode becomes a
 * DramaVideoBean page, and position-indexed lists keep its unlocked and collected flags. A page
 * selection that lands on a locked episode snaps back to mLastAllowedPosition and opens the unlock
 * panel, which fetches prices and opens a pay web page built from the chosen currency and scope. A
 * pay-success broadcast re-reads lock flags, and EventBus events for collect, comment and share
 * update the counters of the page on screen. mUnlockedList stays null on the sample-data path, so
 * no page is locked there.
 */
package com.pelbelia.video.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.StringUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.video.R;
import com.pelbelia.video.adapter.DramaVideoPlayAdapter;
import com.pelbelia.video.adapter.EpisodeListAdapter;
import com.pelbelia.video.bean.DramaEpisodeBean;
import com.pelbelia.video.bean.DramaVideoBean;
import com.pelbelia.video.bean.PlayletPayInfoBean;
import com.pelbelia.video.dialog.DramaShareDialogFragment;
import com.pelbelia.video.event.VideoCollectEvent;
import com.pelbelia.video.event.VideoCommentEvent;
import com.pelbelia.video.event.VideoLikeEvent;
import com.pelbelia.video.event.VideoShareEvent;
import com.pelbelia.video.http.VideoHttpUtil;
import com.pelbelia.video.utils.VideoIconUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses AbsVideoCommentActivity, which supplies getLayoutId, main, mContext and
 * openCommentWindow; most buttons share this object as their click listener and are dispatched by
 * view id in onClick.
 */
public class DramaPlayActivity extends AbsVideoCommentActivity implements View.OnClickListener {

    /**
     * The pager's current item is the single notion of "current episode": like, collect, comment,
     * share and unlock all read getCurrentItem() and index mVideoList with it.
     */
    private ViewPager2 mViewPager;
    private View mBtnBack;
    private TextView mTvTitle;
    /**
     * mBtnFavorite and mBtnLike are cast to ImageView in several methods, so the views behind
     * these ids must be ImageViews or the casts throw ClassCastException.
     */
    private View mBtnFavorite;
    private TextView mTvFavoriteCount;
    private View mBtnComment;
    private TextView mTvCommentCount;
    private View mBtnShare;
    private TextView mTvShareCount;
    private View mBtnLike;
    private ImageView mIvAvatar;
    private TextView mTvLikeCount;
    private View mBtnMore;
    private TextView mTvEpisodeTitle;
    private TextView mTvEpisodeSelect;
    private View mBtnEpisodeSelect;
    private ImageView mIvEpisodeArrow;
    /**
     * Sized in initView to the system status bar height so the content starts below the status
     * bar.
     */
    private View mStatusBarView;
    // 倍速弹窗
    private LinearLayout mSpeedPopup;
    /**
     * The six speed buttons, gathered into mSpeedButtons in the same order as SPEED_VALUES.
     */
    private TextView mBtnSpeed075, mBtnSpeed10, mBtnSpeed125, mBtnSpeed15, mBtnSpeed175, mBtnSpeed20;
    /**
     * Last chosen playback rate; it starts at normal speed and is pushed to the adapter by
     * selectSpeed.
     */
    private float mCurrentSpeed = 1.0f;
    /**
     * Button i in this array selects SPEED_VALUES[i]; the listener set in initView captures i.
     */
    private TextView[] mSpeedButtons;
    /**
     * Rates indexed like mSpeedButtons, e.g. a tap on the third button (index 2) gives 1.25.
     */
    private final float[] SPEED_VALUES = {0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f};
    // 剧集弹窗
    private LinearLayout mEpisodePopup;
    /**
     * One overlay shared by the episode and unlock panels: showEpisodePopup shows it,
     * hideEpisodePopup and closeUnlockPopup hide it, and a tap on it closes all three panels.
     */
    private View mPopupOverlay;
    private RecyclerView mRvEpisodeList;
    private View mBtnEpisodeClose;
    private TextView mTvEpisodePopupTitle, mTvEpisodeTagSource, mTvEpisodeTagCount;
    private TextView mTabEpisodeSelect, mTabEpisodeIntro;
    private View mTabIndicatorEpisode, mTabIndicatorIntro;
    /**
     * Intro text container, shown in place of mRvEpisodeList when the intro tab is active.
     */
    private ScrollView mSvEpisodeIntro;
    private TextView mTvDramaIntroduction;
    /**
     * Set by showEpisodePopup and hideEpisodePopup; toggleEpisodePopup decides by the panel view's
     * own visibility instead.
     */
    private boolean mIsEpisodePopupShow = false;
    // 当前是否为选集 Tab
    private boolean mIsTabEpisode = true;
    // 解锁弹窗
    private View mUnlockPopup;
    /**
     * Close icon of the unlock panel; it only hides the panel and overlay.
     */
    private ImageView mBtnUnlockClose;
    /**
     * "Unlock all" button in the episode panel footer; its text and enabled state follow
     * mIsCompleteWorks.
     */
    private TextView mBtnUnlockAll;
    /**
     * Currency tabs; selectPayType highlights one and reprices the panel.
     */
    private TextView mTabRedScore, mTabScore, mTabCash;
    /**
     * Single-episode and all-episodes options; selectUnlockType swaps their backgrounds.
     */
    private View mBtnSingleEpisode, mBtnAllEpisodes;
    /**
     * Also sent verbatim as the isAll parameter of the pay page URL and chooses between the single
     * and total price getters in hideUnlockPopup.
     */
    private int mSelectedUnlockType = 0; // 0: 解锁当前集, 1: 解锁全集
    /**
     * Price and unit views rewritten by updatePriceDisplay each time the pay type or the price
     * info changes.
     */
    private TextView mBtnUnlockNow, mTvSinglePrice, mTvSingleUnit, mTvAllPrice, mTvAllUnit, mTvDiscountTag;
    /**
     * Picks which price getters updatePriceDisplay and hideUnlockPopup read and which type string
     * (red_point, point or balance) the pay URL carries.
     */
    private int mCurrentPayType = 0; // 0: 红积分, 1: 积分, 2: 现金

    /**
     * 底部按钮：收藏短剧
     */
    private TextView mBtnCollectDrama;
    /**
     * Filled from is_collect of the detail response and flipped after a successful
     * addPlayletEnshrine call; updateBottomButtons renders it.
     */
    private int mIsCollectDrama = 0;   // 0:未收藏 1:已收藏
    /**
     * Filled from is_complete_works of the detail response; a value of 1 disables the "unlock all"
     * button.
     */
    private int mIsCompleteWorks = 0;  // 0:未解锁 1:已解锁全集
    /**
     * 短剧ID
     **/
    private String mPlayletId;
    /**
     * Integer playlet_id parsed from the detail response, kept next to the string id taken from
     * the Intent.
     */
    private int mPlayletId_old;
    /**
     * 短剧名字
     **/
    private String mPlayletName;
    /**
     * 短剧分类名
     **/
    private String mCategoryName;
    /**
     * 短剧描述
     **/
    private String mPlayletDesc;


    /**
     * Null until a data load creates it, so each lifecycle and speed call checks it first.
     */
    private DramaVideoPlayAdapter mAdapter;
    /**
     * One bean per page, in pager order; null until the episode list or the sample data is loaded.
     */
    private List<DramaVideoBean> mVideoList;

    /**
     * Collected flags by page position, filled on both load paths and rewritten by
     * refreshEpisodeList.
     */
    private List<Boolean> mCollectedList; // 收藏状态列表
    /**
     * Parallel to mVideoList; read by the touch listener, onPageSelected and EpisodeListAdapter.
     * Null on the sample path, where every guard that needs it is skipped.
     */
    private List<Boolean> mUnlockedList;  // 锁定状态列表 (true=已解锁, false=未解锁)
    /**
     * Copy of the parsed episode list, preferred by initEpisodeList over converting mVideoList.
     */
    private List<DramaEpisodeBean> mEpisodeBeanList; // 原始剧集数据
    /**
     * Price reply for the last unlock request; set to null when that request fails, and
     * hideUnlockPopup only closes the panel while it is null.
     */
    private PlayletPayInfoBean mCurrentPayInfo;
    /**
     * Page whose purchase the unlock panel offers; its getId (playlet id) and getVideoId (episode
     * id) go into the pay URL.
     */
    private DramaVideoBean mTargetUnlockVideo; // 解锁目标视频
    /**
     * 1-based episode of the page on screen, set to position + 1 by updateEpisodeInfo; the episode
     * list uses it to highlight and center that row.
     */
    private int mCurrentEpisode = 1;
    /**
     * Replaced by the number of loaded pages on both load paths; shown in the episode selector and
     * the panel tag.
     */
    private int mTotalEpisode = 60;
    /**
     * Replaced by the first episode's title when the list loads with a playlet id; used in the
     * panel header and in sample page titles.
     */
    private String mVideoTitle = "示例剧集"; // 视频标题用于弹窗展示

    /**
     * Mirrors the collected flag of the page on screen, set in updateEpisodeInfo and
     * onVideoCollectEvent.
     */
    private boolean mIsFavorite = false;
    /**
     * Frame arrays loaded once in initData from VideoIconUtil resource ids; the last frame of each
     * array is the resting icon for that state.
     */
    private Drawable[] mLikeAnimDrawables;
    private Drawable[] mCancelLikeAnimDrawables;
    private Drawable[] mCollectAnimDrawables;
    private Drawable[] mCancelCollectAnimDrawables;

    // 滑动限制：记录最后允许停留的页面位置
    private int mLastAllowedPosition = 0;
    /**
     * Y of the last ACTION_DOWN, the baseline for the drag distance in the touch listener.
     */
    private float mTouchStartY = 0;

    /**
     * Built lazily by initLikeAnimator on the first like animation and reused afterwards.
     */
    private ValueAnimator mLikeAnimtor;
    /**
     * Shared by the like and cancel-like animators, so neither starts while the other is running.
     */
    private boolean mLikeAnimPlaying = false; // 是否有点赞动画正在播放
    /**
     * Frame index last applied by the like animator; reset to -1 before each start so frame 0 is
     * applied again.
     */
    private int mLikeAnimIndex = -1;
    private ValueAnimator mCancelLikeAnimtor;
    /**
     * Same role as mLikeAnimIndex for the cancel-like animator.
     */
    private int mCancelLikeAnimIndex = -1;
    private ValueAnimator mCollectAnimtor;
    /**
     * Shared by the collect and cancel-collect animators, so one cannot start while the other
     * runs.
     */
    private boolean mCollectAnimPlaying = false; // 是否有收藏动画正在播放
    /**
     * Frame index last applied by the collect animator; reset to -1 before each start.
     */
    private int mCollectAnimIndex = -1;
    private ValueAnimator mCancelCollectAnimtor;
    /**
     * Same role as mCollectAnimIndex for the cancel-collect animator.
     */
    private int mCancelCollectAnimIndex = -1;
    /**
     * Read from the Intent; when true the episode panel opens once the episode list has loaded.
     */
    private boolean mShowEpisodePopup = false; // 是否自动显示剧集弹窗
    /**
     * Registered in main and unregistered in onDestroy.
     */
    private BroadcastReceiver mPaySuccessReceiver;

    /**
     * 打开短剧播放页（使用短剧 ID、起始集、是否自动展开剧集面板）
     */
    public static void forward(Context context, String playletId, int startEpisode, boolean showEpisodePopup) {
        // Extras read back in initData: playlet_id selects the API path, start_episode is 1-based
        // and clamped to the loaded range, and show_episode_popup opens the episode panel after
        // loading.
        Intent intent = new Intent(context, DramaPlayActivity.class);
        intent.putExtra("playlet_id", playletId);
        intent.putExtra("start_episode", startEpisode);
        intent.putExtra("show_episode_popup", showEpisodePopup);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires a new task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as the four-argument overload with the episode panel left closed.
     */
    public static void forward(Context context, String playletId, int startEpisode) {
        forward(context, playletId, startEpisode, false);
    }

    /**
     * No start_episode extra is set, so initData falls back to episode 1.
     */
    public static void forward(Context context, String playletId) {
        Intent intent = new Intent(context, DramaPlayActivity.class);
        intent.putExtra("playlet_id", playletId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * Sets no playlet_id, so initData takes the sample-data path; loadMockData uses the episode
     * extra as the start page only if it is all digits.
     */
    public static void forward(Context context, DramaVideoBean videoBean) {
        Intent intent = new Intent(context, DramaPlayActivity.class);
        if (videoBean != null) {
            intent.putExtra("title", videoBean.getTitle());
            intent.putExtra("url", videoBean.getUrl());
            intent.putExtra("episode", videoBean.getId());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // 硬编码的测试视频数据
    private static final String[] SAMPLE_VIDEOS = {
            "https://video-cdn.example/sample_origin.mp4",
            "https://video-cdn.example/sample_origin.mp4",
            "https://video-cdn.example/sample_origin.mp4",
            "https://video-cdn.example/sample_origin.mp4",
            "https://video-cdn.example/sample_origin.mp4",
    };

    /**
     * Passing the same flag as both value and mask sets only that bit and leaves the window's
     * other flags as they were.
     */
    @Override
    protected int getLayoutId() {
        // 开启窗口硬件加速
        Window window = getWindow();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        );
        return R.layout.activity_drama_play;
    }

    /**
     * initView runs before initData because the data callbacks and loadMockData write to views and
     * the pager; the EventBus check avoids registering this object twice, which EventBus rejects
     * with an exception.
     */
    @Override
    protected void main(Bundle savedInstanceState) {
        initView();
        initData();
        registerPaySuccessReceiver();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches every listener-bound view by id; views with their own lambdas (unlock all,
        // tabs, speed buttons, unlock close) never reach here.
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_favorite) {
            toggleFavoriteCurrent();
        } else if (id == R.id.btn_like) {
            toggleLikeCurrent();
        } else if (id == R.id.btn_comment) {
            showCommentDialog();
        } else if (id == R.id.btn_share) {
            showShareDialog();
        } else if (id == R.id.btn_more) {
            toggleSpeedPopup();
        } else if (id == R.id.btn_episode_select) {
            toggleEpisodePopup();
        } else if (id == R.id.popup_overlay) {
            // The overlay sits behind all panels, so a tap on it closes the episode, speed and
            // unlock panels together.
            hideEpisodePopup();
            hideSpeedPopup();
            closeUnlockPopup();
        } else if (id == R.id.tab_red_score) {
            selectPayType(0);
        } else if (id == R.id.tab_score) {
            selectPayType(1);
        } else if (id == R.id.tab_cash) {
            selectPayType(2);
        } else if (id == R.id.btn_single_episode) {
            selectUnlockType(0);
        } else if (id == R.id.btn_all_episodes) {
            selectUnlockType(1);
        } else if (id == R.id.btn_unlock_now) {
            // Builds the pay URL and opens the pay page; the unlock panel stays visible unless
            // hideUnlockPopup returns early.
            hideUnlockPopup();
        } else if (id == R.id.btn_episode_close) {
            hideEpisodePopup();
        } else if (id == R.id.btn_collect_drama) {
            toggleCollectDrama();
        }
    }

    /**
     * 注册支付成功广播接收器
     */
    private void registerPaySuccessReceiver() {
        // The receiver runs on the main thread, so it can touch views and lists directly.
        mPaySuccessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reacts only to the pay-success action; the filter below limits delivery to it as
                // well.
                if ("com.pelbelia.video.action.PLAYLET_PAY_SUCCESS".equals(intent.getAction())) {
                    // 支付成功后刷新剧集列表，更新解锁状态
                    refreshEpisodeList();
                    // 关闭剧集弹窗和解锁弹窗
                    hideEpisodePopup();
                    // Both panels are closed after the refresh request is sent; the refreshed lock
                    // flags arrive later through its callback.
                    closeUnlockPopup();
                }
            }
        };
        // The same action string is matched by the filter and by onReceive.
        IntentFilter filter = new IntentFilter("com.pelbelia.video.action.PLAYLET_PAY_SUCCESS");
        // Android 13+ 必须指定 RECEIVER_EXPORTED 或 RECEIVER_NOT_EXPORTED
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 and later require an exported or not-exported flag for runtime receivers.
            try {
                // The constant is read by reflection; any failure there falls through to the
                // two-argument registration in the catch.
                int flag = Context.class.getField("RECEIVER_NOT_EXPORTED")
                        .getInt(null);
                registerReceiver(mPaySuccessReceiver, filter, flag);
            } catch (Exception e) {
                registerReceiver(mPaySuccessReceiver, filter);
            }
        } else {
            registerReceiver(mPaySuccessReceiver, filter);
        }
    }

    /**
     * 刷新剧集列表，更新解锁状态
     */
    private void refreshEpisodeList() {
        // Only the API path has an id to query; on the sample path nothing is refreshed.
        if (mPlayletId == null || mPlayletId.isEmpty()) {
            return;
        }

        VideoHttpUtil.getPlayletVideoAllLists(mPlayletId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // A reply with a nonzero code or an empty info array leaves every flag unchanged.
                if (code == 0 && info.length > 0) {
                    // Arrays.toString joins the JSON object strings as "[a, b]", which is valid
                    // JSON array text, e.g. two episodes give "[{...}, {...}]" and parse into two
                    // beans.
                    List<DramaEpisodeBean> episodes = JSON.parseArray(Arrays.toString(info), DramaEpisodeBean.class);
                    // 更新锁定状态和收藏状态
                    for (int i = 0; i < episodes.size(); i++) {
                        DramaEpisodeBean episode = episodes.get(i);
                        // 更新锁定状态
                        if (i < mUnlockedList.size()) {
                            // The server flag is inverted into an unlocked flag; the size guard
                            // only updates existing slots, so extra server episodes are not added.
                            mUnlockedList.set(i, !episode.isLock());
                        }
                        // 更新收藏状态
                        if (i < mCollectedList.size()) {
                            // Only mCollectedList is updated here; the beans in mVideoList keep
                            // their earlier collect flag.
                            mCollectedList.set(i, episode.getIsCollect());
                        }
                    }
                    // 刷新适配器
                    if (mAdapter != null) {
                        // Rebinding all pages lets the adapter pick up the new state.
                        mAdapter.notifyDataSetChanged();
                    }
                    // 更新当前集的状态
                    int currentPos = mViewPager.getCurrentItem();
                    // If the page on screen is now unlocked it becomes the snap-back target, so
                    // later blocked selections return here.
                    if (currentPos >= 0 && currentPos < mUnlockedList.size()) {
                        if (mUnlockedList.get(currentPos)) {
                            mLastAllowedPosition = currentPos;
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks up every view, wires listeners, and sets up the pager's orientation, swipe check and
     * page-selection gate; no data exists yet at this point.
     */
    private void initView() {
        mStatusBarView = findViewById(R.id.status_bar_view);
        // 设置状态栏占位视图的高度
        int statusBarHeight = getStatusBarHeight();
        // getStatusBarHeight returns 0 when the system dimension is missing, and the layout's own
        // height is then kept.
        if (statusBarHeight > 0) {
            mStatusBarView.getLayoutParams().height = statusBarHeight;
        }
        mBtnBack = findViewById(R.id.btn_back);
        mTvTitle = findViewById(R.id.tv_title);
        mViewPager = findViewById(R.id.view_pager);
        mBtnFavorite = findViewById(R.id.btn_favorite);
        mTvFavoriteCount = findViewById(R.id.tv_favorite_count);
        mBtnLike = findViewById(R.id.btn_like);
        mIvAvatar = findViewById(R.id.iv_avatar);
        mTvLikeCount = findViewById(R.id.tv_like_count);
        mBtnComment = findViewById(R.id.btn_comment);
        mTvCommentCount = findViewById(R.id.tv_comment_count);
        mBtnShare = findViewById(R.id.btn_share);
        mTvShareCount = findViewById(R.id.tv_share_count);
        mBtnMore = findViewById(R.id.btn_more);
        mTvEpisodeTitle = findViewById(R.id.tv_episode_title);
        mBtnEpisodeSelect = findViewById(R.id.btn_episode_select);
        mTvEpisodeSelect = findViewById(R.id.tv_episode_select);
        mIvEpisodeArrow = findViewById(R.id.iv_episode_arrow);
        mSpeedPopup = findViewById(R.id.speed_popup);
        mBtnSpeed075 = findViewById(R.id.btn_speed_075);
        mBtnSpeed10 = findViewById(R.id.btn_speed_10);
        mBtnSpeed125 = findViewById(R.id.btn_speed_125);
        mBtnSpeed15 = findViewById(R.id.btn_speed_15);
        mBtnSpeed175 = findViewById(R.id.btn_speed_175);
        mBtnSpeed20 = findViewById(R.id.btn_speed_20);
        // The array order must stay aligned with SPEED_VALUES, since selectSpeed indexes both with
        // the same number.
        mSpeedButtons = new TextView[]{mBtnSpeed075, mBtnSpeed10, mBtnSpeed125, mBtnSpeed15, mBtnSpeed175, mBtnSpeed20};
        // 剧集弹窗相关
        mEpisodePopup = findViewById(R.id.episode_popup);
        mPopupOverlay = findViewById(R.id.popup_overlay);
        mRvEpisodeList = findViewById(R.id.rv_episode_list);
        mBtnEpisodeClose = findViewById(R.id.btn_episode_close);
        mTvEpisodePopupTitle = findViewById(R.id.tv_episode_popup_title);
        mTvEpisodeTagSource = findViewById(R.id.tv_episode_tag_source);
        mTvEpisodeTagCount = findViewById(R.id.tv_episode_tag_count);
        mTabEpisodeSelect = findViewById(R.id.tab_episode_select);
        mTabIndicatorEpisode = findViewById(R.id.tab_indicator_episode);
        mTabIndicatorIntro = findViewById(R.id.tab_indicator_intro);
        mTabEpisodeIntro = findViewById(R.id.tab_episode_intro);
        mSvEpisodeIntro = findViewById(R.id.sv_episode_intro);
        mTvDramaIntroduction = findViewById(R.id.tv_drama_introduction);
        // 弹窗底部收藏 / 解锁按钮
        mBtnCollectDrama = findViewById(R.id.btn_collect_drama);
        // findViewById returns null for ids absent from the inflated layout, so the optional views
        // below are wired only when present; views wired without a check must exist or
        // setOnClickListener throws.
        mBtnUnlockAll = findViewById(R.id.btn_unlock_all);
        // 解锁弹窗相关
        mUnlockPopup = findViewById(R.id.unlock_popup);
        mBtnUnlockClose = findViewById(R.id.btn_unlock_close);
        mTabRedScore = findViewById(R.id.tab_red_score);
        mTabScore = findViewById(R.id.tab_score);
        mTabCash = findViewById(R.id.tab_cash);
        mBtnSingleEpisode = findViewById(R.id.btn_single_episode);
        mBtnAllEpisodes = findViewById(R.id.btn_all_episodes);
        mBtnUnlockNow = findViewById(R.id.btn_unlock_now);
        mTvSinglePrice = findViewById(R.id.tv_single_price);
        mTvSingleUnit = findViewById(R.id.tv_single_unit);
        mTvAllPrice = findViewById(R.id.tv_all_price);
        mTvAllUnit = findViewById(R.id.tv_all_unit);
        mTvDiscountTag = findViewById(R.id.tv_discount_tag);
        // 设置点击事件
        mBtnBack.setOnClickListener(this);
        mBtnFavorite.setOnClickListener(this);
        mBtnLike.setOnClickListener(this);
        mBtnComment.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnMore.setOnClickListener(this);
        mBtnEpisodeSelect.setOnClickListener(this);
        mPopupOverlay.setOnClickListener(this);
        // The episode panel close button is optional in the layout.
        if (mBtnEpisodeClose != null) {
            mBtnEpisodeClose.setOnClickListener(this);
        }
        if (mBtnCollectDrama != null) {
            mBtnCollectDrama.setOnClickListener(this);
        }
        // 点击“解锁全集”打开支付弹窗并默认选中解锁全集
        if (mBtnUnlockAll != null) {
            // Opens the unlock panel for the current page and then selects "all episodes"; this
            // order matters because showUnlockPopup resets the option to single. In teenager mode
            // showUnlockPopup returns early, but the option field is still set to all.
            mBtnUnlockAll.setOnClickListener(v -> {
                if (mVideoList == null || mVideoList.isEmpty()) {
                    return;
                }
                int currentPos = mViewPager.getCurrentItem();
                showUnlockPopup(currentPos + 1);
                selectUnlockType(1);
            });
        }
        // 选集 / 简介 Tab 切换
        if (mTabEpisodeSelect != null) {
            // Both tab lambdas go through switchTab, which ignores a tap on the tab already
            // active.
            mTabEpisodeSelect.setOnClickListener(v -> switchTab(true));
        }
        if (mTabEpisodeIntro != null) {
            mTabEpisodeIntro.setOnClickListener(v -> switchTab(false));
        }
        // 解锁弹窗事件
        if (mBtnUnlockClose != null) {
            // Closing only hides the panel and overlay; price info and target remain for the next
            // open.
            mBtnUnlockClose.setOnClickListener(v -> closeUnlockPopup());
        }
        mTabRedScore.setOnClickListener(this);
        mTabScore.setOnClickListener(this);
        mTabCash.setOnClickListener(this);
        mBtnSingleEpisode.setOnClickListener(this);
        mBtnAllEpisodes.setOnClickListener(this);
        mBtnUnlockNow.setOnClickListener(this);
        for (int i = 0; i < mSpeedButtons.length; i++) {
            // A final copy of the loop index is captured so each button's lambda keeps its own
            // position.
            final int index = i;
            mSpeedButtons[i].setOnClickListener(v -> selectSpeed(index));
        }
        // Tapping the speed panel background, outside a button, closes it without changing the
        // rate.
        mSpeedPopup.setOnClickListener(v -> hideSpeedPopup());
        // 设置ViewPager2为垂直滑动
        mViewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // 设置offscreen page limit，预加载相邻页面
        mViewPager.setOffscreenPageLimit(1);
        // The later call is the one that takes effect, keeping two pages on each side of the
        // current one.
        mViewPager.setOffscreenPageLimit(2);
        // 设置触摸拦截，实现滑动限制
        mViewPager.setOnTouchListener((v, event) -> {
            // Returning true reports a move as consumed; onPageSelected still blocks a locked page
            // if a swipe lands on one.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchStartY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentY = event.getY();
                    // Moves of 10 pixels or less are ignored. A negative delta means the finger
                    // moved up, which targets the next page, e.g. down at 500 and move to 480
                    // gives -20 and target current + 1.
                    float deltaY = currentY - mTouchStartY;
                    // 滑动距离超过阈值时判断目标集（向上滑动即看下一集）
                    if (Math.abs(deltaY) > 10) {
                        int currentItem = mViewPager.getCurrentItem();
                        int targetItem = deltaY < 0 ? currentItem + 1 : currentItem - 1;

                        // 滑动限制：目标集未解锁时不允许滑动
                        if (mUnlockedList != null && targetItem >= 0 && targetItem < mUnlockedList.size()) {
                            // Targets before the first page or past the last one skip this check;
                            // a locked target shows the toast on every move event past the
                            // threshold.
                            boolean isUnlocked = mUnlockedList.get(targetItem);
                            if (!isUnlocked) {
                                // 未解锁的页面，不允许滑动
                                ToastUtil.show("该集需要购买后才能观看");
                                return true; // 拦截事件，阻止滑动
                            }
                        }
                    }
                    break;
            }
            // Any other action, or a move toward an unlocked page, is left to normal handling.
            return false;
        });
        // 注册页面切换回调
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Runs for every selection, including programmatic setCurrentItem calls from the data
            // load and the episode list.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // 检查是否允许停留在该页面
                if (mUnlockedList != null && position >= 0 && position < mUnlockedList.size()
                        && !mUnlockedList.get(position)) {
                    // 未解锁，弹出支付弹窗，返回上一个允许的位置
                    mViewPager.setCurrentItem(mLastAllowedPosition, false);
                    showUnlockPopup(position + 1);
                } else {
                    // 更新允许的最后位置
                    mLastAllowedPosition = position;
                    // The else branch also covers a null mUnlockedList or an out-of-range
                    // position, so on the sample path every page is accepted.
                    updateEpisodeInfo(position);
                }
            }

            // Adds nothing beyond the base callback.
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Formatting is left entirely to StringUtil.toWan.
     */
    private String formatCount(int count) {
        return StringUtil.toWan(count);
    }

    /**
     * Frame arrays are loaded before any page is shown, since updateEpisodeInfo uses their last
     * frames as resting icons. The Intent then chooses between the API path (playlet id present)
     * and sample data.
     */
    private void initData() {
        List<Integer> likeAnimRes = VideoIconUtil.getVideoLikeAnim();
        List<Integer> cancelLikeAnimRes = VideoIconUtil.getVideoCancelLikeAnim();
        mLikeAnimDrawables = new Drawable[likeAnimRes.size()];
        mCancelLikeAnimDrawables = new Drawable[cancelLikeAnimRes.size()];
        for (int i = 0; i < mLikeAnimDrawables.length; i++) {
            mLikeAnimDrawables[i] = ContextCompat.getDrawable(this, likeAnimRes.get(i));
        }
        for (int i = 0; i < mCancelLikeAnimDrawables.length; i++) {
            mCancelLikeAnimDrawables[i] = ContextCompat.getDrawable(this, cancelLikeAnimRes.get(i));
        }

        List<Integer> collectAnimRes = VideoIconUtil.getVideoCollectAnim();
        List<Integer> cancelCollectAnimRes = VideoIconUtil.getVideoCancelCollectAnim();
        mCollectAnimDrawables = new Drawable[collectAnimRes.size()];
        mCancelCollectAnimDrawables = new Drawable[cancelCollectAnimRes.size()];
        for (int i = 0; i < mCollectAnimDrawables.length; i++) {
            mCollectAnimDrawables[i] = ContextCompat.getDrawable(this, collectAnimRes.get(i));
        }
        for (int i = 0; i < mCancelCollectAnimDrawables.length; i++) {
            mCancelCollectAnimDrawables[i] = ContextCompat.getDrawable(this, cancelCollectAnimRes.get(i));
        }


        Intent intent = getIntent();
        mPlayletId = intent.getStringExtra("playlet_id");
        String title = intent.getStringExtra("title");
        // A missing start_episode gives 1, the first page.
        int startEpisode = intent.getIntExtra("start_episode", 1);
        // 获取是否需要显示剧集弹窗的标记
        mShowEpisodePopup = intent.getBooleanExtra("show_episode_popup", false);

        // 如果有短剧ID，加载短剧数据
        if (mPlayletId != null && !mPlayletId.isEmpty()) {
            // 获取短剧详情
            VideoHttpUtil.getPlayletInfo(mPlayletId, new HttpCallback() {
                // Fills the series fields used by the episode panel and footer; a failed reply
                // leaves their defaults in place.
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    if (code == 0 && info.length > 0) {
                        // Only the first element of info is read, as a JSON object.
                        JSONObject jsonObject = JSON.parseObject(info[0]);
                        mPlayletId_old = jsonObject.getIntValue("playlet_id");
                        mPlayletName = jsonObject.getString("playlet_name");
                        mCategoryName = jsonObject.getString("category_name");
                        mPlayletDesc = jsonObject.getString("playlet_desc");
                        mIsCollectDrama = jsonObject.getIntValue("is_collect");
                        mIsCompleteWorks = jsonObject.getIntValue("is_complete_works");

                        String imgUrl = jsonObject.getString("playlet_image");
                        if (mIvAvatar != null) {
                            ImgLoader.display(mContext, imgUrl, mIvAvatar);
                        }

                        // Runs once the collect and complete-works flags are known.
                        updateBottomButtons();
                    }
                }
            });
            // The list request is not made to wait for the detail reply, so either may finish
            // first; the episode panel reads the detail fields only when it is opened.
            loadEpisodeListFromApi(startEpisode);
            // Shows the requested episode number at once; updateEpisodeInfo overwrites it once the
            // list loads.
            mTvTitle.setText("第" + startEpisode + "集");
        } else if (title != null) {
            // 单个视频
            loadMockData();
        } else {
            // 使用模拟数据
            loadMockData();
        }
    }

    /**
     * Builds mVideoList, mUnlockedList, mCollectedList and mEpisodeBeanList from the list reply,
     * installs the adapter, and moves to the start episode; a failed or empty reply leaves the
     * pager without an adapter.
     */
    private void loadEpisodeListFromApi(int startEpisode) {
        VideoHttpUtil.getPlayletVideoAllLists(mPlayletId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    // Same array-joining parse as in refreshEpisodeList.
                    List<DramaEpisodeBean> episodes = JSON.parseArray(Arrays.toString(info), DramaEpisodeBean.class);

                    mVideoList = new ArrayList<>();
                    mUnlockedList = new ArrayList<>();
                    mEpisodeBeanList = new ArrayList<>(episodes);
                    for (DramaEpisodeBean episode : episodes) {
                        DramaVideoBean videoBean = new DramaVideoBean();
                        // The bean's id holds the playlet id and videoId the episode id;
                        // getPayInfo, the pay URL and the "3_" keys all depend on this mapping.
                        videoBean.setId(episode.getPlayletId());
                        videoBean.setVideoId(episode.getId());
                        videoBean.setTitle(episode.getTitle());
                        videoBean.setUrl(episode.getUrl());
                        videoBean.setThumb(episode.getThumb());
                        videoBean.setCollect(episode.getIsCollect());
                        videoBean.setLikeCount(episode.getLikeN());
                        videoBean.setCommentCount(episode.getSmsN());
                        videoBean.setCollectCount(episode.getCollectN());
                        videoBean.setShareCount(episode.getShareN());
                        videoBean.setIslike(episode.getIslike());
                        videoBean.setSort(episode.getSort());
                        mVideoList.add(videoBean);
                        // All lists are appended in the same loop, so index i refers to the same
                        // episode in each.
                        mUnlockedList.add(!episode.isLock());
                        // 同时初始化收藏状态
                        if (mCollectedList == null) {
                            // Created only if absent, and appended to on each load.
                            mCollectedList = new ArrayList<>();
                        }
                        // Both the bean and this list start from the server's collect flag.
                        boolean isCollect = episode.getIsCollect();
                        mCollectedList.add(isCollect);
                    }
                    // 从剧集数据中更新标题
                    if (episodes.size() > 0 && episodes.get(0).getPlayletId() != null) {
                        // The title of the first episode becomes the panel and sample title.
                        mVideoTitle = episodes.get(0).getTitle();
                    }

                    // Replaces the default episode count with the real one.
                    mTotalEpisode = mVideoList.size();

                    // The adapter is created only after every parallel list is complete, since
                    // page selection reads them right away.
                    mAdapter = new DramaVideoPlayAdapter(DramaPlayActivity.this, mVideoList);
                    mViewPager.setAdapter(mAdapter);
                    if (mVideoList.size() > 0) {
                        // 移动到指定剧集
                        int targetEpisode = Math.max(0, Math.min(startEpisode - 1, mVideoList.size() - 1));
                        mViewPager.setCurrentItem(targetEpisode, false);
                        // A locked target snaps back in onPageSelected, so the page shown is read back.
                        updateEpisodeInfo(mViewPager.getCurrentItem());
                        // 如果需要自动显示剧集弹窗
                        if (mShowEpisodePopup && mEpisodePopup != null) {
                            // Posting defers opening until the pager has handled the new adapter
                            // and page change.
                            mViewPager.post(() -> {
                                showEpisodePopup();
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds one page per sample URL with ids "1", "2" and so on, titled by mVideoTitle and the
     * episode number; no unlocked list is created, so every page counts as free.
     */
    private void loadMockData() {
        mVideoList = new ArrayList<>();

        // 使用示例视频数据
        for (int i = 0; i < SAMPLE_VIDEOS.length; i++) {
            // Sample pages have no videoId, so "3_" keys for them end in null.
            DramaVideoBean video = new DramaVideoBean();
            video.setId(String.valueOf(i + 1));
            video.setTitle(mVideoTitle + " 第" + (i + 1) + "集");
            video.setUrl(SAMPLE_VIDEOS[i]);
            video.setThumb("");
            mVideoList.add(video);
        }
        mTotalEpisode = mVideoList.size();
        mAdapter = new DramaVideoPlayAdapter(this, mVideoList);
        mViewPager.setAdapter(mAdapter);
        // 初始化收藏列表（全部未收藏）
        mCollectedList = new ArrayList<>();
        // Every sample page starts uncollected.
        for (int i = 0; i < mVideoList.size(); i++) {
            mCollectedList.add(false);
        }
        // 从Intent获取初始集数
        String episode = getIntent().getStringExtra("episode");
        // Only an all-digit episode extra is used, e.g. "4" opens index 3; any other value or none
        // falls back to mCurrentEpisode, which is still 1.
        int startEpisode = episode != null && episode.matches("\\d+") ? Integer.parseInt(episode) : mCurrentEpisode;
        if (startEpisode > 0 && startEpisode <= mVideoList.size()) {
            mViewPager.setCurrentItem(startEpisode - 1, false);
        }
        // Reads the page back, so an out-of-range start leaves the pager on page 0 and updates for
        // it.
        updateEpisodeInfo(mViewPager.getCurrentItem());
    }

    /**
     * Syncs the title bar, episode selector, like and collect icons and counters to the page at
     * position, then reports a watch. mVideoList must hold position: the title read at the start
     * and the watch call at the end index it outside the range check below.
     */
    private void updateEpisodeInfo(int position) {
        // Positions are 0-based, episodes 1-based.
        mCurrentEpisode = position + 1;
        mTvEpisodeTitle.setText(mVideoList.get(position).getTitle());
        mTvTitle.setText("第" + mCurrentEpisode + "集");
        if (mTvEpisodeSelect != null) {
            mTvEpisodeSelect.setText("选集·全" + mTotalEpisode + "集");
        }
        // 更新Adapter中的当前位置
        if (mAdapter != null) {
            // The adapter is told which page is current on every settled selection.
            mAdapter.setCurrentPosition(position);
        }
        // 同步当前视频的数据：收藏状态 + 点赞状态 + 各项计数
        if (mVideoList != null && position >= 0 && position < mVideoList.size()) {
            // Counters come from the bean, which the event handlers update so that returning to a
            // page shows the latest numbers.
            DramaVideoBean current = mVideoList.get(position);
            boolean isCollected = current.isCollect();
            ImageView favIconState = (ImageView) mBtnFavorite;
            if (favIconState != null && mCollectAnimDrawables != null && mCancelCollectAnimDrawables != null) {
                // The resting collect icon is the last frame of the matching animation; if either
                // frame array is missing, the static drawables below are used instead.
                favIconState.setImageDrawable(isCollected ? mCollectAnimDrawables[mCollectAnimDrawables.length - 1] : mCancelCollectAnimDrawables[mCancelCollectAnimDrawables.length - 1]);
            } else if (favIconState != null) {
                // 如果动画资源未初始化，回退到静态图标
                favIconState.setImageResource(isCollected ? R.drawable.icon_favorite_selected : R.drawable.icon_favorite_normal);
            }
            mIsFavorite = isCollected;

            ImageView likeIconState = (ImageView) mBtnLike;
            if (likeIconState != null && mLikeAnimDrawables != null && mCancelLikeAnimDrawables != null) {
                // The like icon is first reset to the resting "not liked" frame; a liked page then
                // plays the like animation, which ends on its last frame.
                likeIconState.setImageDrawable(mCancelLikeAnimDrawables[mCancelLikeAnimDrawables.length - 1]);
            }

            if (mTvLikeCount != null) {
                mTvLikeCount.setText(formatCount(current.getLikeCount()));
            }
            if (mTvCommentCount != null) {
                mTvCommentCount.setText(formatCount(current.getCommentCount()));
            }
            if (mTvShareCount != null) {
                mTvShareCount.setText(formatCount(current.getShareCount()));
            }
            if (mTvFavoriteCount != null) {
                mTvFavoriteCount.setText(formatCount(current.getCollectCount()));
            }

            // playLikeAnim skips the start while any like animation is still running, leaving the
            // icon on that animation's frames.
            if(current.getIslike() == 1){
                playLikeAnim(true);
            }
        } else {
            // Reached only for an out-of-range position: the favorite icon falls back to its
            // not-collected state.
            ImageView favIconState = (ImageView) mBtnFavorite;
            if (favIconState != null && mCancelCollectAnimDrawables != null) {
                favIconState.setImageDrawable(mCancelCollectAnimDrawables[mCancelCollectAnimDrawables.length - 1]);
            } else if (favIconState != null) {
                favIconState.setImageResource(R.drawable.icon_favorite_normal);
            }
            mIsFavorite = false;
        }
        // Sends the episode id of the page each time a page settles; the reply does not change any
        // state.
        VideoHttpUtil.addPlayletVideoWatch(mPlayletId, mVideoList.get(position).getVideoId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {

                }
            }
        });
    }

    /**
     * Delegates to toggleFavoriteCurrent.
     */
    private void toggleFavorite() {
        toggleFavoriteCurrent();
    }


    /**
     * 收藏/取消收藏 - 根据当前位置
     */
    private void toggleFavoriteCurrent() {
        // No callback is passed: icon, count and the bean's flag change in onVideoCollectEvent
        // when a VideoCollectEvent with the matching "3_" key is posted.
        int currentPos = mViewPager.getCurrentItem();
        if (mVideoList == null || currentPos < 0 || currentPos >= mVideoList.size()) {
            return;
        }
        VideoHttpUtil.setVideoCollect("3_" + mVideoList.get(currentPos).getVideoId());
    }


    /**
     * 更新底部按钮状态：收藏短剧、解锁全集
     */
    private void updateBottomButtons() {
        // 收藏短剧按钮状态
        if (mBtnCollectDrama != null) {
            // 1 means collected; any other value shows the collect prompt.
            if (mIsCollectDrama == 1) {
                mBtnCollectDrama.setText("★ 取消收藏短剧");
                mBtnCollectDrama.setTextColor(0xFF999999);
            } else {
                mBtnCollectDrama.setText("☆ 收藏短剧");
                mBtnCollectDrama.setTextColor(0xFFFF6B35);
            }
        }
        // 解锁全集按钮状态
        if (mBtnUnlockAll != null) {
            // Once every episode is unlocked the button is disabled, so it cannot reopen the
            // unlock panel.
            if (mIsCompleteWorks == 1) {
                mBtnUnlockAll.setText("已解锁全集");
                mBtnUnlockAll.setEnabled(false);
            } else {
                mBtnUnlockAll.setText("解锁全集");
                mBtnUnlockAll.setEnabled(true);
            }
        }
    }

    private void toggleCollectDrama() {
        if (mPlayletId == null || mPlayletId.isEmpty()) {
            return;
        }
        // Requests the opposite of the current state: 1 to collect, 0 to remove.
        int type = (mIsCollectDrama == 1) ? 0 : 1;
        VideoHttpUtil.addPlayletEnshrine(mPlayletId, type, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    // The local flag flips only after the server accepts; on failure the server
                    // message is toasted and the flag is kept.
                    mIsCollectDrama = (mIsCollectDrama == 1) ? 0 : 1;
                    updateBottomButtons();
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * 点赞/取消点赞 - 根据当前位置
     */
    private void toggleLikeCurrent() {
        // The server reply decides the new like state and count; nothing changes locally before it
        // arrives.
        int currentPos = mViewPager.getCurrentItem();
        if (mVideoList == null || currentPos < 0 || currentPos >= mVideoList.size()) {
            return;
        }
        DramaVideoBean currentVideo = mVideoList.get(currentPos);
        final String videoId = currentVideo.getVideoId();
        VideoHttpUtil.setVideoLike("DramaPlay", "3_" + videoId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    int islike = obj.getIntValue("islike");
                    String likesStr = obj.getString("likes");
                    // Integer.parseInt throws for a null or non-numeric likes value.
                    int likeCount = Integer.parseInt(likesStr);
                    currentVideo.setLikeCount(likeCount);
                    currentVideo.setIslike(islike);
                    if (mTvLikeCount != null) {
                        mTvLikeCount.setText(formatCount(currentVideo.getLikeCount()));
                    }
                    playLikeAnim(islike == 1);
                    // The count is posted as the original string together with the "3_" key so
                    // other listeners can sync.
                    EventBus.getDefault().post(new VideoLikeEvent("3_" + videoId, islike, likesStr));
                }
            }
        });
    }


    /**
     * 点赞动画
     */
    private void playLikeAnim(boolean like) {
        // Chooses the animator and frames for the requested state, building the animator on first
        // use; the start is skipped while either like animation is playing or when no frames
        // exist.
        ImageView likeIcon = (ImageView) mBtnLike;
        if (likeIcon == null) {
            return;
        }
        ValueAnimator animator;
        Drawable[] drawables;
        if (like) {
            if (mLikeAnimtor == null) {
                initLikeAnimator();
            }
            animator = mLikeAnimtor;
            drawables = mLikeAnimDrawables;
            // Resetting the last index makes the first update apply frame 0 even if the previous
            // run ended there.
            mLikeAnimIndex = -1;
        } else {
            if (mCancelLikeAnimtor == null) {
                initCancelLikeAnimator();
            }
            animator = mCancelLikeAnimtor;
            drawables = mCancelLikeAnimDrawables;
            mCancelLikeAnimIndex = -1;
        }
        if (!mLikeAnimPlaying && animator != null && drawables != null && drawables.length > 0) {
            animator.start();
        }
    }


    /**
     * Leaves mLikeAnimtor null when there are no frames, and playLikeAnim then starts nothing.
     */
    private void initLikeAnimator() {
        if (mLikeAnimDrawables == null || mLikeAnimDrawables.length == 0) {
            return;
        }
        // The value runs from 0 to the frame count and is truncated to a frame index; the final
        // value equals the count and fails the bounds check, so the last frame shown is count - 1.
        // With 10 frames, each holds about 60 ms.
        mLikeAnimtor = ValueAnimator.ofFloat(0, mLikeAnimDrawables.length);
        mLikeAnimtor.setDuration(600);
        mLikeAnimtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int index = (int) (float) animation.getAnimatedValue();
                // The drawable is replaced only when the truncated index changes, not on every
                // animation tick.
                if (mLikeAnimIndex != index) {
                    mLikeAnimIndex = index;
                    ImageView likeIcon = (ImageView) mBtnLike;
                    if (likeIcon != null && index < mLikeAnimDrawables.length) {
                        likeIcon.setImageDrawable(mLikeAnimDrawables[index]);
                    }
                }
            }
        });
        mLikeAnimtor.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Blocks both like animators from starting until this one ends.
                mLikeAnimPlaying = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLikeAnimPlaying = false;
            }
        });
    }

    /**
     * Same frame scheme as initLikeAnimator, over 400 ms.
     */
    private void initCancelLikeAnimator() {
        if (mCancelLikeAnimDrawables == null || mCancelLikeAnimDrawables.length == 0) {
            return;
        }
        mCancelLikeAnimtor = ValueAnimator.ofFloat(0, mCancelLikeAnimDrawables.length);
        mCancelLikeAnimtor.setDuration(400);
        mCancelLikeAnimtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int index = (int) (float) animation.getAnimatedValue();
                if (mCancelLikeAnimIndex != index) {
                    mCancelLikeAnimIndex = index;
                    ImageView likeIcon = (ImageView) mBtnLike;
                    if (likeIcon != null && index < mCancelLikeAnimDrawables.length) {
                        likeIcon.setImageDrawable(mCancelLikeAnimDrawables[index]);
                    }
                }
            }
        });
        mCancelLikeAnimtor.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Sets the same flag as the like animator, so the two animations exclude each
                // other.
                mLikeAnimPlaying = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLikeAnimPlaying = false;
            }
        });
    }

    /**
     * 播放收藏动画
     *
     * @param collect 是收藏还是取消收藏
     */
    private void playCollectAnim(boolean collect) {
        // Same selection and start rules as playLikeAnim, using the collect frames and
        // mCollectAnimPlaying.
        ImageView favIcon = (ImageView) mBtnFavorite;
        if (favIcon == null) {
            return;
        }
        ValueAnimator animator;
        Drawable[] drawables;
        if (collect) {
            if (mCollectAnimtor == null) {
                initCollectAnimator();
            }
            animator = mCollectAnimtor;
            drawables = mCollectAnimDrawables;
            mCollectAnimIndex = -1;
        } else {
            if (mCancelCollectAnimtor == null) {
                initCancelCollectAnimator();
            }
            animator = mCancelCollectAnimtor;
            drawables = mCancelCollectAnimDrawables;
            mCancelCollectAnimIndex = -1;
        }
        if (!mCollectAnimPlaying && animator != null && drawables != null && drawables.length > 0) {
            animator.start();
        }
    }

    /**
     * 初始化收藏动画
     */
    private void initCollectAnimator() {
        if (mCollectAnimDrawables == null || mCollectAnimDrawables.length == 0) {
            return;
        }
        // Value 0 to frame count over 600 ms, truncated to a frame index; the end value is outside
        // the bounds check, so the last frame drawn is count - 1.
        mCollectAnimtor = ValueAnimator.ofFloat(0, mCollectAnimDrawables.length);
        mCollectAnimtor.setDuration(600);
        mCollectAnimtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int index = (int) (float) animation.getAnimatedValue();
                if (mCollectAnimIndex != index) {
                    mCollectAnimIndex = index;
                    ImageView favIcon = (ImageView) mBtnFavorite;
                    if (favIcon != null && index < mCollectAnimDrawables.length) {
                        favIcon.setImageDrawable(mCollectAnimDrawables[index]);
                    }
                }
            }
        });
        mCollectAnimtor.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mCollectAnimPlaying = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCollectAnimPlaying = false;
            }
        });
    }

    /**
     * 初始化取消收藏动画
     */
    private void initCancelCollectAnimator() {
        // Leaves mCancelCollectAnimtor null when there are no frames.
        if (mCancelCollectAnimDrawables == null || mCancelCollectAnimDrawables.length == 0) {
            return;
        }
        mCancelCollectAnimtor = ValueAnimator.ofFloat(0, mCancelCollectAnimDrawables.length);
        mCancelCollectAnimtor.setDuration(400);
        mCancelCollectAnimtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int index = (int) (float) animation.getAnimatedValue();
                if (mCancelCollectAnimIndex != index) {
                    mCancelCollectAnimIndex = index;
                    ImageView favIcon = (ImageView) mBtnFavorite;
                    if (favIcon != null && index < mCancelCollectAnimDrawables.length) {
                        favIcon.setImageDrawable(mCancelCollectAnimDrawables[index]);
                    }
                }
            }
        });
        mCancelCollectAnimtor.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shares the collect flag, so a collect and an uncollect animation never overlap.
                mCollectAnimPlaying = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCollectAnimPlaying = false;
            }
        });
    }

    /**
     * 显示评论弹窗 - 根据当前位置
     */
    private void showCommentDialog() {
        // The comment window is keyed by "3_" plus the episode id, the same key
        // onVideoCommentEvent compares to update the counter.
        int currentPos = mViewPager.getCurrentItem();
        if (mVideoList == null || currentPos < 0 || currentPos >= mVideoList.size()) {
            return;
        }
        DramaVideoBean currentVideo = mVideoList.get(currentPos);
        openCommentWindow("3_" + currentVideo.getVideoId(), "", false, true);
    }

    /**
     * 显示分享弹窗 - 根据当前位置
     */
    private void showShareDialog() {
        // The share dialog receives the current bean under "videoBean"; share counts return
        // through onVideoShareEvent.
        int currentPos = mViewPager.getCurrentItem();
        if (mVideoList == null || currentPos < 0 || currentPos >= mVideoList.size()) {
            return;
        }
        DramaVideoBean currentVideo = mVideoList.get(currentPos);
        // 使用短剧专用分享弹窗
        DramaShareDialogFragment dialogFragment = new DramaShareDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("videoBean", currentVideo);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "DramaShareDialogFragment");
    }

    /**
     * Looks up the system status bar dimension by name; the result stays 0 if that resource is
     * absent.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Picks a target page, requests its prices, and shows the panel reset to "single episode" and
     * the first currency; when getTeenagerMode returns 1 only a tip is shown.
     */
    private void showUnlockPopup(int episodeOrder) {
        if (CommonAppConfig.getInstance().getTeenagerMode() == 1) {
            ToastUtil.show(R.string.teenager_live_tip);
            return;
        }

        // 获取目标视频对象
        int index = episodeOrder - 1;
        // An out-of-range episode number falls back to the page on screen, e.g. 0 gives index -1
        // and uses the current page.
        if (index >= 0 && index < mVideoList.size()) {
            mTargetUnlockVideo = mVideoList.get(index);
        } else {
            mTargetUnlockVideo = mVideoList.get(mViewPager.getCurrentItem());
        }

        // The price request uses getId, which holds the playlet id.
        if (mUnlockPopup != null && mTargetUnlockVideo != null) {
            // 获取价格信息
            VideoHttpUtil.getPayInfo(mTargetUnlockVideo.getId(), new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    // A failed reply clears the price info so the panel shows zeros instead of an
                    // earlier episode's prices.
                    if (code == 0 && info.length > 0) {
                        mCurrentPayInfo = JSON.parseObject(info[0], PlayletPayInfoBean.class);
                        updatePriceDisplay();
                    } else {
                        mCurrentPayInfo = null;
                        updatePriceDisplay();
                    }
                }
            });
            // The panel is shown before the price reply arrives; until then selectPayType displays
            // whatever mCurrentPayInfo holds from an earlier request.
            mUnlockPopup.setVisibility(View.VISIBLE);
            selectUnlockType(0); // 默认解锁当前集
            selectPayType(0); // 默认选中红积分
        }
    }

    /**
     * Writes single and all-episode prices for the selected currency; with no price info it shows
     * zeros and leaves the units and discount tag visibility unchanged.
     */
    private void updatePriceDisplay() {
        if (mCurrentPayInfo == null) {
            // 没数据时显示默认或0
            mTvSinglePrice.setText("0");
            // The all-episode figure is the discounted total for the points currencies and the
            // cash total as returned.
            mTvAllPrice.setText("0");
            mTvDiscountTag.setText("享8折");
            return;
        }

        String unit = "红积分";
        String priceStr = "0";
        String allPriceStr = "0";

        switch (mCurrentPayType) {
            case 0: // 红积分
                unit = "红积分";
                priceStr = String.valueOf(mCurrentPayInfo.getRedPoint());
                // The int cast drops any fraction, e.g. 95.6 shows as 95.
                allPriceStr = String.valueOf((int) mCurrentPayInfo.getDiscountTotalRedPoint()); // 显示折后价
                break;
            case 1: // 积分
                unit = "积分";
                priceStr = String.valueOf(mCurrentPayInfo.getPoint());
                allPriceStr = String.valueOf((int) mCurrentPayInfo.getDiscountTotalPoint()); // 折后价
                break;
            case 2: // 现金
                unit = "元";
                priceStr = mCurrentPayInfo.getBalance();
                allPriceStr = String.valueOf(mCurrentPayInfo.getDiscountTotalBalance());
                break;
        }

        mTvSinglePrice.setText(priceStr);
        mTvSingleUnit.setText(unit);
        mTvAllPrice.setText(allPriceStr);
        mTvAllUnit.setText(unit);

        // 更新折扣标签，0或100时不显示
        int discount = mCurrentPayInfo.getDiscount();
        // The tag appears only for 1 to 99; its number is discount / 10 with integer division,
        // e.g. 85 gives 8 and 5 gives 0.
        if (discount > 0 && discount < 100) {
            mTvDiscountTag.setText("享" + (discount / 10) + "折");
            mTvDiscountTag.setVisibility(View.VISIBLE);
        } else {
            mTvDiscountTag.setVisibility(View.GONE);
        }
    }

    /**
     * Used by the close icon, the overlay, the pay-success receiver and the bail-outs of
     * hideUnlockPopup.
     */
    private void closeUnlockPopup() {
        if (mUnlockPopup != null) {
            mUnlockPopup.setVisibility(View.GONE);
            mPopupOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the pay page URL from the target page, the chosen currency and the unlock scope, then
     * opens it; without a target or price info it only closes the panel.
     */
    private void hideUnlockPopup() {
        if (CommonAppConfig.getInstance().getTeenagerMode() == 1) {
            ToastUtil.show(R.string.teenager_live_tip);
            closeUnlockPopup();
            return;
        }
        // A failed price request leaves mCurrentPayInfo null, so the pay page cannot open until a
        // later request succeeds.
        if (mTargetUnlockVideo == null || mCurrentPayInfo == null) {
            closeUnlockPopup();
            return;
        }

        // 1. 获取orderAmount
        String orderAmount = "";
        // Currency names for the pay page, matching mCurrentPayType 0, 1 and 2; any other type
        // leaves both strings empty.
        String pointType = "";
        if (mCurrentPayType == 0) { // 红积分
            if (mSelectedUnlockType == 0) {
                // Single unlock takes the per-episode price and all-episode unlock the total
                // getter of the same currency.
                orderAmount = String.valueOf(mCurrentPayInfo.getRedPoint());
            } else {
                orderAmount = String.valueOf(mCurrentPayInfo.getTotalRedPoint());
            }
            pointType = "red_point";
        } else if (mCurrentPayType == 1) { // 积分
            if (mSelectedUnlockType == 0) {
                orderAmount = String.valueOf(mCurrentPayInfo.getPoint());
            } else {
                orderAmount = String.valueOf(mCurrentPayInfo.getTotalPoint());
            }
            pointType = "point";
        } else if (mCurrentPayType == 2) { // 现金
            if (mSelectedUnlockType == 0) {
                orderAmount = String.valueOf(mCurrentPayInfo.getBalance());
            } else {
                orderAmount = String.valueOf(mCurrentPayInfo.getTotalBalance());
            }
            pointType = "balance";
        }

        // 2. 拼接URL参数
        String params = "orderAmount=" + orderAmount
                + "&from=outside"
                + "&playletId=" + mTargetUnlockVideo.getId()
                + "&videoId=" + mTargetUnlockVideo.getVideoId()
                + "&isAll=" + mSelectedUnlockType
                + "&type=" + pointType
                + "&token=" + CommonAppConfig.getInstance().getToken();
        // 3. 跳转
        String url = "file:///android_asset/webapp/index.html#/pages/duanju/pay?" + params;
        // The pay page is a local web asset that receives the order details through its hash
        // route; once payment completes, the pay-success broadcast refreshes lock flags and closes
        // the panels.
        WebViewActivity.forwardNoArgs(mContext, url);

    }


    /**
     * Stores the choice, highlights its tab, and reprices immediately from the cached price info.
     */
    private void selectPayType(int type) {
        mCurrentPayType = type;
        mTabRedScore.setTextColor(type == 0 ? 0xFFFE2C55 : 0xFFAAAAAA);
        // A background resource of 0 removes the background from the tabs not chosen.
        mTabRedScore.setBackgroundResource(type == 0 ? R.drawable.bg_pay_type_selected : 0);
        mTabScore.setTextColor(type == 1 ? 0xFFFE2C55 : 0xFFAAAAAA);
        mTabScore.setBackgroundResource(type == 1 ? R.drawable.bg_pay_type_selected : 0);
        mTabCash.setTextColor(type == 2 ? 0xFFFE2C55 : 0xFFAAAAAA);
        mTabCash.setBackgroundResource(type == 2 ? R.drawable.bg_pay_type_selected : 0);

        updatePriceDisplay();
    }


    /**
     * Changes only the option backgrounds and the stored scope; the prices shown for both options
     * are unchanged.
     */
    private void selectUnlockType(int type) {
        mSelectedUnlockType = type;
        mBtnSingleEpisode.setBackgroundResource(
                type == 0 ? R.drawable.bg_unlock_option_selected : R.drawable.bg_unlock_option_normal);
        mBtnAllEpisodes.setBackgroundResource(
                type == 1 ? R.drawable.bg_unlock_option_selected : R.drawable.bg_unlock_option_normal);
    }


    /**
     * Decides by the panel's current visibility; a missing panel view makes this a no-op.
     */
    private void toggleEpisodePopup() {
        if (mEpisodePopup != null) {
            if (mEpisodePopup.getVisibility() == View.VISIBLE) {
                hideEpisodePopup();
            } else {
                showEpisodePopup();
            }
        }
    }


    /**
     * Shows the panel and overlay, fills its header from the detail reply with fallback text,
     * resets to the episode tab, rebuilds the list, and scrolls the current episode to the middle.
     */
    private void showEpisodePopup() {
        mEpisodePopup.setVisibility(View.VISIBLE);
        mPopupOverlay.setVisibility(View.VISIBLE);
        mIvEpisodeArrow.setImageResource(R.drawable.icon_arrow_down);
        mIsEpisodePopupShow = true;
        if (mTvEpisodePopupTitle != null) {
            // A missing or empty series name or category shows the same fallback label.
            String name = (mPlayletName != null && !mPlayletName.isEmpty()) ? mPlayletName : "精选短剧";
            // Header reads series name, a dot, then mVideoTitle.
            mTvEpisodePopupTitle.setText(name + "·" + (mVideoTitle != null ? mVideoTitle : ""));
        }
        if (mTvEpisodeTagSource != null) {
            String cate = (mCategoryName != null && !mCategoryName.isEmpty()) ? mCategoryName : "精选短剧";
            mTvEpisodeTagSource.setText(cate);
        }
        if (mTvEpisodeTagCount != null) {
            mTvEpisodeTagCount.setText(mTotalEpisode + "集全");
        }
        if (mTvDramaIntroduction != null) {
            if (mPlayletDesc != null && !mPlayletDesc.isEmpty()) {
                mTvDramaIntroduction.setText(mPlayletDesc);
            } else {
                mTvDramaIntroduction.setText(buildIntroductionText());
            }
        }
        // 默认显示选集 Tab
        switchTab(true);
        // 初始化选集列表
        initEpisodeList();
        // 滚动到当前选中的剧集使其居中显示
        if (mRvEpisodeList != null && mCurrentEpisode > 1) {
            // The first post scrolls the target row into the layout so it has a measured view; the
            // nested post then centers it. Episode 1 is skipped because it already sits at the
            // top.
            mRvEpisodeList.post(() -> {
                LinearLayoutManager lm = (LinearLayoutManager) mRvEpisodeList.getLayoutManager();
                if (lm == null) return;

                // mCurrentEpisode is 1-based, the list 0-based.
                final int pos = mCurrentEpisode - 1;
                // 先确保目标项在屏幕上（保证可测量）
                lm.scrollToPosition(pos);

                // 再次 post 以等待布局完成后调整滚动位置
                mRvEpisodeList.post(() -> {
                    View targetView = lm.findViewByPosition(pos);
                    if (targetView != null) {
                        int height = mRvEpisodeList.getHeight();
                        int itemHeight = targetView.getHeight();
                        // 让目标项居中，offset 为相对于 RecyclerView 顶部的偏移
                        int offset = Math.max(0, (height - itemHeight) / 2);
                        // Offset is half the free space above the row, e.g. list 800 px and row
                        // 100 px gives 350; a row taller than the list gets offset 0.
                        lm.scrollToPositionWithOffset(pos, offset);
                    }
                });
            });
        }
    }

    /**
     * Also points the selector arrow back up so it matches the closed panel.
     */
    private void hideEpisodePopup() {
        if (mEpisodePopup != null) {
            mEpisodePopup.setVisibility(View.GONE);
            mPopupOverlay.setVisibility(View.GONE);
            mIvEpisodeArrow.setImageResource(R.drawable.icon_arrow_up);
            mIsEpisodePopupShow = false;
        }
    }

    /**
     * Returns early when the tab is already active, so the first switchTab(true) with the initial
     * true state changes nothing.
     */
    private void switchTab(boolean isEpisodeSelect) {
        if (mIsTabEpisode == isEpisodeSelect) {
            return;
        }

        mIsTabEpisode = isEpisodeSelect;
        if (mRvEpisodeList != null) {
            mRvEpisodeList.setVisibility(isEpisodeSelect ? View.VISIBLE : View.GONE);
        }
        if (mSvEpisodeIntro != null) {
            mSvEpisodeIntro.setVisibility(isEpisodeSelect ? View.GONE : View.VISIBLE);
        }
        if (mTabEpisodeSelect != null) {
            // The active tab is opaque white and bold; the other is white at about half alpha
            // (0x80) and normal weight.
            mTabEpisodeSelect.setTextColor(isEpisodeSelect ? 0xFFFFFFFF : 0x80FFFFFF);
            mTabEpisodeSelect.setTypeface(
                    null,
                    isEpisodeSelect ? Typeface.BOLD : Typeface.NORMAL
            );
        }
        if (mTabEpisodeIntro != null) {
            mTabEpisodeIntro.setTextColor(isEpisodeSelect ? 0x80FFFFFF : 0xFFFFFFFF);
            mTabEpisodeIntro.setTypeface(
                    null,
                    isEpisodeSelect ? Typeface.NORMAL : Typeface.BOLD
            );
        }
        if (mTabIndicatorEpisode != null) {
            mTabIndicatorEpisode.setVisibility(isEpisodeSelect ? View.VISIBLE : View.GONE);
        }
        if (mTabIndicatorIntro != null) {
            mTabIndicatorIntro.setVisibility(isEpisodeSelect ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Fallback intro text when the detail reply has no description.
     */
    private String buildIntroductionText() {
        return "暂无简介";
    }

    /**
     * Rebuilds the layout manager and adapter on every panel open, so the highlighted row follows
     * mCurrentEpisode and lock flags follow mUnlockedList.
     */
    private void initEpisodeList() {
        // 用到前先判空
        if (mRvEpisodeList == null || mVideoList == null || mVideoList.isEmpty()) {
            // Returns before setting a layout manager, in which case the centering post in
            // showEpisodePopup finds none and stops.
            return;
        }
        // 设置布局管理器
        mRvEpisodeList.setLayoutManager(new LinearLayoutManager(this));
        // 优先使用原始剧集数据，否则由视频列表转换

        List<DramaEpisodeBean> episodeList = (mEpisodeBeanList != null && !mEpisodeBeanList.isEmpty()) ? mEpisodeBeanList : convertToEpisodeBeans();
        // 创建适配器
        EpisodeListAdapter adapter = new EpisodeListAdapter(this, mCurrentEpisode, episodeList, mUnlockedList);

        // 设置点击监听器
        adapter.setOnEpisodeClickListener(new EpisodeListAdapter.OnEpisodeClickListener() {
            // The adapter sends free episodes here and locked ones to onLockedEpisodeClick.
            @Override
            public void onEpisodeClick(int position) {
                // 点击集数切换视频
                if (position >= 0 && position < mVideoList.size()) {
                    // The jump is unanimated, and onPageSelected still checks the lock flag for
                    // the new page.
                    mViewPager.setCurrentItem(position, false);
                    hideEpisodePopup();
                }
            }

            // Positions are 0-based, so position + 1 passes the episode number showUnlockPopup
            // expects.
            @Override
            public void onLockedEpisodeClick(int position) {
                // 点击需要购买的集数 → 显示支付弹窗
                showUnlockPopup(position + 1);
            }
        });
        mRvEpisodeList.setAdapter(adapter);
    }

    /**
     * 转换VideoBean为简化的EpisodeBean
     */
    private List<DramaEpisodeBean> convertToEpisodeBeans() {
        // Used when no episode beans were parsed: id and playlet id are swapped back from the
        // video bean mapping.
        List<DramaEpisodeBean> list = new ArrayList<>();
        for (int i = 0; i < mVideoList.size(); i++) {
            DramaVideoBean video = mVideoList.get(i);
            DramaEpisodeBean bean = new DramaEpisodeBean();
            bean.setTitle(video.getTitle());
            bean.setThumb(video.getThumb());
            bean.setId(video.getVideoId());
            // Collect counts are generated from the index: index 0 gives 1234 and index 2 gives
            // 1434.
            bean.setPlayletId(video.getId());
            // 模拟收藏数量
            bean.setCollectN(1234 + i * 100);
            list.add(bean);
        }
        return list;
    }


    /**
     * Shows or hides the speed panel on each tap of the "more" button.
     */
    private void toggleSpeedPopup() {
        if (mSpeedPopup != null) {
            if (mSpeedPopup.getVisibility() == View.VISIBLE) {
                mSpeedPopup.setVisibility(View.GONE);
            } else {
                mSpeedPopup.setVisibility(View.VISIBLE);
            }
        }
    }


    private void hideSpeedPopup() {
        if (mSpeedPopup != null) {
            mSpeedPopup.setVisibility(View.GONE);
        }
    }


    /**
     * Marks the chosen button, applies the matching rate through the adapter, and closes the
     * panel; index must be within SPEED_VALUES.
     */
    private void selectSpeed(int index) {
        mCurrentSpeed = SPEED_VALUES[index];
        for (int i = 0; i < mSpeedButtons.length; i++) {
            if (i == index) {
                mSpeedButtons[i].setTextColor(0xFFFFFFFF);
                mSpeedButtons[i].setBackgroundResource(R.drawable.bg_speed_selected);
            } else {
                mSpeedButtons[i].setTextColor(0xFFAAAAAA);
                mSpeedButtons[i].setBackgroundResource(0);
            }
        }
        // 设置当前播放器的速度
        if (mAdapter != null) {
            // Before the adapter exists the rate is only stored in mCurrentSpeed.
            mAdapter.setSpeed(mCurrentSpeed);
        }
        hideSpeedPopup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停当前播放（防止切换 Activity 后仍在后台播放）
        if (mAdapter != null) {
            // Pauses playback when the activity leaves the foreground; onResume resumes it.
            mAdapter.pauseCurrent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.resumeCurrent();
        }
    }

    /**
     * Undoes main's registrations and releases the adapter's players.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mAdapter != null) {
            mAdapter.releaseAll();
        }
        // 注销支付成功广播接收器
        if (mPaySuccessReceiver != null) {
            // Non-null only after registration in main, so unregistering here matches that
            // registration.
            unregisterReceiver(mPaySuccessReceiver);
        }
    }

    /**
     * 收藏事件监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCollectEvent(VideoCollectEvent event) {
        // Acts only on the page on screen; events for other episodes are ignored, so those pages
        // show their earlier state when revisited.
        if (event == null || mVideoList == null || mVideoList.isEmpty()) {
            return;
        }

        String videoId = event.getVideoId();
        int isCollect = event.getIsCollect();
        String collectNum = event.getCollectNum();

        // 找到当前视频的位置
        int currentPos = mViewPager.getCurrentItem();
        // Matches on the "3_" plus episode id key that toggleFavoriteCurrent sends.
        if (currentPos >= 0 && currentPos < mVideoList.size()) {
            DramaVideoBean currentVideo = mVideoList.get(currentPos);
            // 如果是当前视频的收藏事件，更新UI
            if (("3_" + currentVideo.getVideoId()).equals(videoId)) {
                boolean collected = isCollect == 1;
                // 同步到视频数据，防止 updateEpisodeInfo 回滚状态
                currentVideo.setCollect(collected);

                // The animation ends on the resting frame for the new state, the same frame
                // updateEpisodeInfo sets.
                playCollectAnim(collected);
                mIsFavorite = collected;

                // 更新收藏角标
                if (mTvFavoriteCount != null && collectNum != null) {
                    // collectNum is parsed without a try, so a non-numeric value throws here.
                    mTvFavoriteCount.setText(formatCount(Integer.parseInt(collectNum)));
                    // 同步收藏数量到对象
                    currentVideo.setCollectCount(Integer.parseInt(collectNum));
                }
            }
        }
    }

    /**
     * 评论事件监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCommentEvent(VideoCommentEvent event) {
        // Updates the comment counter and bean only when the event's key matches the page on
        // screen.
        if (event == null || mVideoList == null || mVideoList.isEmpty()) {
            return;
        }

        // 只有当评论的 videoId 与当前正在播放的 videoId 匹配时才更新
        int currentPos = mViewPager.getCurrentItem();
        if (currentPos < 0 || currentPos >= mVideoList.size()) {
            return;
        }

        String currentVideoId = "3_" + mVideoList.get(currentPos).getVideoId();
        // The "3_" prefix makes the concatenated key non-null, so in practice the mismatch test
        // decides.
        if (currentVideoId == null || !currentVideoId.equals(event.getVideoId())) {
            return;
        }

        String commentNum = event.getCommentNum();
        if (commentNum != null && mTvCommentCount != null) {
            try {
                // A non-numeric count is ignored and leaves both the text and the bean unchanged.
                int commentCount = Integer.parseInt(commentNum);
                mTvCommentCount.setText(formatCount(commentCount));
                // 同步评论数量到对象
                mVideoList.get(currentPos).setCommentCount(commentCount);
            } catch (NumberFormatException e) {
                // 忽略解析错误
            }
        }
    }

    /**
     * 分享数量事件监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoShareEvent(VideoShareEvent event) {
        // Same matching rule as comment events, applied to share counts.
        if (event == null || mVideoList == null || mVideoList.isEmpty()) {
            return;
        }

        // 只有当分享的 videoId 与当前正在播放的 videoId 匹配时才更新
        int currentPos = mViewPager.getCurrentItem();
        if (currentPos < 0 || currentPos >= mVideoList.size()) {
            return;
        }

        String currentVideoId = "3_" + mVideoList.get(currentPos).getVideoId();
        if (currentVideoId == null || !currentVideoId.equals(event.getVideoId())) {
            return;
        }

        String shareNum = event.getShareNum();
        if (shareNum != null && mTvShareCount != null) {
            try {
                // A non-numeric share count is ignored, leaving the counter and bean as they were.
                int shareCount = Integer.parseInt(shareNum);
                mTvShareCount.setText(formatCount(shareCount));
                // 同步分享数量到视频实体
                mVideoList.get(currentPos).setShareCount(shareCount);
            } catch (NumberFormatException ignore) {

            }
        }
    }
}
