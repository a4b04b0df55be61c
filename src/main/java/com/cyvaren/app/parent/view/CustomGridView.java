/*
 * GridView that differs only in measuring: with a wrap_content height it asks for room for every
 * row, so its height follows its content.
 */
package com.cyvaren.app.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class CustomGridView extends GridView {



    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context) {
        super(context);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // with wrap_content height, measure all rows so the grid does not scroll
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // MeasureSpec keeps the mode in the top two bits, so the largest size it can hold is
            // Integer.MAX_VALUE >> 2; AT_MOST with that size lets GridView measure to its full
            // content height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
