/*
 * Base activity that fixes the setup order: subclasses read intent extras, the layout from
 * getLayoutId is set, the status bar style follows isStatusBarWhite, and then main runs, whose
 * Bundle form by default calls the no-argument form.
 */
package com.pelbelia.common.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbelia.common.R;

public abstract class AbsActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so overrides cannot reach views yet.
        getIntentParams();
        setContentView(getLayoutId());
        mContext = this;
        changeStatusBarWhite(isStatusBarWhite());
        main(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected void getIntentParams() {
    }

    protected void main(Bundle savedInstanceState) {
        main();
    }

    protected void main() {
    }

    protected boolean isStatusBarWhite() {
        return false;
    }

    /**
     * 状态栏文字颜色，white 为 true 时状态栏为白底深色文字
     */
    protected void changeStatusBarWhite(boolean white) {
        getWindow().setStatusBarColor(white ? Color.WHITE : Color.TRANSPARENT);
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is set or cleared and the other visibility flags are kept;
        // with the bit set the system draws dark icons on the white bar.
        decor.setSystemUiVisibility(white ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    protected void setTitle(String title) {
        // Does nothing when the layout has no view with this id.
        TextView titleView = findViewById(R.id.titleView);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 子类释放资源，onDestroy 不调用它
     */
    public void destroy() {
    }
}
