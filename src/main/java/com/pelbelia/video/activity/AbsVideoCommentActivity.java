/*
 * Gives subclasses a bottom-sheet comment panel for one video. openCommentWindow builds the panel,
 * wires the send button to setComment and fetches the list through loadComments, which fills the
 * shared mComments and redraws through CommentAdapter. After a successful post it clears the
 * input, posts VideoCommentEvent with the server's comment count and reloads the list. isInputDark
 * and isInputWhite let subclasses choose colours; release cancels both requests by tag and closes
 * the panel.
 */
package com.pelbelia.video.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.video.R;
import com.pelbelia.video.event.VideoCommentEvent;
import com.pelbelia.video.http.VideoHttpUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 带评论面板的页面：面板列出视频的评论，可以发表评论
 */
public abstract class AbsVideoCommentActivity extends AbsActivity {

    /**
     * Only one panel is kept; opening another dismisses this one first.
     */
    private BottomSheetDialog mCommentDialog;
    /**
     * Shared by the adapter and loadComments. It is cleared on each open so a new panel does not
     * show the previous video's comments.
     */
    private final List<JSONObject> mComments = new ArrayList<>();

    /**
     * @param videoId  视频 id
     * @param videoUid 视频作者 uid，评论发给他
     */
    protected void openCommentWindow(String videoId, String videoUid, boolean fromMessage, boolean showInput) {
        // Closes any panel still showing before the shared list is reused.
        checkAndHideCommentView();
        View v = LayoutInflater.from(mContext).inflate(R.layout.view_video_comment, null);
        v.setBackgroundColor(isInputWhite() ? 0xFFFFFFFF : 0xFF1E1E1E);
        TextView title = v.findViewById(R.id.comment_title);
        title.setTextColor(isInputWhite() ? 0xFF333333 : 0xFFFFFFFF);
        RecyclerView list = v.findViewById(R.id.rv_comment);
        list.setLayoutManager(new LinearLayoutManager(mContext));
        mComments.clear();
        list.setAdapter(new CommentAdapter());
        EditText input = v.findViewById(R.id.et_comment);
        input.setBackgroundColor(isInputDark() ? 0xFF333333 : 0xFFF2F2F2);
        v.findViewById(R.id.input_group).setVisibility(showInput ? View.VISIBLE : View.GONE);
        // Blank or whitespace-only text is rejected with a toast before any request is sent.
        v.findViewById(R.id.btn_send).setOnClickListener(view -> {
            String content = input.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.show(R.string.video_comment_empty);
                return;
            }
            VideoHttpUtil.setComment(videoId, videoUid, content, new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    if (code == 0 && info.length > 0) {
                        input.setText("");
                        // "comments" in the reply is the video's new comment count, passed to
                        // listeners as a string.
                        String num = JSON.parseObject(info[0]).getString("comments");
                        EventBus.getDefault().post(new VideoCommentEvent(videoId, num));
                        // Reloads the whole list rather than inserting the new comment, so both
                        // order and count come from the server.
                        loadComments(videoId, list, title);
                    } else {
                        ToastUtil.show(msg);
                    }
                }
            });
        });
        mCommentDialog = new BottomSheetDialog(mContext);
        mCommentDialog.setContentView(v);
        mCommentDialog.show();
        // The list loads after the panel is shown, so the panel first appears empty.
        loadComments(videoId, list, title);
    }

    private void loadComments(String videoId, RecyclerView list, TextView title) {
        VideoHttpUtil.getComments(videoId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code != 0) {
                    ToastUtil.show(msg);
                    return;
                }
                // Replaces the list rather than appending to it. An empty info array leaves an
                // empty list and a count of 0 in the title.
                mComments.clear();
                for (String s : info) {
                    mComments.add(JSON.parseObject(s));
                }
                title.setText(getString(R.string.video_comment_title, mComments.size()));
                // getAdapter returns the CommentAdapter set in openCommentWindow.
                list.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * 评论面板打开时关闭它并返回 true
     */
    protected boolean checkAndHideCommentView() {
        if (mCommentDialog != null && mCommentDialog.isShowing()) {
            mCommentDialog.dismiss();
            return true;
        }
        return false;
    }

    protected void release() {
        VideoHttpUtil.cancel("getComments");
        VideoHttpUtil.cancel("setComment");
        checkAndHideCommentView();
    }

    /**
     * 输入框深色背景
     */
    protected boolean isInputDark() {
        return true;
    }

    /**
     * 面板白色背景
     */
    protected boolean isInputWhite() {
        return false;
    }

    private class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; child
            // views are looked up again on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video_comment, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            JSONObject c = mComments.get(position);
            ImgLoader.displayAvatar(mContext, c.getString("avatar"), (ImageView) holder.itemView.findViewById(R.id.avatar));
            TextView name = holder.itemView.findViewById(R.id.name);
            name.setText(c.getString("user_nicename"));
            TextView content = holder.itemView.findViewById(R.id.content);
            content.setText(c.getString("content"));
            // Text colour follows the panel background: dark text on white, white text on dark.
            content.setTextColor(isInputWhite() ? 0xFF333333 : 0xFFFFFFFF);
        }

        @Override
        public int getItemCount() {
            return mComments.size();
        }
    }
}
