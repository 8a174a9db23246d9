/*
 * Turns each child present at inflation into a clickable segment. A click selects that child,
 * colors it blue, clears the others, then tells the listener its index. The first child starts
 * selected without a callback.
 */
package com.ixsania.liohotel.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 分段选择：布局中的每个子控件是一段，点击选中该段并回调 onSegmentChanged(序号)
 */
public class SegmentControl extends LinearLayout {
    private OnSegmentChangedListener onSegmentChangedListener;

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // Copied to a final local so each anonymous listener keeps its own index.
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if (onSegmentChangedListener != null) {
                        onSegmentChangedListener.onSegmentChanged(index);
                    }
                }
            });
        }
        // Runs during inflation, before a caller can set a listener, so the first segment's
        // selection is not reported; with no children it does nothing.
        select(0);
    }

    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // setSelected lets the child's state-based drawables and text colors follow the
            // choice; children added after inflation are recolored here but have no click
            // listener.
            getChildAt(i).setSelected(i == index);
            getChildAt(i).setBackgroundColor(i == index ? Color.parseColor("#0092E5") : Color.TRANSPARENT);
        }
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
        onSegmentChangedListener = listener;
    }

    public interface OnSegmentChangedListener {
        void onSegmentChanged(int segmentIndex);
    }
}
