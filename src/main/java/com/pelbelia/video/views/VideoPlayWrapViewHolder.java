/*
 * One page of the play screen. setData stops whatever was playing, then shows the new VideoBean
 * either as a picture post, through a PictureAdViewHolder created on first need, or as a video in
 * a TXVodPlayer. play starts or resumes the right one, pause pauses both, and release stops
 * playback and frees the picture holder. Live items register their player in the static
 * sLivePlayer so setLivePlayerMute can reach it, and stop clears that slot when this page owns it.
 */
package com.pelbelia.video.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelia.common.bean.VideoBean;
import com.pelbelia.common.views.AbsViewHolder;
import com.pelbelia.video.R;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 播放页的一页：短视频用播放器播放，图文用 PictureAdViewHolder 显示，直播视频（类型 4）在直播预览播放器里播放直播流
 */
public class VideoPlayWrapViewHolder extends AbsViewHolder implements ITXVodPlayListener {

    /**
     * Callbacks to the hosting screen: onMoreClick for the more button with the current bean, and
     * onPlayEnd when the player reports the end of playback.
     */
    public interface ActionListener {
        void onMoreClick(VideoBean bean);

        void onPlayEnd();
    }

    //正在播放直播预览的播放器，进入直播间时静音
    private static TXVodPlayer sLivePlayer;

    private TXCloudVideoView mVideoView;
    private ViewGroup mPictureContainer;
    private TextView mTitle;
    private TextView mName;
    private TXVodPlayer mPlayer;
    private PictureAdViewHolder mPictureAdViewHolder;
    private VideoBean mVideoBean;
    private ActionListener mActionListener;

    public VideoPlayWrapViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    /**
     * 直播预览静音或恢复声音
     */
    public static void setLivePlayerMute(boolean mute) {
        // Does nothing when no live page is registered.
        if (sLivePlayer != null) {
            sLivePlayer.setMute(mute);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_video_play_wrap;
    }

    @Override
    public void init() {
        mVideoView = findViewById(R.id.video_view);
        mPictureContainer = findViewById(R.id.picture_container);
        mTitle = findViewById(R.id.title);
        mName = findViewById(R.id.name);
        findViewById(R.id.btn_more).setOnClickListener(v -> {
            // Ignores taps that come before setData or while no listener is set.
            if (mActionListener != null && mVideoBean != null) {
                mActionListener.onMoreClick(mVideoBean);
            }
        });
        mPlayer = new TXVodPlayer(mContext);
        mPlayer.setPlayerView(mVideoView);
        mPlayer.setVodListener(this);
        // Autoplay stays off here; play switches it on just before startVodPlay, so the page stays
        // silent until play is called.
        mPlayer.setAutoPlay(false);
    }

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    public VideoBean getVideoBean() {
        return mVideoBean;
    }

    public void setData(VideoBean bean) {
        // Stops the previous item first, so a reused page never keeps playing the old video or
        // picture music.
        stop();
        mVideoBean = bean;
        mTitle.setText(bean.getTitle());
        mName.setText(bean.getUserBean() != null ? "@" + bean.getUserBean().getUserNiceName() : "");
        // A non-empty picture list makes this a picture post. A null or empty list falls back to
        // video.
        boolean isPicture = bean.getPictureList() != null && !bean.getPictureList().isEmpty();
        mVideoView.setVisibility(isPicture ? View.GONE : View.VISIBLE);
        mPictureContainer.setVisibility(isPicture ? View.VISIBLE : View.GONE);
        if (isPicture) {
            // Created once and then reused for every later picture item shown in this page.
            if (mPictureAdViewHolder == null) {
                mPictureAdViewHolder = new PictureAdViewHolder(mContext, mPictureContainer);
                mPictureAdViewHolder.init();
            }
            mPictureAdViewHolder.setData(bean);
        }
    }

    private boolean isLive() {
        // Needs mVideoBean to be set. play returns early while it is null, so the calls in play
        // run only after setData.
        return mVideoBean.getDataType() == 4;
    }

    /**
     * 这一页显示时开始播放
     */
    public void play() {
        if (mVideoBean == null) {
            return;
        }
        // The visibility set in setData picks the branch, so a picture post resumes its holder and
        // never touches the player.
        if (mPictureContainer.getVisibility() == View.VISIBLE) {
            mPictureAdViewHolder.resume();
            return;
        }
        if (isLive()) {
            // Registering here lets setLivePlayerMute reach this player. A later live page that
            // plays overwrites the slot.
            sLivePlayer = mPlayer;
        }
        // With no URL set yet, this page has not started, so it starts playback; otherwise it
        // resumes.
        if (mPlayer.getUrl() == null) {
            mPlayer.setAutoPlay(true);
            // Live items loop and play their raw href. Other videos play once, which lets
            // PLAY_EVT_PLAY_END fire and reach onPlayEnd.
            mPlayer.setLoop(isLive());
            mPlayer.startVodPlay(isLive() ? mVideoBean.getRawHref() : mVideoBean.getHref());
        } else {
            mPlayer.resume();
        }
    }

    public void pause() {
        // Also pauses the picture holder if one was ever created, even when the current item is a
        // video.
        if (mPictureAdViewHolder != null) {
            mPictureAdViewHolder.pause();
        }
        mPlayer.pause();
    }

    private void stop() {
        if (mPictureAdViewHolder != null) {
            mPictureAdViewHolder.stopMusicAndCarousel();
        }
        mPlayer.stopPlay(true);
        // Clears the static slot only if this page owns it, so another page's live player stays
        // registered.
        if (sLivePlayer == mPlayer) {
            sLivePlayer = null;
        }
    }

    public TXVodPlayer getPlayer() {
        return mPlayer;
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        // Forwards only the end-of-play event; all other player events are ignored.
        if (event == TXLiveConstants.PLAY_EVT_PLAY_END && mActionListener != null) {
            mActionListener.onPlayEnd();
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {
    }

    @Override
    public void release() {
        // Runs the same teardown as setData, then releases the picture holder as well.
        stop();
        if (mPictureAdViewHolder != null) {
            mPictureAdViewHolder.release();
        }
    }
}
