/*
 * Shows one tab of a drama's episodes as a grid of up to 30 numbered cells, deriving each cell's
 * episode number from the tab index and row position. Each cell is styled as current, unlocked or
 * locked. Lock state comes from an optional Boolean list indexed by episode number minus one, and
 * a tap goes to one of two listener callbacks depending on that state.
 */
package com.pelbelia.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.video.R;

import java.util.List;

/**
 * 短剧剧集网格适配器
 */
public class EpisodeGridAdapter extends RecyclerView.Adapter<EpisodeGridAdapter.VH> {

    private Context mContext;
    /**
     * Zero-based tab; tab n covers episodes 30n+1 through 30n+30.
     */
    private int mCurrentTab;      // 当前标签页
    private int mCurrentEpisode;  // 当前播放的剧集
    private int mTotalEpisode;    // 总集数
    private OnEpisodeClickListener mListener;
    
    // 自定义解锁列表：index为剧集序号（0开始），value为true表示已解锁
    private List<Boolean> mUnlockedList;

    public interface OnEpisodeClickListener {
        void onEpisodeClick(int episodeNumber);
        
        // 点击锁定剧集
        void onLockedEpisodeClick(int episodeNumber);
    }

    public EpisodeGridAdapter(Context context, int currentTab, int currentEpisode, int totalEpisode) {
        mContext = context;
        mCurrentTab = currentTab;
        mCurrentEpisode = currentEpisode;
        mTotalEpisode = totalEpisode;
    }
    
    public EpisodeGridAdapter(Context context, int currentTab, int currentEpisode, int totalEpisode, List<Boolean> unlockedList) {
        mContext = context;
        mCurrentTab = currentTab;
        mCurrentEpisode = currentEpisode;
        mTotalEpisode = totalEpisode;
        mUnlockedList = unlockedList;
    }
    
    /**
     * The new list is read only when cells are next bound; this method does not refresh the cells
     * already shown.
     */
    public void setUnlockedList(List<Boolean> unlockedList) {
        mUnlockedList = unlockedList;
    }
    
    public void setOnEpisodeClickListener(OnEpisodeClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_episode_grid, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Tab 1, position 0 gives episode 31.
        int episodeNumber = mCurrentTab * 30 + position + 1;
        holder.bindData(episodeNumber, mCurrentEpisode, mTotalEpisode);
    }

    @Override
    public int getItemCount() {
        // The last tab is cut off at the total: with 45 episodes, tab 0 has 30 cells and tab 1 has
        // 15 (episodes 31 to 45).
        int start = mCurrentTab * 30 + 1;
        int end = Math.min(start + 29, mTotalEpisode);
        return end - start + 1;
    }

    class VH extends RecyclerView.ViewHolder {
        TextView mTvNumber;
        ImageView mIvLock;
        View mViewPlaying;

        VH(@NonNull View itemView) {
            super(itemView);
            mTvNumber = itemView.findViewById(R.id.tv_episode_number);
            mIvLock = itemView.findViewById(R.id.iv_lock);
            mViewPlaying = itemView.findViewById(R.id.view_playing_indicator);
        }

        void bindData(int episodeNumber, int currentEpisode, int totalEpisode) {
            mTvNumber.setText(String.valueOf(episodeNumber));
            
            boolean isCurrent = (episodeNumber == currentEpisode);
            // With no list, or for an episode past its end, the episode counts as unlocked;
            // episode 1 reads index 0.
            boolean isUnlocked = true;
            
            // 如果有自定义解锁列表，使用它来判断，否则默认解锁
            if (mUnlockedList != null && episodeNumber > 0 && episodeNumber <= mUnlockedList.size()) {
                isUnlocked = mUnlockedList.get(episodeNumber - 1);
            }
            
            // 设置样式
            if (isCurrent) {
                // 当前播放的集，橙色背景
                mTvNumber.setBackgroundColor(0xFFFF6B35);
                // The current episode takes this branch even when it is locked, so it shows no
                // lock icon. Its tap still goes to onLockedEpisodeClick, because the click handler
                // uses isUnlocked.
                mViewPlaying.setVisibility(View.VISIBLE);
                mIvLock.setVisibility(View.GONE);
            } else if (isUnlocked) {
                // 已解锁，半透明白色背景
                mTvNumber.setBackgroundColor(0x30FFFFFF);
                mViewPlaying.setVisibility(View.GONE);
                mIvLock.setVisibility(View.GONE);
            } else {
                // 锁定，显示锁定图标
                mTvNumber.setBackgroundColor(0x30FFFFFF);
                mViewPlaying.setVisibility(View.GONE);
                mIvLock.setVisibility(View.VISIBLE);
            }
            
            // 点击事件 - 按解锁状态分别回调
            final boolean finalIsUnlocked = isUnlocked;
            // Callbacks receive the one-based episode number, not the adapter position; with no
            // listener set, taps do nothing.
            itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    if (finalIsUnlocked) {
                        // 已解锁，触发普通点击
                        mListener.onEpisodeClick(episodeNumber);
                    } else {
                        // 未解锁，触发锁定剧集点击
                        mListener.onLockedEpisodeClick(episodeNumber);
                    }
                }
            });
        }
    }
}
