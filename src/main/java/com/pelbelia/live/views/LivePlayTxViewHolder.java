/*
 * Plays a stream address inside a view holder, using a looping TXVodPlayer drawn full-fill into
 * the video view. init must run before play or release, since both use the player that init
 * creates. The loading view shows from play until the first I-frame event, which hides it and
 * calls OnVideoPlayingCallback if one is set.
 */
package com.pelbelia.live.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelbelia.common.views.AbsViewHolder;
import com.pelbelia.video.R;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 直播间的拉流播放，收到首帧时回调 OnVideoPlayingCallback
 */
public class LivePlayTxViewHolder extends AbsViewHolder implements ITXVodPlayListener {

    public interface OnVideoPlayingCallback {
        void onVideoPlaying();
    }

    private TXVodPlayer mPlayer;
    private View mLoading;
    private OnVideoPlayingCallback mVideoPlayingCallback;

    public LivePlayTxViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_live_play_tx;
    }

    @Override
    public void init() {
        mLoading = findViewById(R.id.loading);
        mPlayer = new TXVodPlayer(mContext);
        mPlayer.setPlayerView((TXCloudVideoView) findViewById(R.id.video_view));
        mPlayer.setVodListener(this);
        mPlayer.setLoop(true);
        mPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
    }

    /**
     * @param url 直播拉流地址
     */
    public void play(String url) {
        mLoading.setVisibility(View.VISIBLE);
        mPlayer.startVodPlay(url);
    }

    public TXVodPlayer getPlayer() {
        return mPlayer;
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        // Every other event is ignored, including errors.
        if (event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {
            mLoading.setVisibility(View.GONE);
            if (mVideoPlayingCallback != null) {
                mVideoPlayingCallback.onVideoPlaying();
            }
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {
    }

    @Override
    public void release() {
        // The true argument also clears the last frame from the view.
        mPlayer.stopPlay(true);
    }
}
