/*
 * A text view that reports the bounds of its drawn text rather than of the whole view, through the
 * MagicIndicator title provider interface, so a pager indicator can fit the label.
 */
package com.torreza.callerid.ui.indicator;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class MyTextView extends android.support.v7.widget.AppCompatTextView implements CommonPagerTitleView.ContentPositionDataProvider{
    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getContentLeft() {
        // The horizontal edges center the measured glyph width on the view's center in parent
        // coordinates. For example, left 100, width 200 and text width 81 give 100 + 100 - 40 =
        // 160 here and 240 from getContentRight, because integer division drops the odd pixel.
        Rect bounds = new Rect();
        TextPaint paint = getPaint();
        String str = getText().toString();
        paint.getTextBounds(str, 0, str.length(), bounds);
        int contentWidth = bounds.width();
        return getLeft() + getWidth() / 2 - contentWidth / 2;
    }

    @Override
    public int getContentTop() {
        // The vertical edges use the font's full top-to-bottom extent, not the actual glyphs,
        // centered on half the view height; a height of 60 with an extent of 30 gives 15 here and
        // 45 from getContentBottom.
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        return (int) (getHeight() / 2 - contentHeight / 2);
    }

    @Override
    public int getContentRight() {
        Rect bounds = new Rect();
        TextPaint paint = getPaint();
        String str = getText().toString();
        paint.getTextBounds(str, 0, str.length(), bounds);
        int contentWidth = bounds.width();
        return getLeft() + getWidth() / 2 + contentWidth / 2;
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        return (int) (getHeight() / 2 + contentHeight / 2);
    }
}
