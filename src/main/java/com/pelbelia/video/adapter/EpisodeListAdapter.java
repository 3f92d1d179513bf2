/*
 * Lists every episode of a drama vertically, with a thumbnail, title, lock icon, placeholder
 * duration and like count, and highlights the row at the one-based mCurrentEpisode. A Boolean
 * unlock list indexed by episode number minus one decides lock state. setCurrentEpisode and
 * setUnlockedList redraw every row. Tap callbacks receive the zero-based adapter position rather
 * than an episode number.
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

import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.video.R;
import com.pelbelia.video.bean.DramaEpisodeBean;

import java.util.List;

/**
 * 短剧剧集列表适配器（垂直列表显示）
 * 支持解锁状态
 */
public class EpisodeListAdapter extends RecyclerView.Adapter<EpisodeListAdapter.VH> {

    private Context mContext;
    private int mCurrentEpisode;  // 当前播放的剧集（1开始）
    /**
     * Used as given. onBindViewHolder only runs when getItemCount reports rows, and getItemCount
     * returns zero for a null list.
     */
    private List<DramaEpisodeBean> mEpisodeList;
    private OnEpisodeClickListener mListener;
    
    // 解锁列表引用（外部传入）
    private List<Boolean> mUnlockedList;

    public interface OnEpisodeClickListener {
        void onEpisodeClick(int position);
        void onLockedEpisodeClick(int position);  // 点击锁定剧集
    }

    public EpisodeListAdapter(Context context, int currentEpisode, List<DramaEpisodeBean> episodeList, List<Boolean> unlockedList) {
        mContext = context;
        mCurrentEpisode = currentEpisode;
        mEpisodeList = episodeList;
        mUnlockedList = unlockedList;
    }

    public void setCurrentEpisode(int currentEpisode) {
        mCurrentEpisode = currentEpisode;
        notifyDataSetChanged();
    }
    
    public void setUnlockedList(List<Boolean> unlockedList) {
        mUnlockedList = unlockedList;
        notifyDataSetChanged();
    }

    public void setOnEpisodeClickListener(OnEpisodeClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_episode_list, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        DramaEpisodeBean episode = mEpisodeList.get(position);
        // Rows are zero-based and episodes one-based: with mCurrentEpisode 3, the row at position
        // 2 is highlighted and labelled as episode 3.
        holder.bindData(episode, position + 1, position == mCurrentEpisode - 1);
    }

    @Override
    public int getItemCount() {
        return mEpisodeList != null ? mEpisodeList.size() : 0;
    }

    class VH extends RecyclerView.ViewHolder {
        ImageView mIvThumb;
        ImageView mIvLockIcon;
        TextView mTvTitle;
        TextView mTvDuration;
        TextView mTvLikes;

        VH(@NonNull View itemView) {
            super(itemView);
            mIvThumb = itemView.findViewById(R.id.iv_episode_thumb);
            mIvLockIcon = itemView.findViewById(R.id.iv_lock_icon);
            mTvTitle = itemView.findViewById(R.id.tv_episode_item_title);
            mTvDuration = itemView.findViewById(R.id.tv_episode_duration);
            mTvLikes = itemView.findViewById(R.id.tv_episode_likes);
        }

        void bindData(DramaEpisodeBean episode, int position, boolean isPlaying) {
            // 标题 - 当前播放项高亮
            if (mTvTitle != null) {
                // A missing title repeats the episode label, so episode 2 reads 第2集 | 第2集.
                String title = "第" + position + "集 | " + 
                        (episode.getTitle() != null ? episode.getTitle() : "第" + position + "集");
                mTvTitle.setText(title);
                
                // 当前播放项高亮色（橙色）
                if (isPlaying) {
                    mTvTitle.setTextColor(0xFFFF6B35);
                } else {
                    mTvTitle.setTextColor(0xFFFFFFFF);
                }
            }
            
            // 封面图
            if (mIvThumb != null) {
                String thumb = episode.getThumb();
                if (thumb != null && !thumb.isEmpty()) {
                    ImgLoader.display(mContext, thumb, mIvThumb);
                }
            }
            
            // 判断解锁状态
            boolean isUnlocked = true;
            // Same rule as the grid: with no list, or for an episode past its end, the episode
            // counts as unlocked.
            if (mUnlockedList != null && position > 0 && position <= mUnlockedList.size()) {
                isUnlocked = mUnlockedList.get(position - 1);
            }
            
            // 锁定图标
            if (mIvLockIcon != null) {
                mIvLockIcon.setVisibility(isUnlocked ? View.GONE : View.VISIBLE);
            }
            
            // 更新标题颜色（非当前播放且锁定时显示灰色）
            if (mTvTitle != null && !isPlaying) {
                // Only rows that are not playing are recoloured here, grey when locked, so lock
                // state never dims the highlighted playing row.
                if (!isUnlocked) {
                    mTvTitle.setTextColor(0x66FFFFFF);  // 锁定时灰色
                } else {
                    mTvTitle.setTextColor(0xFFFFFFFF);
                }
            }
            
            // 时长（暂无数据，显示默认值）
            if (mTvDuration != null) {
                mTvDuration.setText("00:00");
            }
            
            // 点赞数 - ♥心形图标 + 格式化显示（如 1.2万）
            if (mTvLikes != null) {
                int likes = episode.getCollectN();
                String likesStr = formatCount(likes);
                mTvLikes.setText("♥ " + likesStr);
                
                // 半透明白色文字，锁定时更淡
                mTvLikes.setTextColor(isUnlocked ? 0x80FFFFFF : 0x40FFFFFF);
            }
            
            // 点击事件
            final boolean finalIsUnlocked = isUnlocked;
            itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    if (finalIsUnlocked) {
                        // getAdapterPosition is read at tap time, so the callback gets the row's
                        // current zero-based index, not the episode number bound above.
                        mListener.onEpisodeClick(getAdapterPosition());
                    } else {
                        mListener.onLockedEpisodeClick(getAdapterPosition());
                    }
                }
            });
        }
        
        // 格式化数量
        private String formatCount(int count) {
            // Counts of ten thousand and up are shown in units of 万 with one decimal, so 12345
            // gives 1.2万, while 9999 stays 9999.
            if (count >= 10000) {
                return String.format("%.1f万", count / 10000.0);
            }
            return String.valueOf(count);
        }
    }
}
