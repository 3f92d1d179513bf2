/*
 * A RecyclerView adapter that lists interaction notices (new followers, likes, mentions and
 * comments), each row built from one ImMsgInteractBean. getItemViewType returns the bean's type,
 * onCreateViewHolder picks one of three layouts for it, and onBindViewHolder passes the bean to
 * the matching holder only when the sub-bean for that type is present. Each holder tags its
 * clickable views with the bean, so four shared click listeners can read the row's bean from the
 * tag and forward it to the ActionListener given through setActionListener. All display strings
 * are read once in the constructor and combined on every bind.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.custom.MyRadioButton;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.im.utils.ImTextRender;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.ImMsgAtBean;
import com.pelbelia.main.bean.ImMsgCommentBean;
import com.pelbelia.main.bean.ImMsgFansBean;
import com.pelbelia.main.bean.ImMsgInteractBean;
import com.pelbelia.main.bean.ImMsgZanBean;
import com.pelbelia.main.utils.MainTextRender;

/**
 * 通知
 */
public class ImMsgInteractAdapter extends RefreshAdapter<ImMsgInteractBean> {

    /**
     * Optional; every click listener checks it for null, so clicks made before setActionListener
     * is called are dropped.
     */
    private ActionListener mActionListener;
    /**
     * One listener instance serves every row; the row's bean comes from the view tag, which the
     * holders rewrite on each bind, so a recycled view always reports the bean it currently shows.
     */
    private final View.OnClickListener mAvatarClickListener = v -> {
        if (!canClick()) {
            return;
        }
        Object tag = v.getTag();
        // The instanceof test also rejects a null tag, as on a view that has not been bound yet.
        if (tag instanceof ImMsgInteractBean && mActionListener != null) {
            mActionListener.onAvatarClick((ImMsgInteractBean) tag);
        }
    };
    /**
     * Attached to btn_video in like, mention and comment rows; follower rows have no video button.
     */
    private final View.OnClickListener mVideoClickListener = v -> {
        if (!canClick()) {
            return;
        }
        Object tag = v.getTag();
        if (tag instanceof ImMsgInteractBean && mActionListener != null) {
            mActionListener.onVideoClick((ImMsgInteractBean) tag);
        }
    };
    /**
     * Attached to the whole row in all three holder types.
     */
    private final View.OnClickListener mItemClickListener = v -> {
        if (!canClick()) {
            return;
        }
        Object tag = v.getTag();
        if (tag instanceof ImMsgInteractBean && mActionListener != null) {
            mActionListener.onItemClick((ImMsgInteractBean) tag);
        }
    };
    /**
     * Only FansVh uses this. The button's checked state and text are not changed here; they follow
     * the bean's attention value at the next bind.
     */
    private final View.OnClickListener mFollowClickListener = v -> {
        if (!canClick()) {
            return;
        }
        Object tag = v.getTag();
        if (tag instanceof ImMsgInteractBean && mActionListener != null) {
            mActionListener.onFollowClick((ImMsgInteractBean) tag);
        }
    };
    private final String mFollow;
    private final String mFollowing;
    private final String mFollowYou;
    private final String mZanVideoString;
    private final String mZanCommentString;
    private final String mAtTipString;
    /**
     * mAtTipString is used as a format string that takes the video title; mAtTipString2 is shown
     * unchanged.
     */
    private final String mAtTipString2;
    private final String mCommentTipString;

    /**
     * Resolving every string here means binding only combines cached values.
     */
    public ImMsgInteractAdapter(Context context) {
        super(context);
        mFollow = WordUtil.getString(R.string.follow);
        mFollowing = WordUtil.getString(R.string.following);
        mFollowYou = WordUtil.getString(R.string.following_you);
        mZanVideoString = WordUtil.getString(R.string.im_msg_zan_video);
        mZanCommentString = WordUtil.getString(R.string.im_msg_zan_comment);
        mAtTipString = WordUtil.getString(R.string.im_msg_at_tip);
        mAtTipString2 = WordUtil.getString(R.string.im_msg_at_tip_2);
        mCommentTipString = WordUtil.getString(R.string.im_msg_comment_tip);
    }

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and null beans fall back to TYPE_FANS, so a view type is always
        // returned; onBindViewHolder skips the same rows.
        if (position < 0 || position >= mList.size()) {
            return ImMsgInteractBean.TYPE_FANS;
        }
        ImMsgInteractBean bean = mList.get(position);
        if (bean == null) {
            return ImMsgInteractBean.TYPE_FANS;
        }
        // The TYPE_* constants double as view type ids, so no mapping table is needed.
        return bean.getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type not listed below also gets the follower layout, but onBindViewHolder binds
        // nothing into it.
        if (viewType == ImMsgInteractBean.TYPE_FANS) {
            return new FansVh(mInflater.inflate(R.layout.item_im_msg_fans, parent, false));
        } else if (viewType == ImMsgInteractBean.TYPE_ZAN || viewType == ImMsgInteractBean.TYPE_AT) {
            return new ZanAtVh(mInflater.inflate(R.layout.item_im_msg_zan, parent, false));
        } else if (viewType == ImMsgInteractBean.TYPE_COMMENT) {
            return new CommentVh(mInflater.inflate(R.layout.item_im_msg_comment, parent, false));
        } else {
            return new FansVh(mInflater.inflate(R.layout.item_im_msg_fans, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // Mirrors the guard in getItemViewType; a skipped row keeps whatever content it last
        // showed.
        if (position < 0 || position >= mList.size()) {
            return;
        }
        ImMsgInteractBean bean = mList.get(position);
        if (bean == null) {
            return;
        }
        int type = bean.getType();
        // Each branch needs both the sub-bean for its type and a holder of the matching class. The
        // holders' bind methods read the sub-bean without a null check, so these checks prevent a
        // NullPointerException there.
        if (type == ImMsgInteractBean.TYPE_FANS) {
            ImMsgFansBean fansBean = bean.getFansBean();
            if (fansBean != null) {
                if (vh instanceof FansVh) {
                    ((FansVh) vh).setData(bean, position);
                }
            }
        } else if (type == ImMsgInteractBean.TYPE_ZAN) {
            ImMsgZanBean zanBean = bean.getZanBean();
            if (zanBean != null) {
                if (vh instanceof ZanAtVh) {
                    ((ZanAtVh) vh).setData(bean, position);
                }
            }
        } else if (type == ImMsgInteractBean.TYPE_AT) {
            // Mention rows reuse ZanAtVh but go through setAtData.
            ImMsgAtBean atBean = bean.getAtBean();
            if (atBean != null) {
                if (vh instanceof ZanAtVh) {
                    ((ZanAtVh) vh).setAtData(bean, position);
                }
            }
        } else if (type == ImMsgInteractBean.TYPE_COMMENT) {
            ImMsgCommentBean commentBean = bean.getCommentBean();
            if (commentBean != null) {
                if (vh instanceof CommentVh) {
                    ((CommentVh) vh).setData(bean, position);
                }
            }
        }
    }

    /**
     * Hides the divider on the last row only. With 5 items, position 4 gets INVISIBLE (the line
     * keeps its space) and positions 0–3 get VISIBLE. This runs only at bind time, so a row keeps
     * that state until it is bound again.
     */
    private void bindLine(RecyclerView.ViewHolder vh, int position) {
        View line = vh.itemView.findViewById(R.id.line);
        if (line == null) {
            return;
        }
        if (position == getItemCount() - 1) {
            if (line.getVisibility() == View.VISIBLE) {
                line.setVisibility(View.INVISIBLE);
            }
        } else {
            if (line.getVisibility() != View.VISIBLE) {
                line.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holder for like and mention rows: avatar and video cover each open their own callback, and
     * the rest of the row opens the item callback.
     */
    class ZanAtVh extends RecyclerView.ViewHolder {
        View mBtnAvatar;
        ImageView mAvatar;
        ImageView mVideoCover;
        TextView mName;
        TextView mTime;
        View mBtnVideo;

        ZanAtVh(View itemView) {
            super(itemView);
            mBtnAvatar = itemView.findViewById(R.id.btn_avatar);
            mAvatar = itemView.findViewById(R.id.avatar);
            mVideoCover = itemView.findViewById(R.id.video_cover);
            mName = itemView.findViewById(R.id.name);
            mTime = itemView.findViewById(R.id.time);
            mBtnVideo = itemView.findViewById(R.id.btn_video);
            // Listeners are attached once when the holder is created; only the tags change per
            // bind.
            mBtnAvatar.setOnClickListener(mAvatarClickListener);
            mBtnVideo.setOnClickListener(mVideoClickListener);
            itemView.setOnClickListener(mItemClickListener);
        }

        void setData(ImMsgInteractBean bean, int position) {
            ImMsgZanBean zanBean = bean.getZanBean();
            // The row and both buttons must carry the same current bean, or a recycled row would
            // report the previous item on click.
            itemView.setTag(bean);
            mBtnAvatar.setTag(bean);
            mBtnVideo.setTag(bean);
            ImgLoader.displayAvatar(mContext, safe(zanBean.getAvatar()), mAvatar);
            ImgLoader.display(mContext, safe(zanBean.getVideoThumb()), mVideoCover);
            // Zan type 1 selects the video-like text; any other value selects the comment-like
            // text.
            mName.setText(MainTextRender.renderImMsg(safe(zanBean.getUserNiceName()), zanBean.getType() == 1 ? mZanVideoString : mZanCommentString));
            mTime.setText(safe(zanBean.getAddTime()));
            bindLine(this, position);
        }

        void setAtData(ImMsgInteractBean bean, int position) {
            ImMsgAtBean atBean = bean.getAtBean();
            itemView.setTag(bean);
            mBtnAvatar.setTag(bean);
            mBtnVideo.setTag(bean);
            ImgLoader.displayAvatar(mContext, safe(atBean.getAvatar()), mAvatar);
            ImgLoader.display(mContext, safe(atBean.getVideoThumb()), mVideoCover);
            // Type 0 puts the video title into mAtTipString (a null title becomes an empty
            // string); every other type uses the fixed mAtTipString2.
            if (atBean.getType() == 0) {
                mName.setText(MainTextRender.renderImMsg(safe(atBean.getUserNiceName()), String.format(mAtTipString, safe(atBean.getVideoTitle()))));
            } else {
                mName.setText(MainTextRender.renderImMsg(safe(atBean.getUserNiceName()), mAtTipString2));
            }
            mTime.setText(safe(atBean.getAddTime()));
            bindLine(this, position);
        }
    }

    /**
     * Holder for follower rows: only the follow button and the whole row are clickable, and there
     * is no video cover.
     */
    class FansVh extends RecyclerView.ViewHolder {

        RoundedImageView mAvatar;
        TextView mName;
        TextView mTime;
        MyRadioButton mBtnFollow;

        FansVh(View itemView) {
            super(itemView);
            mAvatar = itemView.findViewById(R.id.avatar);
            mName = itemView.findViewById(R.id.name);
            mTime = itemView.findViewById(R.id.time);
            mBtnFollow = itemView.findViewById(R.id.btn_follow);
            mBtnFollow.setOnClickListener(mFollowClickListener);
            itemView.setOnClickListener(mItemClickListener);
        }

        void setData(ImMsgInteractBean bean, int position) {
            ImMsgFansBean fansBean = bean.getFansBean();
            itemView.setTag(bean);
            mBtnFollow.setTag(bean);
            UserBean userBean = fansBean.getUserBean();
            // With no user, the name part is empty and no avatar is loaded, so a recycled row can
            // keep the previous row's avatar.
            if (userBean != null) {
                ImgLoader.displayAvatar(mContext, safe(userBean.getAvatarThumb()), mAvatar);
                mName.setText(MainTextRender.renderImMsg(safe(userBean.getUserNiceName()), mFollowYou));
            } else {
                mName.setText(MainTextRender.renderImMsg("", mFollowYou));
            }
            mTime.setText(safe(fansBean.getAddtime()));
            // Attention 1 shows a checked button with the following text; any other value shows an
            // unchecked button with the follow text.
            if (fansBean.getAttention() == 1) {
                mBtnFollow.doChecked(true);
                mBtnFollow.setText(mFollowing);
            } else {
                mBtnFollow.doChecked(false);
                mBtnFollow.setText(mFollow);
            }
            bindLine(this, position);
        }
    }

    /**
     * Holder for comment rows; besides the like-row fields it shows the comment content.
     */
    class CommentVh extends RecyclerView.ViewHolder {
        View mBtnAvatar;
        ImageView mAvatar;
        ImageView mVideoCover;
        TextView mName;
        TextView mComment;
        TextView mTime;
        View mBtnVideo;

        CommentVh(View itemView) {
            super(itemView);
            mBtnAvatar = itemView.findViewById(R.id.btn_avatar);
            mAvatar = itemView.findViewById(R.id.avatar);
            mVideoCover = itemView.findViewById(R.id.video_cover);
            mName = itemView.findViewById(R.id.name);
            mComment = itemView.findViewById(R.id.comment);
            mTime = itemView.findViewById(R.id.time);
            mBtnVideo = itemView.findViewById(R.id.btn_video);
            mBtnAvatar.setOnClickListener(mAvatarClickListener);
            mBtnVideo.setOnClickListener(mVideoClickListener);
            itemView.setOnClickListener(mItemClickListener);
        }

        void setData(ImMsgInteractBean bean, int position) {
            ImMsgCommentBean commentBean = bean.getCommentBean();
            itemView.setTag(bean);
            mBtnAvatar.setTag(bean);
            mBtnVideo.setTag(bean);
            ImgLoader.displayAvatar(mContext, safe(commentBean.getAvatar()), mAvatar);
            ImgLoader.display(mContext, safe(commentBean.getVideoThumb()), mVideoCover);
            mName.setText(MainTextRender.renderImMsg(safe(commentBean.getUserNiceName()), mCommentTipString));
            // The comment body goes through the chat renderer, while the name line uses the notice
            // renderer like the other row types.
            mComment.setText(ImTextRender.renderChatMessage(safe(commentBean.getContent())));
            mTime.setText(safe(commentBean.getAddTime()));
            bindLine(this, position);
        }
    }

    /**
     * Turns null into an empty string, so setText, the image loaders and String.format never
     * receive null from a bean.
     */
    private static String safe(String s) {
        return s == null ? "" : s;
    }

    /**
     * Every callback gets the whole wrapper bean, so a receiver must check getType before reading
     * a sub-bean.
     */
    public interface ActionListener {
        void onItemClick(ImMsgInteractBean bean);

        void onAvatarClick(ImMsgInteractBean bean);

        void onVideoClick(ImMsgInteractBean bean);

        void onFollowClick(ImMsgInteractBean bean);
    }

}
