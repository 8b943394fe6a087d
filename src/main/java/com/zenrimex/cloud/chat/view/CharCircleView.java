/*
 * Draws a filled shape with centered text on top of the ImageView's own content, used either as a
 * letter avatar or as a count bubble. setText shows the first character upper-cased, with a
 * background color from AvatarHelper keyed by that character. setTextBubble shows a number capped
 * as "99+". In onDraw a non-bubble is a circle centered in the view. A one-character bubble is a
 * circle whose center sits at width/1.5, and a longer bubble is a rounded rectangle with corner
 * radius width/3. The text is drawn at that same x and centered vertically from the font metrics.
 */
package com.zenrimex.cloud.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenrimex.cloud.chat.utils.AvatarHelper;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class CharCircleView extends ImageView {

    private Context mContext;
    private Paint mBackgroundPaint;
    private Paint mTextPaint;
    private int mBackgroundColor;
    private int mTextColor;
    private int mTextSize;
    private String mText;
    private Rect mRect;
    /**
     * Set by setTextBubble and never reset, so a later setText still draws with the bubble shapes.
     */
    private boolean isBubble;

    public CharCircleView(Context context) {
        this(context, null);
    }

    public CharCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CharCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mBackgroundColor = Color.parseColor("#E7CE86"); // 默认使用金黄色背景
        mTextColor = Color.parseColor("#FFFFFF"); // 默认使用白色字体
        // Default text size is 18 dp converted to pixels; setTextSize changes the paint, not this
        // field.
        mTextSize = QMUIDisplayHelper.dp2px(getContext(), 18); // 默认使用18dp字体

        mBackgroundPaint = new Paint();
        mTextPaint = new Paint();
        mRect = new Rect();

        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no text, only the ImageView's own content is drawn.
        if (!TextUtils.isEmpty(mText)) {
            float w;
            mBackgroundPaint.setColor(mBackgroundColor);
            Path path = new Path();
            // Example: "12" or "99+" has length over 1 → rounded rectangle filling the view. "5" →
            // circle of radius height/2 centered at x = width/1.5, e.g. width 30 → x 20.
            if (isBubble && mText.length() > 1) {
                w = 2f;
                int width = getWidth();
                int height = getHeight();
                int radius = width/3;
                float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
                path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
                canvas.drawPath(path, mBackgroundPaint);
            } else if (isBubble) {
                w = 1.5f;
                canvas.drawCircle(getWidth() / w, getHeight() / 2f, getHeight() / 2f, mBackgroundPaint);
            } else {
                w = 2f;
                canvas.drawCircle(getWidth() / w, getHeight() / 2f, getHeight() / 2f, mBackgroundPaint);
            }

            //比较好理解，把字对应的rect取出来
            mTextPaint.getTextBounds(mText, 0, 1, mRect);
            //文字baseline基于父布局居中，左右居中是align属性已经实现了
            Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
            // fontMetrics.top is negative, so this centers the top-to-bottom text box. Example:
            // height 60, top -20, bottom 5 → (60 + 20 - 5) / 2 = 37.
            int baseline = (getMeasuredHeight() - fontMetrics.top - fontMetrics.bottom) / 2;
            // The x position reuses w, so the text lines up with the center of whichever shape was
            // drawn.
            canvas.drawText(mText, getWidth() / w, baseline, mTextPaint);
        }
    }

    /**
     * Null or empty input is replaced by a one-character placeholder so chars[0] always exists;
     * only the first char is kept.
     */
    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "无";
        }

        char[] chars = text.toCharArray();
        mText = String.valueOf(chars[0]);
        mText = mText.toUpperCase();
        mBackgroundColor = AvatarHelper.getBackgroundColorByName(mContext.getResources(), mText);
        invalidate();
    }

    public void setTextBubble(int number) {
        isBubble = true;
        mText = String.valueOf(number);
        // Counts above 99 collapse to "99+", e.g. 150 → "99+", 99 → "99".
        if (number > 99) {
            mText = "99+";
        }
        invalidate();
    }

    /**
     * An int overload that sets the drawn fill color, not the view's background drawable.
     */
    public void setBackground(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(int size) {
        // The argument is in dp and is converted to pixels before reaching the paint.
        size = QMUIDisplayHelper.dp2px(getContext(), size); // 单位为dp
        mTextPaint.setTextSize(size);
        invalidate();
    }
}
