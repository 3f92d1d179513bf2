/*
 * Draws a fixed-size badge: a horizontal gradient body with rounded left corners and a pointed
 * right end, an optional icon in the left slot, and text centered in the space right of the icon.
 * Sizes come from density-scaled constants and the text width; measureText turns them into a total
 * width, onMeasure reports it, and onSizeChanged builds the gradient and outline path for the
 * final size. Setters change state and then request a new layout or a redraw. The gradient shader
 * is cached by width in mLastWidth, and zeroing that field forces a rebuild at the next draw.
 */
package com.pelbelia.common.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelbelia.common.R;

public class GuildBadgeView extends View {

    private int mGradientStartColor = 0xFF4A6CF7;
    private int mGradientEndColor = 0xFF7B3FF2;
    private String mText = "";
    private int mTextColor = 0xFFFFFFFF;
    private float mTextSize;
    private Rect mTextBounds;
    private float mMeasuredTextWidth;
    private float mCornerRadius;
    private float mLeftWidth;
    private float mRightMinWidth;
    /**
     * Arrow depth in pixels; measureText adds it both inside the right section and again on its
     * own.
     */
    private float mArrowWidth;


    private LinearGradient mGradient;
    private Path mBgPath;
    private Paint mBgPaint;
    private TextPaint mTextPaint;

    private float mTotalWidth;
    private float mHeight;
    private int mLastWidth;
    private Bitmap mIconBitmap;
    private Drawable mIconDrawable;
    private float mOverlapWidth;
    private Rect mIconDstRect;

    public GuildBadgeView(Context context) {
        this(context, null);
    }

    public GuildBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuildBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;
        mHeight = 21 * density;
        mLeftWidth = 18 * density;
        mRightMinWidth = 28 * density;
        mArrowWidth = 6 * density;
        mCornerRadius = 4 * density;
        // Background is clipped from here, so the left half of the icon slot lies outside the
        // body.
        mOverlapWidth = mLeftWidth / 2;
        mTextSize = 12 * density;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GuildBadgeView);
            // Each attribute falls back to the field's current value, which is the default above.
            mGradientStartColor = typedArray.getColor(R.styleable.GuildBadgeView_gbv_startColor, mGradientStartColor);
            mGradientEndColor = typedArray.getColor(R.styleable.GuildBadgeView_gbv_endColor, mGradientEndColor);
            mTextColor = typedArray.getColor(R.styleable.GuildBadgeView_gbv_textColor, mTextColor);
            mTextSize = typedArray.getDimension(R.styleable.GuildBadgeView_gbv_textSize, mTextSize);
            String text = typedArray.getString(R.styleable.GuildBadgeView_gbv_text);
            if (text != null) {
                mText = text;
            }
            typedArray.recycle();
        }
        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setStyle(Paint.Style.FILL);
        // Paint is set up after attributes are read so it uses the styled size and color.
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);
        // Centered alignment makes the x passed to drawText the text's midpoint.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mBgPath = new Path();
        mTextBounds = new Rect();
        mIconDstRect = new Rect();
        // Must run after the paint and mIconDstRect exist, since it uses both.
        measureText();
    }

    private void measureText() {
        if (mText != null && mText.length() > 0) {
            mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
            mMeasuredTextWidth = mTextPaint.measureText(mText);
        } else {
            mMeasuredTextWidth = 0;
        }
        // Right section fits the text plus one arrow width, but no less than the minimum. At
        // density 2 with text 40px wide: max(56, 40 + 12) = 56, total = 36 + 56 + 12 = 104.
        float rightWidth = Math.max(mRightMinWidth, mMeasuredTextWidth + mArrowWidth);
        mTotalWidth = mLeftWidth + rightWidth + mArrowWidth;
        mIconDstRect.set(0, 0, (int) mLeftWidth, (int) mHeight);
        mOverlapWidth = mLeftWidth / 2;
        // The width may have changed, so onMeasure must run again.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent measure specs are not consulted; the badge always takes its computed size,
        // rounded up.
        setMeasuredDimension((int) Math.ceil(mTotalWidth), (int) Math.ceil(mHeight));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != mLastWidth) {
            mLastWidth = w;
            mGradient = new LinearGradient(0, 0, w, 0, mGradientStartColor, mGradientEndColor, Shader.TileMode.CLAMP);
            mBgPaint.setShader(mGradient);
        }
        // The path is rebuilt on every size change, even when only the height changes.
        buildBgPath(w, h);
    }

    // Background shape: rounded corners on the left, arrow point on the right.
    private void buildBgPath(float w, float h) {
        mBgPath.reset();
        float rightStart = w - mArrowWidth;
        mBgPath.moveTo(mCornerRadius, 0);
        mBgPath.lineTo(rightStart, 0);
        mBgPath.lineTo(w, h / 2);
        mBgPath.lineTo(rightStart, h);
        mBgPath.lineTo(mCornerRadius, h);
        mBgPath.arcTo(new RectF(0, h - 2 * mCornerRadius, 2 * mCornerRadius, h), 90, 90);
        mBgPath.lineTo(0, mCornerRadius);
        mBgPath.arcTo(new RectF(0, 0, 2 * mCornerRadius, 2 * mCornerRadius), 180, 90);
        mBgPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuild the gradient after a color change reset mLastWidth.
        if (mLastWidth != getWidth()) {
            mLastWidth = getWidth();
            mGradient = new LinearGradient(0, 0, mLastWidth, 0, mGradientStartColor, mGradientEndColor, Shader.TileMode.CLAMP);
            mBgPaint.setShader(mGradient);
        }
        canvas.save();
        // Keeps the body out of the left half of the icon slot.
        canvas.clipRect(mOverlapWidth, 0, getWidth(), getHeight());
        canvas.drawPath(mBgPath, mBgPaint);
        canvas.restore();


        // A drawable takes precedence when both a drawable and a bitmap are set.
        if (mIconDrawable != null) {
            mIconDrawable.setBounds(mIconDstRect);
            mIconDrawable.draw(canvas);
        } else if (mIconBitmap != null) {
            canvas.drawBitmap(mIconBitmap, null, mIconDstRect, null);
        }


        if (mText != null && mText.length() > 0) {
            float centerStart = getWidth() - mArrowWidth;
            float centerEnd = mLeftWidth;
            // Midpoint between the icon's right edge and the arrow's base, e.g. width 104, arrow
            // 12, left 36 gives (92 - 36) / 2 + 36 = 64.
            float centerOfRight = (centerStart - centerEnd) / 2 + centerEnd;
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the glyphs are centered vertically on mHeight.
            float centerY = mHeight / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(mText, centerOfRight, centerY, mTextPaint);
        }
    }

    public void setText(String text) {
        // Null is stored as empty, so the badge shows no text and uses the minimum right width.
        mText = text == null ? "" : text;
        measureText();
        invalidate();
    }

    public void setIconDrawable(Drawable drawable) {
        mIconDrawable = drawable;
        invalidate();
    }

    public void setIconBitmap(Bitmap bitmap) {
        mIconBitmap = bitmap;
        invalidate();
    }

    public void setGradientStartColor(int startColor) {
        mGradientStartColor = startColor;
        // Any drawn width other than zero now differs, so onDraw creates a new shader with the new
        // color.
        mLastWidth = 0;
        invalidate();
    }

    public void setGradientEndColor(int endColor) {
        mGradientEndColor = endColor;
        mLastWidth = 0;
        invalidate();
    }
}
