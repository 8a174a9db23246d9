/*
 * Draws a 10-pixel bar along the right edge whenever the public tabCheck flag is set.
 */
package com.ixsania.liohotel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 主界面左侧的标签，选中（tabCheck）时右侧画出引导条
 */
public class TabGuideLayout extends LinearLayout {
    /**
     * Changing this flag does not redraw the view; the caller must invalidate it for the bar to
     * appear or vanish.
     */
    public boolean tabCheck = false;
    private Paint paint = new Paint();

    public TabGuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#0092E5"));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the bar on top of the children.
        super.dispatchDraw(canvas);
        if (tabCheck) {
            canvas.drawRect(getWidth() - 10, 0, getWidth(), getHeight(), paint);
        }
    }
}
