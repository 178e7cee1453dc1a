/*
 * A LinearLayout that clips itself and its children to a rounded rectangle through a
 * RoundRectHelper. The radius comes from the leRadius attribute at construction, defaulting to 6dp
 * converted to pixels. The helper is given the view's size on each layout pass, and draw wraps the
 * normal drawing in the helper's clip.
 */
package com.sollavex.global.view

import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.widget.LinearLayout
import app.call.util.DensityUtils2
import app.call.util.RoundRectHelper
import com.billion.yishow.R

class RoundedLinearLayout : LinearLayout {
    private var roundRectHelper: RoundRectHelper? = null
    private var radius: Int = 0

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.Le)
        radius = array.getDimensionPixelSize(R.styleable.Le_leRadius, DensityUtils2.dp2px(6f))
        array.recycle()
        // Both constructors build the helper here, which lets onLayout and draw dereference it
        // with !!.
        if (roundRectHelper == null) {
            roundRectHelper = RoundRectHelper(this, this.context)
            roundRectHelper?.setRadius(radius)
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.Le)
        radius = array.getDimensionPixelSize(R.styleable.Le_leRadius, DensityUtils2.dp2px(6f))
        array.recycle()
        if (roundRectHelper == null) {
            roundRectHelper = RoundRectHelper(this, this.context)
            roundRectHelper!!.setRadius(radius)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The size is passed after super.onLayout, so the helper gets the final width and height
        // of this pass.
        roundRectHelper!!.setSize(width, height)
    }

    override fun draw(canvas: Canvas) {
        // Clipping before super.draw puts the background and all children inside the helper's
        // clip. The restore afterwards returns the canvas to its earlier state.
        roundRectHelper!!.clipCanvas(canvas)
        super.draw(canvas)
        canvas.restore()
    }
}
