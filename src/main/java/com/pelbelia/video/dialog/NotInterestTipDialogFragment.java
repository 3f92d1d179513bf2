/*
 * Shows a small bottom toast-style dialog after a video is marked not interesting. It closes
 * itself after AUTO_DISMISS_DELAY ms, or when a VideoDeleteEvent is posted through EventBus. Its
 * button cancels the timer, opens NotInterestReasonDialogFragment with the same video and id, and
 * then dismisses this dialog. The EventBus registration and the timer both start in
 * onActivityCreated, and onDestroy stops both.
 */
package com.pelbelia.video.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.pelbelia.common.bean.VideoBean;
import com.pelbelia.common.dialog.AbsDialogFragment;
import com.pelbelia.video.R;
import com.pelbelia.video.event.VideoDeleteEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 不感兴趣提示弹窗
 */
public class NotInterestTipDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    private static final long AUTO_DISMISS_DELAY = 3000; // 3秒自动消失
    
    private VideoBean mVideoBean;
    private String mNotInterestId;
    private Handler mAutoDismissHandler;
    private Runnable mAutoDismissRunnable;
    /**
     * Captured at creation so the reason dialog can still be shown with it even though this dialog
     * dismisses itself in the same click.
     */
    private FragmentManager mFragmentManager;

    public void setVideoBean(VideoBean videoBean) {
        mVideoBean = videoBean;
    }

    public void setNotInterestId(String notInterestId) {
        mNotInterestId = notInterestId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_not_interest_tip;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.dialog2;
    }

    @Override
    protected void setWindowAttributes(Window window) {
        window.setWindowAnimations(R.style.bottomToTopAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is the screen width minus 7.5 dp on each side. The dp value is cast to int before
        // doubling, so 22.5 px on a density-3 screen becomes 22, giving 1080 - 44 = 1036 px.
        params.width = getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.5f, getResources().getDisplayMetrics()) * 2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        // No dimming behind the window, and the y offset lifts it above the bottom edge because
        // gravity is BOTTOM.
        params.dimAmount = 0f;
        // 距离底部 70dp
        params.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
        window.setAttributes(params);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // 获取FragmentManager
        mFragmentManager = getFragmentManager();
        
        View btnSelect = findViewById(R.id.btn_select);
        if (btnSelect != null) {
            btnSelect.setOnClickListener(this);
        }
        
        // 注册EventBus监听视频删除事件
        EventBus.getDefault().register(this);
        
        // 设置自动消失
        mAutoDismissHandler = new Handler(Looper.getMainLooper());
        mAutoDismissRunnable = new Runnable() {
            @Override
            public void run() {
                // Uses the state-loss-tolerant dismiss because the timer can fire after the host's
                // state has been saved.
                dismissAllowingStateLoss();
            }
        };
        mAutoDismissHandler.postDelayed(mAutoDismissRunnable, AUTO_DISMISS_DELAY);
    }

    /**
     * Delivered on the main thread, so the dismiss touches the UI safely from any poster.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDeleteEvent(VideoDeleteEvent event) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select) {
            if (!canClick()) {
                return;
            }
            // 取消自动消失
            cancelAutoDismiss();
            
            // 打开选原因弹窗
            NotInterestReasonDialogFragment fragment = new NotInterestReasonDialogFragment();
            fragment.setVideoBean(mVideoBean);
            fragment.setNotInterestId(mNotInterestId);
            // The reason dialog is shown only while the captured manager still exists; this dialog
            // is dismissed either way.
            if (mFragmentManager != null && !mFragmentManager.isDestroyed()) {
                fragment.show(mFragmentManager, "NotInterestReasonDialogFragment");
            }
            
            // 关闭当前弹窗
            dismiss();
        }
    }

    private void cancelAutoDismiss() {
        if (mAutoDismissHandler != null && mAutoDismissRunnable != null) {
            mAutoDismissHandler.removeCallbacks(mAutoDismissRunnable);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending timer and the EventBus subscription, so neither can call back into a
        // destroyed fragment.
        cancelAutoDismiss();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected boolean canCancel() {
        return true;
    }
}
