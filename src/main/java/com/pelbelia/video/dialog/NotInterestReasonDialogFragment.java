/*
 * Shows a bottom sheet where the user gives reasons for marking a video as not interesting and
 * then sends them. After the view is created, it fetches the reason options for mNotInterestId and
 * builds them as two-per-row tag buttons in two groups. The first group allows multiple picks,
 * held as indices in mNoSeeSelection. The second group allows one pick, held in
 * mFeedbackSelection. Each tap or edit in the keyword box restyles the submit button. Submitting
 * joins the chosen tag texts and the trimmed input into one update request and closes the sheet
 * without waiting for the reply.
 */
package com.pelbelia.video.dialog;

import android.graphics.Color;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.bean.VideoBean;
import com.pelbelia.common.dialog.AbsDialogFragment;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.video.R;
import com.pelbelia.video.http.VideoHttpUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 不感兴趣原因弹窗
 */
public class NotInterestReasonDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    /**
     * Keys for View.setTag(int, Object) on each generated tag: the group number (0 for the
     * multi-select group, 1 for the single-select group) and the raw option string that is sent
     * back on submit.
     */
    private static final int TAG_GROUP = R.id.tag_group;
    private static final int TAG_VALUE = R.id.tag_value;

    /**
     * Both values are set by the caller before show(). The cover, the subtitle text and both
     * requests read them once the view exists.
     */
    private VideoBean mVideoBean;
    private String mNotInterestId;

    private EditText mEtKeyword;
    private TextView mBtnSubmit;

    // 不看 (多选) - 不看原因（可多选）
    private List<TextView> mNoSeeTags = new ArrayList<>();
    // 反馈 (单选) - 反馈问题
    private List<TextView> mFeedbackTags = new ArrayList<>();

    /**
     * Holds positions in mNoSeeTags, not option strings, so it only makes sense against the
     * current tag list.
     */
    private Set<Integer> mNoSeeSelection = new HashSet<>();
    /**
     * -1 means no feedback option is chosen. Any other value is a position in mFeedbackTags.
     */
    private int mFeedbackSelection = -1;

    public void setVideoBean(VideoBean videoBean) {
        mVideoBean = videoBean;
    }

    public void setNotInterestId(String notInterestId) {
        mNotInterestId = notInterestId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_not_interest_reason;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.dialog2;
    }

    @Override
    protected void setWindowAttributes(Window window) {
        window.setWindowAnimations(R.style.bottomToTopAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Sheet height is 70% of the screen height, so a 2400 px tall display gives 1680 px,
        // anchored to the bottom edge.
        params.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7f);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // 设置上圆角
        View root = findViewById(R.id.root);
        if (root != null) {
            // 16 dp is turned into pixels once and captured by the outline provider below.
            final float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            root.setClipToOutline(true);
            root.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The rounded rectangle reaches radius pixels below the view's bottom edge, so
                    // the lower corners are clipped away and only the top two corners show as
                    // rounded.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + (int) radius, radius);
                }
            });
        }
        
        ImageView ivClose = (ImageView) findViewById(R.id.btn_close);
        if (ivClose != null) {
            ivClose.setOnClickListener(this);
        }
        
        // 初始化搜索框监听
        mEtKeyword = (EditText) findViewById(R.id.et_keyword);
        if (mEtKeyword != null) {
            mEtKeyword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing can switch the button between its empty and submit states, so it is
                    // restyled after every edit.
                    updateSubmitButton();
                }
            });
        }
        
        // 初始化提交按钮
        mBtnSubmit = (TextView) findViewById(R.id.btn_submit);
        if (mBtnSubmit != null) {
            mBtnSubmit.setOnClickListener(this);
        }
        
        // 设置视频封面
        RoundedImageView ivCover = (RoundedImageView) findViewById(R.id.iv_cover);
        if (ivCover != null && mVideoBean != null) {
            ImgLoader.display(mContext, mVideoBean.getThumb(), ivCover);
        }
        
        // 加载标签数据
        loadNotInterestTags();
        
        // Sets the button to its empty-state look straight away, before any tags or input exist.
        updateSubmitButton();
    }

    private void loadNotInterestTags() {
        VideoHttpUtil.getNotInterestList(mNotInterestId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Replies that arrive after the fragment has left its activity are dropped,
                // because the tag views need getActivity() to be built.
                if (info == null || info.length == 0 || getActivity() == null) {
                    return;
                }
                try {
                    // Only the first info element is read, as a JSON object holding the no_see and
                    // feedback_issue arrays. A parse error is swallowed below and leaves both
                    // groups empty.
                    JSONObject obj = JSONObject.parseObject(info[0]);
                    if (obj == null) {
                        return;
                    }
                    JSONArray noSee = obj.getJSONArray("no_see");
                    JSONArray feedbackIssue = obj.getJSONArray("feedback_issue");
                    
                    if (noSee != null) {
                        fillTags(R.id.group_no_see, mNoSeeTags, noSee, 0);
                    }
                    if (feedbackIssue != null) {
                        fillTags(R.id.group_feedback_issue, mFeedbackTags, feedbackIssue, 1);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Rebuilds one group's tag views inside the LinearLayout containerId. Two tags go in each
     * horizontal row, and each tag is a weighted TextView with weight 1 and width 0. Five options
     * give rows of 2, 2 and 1, and the lone last tag takes the full row width. targetList is
     * cleared and refilled in option order, so a tag's list position matches the index used for
     * selection.
     */
    private void fillTags(int containerId, List<TextView> targetList, JSONArray array, int groupType) {
        LinearLayout container = (LinearLayout) findViewById(containerId);
        if (container == null || array == null) {
            return;
        }
        targetList.clear();
        container.removeAllViews();
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        final int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        LinearLayout row = null;
        for (int i = 0; i < array.size(); i++) {
            // A new row starts at every even index, so tags 0 and 1 share the first row, tags 2
            // and 3 the second, and so on.
            if (i % 2 == 0) {
                row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setBaselineAligned(false);
                LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rowLp.bottomMargin = topMargin;
                row.setLayoutParams(rowLp);
                container.addView(row);
            }

            String option = array.getString(i);
            TextView tv = new TextView(getActivity());
            // 作者/音乐使用「标题在上、次标题在下」的双行排版
            tv.setText(buildTagDisplay(option));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(13);
            tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.BOLD);
            tv.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0);
            tv.setBackgroundResource(R.drawable.selector_not_interest_reason_item);
            tv.setTextColor(getResources().getColorStateList(R.color.selector_not_interest_reason_item_text));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp2px(46), 1.0f);
            lp.setMargins(margin, 0, margin, 0);
            tv.setLayoutParams(lp);
            tv.setTag(TAG_GROUP, groupType);
            // The raw option is stored apart from the displayed text, which for the 作者 and 音乐
            // options also carries a second line.
            tv.setTag(TAG_VALUE, option);
            tv.setOnClickListener(this);

            if (row != null) {
                row.addView(tv);
            }
            targetList.add(tv);

            // 布局完成后按实际宽度对次标题做末尾省略
            if ("作者".equals(option) || "音乐".equals(option)) {
                // The width is only known after layout, so the second line is shortened in a
                // posted task rather than here.
                tv.post(() -> ellipsizeFillLine(tv, option));
            }
        }
    }

    /**
     * The 作者 and 音乐 options become two-line text, with the option on top and the author name or
     * music title below it. The second line is smaller and grey. It starts at option.length() + 1,
     * just past the newline; for 作者 that is index 3.
     */
    private CharSequence buildTagDisplay(String option) {
        // 非作者/音乐：保持原样
        if (!"作者".equals(option) && !"音乐".equals(option)) {
            return option;
        }
        String fill = "作者".equals(option) ? getAuthorFill() : getMusicFill();
        String full = option + "\n" + fill;
        SpannableString ss = new SpannableString(full);
        int start = option.length() + 1; // 第二行起始
        int end = ss.length();
        // 次标题字号 11
        ss.setSpan(new AbsoluteSizeSpan(11, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 次标题颜色 #999999
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Falls back to "-" when there is no video, no user or an empty nickname.
     */
    private String getAuthorFill() {
        String name = "";
        if (mVideoBean != null && mVideoBean.getUserBean() != null) {
            name = mVideoBean.getUserBean().getUserNiceName();
        }
        return TextUtils.isEmpty(name) ? "-" : name;
    }

    /**
     * Picks the music title first. If the title is empty it uses "@" + nickname + 创作的原声.
     * Otherwise, including when there is no music info at all, it falls back to 原声.
     */
    private String getMusicFill() {
        String title = "";
        if (mVideoBean != null && mVideoBean.getMusicInfo() != null) {
            title = mVideoBean.getMusicInfo().getTitle();
            // 音乐标题为空时，用：@作者名字创作的原声
            if (TextUtils.isEmpty(title)) {
                String userName = "";
                if (mVideoBean.getUserBean() != null) {
                    userName = mVideoBean.getUserBean().getUserNiceName();
                }
                title = TextUtils.isEmpty(userName) ? "" : ("@" + userName + "创作的原声");
            }
        }
        return TextUtils.isEmpty(title) ? "原声" : title;
    }

    /**
     * Runs after layout. It redraws the second line trimmed with a trailing ellipsis to fit the
     * tag's inner width. The paint size is dp2px(11) so the measurement matches the 11 dip
     * AbsoluteSizeSpan. If the view has no width yet, the untrimmed text from buildTagDisplay
     * stays.
     */
    private void ellipsizeFillLine(TextView tv, String option) {
        int maxWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        if (maxWidth <= 0) {
            return;
        }
        String fill = "作者".equals(option) ? getAuthorFill() : getMusicFill();
        TextPaint paint = new TextPaint();
        paint.setTextSize(dp2px(11));
        CharSequence ellipsized = TextUtils.ellipsize(fill, paint, maxWidth, TextUtils.TruncateAt.END);
        String full = option + "\n" + ellipsized.toString();
        SpannableString ss = new SpannableString(full);
        int start = option.length() + 1;
        int end = ss.length();
        ss.setSpan(new AbsoluteSizeSpan(11, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        // Returns early whenever canClick() is false, which covers the close button, the submit
        // button and every tag alike.
        if (!canClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_close) {
            dismiss();
        } else if (id == R.id.btn_submit) {
            boolean hasSelection = !mNoSeeSelection.isEmpty() || mFeedbackSelection != -1;
            boolean hasInput = mEtKeyword != null && !TextUtils.isEmpty(mEtKeyword.getText().toString().trim());
            // With nothing picked and an empty or blank input, the button acts as a cancel and
            // just closes the sheet.
            if (!hasSelection && !hasInput) {
                // 空状态提交按钮：点击关闭
                dismiss();
                return;
            }
            submit();
        } else {
            // Only generated tags carry an Integer group tag, so any other clicked view is ignored
            // here.
            Object groupObj = v.getTag(TAG_GROUP);
            if (!(groupObj instanceof Integer)) {
                return;
            }
            int group = (Integer) groupObj;
            if (group == 0) {
                // indexOf gives -1 for a view no longer in the list, and both toggle methods
                // ignore that.
                toggleNoSeeSelection(mNoSeeTags.indexOf(v), mNoSeeTags);
            } else {
                toggleSelection(mFeedbackTags.indexOf(v), mFeedbackTags, false);
            }
        }
    }

    /**
     * 不看（多选）
     */
    private void toggleNoSeeSelection(int index, List<TextView> tags) {
        if (index < 0) {
            return;
        }
        if (mNoSeeSelection.contains(index)) {
            // Set has no remove(int), so index is boxed and removed by value rather than by
            // position.
            mNoSeeSelection.remove(index);
            setSelected(tags, index, false);
        } else {
            mNoSeeSelection.add(index);
            setSelected(tags, index, true);
        }
        updateSubmitButton();
    }

    /**
     * Keeps at most one feedback tag selected. Choosing a new tag clears the old one's view state
     * first. Tapping the chosen tag again sets the selection back to -1.
     */
    private void toggleSelection(int index, List<TextView> tags, boolean singleSelect) {
        if (index < 0) {
            return;
        }
        int current = mFeedbackSelection;
        if (current == index) {
            mFeedbackSelection = -1;
            setSelected(tags, index, false);
        } else {
            if (current != -1) {
                setSelected(tags, current, false);
            }
            mFeedbackSelection = index;
            setSelected(tags, index, true);
        }
        updateSubmitButton();
    }

    /**
     * Indices outside the list are ignored, so a stale selection index cannot throw.
     */
    private void setSelected(List<TextView> tags, int index, boolean selected) {
        if (index >= 0 && index < tags.size()) {
            tags.get(index).setSelected(selected);
        }
    }

    private void updateSubmitButton() {
        boolean hasSelection = !mNoSeeSelection.isEmpty() || mFeedbackSelection != -1;
        boolean hasInput = mEtKeyword != null && !TextUtils.isEmpty(mEtKeyword.getText().toString().trim());

        // 空状态也可点击（点击直接关闭），正常状态文案“提交”且白字
        if (mBtnSubmit != null) {
            // The button stays enabled even when empty, because onClick treats a tap in that state
            // as cancel.
            mBtnSubmit.setEnabled(true);
            if (hasSelection || hasInput) {
                mBtnSubmit.setBackgroundResource(R.drawable.bg_not_interest_reason_submit_normal);
                mBtnSubmit.setText("提交");
                mBtnSubmit.setTextColor(0xFFFFFFFF);
            } else {
                mBtnSubmit.setBackgroundResource(R.drawable.bg_not_interest_reason_submit_empty);
                mBtnSubmit.setText("取消");
                mBtnSubmit.setTextColor(0xFF333333);
            }
        }
    }

    /**
     * Checks again for content, so a direct call with nothing to send does nothing.
     */
    private void submit() {
        boolean hasSelection = !mNoSeeSelection.isEmpty() || mFeedbackSelection != -1;
        boolean hasInput = mEtKeyword != null && !TextUtils.isEmpty(mEtKeyword.getText().toString().trim());
        if (!hasSelection && !hasInput) {
            return;
        }

        String noSeeText = "";
        if (!mNoSeeSelection.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            // The comma-joined order follows the HashSet's iteration order, not the order in which
            // tags were tapped. Tags with an empty stored value are skipped without adding an
            // extra comma.
            for (Integer idx : mNoSeeSelection) {
                int index = idx;
                if (index >= 0 && index < mNoSeeTags.size()) {
                    Object tagValue = mNoSeeTags.get(index).getTag(TAG_VALUE);
                    if (tagValue == null || TextUtils.isEmpty(tagValue.toString())) {
                        continue;
                    }
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(tagValue.toString());
                }
            }
            noSeeText = builder.toString();
        }

        String feedbackIssueText = "";
        if (mFeedbackSelection >= 0 && mFeedbackSelection < mFeedbackTags.size()) {
            Object tagValue = mFeedbackTags.get(mFeedbackSelection).getTag(TAG_VALUE);
            if (tagValue != null) {
                feedbackIssueText = tagValue.toString();
            }
        }

        String descText = mEtKeyword != null ? mEtKeyword.getText().toString().trim() : "";

        // The request only shows a success or failure toast. The dismiss below runs at once,
        // without waiting for it.
        VideoHttpUtil.updateNotInterest(mNotInterestId, noSeeText, feedbackIssueText, descText, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                ToastUtil.show("提交成功");
            }

            @Override
            public void onError() {
                ToastUtil.show("提交失败");
            }
        });

        dismiss();
    }

    @Override
    protected boolean canCancel() {
        return true;
    }
}
