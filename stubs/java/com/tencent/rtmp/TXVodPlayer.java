/*
 * Imitates the Tencent VOD player without decoding. startVodPlay only checks on a worker thread
 * whether the address can be read. It then posts prepared, a fixed 720 by 1280 resolution,
 * first-frame and begin events, and advances a position by timer ticks. getDuration reports a
 * fixed DURATION_MS, whereas the real player decodes the media and reports its own size and
 * length.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for the Tencent VOD player (the SDK is not served). It decodes nothing: startVodPlay
 * posts the documented events to the listener on the main looper (prepared, resolution, first
 * frame, begin, progress while not paused, end) and keeps a position and a duration of
 * DURATION_MS, so that the app's player code runs. It opens the address it is given (a file URL or
 * an http address) on a worker thread; one that can't be read ends in PLAY_ERR_NET_DISCONNECT.
 */
public class TXVodPlayer {

    public static final int DURATION_MS = 30000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener mListener;
    private TXVodPlayConfig mConfig = new TXVodPlayConfig();
    private TXCloudVideoView mPlayerView;
    private String mUrl;
    private boolean mAutoPlay = true;
    private boolean mLoop;
    private boolean mMute;
    private float mRate = 1f;
    private int mRenderMode;
    private long mPositionMs;
    private boolean mPlaying;
    private final Runnable mTick = this::tick;
    /** Counts plays started, so that an address opened for an earlier one is not reported. */
    private int mStarts;
    private boolean mOpened;
    private boolean mPaused;

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        mPlayerView = view;
    }

    public TXCloudVideoView getPlayerView() {
        return mPlayerView;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        mListener = listener;
    }

    @Deprecated
    public void setPlayListener(ITXLivePlayListener listener) {
    }

    public void setConfig(TXVodPlayConfig config) {
        mConfig = config;
    }

    public void setRenderMode(int mode) {
        mRenderMode = mode;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public boolean isMute() {
        return mMute;
    }

    public void setRate(float rate) {
        mRate = rate;
    }

    public float getRate() {
        return mRate;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public int startVodPlay(String url) {
        stopPlay(false);
        mUrl = url;
        mPositionMs = 0;
        mPaused = false;
        if (TextUtils.isEmpty(url)) {
            mHandler.post(() -> event(TXLiveConstants.PLAY_ERR_NET_DISCONNECT, new Bundle()));
            return -1;
        }
        final int start = ++mStarts;
        new Thread(() -> {
            boolean readable;
            URLConnection connection = null;
            try {
                connection = new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (InputStream in = connection.getInputStream()) {
                    readable = in.read() >= 0;
                }
            } catch (IOException e) {
                readable = false;
            } finally {
                // No kept-alive connection is left behind for the next address
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
            final boolean opened = readable;
            mHandler.post(() -> {
                if (start == mStarts && url.equals(mUrl)) {
                    onOpened(opened);
                }
            });
        }).start();
        return 0;
    }

    private void onOpened(boolean opened) {
        if (!opened) {
            event(TXLiveConstants.PLAY_ERR_NET_DISCONNECT, new Bundle());
            return;
        }
        mOpened = true;
        event(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED, new Bundle());
        Bundle size = new Bundle();
        size.putInt(TXLiveConstants.EVT_PARAM1, 720);
        size.putInt(TXLiveConstants.EVT_PARAM2, 1280);
        event(TXLiveConstants.PLAY_EVT_CHANGE_RESOLUTION, size);
        if (mAutoPlay) {
            event(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, new Bundle());
            event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
            if (!mPaused) {
                resume();
            }
        }
    }

    public void pause() {
        mPaused = true;
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
    }

    public void resume() {
        mPaused = false;
        if (!mOpened || mPlaying) {
            return;
        }
        mPlaying = true;
        mHandler.postDelayed(mTick, mConfig.getProgressInterval());
    }

    public int stopPlay(boolean clearLastFrame) {
        pause();
        mHandler.removeCallbacksAndMessages(null);
        mUrl = null;
        mOpened = false;
        return 0;
    }

    public void seek(int seconds) {
        mPositionMs = Math.max(0, Math.min(DURATION_MS, seconds * 1000L));
    }

    public float getCurrentPlaybackTime() {
        return mPositionMs / 1000f;
    }

    public float getDuration() {
        return mUrl == null ? 0 : DURATION_MS / 1000f;
    }

    private void tick() {
        mPositionMs = Math.min(DURATION_MS, mPositionMs + (long) (mConfig.getProgressInterval() * mRate));
        Bundle progress = new Bundle();
        progress.putInt(TXLiveConstants.EVT_PLAY_PROGRESS, (int) (mPositionMs / 1000));
        progress.putInt(TXLiveConstants.EVT_PLAY_DURATION, DURATION_MS / 1000);
        event(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, progress);
        if (!mPlaying) {
            return;
        }
        if (mPositionMs >= DURATION_MS) {
            if (mLoop) {
                mPositionMs = 0;
            } else {
                mPlaying = false;
                event(TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle());
                return;
            }
        }
        mHandler.postDelayed(mTick, mConfig.getProgressInterval());
    }

    private void event(int event, Bundle param) {
        if (mListener != null) {
            mListener.onPlayEvent(this, event, param);
        }
    }
}
