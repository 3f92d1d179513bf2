/*
 * Lets the user report a video. main loads the report reasons from the server and adds one
 * RadioButton per reason to the group. submit sends the chosen reason's label, the trimmed
 * optional description and the videoId from the intent. The message from the server is shown
 * either way, and the screen closes only on code 0.
 */
package com.pelbelia.video.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.video.R;
import com.pelbelia.video.http.VideoHttpUtil;

/**
 * 举报视频：选择原因，可填写说明，提交
 */
public class VideoReportActivity extends AbsActivity {

    private RadioGroup mReasonGroup;
    private EditText mContent;

    public static void forward(Context context, String videoId) {
        Intent intent = new Intent(context, VideoReportActivity.class);
        intent.putExtra("videoId", videoId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_report;
    }

    @Override
    protected void main() {
        setTitle(getString(R.string.video_report));
        mReasonGroup = findViewById(R.id.reason_group);
        mContent = findViewById(R.id.content);
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
        // Buttons are added in the order the server returns the reasons. RadioGroup gives child
        // buttons that lack an id one of its own, and submit finds the checked button by that id.
        VideoHttpUtil.getReportList(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                for (String reason : info) {
                    RadioButton button = new RadioButton(mContext);
                    button.setText(JSON.parseObject(reason).getString("name"));
                    mReasonGroup.addView(button);
                }
            }
        });
    }

    private void submit() {
        // With nothing checked, getCheckedRadioButtonId returns -1 and findViewById finds no view,
        // so the null check catches a missing choice.
        RadioButton checked = findViewById(mReasonGroup.getCheckedRadioButtonId());
        if (checked == null) {
            ToastUtil.show(R.string.video_report_choose);
            return;
        }
        // The reason is sent as its label text, not as an id.
        VideoHttpUtil.videoReport(getIntent().getStringExtra("videoId"), checked.getText().toString(), mContent.getText().toString().trim(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                ToastUtil.show(msg);
                if (code == 0) {
                    finish();
                }
            }
        });
    }
}
