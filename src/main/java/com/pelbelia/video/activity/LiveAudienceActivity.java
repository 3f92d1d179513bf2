/*
 * Live viewing page that opens with its window fully transparent and fades in when the player
 * reports a first frame or after a 2500 ms fallback, whichever comes first. hookFirstFrame uses
 * reflection to swap the parent play holder's playing callback for a proxy that forwards calls and
 * then triggers showSelf. showSelf acts only once, guarded by mShown, and calls
 * setLivePlayerMute(true) before posting the fade. finish fades out over 400 ms and only then
 * calls doFinish, which calls setLivePlayerMute(false) and closes the page.
 */
package com.pelbelia.video.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelbelia.common.utils.L;
import com.pelbelia.video.views.VideoPlayWrapViewHolder;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 直播观看页子类：初始全透明，首帧渲染或超时后淡入；
 * 结束时先渐隐（400ms）再关闭。
 */
public class LiveAudienceActivity extends com.pelbelia.live.activity.LiveAudienceActivity {

    /**
     * Main-looper handler that carries the fallback timer and the posted fade-in; finish and
     * onDestroy clear its whole queue.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when the fade-in is first requested or when the page starts closing; once true, showSelf
     * does nothing.
     */
    private boolean mShown;
    private boolean mHooked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //禁用转场动画
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        //禁用转场动画
        overridePendingTransition(0, 0);
        //初始全透
        try {
            getWindow().getDecorView().setAlpha(0f);
        } catch (Throwable t) {
            L.e("LiveAudienceActivity_sub setAlpha 失败: " + t.getMessage());
        }
        // Reads the parent's holder field as it stands after super.onCreate; if it is null, or is
        // not a LivePlayTxViewHolder, no hook is installed and only the fallback timer reveals the
        // page.
        hookFirstFrame();
        //保底
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSelf();
            }
        }, 2500);
    }

    /**
     * 反射 hook 父类 mLivePlayViewHolder.mVideoPlayingCallback，
     * 首帧回调时触发自身淡入；原回调照常转发。
     */
    private void hookFirstFrame() {
        if (mHooked) {
            return;
        }
        try {
            // getSuperclass() is only the direct parent, so a field declared higher up throws
            // NoSuchFieldException, and the outer catch logs it.
            Field holderField = getClass().getSuperclass().getDeclaredField("mLivePlayViewHolder");
            holderField.setAccessible(true);
            Object holder = holderField.get(this);
            if (holder == null) {
                return;
            }
            Class<?> playTxClass = Class.forName("com.pelbelia.live.views.LivePlayTxViewHolder");
            if (!playTxClass.isInstance(holder)) {
                return;
            }
            Class<?> cbClass = Class.forName("com.pelbelia.live.views.LivePlayTxViewHolder$OnVideoPlayingCallback");
            Field cbField = playTxClass.getDeclaredField("mVideoPlayingCallback");
            cbField.setAccessible(true);
            final Object oldCb = cbField.get(holder);
            // Every method called on the callback interface, whatever its name, is forwarded to
            // the old callback and then triggers showSelf.
            Object newCb = Proxy.newProxyInstance(cbClass.getClassLoader(), new Class[]{cbClass},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            //转发给原回调
                            if (oldCb != null) {
                                try {
                                    // Errors from the original callback are swallowed so the
                                    // fade-in still happens.
                                    method.invoke(oldCb, args);
                                } catch (Throwable ignored) {
                                }
                            }
                            //首帧 → 自身淡入
                            showSelf();
                            return null;
                        }
                    });
            cbField.set(holder, newCb);
            mHooked = true;
            L.e("LiveAudienceActivity_sub", "hookFirstFrame 成功");
        } catch (Throwable t) {
            L.e("LiveAudienceActivity_sub hookFirstFrame 失败: " + t.getMessage());
        }
    }

    private void showSelf() {
        if (mShown) {
            return;
        }
        mShown = true;
        try {
            VideoPlayWrapViewHolder.setLivePlayerMute(true);
        } catch (Throwable ignored) {
        }
        // Posting through mHandler runs the view work on the main thread whatever thread calls
        // showSelf, and lets finish cancel a fade-in that has not run yet.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    View dv = getWindow().getDecorView();
                    // Resets alpha to 0 first so the 200 ms fade always starts from fully
                    // transparent.
                    dv.setAlpha(0f);
                    dv.animate().alpha(1f).setDuration(200).start();
                } catch (Throwable t) {
                    L.e("LiveAudienceActivity_sub showSelf 失败: " + t.getMessage());
                }
            }
        });
    }

    @Override
    public void finish() {
        // A closing page no longer fades in: the fade-in would cancel the fade-out and its end
        // action, so the page would never close.
        mShown = true;
        // Drops the pending 2500 ms fallback and any posted fade-in before the fade-out begins.
        mHandler.removeCallbacksAndMessages(null);
        try {
            getWindow().getDecorView().animate()
                    .alpha(0f)
                    .setDuration(400)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            doFinish();
                        }
                    })
                    .start();
        } catch (Throwable t) {
            // If the fade-out cannot start, the page closes at once instead of staying open.
            doFinish();
        }
    }

    /**
     * Restores the mute state set by showSelf before closing through the parent's finish.
     */
    private void doFinish() {
        try {
            VideoPlayWrapViewHolder.setLivePlayerMute(false);
        } catch (Throwable ignored) {
        }
        super.finish();
        //禁用转场动画
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
