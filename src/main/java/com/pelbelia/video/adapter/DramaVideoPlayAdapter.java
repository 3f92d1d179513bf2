/*
 * Plays a vertically paged list of drama videos in which only the row at mCurrentPosition plays:
 * setCurrentPosition rebinds the old and new rows, and bindData starts a TXVodPlayer on the
 * current row and releases the player of any other row it binds. The adapter keeps the playing row
 * in mCurrentHolder, which pauseCurrent, resumeCurrent, setSpeed and releaseAll act on. All rows
 * share one speed value and one main-thread Handler. Each row owns its player, a self-rescheduling
 * progress task, a press handler that plays at 2x while held, and a speed button that cycles
 * through fixed rates. releaseAll clears every queued task and stops the playing row's player when
 * the screen is torn down.
 */
package com.pelbelia.video.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.pelbelia.video.R;
import com.pelbelia.video.bean.DramaVideoBean;

import java.util.List;

/**
 * 短剧视频播放适配器
 * 使用 TXVodPlayer + TXCloudVideoView
 */
public class DramaVideoPlayAdapter extends RecyclerView.Adapter<DramaVideoPlayAdapter.VH> {

    private Context mContext;
    /**
     * List.toArray yields a new array, so later changes to the caller's list are not seen here.
     */
    private DramaVideoBean[] mList;
    /**
     * Index of the only row allowed to play; it starts at the first row, and bindData compares
     * each bound position against it.
     */
    private int mCurrentPosition = 0;
    /**
     * Main-looper handler shared by every row for progress ticks and long-press timers, so one
     * removeCallbacksAndMessages(null) in releaseAll clears them all.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    // 当前播放的ViewHolder
    private VH mCurrentHolder;
    
    // 播放速度（全局共享，所有holder使用同一个速度）
    private float mCurrentSpeed = 1.0f;

    public DramaVideoPlayAdapter(Context context, List<DramaVideoBean> list) {
        mContext = context;
        if (list != null) {
            // A null list becomes an empty array, so the rest of the adapter works on an array
            // that is never null.
            mList = list.toArray(new DramaVideoBean[0]);
        } else {
            mList = new DramaVideoBean[0];
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_drama_video_play, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // An index outside the array leaves the recycled row unbound instead of throwing.
        if (position >= 0 && position < mList.length) {
            holder.bindData(mList[position], position);
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.length : 0;
    }

    /**
     * 设置当前播放位置
     */
    public void setCurrentPosition(int position) {
        // Both rows must be rebound: bindData releases the player of the old row and starts the
        // new one. When the position is unchanged, only that row is rebound, and its video
        // restarts from the beginning.
        int oldPosition = mCurrentPosition;
        mCurrentPosition = position;
        // 刷新旧的和新的ViewHolder
        if (oldPosition != position) {
            notifyItemChanged(oldPosition);
        }
        notifyItemChanged(position);
    }

    /**
     * 获取当前播放位置
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * 暂停当前播放的视频
     */
    public void pauseCurrent() {
        // Acts only on the row last marked current; after that row was detached, mCurrentHolder is
        // null and the call does nothing.
        if (mCurrentHolder != null) {
            mCurrentHolder.pausePlay();
        }
    }

    /**
     * 恢复当前播放的视频
     */
    public void resumeCurrent() {
        if (mCurrentHolder != null) {
            mCurrentHolder.resumePlay();
        }
    }
    
    /**
     * 设置播放速度
     */
    public void setSpeed(float speed) {
        // The value is stored even when no row is playing, so the next startPlay applies it.
        mCurrentSpeed = speed;
        // 立即应用到当前播放的视频
        if (mCurrentHolder != null && mCurrentHolder.mVodPlayer != null) {
            mCurrentHolder.mVodPlayer.setRate(mCurrentSpeed);
        }
    }
    
    /**
     * 获取当前播放速度
     */
    public float getSpeed() {
        return mCurrentSpeed;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        super.onViewAttachedToWindow(holder);
        // Restores mCurrentHolder when the current row comes back on screen, because detaching
        // cleared it.
        if (holder.getAdapterPosition() == mCurrentPosition) {
            mCurrentHolder = holder;
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VH holder) {
        super.onViewDetachedFromWindow(holder);
        // 当视图从窗口分离时，释放资源
        holder.release();
        // The detached row's player is gone at this point; bindData creates a new one when the row
        // is next bound at the current position.
        if (holder == mCurrentHolder) {
            mCurrentHolder = null;
        }
    }

    /**
     * Cancels pending handler tasks and releases the playing row's player; the other rows release
     * theirs when they are bound away from the current position.
     */
    public void releaseAll() {
        mHandler.removeCallbacksAndMessages(null);
        if (mCurrentHolder != null) {
            mCurrentHolder.release();
            mCurrentHolder = null;
        }
    }

    class VH extends RecyclerView.ViewHolder implements ITXVodPlayListener, View.OnClickListener {

        TXCloudVideoView mVideoView;
        TXVodPlayer mVodPlayer;
        ProgressBar mLoading;
        ImageView mBtnPlayPause;
        TextView mBtnSpeed;
        TextView mTvCurrentTime;
        SeekBar mSeekBar;
        TextView mTvTotalTime;
        TextView mTvSpeedHint;  // 倍速提示文字

        DramaVideoBean mBean;
        int mPosition;
        /**
         * Decides pause versus resume and whether progress ticks update the UI; startPlay and
         * resumePlay set it, while pause, stop and the end-of-playback event clear it.
         */
        boolean mIsPlaying = false;
        
        // 长按倍速相关
        boolean mIsLongPressSpeed = false;
        boolean mHasTriggeredLongPress = false;  // 标记是否已触发长按
        /**
         * A new task is made on every ACTION_DOWN and kept so the next UP, CANCEL or DOWN can
         * cancel it before it fires.
         */
        Runnable mLongPressRunnable;
        long mTouchDownTime = 0;  // 记录触摸按下的时间
        final long LONG_PRESS_DURATION = 500;  // 长按触发时间（毫秒）
        
        // 进度更新
        Runnable mProgressRunnable;

        VH(@NonNull View itemView) {
            super(itemView);
            // 进度更新任务，循环执行
            mProgressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each tick maps playback time and duration, in seconds, to a 0-100 value: at
                    // 30 of 120 seconds the bar is set to 25 and the labels read 00:30 and 02:00.
                    // Ticks while paused or hidden skip the update but still reschedule, so the
                    // loop keeps running until stopPlay or release removes it.
                    if (mVodPlayer != null && mIsPlaying && VH.this.itemView.getVisibility() == View.VISIBLE) {
                        float position = mVodPlayer.getCurrentPlaybackTime();
                        float duration = mVodPlayer.getDuration();
                        // The duration stays zero until the stream reports it, and skipping then
                        // keeps the percentage from dividing by zero.
                        if (duration > 0) {
                            mSeekBar.setProgress((int) (position * 100 / duration));
                            mTvCurrentTime.setText(formatTime((int) position));
                            mTvTotalTime.setText(formatTime((int) duration));
                        }
                    }
                    // 循环调用
                    mHandler.postDelayed(this, PROGRESS_UPDATE_INTERVAL);
                }
            };
            mVideoView = itemView.findViewById(R.id.video_view);
            mLoading = itemView.findViewById(R.id.loading);
            mBtnPlayPause = itemView.findViewById(R.id.btn_play_pause);
            mBtnSpeed = itemView.findViewById(R.id.btn_speed);
            mTvCurrentTime = itemView.findViewById(R.id.tv_current_time);
            mSeekBar = itemView.findViewById(R.id.seek_bar);
            mTvTotalTime = itemView.findViewById(R.id.tv_total_time);
            mTvSpeedHint = itemView.findViewById(R.id.tv_speed_hint);

            // The play/pause and speed buttons go through onClick; the video surface uses the
            // touch listener below instead.
            mBtnPlayPause.setOnClickListener(this);
            mBtnSpeed.setOnClickListener(this);

            // 整个视频区域的触摸事件（用于长按倍速和单击暂停）
            mVideoView.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录按下时间
                        mTouchDownTime = System.currentTimeMillis();
                        // Both flags are reset, so a press counts as long only once its own
                        // delayed task has run.
                        mIsLongPressSpeed = false;
                        mHasTriggeredLongPress = false;
                        
                        // 移除之前的长按任务
                        if (mLongPressRunnable != null) {
                            mHandler.removeCallbacks(mLongPressRunnable);
                        }
                        
                        // 创建新的长按任务
                        mLongPressRunnable = () -> {
                            // Runs 500 ms after the press. It switches both the shared speed and
                            // this player to 2x and shows the hint; releasing the press restores
                            // the rate chosen with the speed button.
                            if (!mHasTriggeredLongPress) {
                                mIsLongPressSpeed = true;
                                mHasTriggeredLongPress = true;
                                // 设置倍速为2.0
                                setSpeed(2.0f);
                                if (mVodPlayer != null) {
                                    mVodPlayer.setRate(2.0f);
                                }
                                if (mTvSpeedHint != null) {
                                    mTvSpeedHint.setVisibility(View.VISIBLE);
                                }
                            }
                        };
                        // 延迟触发长按
                        mHandler.postDelayed(mLongPressRunnable, LONG_PRESS_DURATION);
                        // Consuming ACTION_DOWN is what lets the view receive the later UP or
                        // CANCEL of the same gesture.
                        return true;
                        
                    // A press lifted after 300 ms toggles playback. A press held 800 ms has
                    // already switched to 2x, and lifting it returns to
                    // SPEED_OPTIONS[mCurrentSpeedIndex], which is 1.0 by default.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 移除长按任务
                        if (mLongPressRunnable != null) {
                            mHandler.removeCallbacks(mLongPressRunnable);
                        }
                        
                        // 计算按下到抬起的时间
                        long pressDuration = System.currentTimeMillis() - mTouchDownTime;
                        
                        // A release shorter than 500 ms toggles play and pause; a cancelled press
                        // (the list took the gesture) does not. A longer press only resets the
                        // speed if the 2x task has already run.
                        if (pressDuration < LONG_PRESS_DURATION && event.getAction() == MotionEvent.ACTION_UP) {
                            // 短按：暂停/播放
                            togglePlayPause();
                        } else if (mIsLongPressSpeed) {
                            // 长按抬起：恢复倍速1.0
                            mIsLongPressSpeed = false;
                            mHasTriggeredLongPress = false;
                            // 恢复倍速按钮选的速度
                            setSpeed(SPEED_OPTIONS[mCurrentSpeedIndex]);
                            // setSpeed only reaches mCurrentHolder, so this call also sets the
                            // rate when the touched row is not the registered current row.
                            if (mVodPlayer != null) {
                                mVodPlayer.setRate(SPEED_OPTIONS[mCurrentSpeedIndex]);
                            }
                            if (mTvSpeedHint != null) {
                                mTvSpeedHint.setVisibility(View.GONE);
                            }
                        }
                        return true;
                }
                // Every event is consumed, so the view's own click handling never sees these
                // touches.
                return true;
            });

            // 进度条拖动
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && mVodPlayer != null) {
                        float duration = mVodPlayer.getDuration();
                        // Maps the 0-100 bar value back to seconds, so progress 25 on a 120 second
                        // video seeks to 30. Only user drags seek, never the progress loop's own
                        // setProgress calls.
                        int seekTime = (int) (duration * progress / 100f);
                        mVodPlayer.seek(seekTime);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // 初始化 TXVodPlayer
            initPlayer();
        }

        void initPlayer() {
            // Each row gets its own player, bound to its own video view and reporting events to
            // this holder's onPlayEvent.
            mVodPlayer = new TXVodPlayer(mContext);
            // 设置渲染 View (TXCloudVideoView)
            mVodPlayer.setPlayerView(mVideoView);
            // 设置监听
            mVodPlayer.setVodListener(this);
            // 配置
            TXVodPlayConfig config = new TXVodPlayConfig();
            mVodPlayer.setConfig(config);
            // 渲染模式
            mVodPlayer.setRenderMode(1);
        }

        void bindData(DramaVideoBean bean, int position) {
            mBean = bean;
            mPosition = position;
            
            // 如果当前位置就是要播放的位置，设置为当前holder
            if (position == mCurrentPosition) {
                // This is how pauseCurrent and setSpeed reach the new row after setCurrentPosition
                // rebinds it.
                mCurrentHolder = this;
            }
            
            // The current row always starts again from scratch: any running playback is stopped,
            // and a new player is created if release dropped the old one. Any other row is
            // released, which is how moving away stops and frees the previous video.
            if (position == mCurrentPosition) {
                if (mIsPlaying) {
                    // 重新绑定数据时，先停止之前的播放
                    stopPlay(); 
                }
                // 开始播放
                if (mVodPlayer == null) {
                    initPlayer();
                }
                startPlay();
            } else {
                release();
            }
        }

        /**
         * 开始播放
         */
        void startPlay() {
            // Does nothing for a released holder, whose player is null, or for one that was never
            // bound.
            if (mVodPlayer == null || mBean == null) return;
            
            String url = mBean.getUrl();
            if (url == null || url.isEmpty()) {
                // 测试用URL
                url = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
            }
            
            mLoading.setVisibility(View.VISIBLE);
            // Stopping first keeps a reused player from continuing the previous video while the
            // new one loads.
            mVodPlayer.stopPlay(false); // 确保之前的播放停止
            // The shared speed is applied right after each start, so a rate chosen on one video
            // carries over to the next.
            mVodPlayer.startVodPlay(url);
            // 设置播放速度
            mVodPlayer.setRate(mCurrentSpeed);
            mIsPlaying = true;
            mBtnPlayPause.setVisibility(View.GONE);  // Hide play button when auto-playing
            
            startProgressUpdate();
        }
        
        /**
         * 更新播放速度
         */
        void updateSpeed() {
            if (mVodPlayer != null && mIsPlaying) {
                mVodPlayer.setRate(mCurrentSpeed);
            }
        }

        void stopPlay() {
            if (mVodPlayer == null) return;
            // The progress loop is cancelled before stopping; unlike release, the player object is
            // kept for reuse.
            mHandler.removeCallbacks(mProgressRunnable);
            mVodPlayer.stopPlay(false);
            mIsPlaying = false;
        }

        /**
         * 暂停播放
         */
        void pausePlay() {
            // The mIsPlaying guard makes a second pause do nothing, while resumePlay has no guard
            // and always marks the row as playing.
            if (mVodPlayer != null && mIsPlaying) {
                mVodPlayer.pause();
                mIsPlaying = false;
            }
        }

        /**
         * 恢复播放
         */
        void resumePlay() {
            if (mVodPlayer != null) {
                mVodPlayer.resume();
                mIsPlaying = true;
            }
        }

        void togglePlayPause() {
            // The button is shown with the play icon only while paused and is hidden while
            // playing, matching startPlay and the end-of-playback event.
            if (mIsPlaying) {
                pausePlay();
                mBtnPlayPause.setImageResource(R.drawable.icon_video_play);
                mBtnPlayPause.setVisibility(View.VISIBLE);
            } else {
                // 恢复播放
                resumePlay();
                mBtnPlayPause.setVisibility(View.GONE);
            }
        }

        private final float[] SPEED_OPTIONS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
        private int mCurrentSpeedIndex = 2; // Default 1.0x

        void toggleSpeed() {
            // Cycles and wraps: from the default index 2 (1.0x) one tap gives 1.25x, and from 2.0x
            // the next tap gives 0.5x. The shared speed is written directly rather than through
            // setSpeed, and the float label shows 1.0 as 1.0x.
            mCurrentSpeedIndex = (mCurrentSpeedIndex + 1) % SPEED_OPTIONS.length;
            float speed = SPEED_OPTIONS[mCurrentSpeedIndex];
            // 更新全局速度（所有holder共享）
            mCurrentSpeed = speed;
            mBtnSpeed.setText(speed + "x");
            if (mVodPlayer != null) {
                mVodPlayer.setRate(speed);
            }
        }

        // 进度更新
        void startProgressUpdate() {
            mHandler.postDelayed(mProgressRunnable, PROGRESS_UPDATE_INTERVAL);
        }

        /**
         * Splits whole seconds into minutes and seconds: 125 gives 02:05. Minutes are not folded
         * into hours, so 3725 gives 62:05.
         */
        String formatTime(int seconds) {
            int m = seconds / 60;
            int s = seconds % 60;
            return String.format("%02d:%02d", m, s);
        }

        // ITXVodPlayListener Implementation
        @Override
        public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
            // Player events only drive the loading spinner and the end-of-playback state.
            switch (event) {
                case TXLiveConstants.PLAY_ERR_NET_DISCONNECT: // 网络断开
                    mLoading.setVisibility(View.GONE);
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_BEGIN: // 开始播放
                    mLoading.setVisibility(View.GONE);
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_LOADING: // 缓冲中
                    mLoading.setVisibility(View.VISIBLE);
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_END: // 播放结束
                    // Marking the row as not playing sends the next tap through resumePlay and
                    // shows the play button again.
                    mIsPlaying = false;
                    mBtnPlayPause.setImageResource(R.drawable.icon_video_play);
                    mBtnPlayPause.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNetStatus(TXVodPlayer player, Bundle status) {
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_play_pause) {
                togglePlayPause();
            } else if (id == R.id.btn_speed) {
                toggleSpeed();
            } else if (id == R.id.video_view) {
                togglePlayPause();
            }
        }

        void release() {
            // Unlike stopPlay, this drops the player entirely; the holder stays usable because
            // bindData calls initPlayer when mVodPlayer is null.
            mHandler.removeCallbacks(mProgressRunnable);
            if (mVodPlayer != null) {
                mVodPlayer.stopPlay(true);
                mVodPlayer.setPlayerView((TXCloudVideoView) null); // 必须解除绑定
                mVodPlayer = null;
            }
        }
    }

    /**
     * Milliseconds between progress ticks, also used as the delay before the first tick after
     * startPlay.
     */
    private static final int PROGRESS_UPDATE_INTERVAL = 500;
}
