/*
 * Shows a bottom-sheet settings dialog for one video, with a continuous-play switch, a report
 * action and a not-interested action. The switch's value is kept in shared preferences, and the
 * static isContinuousPlay() reads it back for code that has no instance of this dialog. The caller
 * fills the video id, key and bean through the setters before showing the dialog.
 * onActivityCreated wires the views, and onClick handles the two actions once it has checked for
 * login. The not-interested path calls the server, posts a VideoDeleteEvent and opens a tip dialog
 * through a FragmentManager captured earlier, because this dialog has already been dismissed by
 * the time the response arrives.
 */
package com.pelbelia.video.dialog;

import android.graphics.Outline;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.VideoBean;
import com.pelbelia.common.dialog.AbsDialogFragment;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.RouteUtil;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.video.R;
import com.pelbelia.video.activity.VideoReportActivity;
import com.pelbelia.video.event.VideoDeleteEvent;
import com.pelbelia.video.http.VideoHttpUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频播放设置弹窗
 */
public class VideoPlaySettingDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    /**
     * The switch writes this preference key and isContinuousPlay() reads it, so both must use the
     * same string or stored choices are lost.
     */
    public static final String KEY_VIDEO_CONTINUOUS_PLAY = "videoContinuousPlay";

    /**
     * Captured in onActivityCreated so the HTTP callback can still show the tip dialog after this
     * fragment is dismissed.
     */
    private FragmentManager mFragmentManager;
    private String mVideoId;
    /**
     * Used only to build the VideoDeleteEvent; while it is null the event is not posted.
     */
    private String mVideoKey;
    private VideoBean mVideoBean;
    /**
     * Filled from the not-interest response and handed to the tip dialog; stays null if the
     * response carries no info.
     */
    private String mNotInterestId;
    /**
     * applySwitchState does nothing while this is null, for example when the layout lacks the
     * switch.
     */
    private FrameLayout mSwitchContinuousPlay;

    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }

    public void setVideoKey(String videoKey) {
        mVideoKey = videoKey;
    }

    public void setVideoBean(VideoBean videoBean) {
        mVideoBean = videoBean;
    }

    // 是否连续播放，默认关闭
    public static boolean isContinuousPlay() {
        // Returns false when nothing has been stored yet, so continuous play starts switched off.
        return SpUtil.getInstance().getBooleanValue(KEY_VIDEO_CONTINUOUS_PLAY, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_video_play_setting;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.dialog2;
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    @Override
    protected void setWindowAttributes(Window window) {
        // Makes the window full width and content height, anchors it to the bottom and slides it
        // in from below.
        window.setWindowAnimations(R.style.bottomToTopAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFragmentManager = getFragmentManager();
        // 顶部圆角：16dp（底部超出高度，使下方不显示圆角）
        View root = findViewById(R.id.root);
        if (root != null) {
            final float radius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics());
            root.setClipToOutline(true);
            root.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is made taller than the view by the radius, so the bottom
                    // corners fall outside the clip and only the top corners look rounded; at
                    // density 3, 16dp is 48px, so a 600px-tall view gets a 648px rounded rect.
                    int h = view.getHeight() + (int) radius;
                    outline.setRoundRect(0, 0, view.getWidth(), h, radius);
                }
            });
        }

        // 初始化连续播放开关
        mSwitchContinuousPlay = (FrameLayout) findViewById(R.id.switch_continuous_play);
        if (mSwitchContinuousPlay != null) {
            // 动态添加滑块
            final View thumb = new View(getContext());
            thumb.setId(R.id.switch_thumb);
            thumb.setBackgroundResource(R.drawable.bg_switch_thumb_pill);
            FrameLayout.LayoutParams thumbParams = new FrameLayout.LayoutParams(
                    dp2px(22), dp2px(18));
            thumbParams.gravity = Gravity.CENTER_VERTICAL;
            thumb.setLayoutParams(thumbParams);
            mSwitchContinuousPlay.addView(thumb);
            // A one-element array lets the anonymous listener flip a value that a captured local
            // could not change. It starts from the stored preference so the switch shows the last
            // choice.
            final boolean[] state = {isContinuousPlay()};
            applySwitchState(thumb, state[0]);
            mSwitchContinuousPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    state[0] = !state[0];
                    applySwitchState(thumb, state[0]);
                    // Saved on every toggle, so isContinuousPlay() returns the new value at once.
                    SpUtil.getInstance().setBooleanValue(KEY_VIDEO_CONTINUOUS_PLAY, state[0]);
                }
            });
        }

        // 举报
        View btnReport = findViewById(R.id.btn_report);
        if (btnReport != null) btnReport.setOnClickListener(this);

        // 不感兴趣
        View btnNotInterested = findViewById(R.id.btn_not_interested);
        if (btnNotInterested != null) btnNotInterested.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The login check comes before the id check, so any click while logged out opens login and
        // leaves this dialog open.
        if (!CommonAppConfig.getInstance().isLogin()) {
            RouteUtil.forwardLoginType(getContext());
            return;
        }
        if (id == R.id.btn_report) {
            // 举报
            VideoReportActivity.forward(getContext(), mVideoId);
            dismiss();
        } else if (id == R.id.btn_not_interested) {
            // 不感兴趣
            VideoHttpUtil.addNotInterest(mVideoId, new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    // info[0] may be JSON whose "data" field holds the id, or a plain id string
                    // that makes parsing throw; JSON without "data" leaves the id as it was.
                    if (info != null && info.length > 0) {
                        // 尝试从 data 字段提取 id
                        try {
                            JSONObject obj = JSON.parseObject(info[0]);
                            if (obj != null && obj.containsKey("data")) {
                                mNotInterestId = obj.getString("data");
                            }
                        } catch (Exception e) {
                            // 非 JSON，直接当作 id 字符串
                            mNotInterestId = info[0];
                        }
                    }
                    // Other listeners use this event to drop the video; it is sent only when both
                    // the id and the key were set.
                    if (mVideoKey != null && mVideoId != null) {
                        EventBus.getDefault().post(new VideoDeleteEvent(mVideoId, mVideoKey));
                    }
                    // 弹出不感兴趣提示弹窗，并传入 VideoBean
                    NotInterestTipDialogFragment fragment = new NotInterestTipDialogFragment();
                    fragment.setNotInterestId(mNotInterestId);
                    fragment.setVideoBean(mVideoBean);
                    // The response can arrive after the host has gone, so the tip dialog is shown
                    // only if the captured manager is still alive.
                    if (mFragmentManager != null && !mFragmentManager.isDestroyed()) {
                        fragment.show(mFragmentManager, "NotInterestTipDialogFragment");
                    }
                }
            });
            // Dismisses right away without waiting for the response; the callback depends on
            // mFragmentManager, not on this dialog.
            dismiss();
        }
    }


    /**
     * 更新开关状态（背景 + 滑块位置）
     * 开：track 使用开启背景，滑块左边距 19dp
     * 关：track 使用关闭背景，滑块左边距 1dp
     */
    private void applySwitchState(View thumb, boolean on) {
        if (mSwitchContinuousPlay == null || thumb == null) return;
        // 更新 track 背景
        mSwitchContinuousPlay.setBackgroundResource(
                on ? R.drawable.bg_switch_track_on : R.drawable.bg_switch_track_off);
        // 更新滑块位置（leftMargin）
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) thumb.getLayoutParams();
        // On gives a 19dp left margin, so the 22dp thumb's right edge sits at 41dp; off pushes it
        // to 1dp against the left edge.
        lp.leftMargin = dp2px(on ? 19 : 1);
        thumb.setLayoutParams(lp);
    }

    /**
     * dp 转换为 px 工具方法
     */
    private int dp2px(int dp) {
        // The cast truncates toward zero; for example, 22dp at density 2.625 is 57.75, which
        // becomes 57px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
