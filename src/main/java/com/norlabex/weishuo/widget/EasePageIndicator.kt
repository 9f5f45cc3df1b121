/*
 * Horizontal strip of small indicator views for paging: setup grows or shrinks the list and the
 * child views together, so indicators[i] stays child i, and setItemChecked moves the selected
 * state from the previously checked view to the new one. The checked index survives setup calls
 * and is checked against the current size before it is used again.
 */
package com.norlabex.weishuo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.norlabex.weishuo.R
import com.norlabex.weishuo.utils.DisplayUtils

class EasePageIndicator : LinearLayout {
    /**
     * Holds the same views, in the same order, as this layout's children, because setup removes
     * from both at the same index.
     */
    private var indicators = ArrayList<View>()
    var checkedPosition = 0
        private set

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleRes: Int) : super(
        context,
        attributeSet,
        defStyleRes
    )

    /**
     * Negative counts are treated as zero; e.g. with 5 indicators, setup(3) gives delCount -2 and
     * loopEndIndex 3, so indices 4 then 3 are removed from the end.
     */
    fun setup(num: Int) {
        val validCount = if (num < 0) 0 else num
        val delCount = validCount - indicators.size
        if (delCount > 0) {
            for (i in 0 until delCount) {
                indicators.add(createIndicator())
            }
        } else if (delCount < 0) {
            val loopEndIndex = indicators.size + delCount
            for (i in (indicators.size - 1) downTo loopEndIndex) {
                indicators.removeAt(i)
                this.removeViewAt(i)
            }
        }//nothing will be done.
    }

    /**
     * Out-of-range positions are ignored; the old index is bounds-checked because a shrinking
     * setup may have left it past the end.
     */
    fun setItemChecked(position: Int) {
        if (position >= indicators.size || position < 0)
            return

        if (checkedPosition > -1 && checkedPosition < indicators.size) {
            val preIndicator = indicators[checkedPosition]
            preIndicator.isSelected = false
        }
        checkedPosition = position
        val nowIndicator = indicators[checkedPosition]
        nowIndicator.isSelected = true
    }

    private fun createIndicator(): View {
        val context: Context = context
        val indicator = View(context)
        val indicatorWidth = DisplayUtils.dp2px(context, 16f)
        val indicatorHeight = DisplayUtils.dp2px(context, 4f)
        indicator.layoutParams = ViewGroup.LayoutParams(indicatorWidth, indicatorHeight)
        val drawable = context.resources.getDrawable(R.drawable.em_indicator_selector)
        indicator.background = drawable
        addView(indicator)
        // The cast works because addView replaces the plain ViewGroup.LayoutParams with
        // LinearLayout's own margin-capable params, so setting margins has to follow addView.
        val layoutParams = indicator.layoutParams as ViewGroup.MarginLayoutParams
        val dp5 = DisplayUtils.dp2px(context, 5f)
        layoutParams.setMargins(dp5, 0, dp5, 0)
        indicator.requestLayout()
        return indicator
    }

    companion object {

        val TAG = "PageIndicator"
    }
}
