/*
 * Draws a row of dots marking the current page, with one Paint and one radius per dot. init builds
 * both arrays for a dot count and has to run before setPosition, which reads the lateinit arrays;
 * until then dotNum is zero and onDraw draws nothing. setPosition colours the chosen dot active at
 * the selected radius and returns the rest to base. onMeasure derives the width from the count,
 * gap and padding.
 */
package com.torreza.callerid.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import app.call.util.DensityUtils2

class ViewPagerLineIndicator : View {
  private var inactiveColor: Int = weakColor
  private var activeColor: Int = strongColor
  private var currentScale: Float = 1.0f
  private var nextScale: Float = 1.0f
  private lateinit var dotRadiusArray: Array<Float?>
  private lateinit var paintArray: Array<Paint?>
  private var dotNum: Int = 0
  private var baseRadius: Float = smallRadius
  private var selectedRadius: Float = bigRadius
  private var gap: Int = spacing
  private var currentItemRadius: Float = bigRadius
  private var nextItemLength: Float = smallRadius
  private var currentItemColor: Int = 0
  private var nextItemColor: Int = 0

  /**
   * The dotNum argument is not kept; the count comes only from init.
   */
  @JvmOverloads
  constructor(
    context: Context,
    dotNum: Int
  ) : super(
      context)

  fun setLineWidth(width: Int) {
    lineWidth = width
  }

  fun init(dotNum: Int) {
    this.dotNum = dotNum
    setupDots()
  }

  private fun setupDots() {
    dotRadiusArray = arrayOfNulls(dotNum)
    // Dot 0 starts active and the rest inactive, and every dot starts at the base radius.
    var activeIdx = 0
    paintArray = arrayOfNulls(dotNum)
    for (i in this.paintArray.indices) {
      this.paintArray[i] = Paint()
      this.paintArray[i]!!.isAntiAlias = true
      if (activeIdx == i) {
        this.paintArray[i]!!.color = activeColor
      } else {
        this.paintArray[i]!!.color = inactiveColor
      }
    }

    for (i in this.dotRadiusArray.indices) {
      this.dotRadiusArray[i] = baseRadius
    }

    invalidate()
  }

  private fun setCurrentItemColor(color: Int) {
    currentItemColor = color
  }

  private fun setNextItemColor(color: Int) {
    nextItemColor = color
  }

  private fun setCurrentItemRadius(length: Float) {
    currentItemRadius = length
  }

  private fun setNextItemLength(length: Float) {
    nextItemLength = length
  }

  /**
   * An index outside 0 until dotNum leaves every dot inactive at base radius.
   */
  public fun setPosition(currentItem: Int) {
    nextScale = currentScale
    for (i in this.paintArray.indices) {
      if (currentItem == i) {
        this.paintArray[i]?.color = activeColor
      } else {
        this.paintArray[i]?.color = inactiveColor
      }
    }

    for (i in this.dotRadiusArray.indices) {
      if (i == currentItem) {
        this.dotRadiusArray[i] = selectedRadius
      } else {
        this.dotRadiusArray[i] = baseRadius
      }
    }

    invalidate()
  }

  override fun onDraw(canvas: Canvas?) {
    val top = this.height / 2.0f
    for (i in 0 until this.dotNum) {
      // Centres sit 2*smallRadius+spacing apart, using the smallRadius and spacing constants
      // rather than baseRadius or gap: with smallRadius 6 and spacing 16, dots 0, 1 and 2 sit at x
      // 12, 40 and 68.
      val centerX = smallRadius * (i + 1).toFloat() * 2 + spacing * i
      canvas?.drawCircle(centerX, top, this.dotRadiusArray[i]!!, this.paintArray[i])
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val heightSize = MeasureSpec.getSize(heightMeasureSpec)
    var finalHeightSize = heightSize
    // Height is raised to at least selectedRadius, ignoring the spec mode.
    if (heightSize < this.selectedRadius) {
      finalHeightSize = this.selectedRadius.toInt()
    }


    // Width is one diameter per dot, the gaps, one spare diameter and padding: 3 dots with
    // baseRadius 6 and gap 16 give 36 + 32 + 12 = 80.
    this.setMeasuredDimension(
        (baseRadius * 2 * this.dotNum.toFloat() + (this.gap * (this.dotNum - 1)).toFloat() + baseRadius * 2 + this.paddingEnd + this.paddingStart).toInt(),

        finalHeightSize)
  }

  private var lineWidth = DensityUtils2.dp2px(2f)

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  companion object {
    private val strongColor = Color.parseColor("#FF0E90EF")
    private val weakColor = Color.parseColor("#B233A1F1")

    private val bigRadius = DensityUtils2.dp2px(5f).toFloat()
    private val smallRadius = DensityUtils2.dp2px(3f).toFloat()

    private val spacing = DensityUtils2.dp2px(8f)

    private val dotDiameter = smallRadius * 2
    private val twoDotsSpan = smallRadius * 4 + spacing
    private val threeDotsSpan = smallRadius * 6 + spacing * 2
    private val fourDotsSpan = smallRadius * 8 + spacing * 3
  }

}
