/*
 * LinearLayout whose touch interception can be decided from outside: when a listener is set, its
 * answer replaces the default, so returning true takes the gesture from child views.
 */
package com.cyvaren.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchLayout extends LinearLayout {

    public interface OnInterceptTouchEventListener {
        boolean onInterceptTouchEvent(MotionEvent ev);
    }

    public TouchLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    private OnInterceptTouchEventListener mListener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if(mListener != null)
            return mListener.onInterceptTouchEvent(ev);
        else
            return super.onInterceptTouchEvent(ev);
    }

    public void setOnInterceptTouchEventListener(OnInterceptTouchEventListener listener) {
        // Passing null restores the default interception.
        mListener = listener;
    }
}
