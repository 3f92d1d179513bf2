/*
 * Radio button whose empty toggle override ignores user clicks, so its checked state changes only
 * when code sets it.
 */
package com.pelbelia.common.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * 只由代码改变选中状态的按钮，点击本身不切换（例如关注按钮，等服务器结果再切换）
 */
public class MyRadioButton extends AppCompatRadioButton {

    public MyRadioButton(Context context) {
        super(context);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void toggle() {
    }

    /**
     * setChecked does not go through toggle, so this still changes the state despite the override.
     */
    public void doChecked(boolean checked) {
        setChecked(checked);
    }
}
