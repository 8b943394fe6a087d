/*
 * Text view that passes its width measure spec as the height spec too. The measured height follows
 * the width, making the view square when the width is exact.
 */
package com.zenrimex.cloud.chat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.emoji.widget.EmojiTextView;

public class SquareTextView extends EmojiTextView {

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 使视图成为一个正方形 Ensure it's always as large as its width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
