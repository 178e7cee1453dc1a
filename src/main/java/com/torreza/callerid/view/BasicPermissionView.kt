/*
 * Shows one permission entry (an icon, a name and a tip) by inflating a fixed layout into this
 * frame and filling it from a PermissionBean.
 */
package com.torreza.callerid.view

import android.content.Context
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.billion.yishow.R

class BasicPermissionView : FrameLayout {

  /**
   * XML inflation takes this path, which neither sets the fields nor calls setupViews.
   */
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  constructor(context: Context, permissionBean: PermissionBean) : super(context) {
    // Fields are assigned before setupViews because it reads them; the lateinit strings would
    // throw if read earlier.
    this.drawableRes = permissionBean.drawableRes
    this.mText = permissionBean.text
    this.mTip = permissionBean.tip
    setupViews()
  }

  private lateinit var mText: String
  private lateinit var mTip: String
  @DrawableRes
  private var drawableRes: Int = 0

  private fun setupViews() {
    View.inflate(context, R.layout.layout_permission_viewpager_item, this)
    findViewById<ImageView>(R.id.iv_permission).setImageResource(drawableRes)
    findViewById<TextView>(R.id.tv_permission_name).text = mText
    findViewById<TextView>(R.id.tv_tip).text = mTip
  }

  class PermissionBean(@DrawableRes val drawableRes: Int, val text: String, val tip: String)
}
