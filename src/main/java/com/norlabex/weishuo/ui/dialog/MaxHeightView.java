/*
 * Caps a RelativeLayout's measured height at the smaller of an optional fixed size and a fraction
 * of the screen height. The constructors read the XML attributes first, then init folds them into
 * one cap in mMaxHeight, which onMeasure applies to every height mode. The cap is fixed at
 * construction; setmMaxHeight replaces it directly, with no recomputation and no new layout
 * request.
 */
package com.norlabex.weishuo.ui.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.utils.Tool;

public class MaxHeightView extends RelativeLayout {
    // 默认的最大高度 屏幕高度的60%
    private static final float DEFAULT_MAX_RATIO = 0.6F;
    /**
     * Zero means no fixed height was given, so init falls back to the ratio alone.
     */
    private static final float DEFAULT_MAX_HEIGHT = 0F;

    // 不小于0, px 具体数值确定
    private float mMaxHeight;
    // 屏幕高度的百分比
    private float mMaxRatio = DEFAULT_MAX_RATIO;

    /**
     * Without attributes the cap is 60% of the screen height.
     */
    public MaxHeightView(Context context) {
        super(context);
        init();
    }

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        init();
    }

    public MaxHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        init();
    }

    public float getmMaxHeight() {
        return mMaxHeight;
    }

    public void setmMaxHeight(float mMaxHeight) {
        this.mMaxHeight=mMaxHeight;
    }

    /**
     * Only attributes actually present in the XML are visited, so absent ones keep their defaults.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            // mhv_HeightRatio 为高度比例，mhv_HeightDimen 为最大高度
            if (index == R.styleable.MaxHeightView_mhv_HeightRatio) {
                mMaxRatio = typedArray.getFloat(index, DEFAULT_MAX_RATIO);
            } else if (index == R.styleable.MaxHeightView_mhv_HeightDimen) {
                mMaxHeight = typedArray.getDimension(index, DEFAULT_MAX_HEIGHT);
            }
        }
        typedArray.recycle();
    }

    private void init() {
        // 如果设置的最大高度有效则取最小值 否则取屏幕高度的60%
        if (mMaxHeight <= 0f) {
            mMaxHeight = mMaxRatio * Tool.getScreenHeight(this.getContext());
        } else {
            // Example: on a 2000 px screen with ratio 0.6 and a 1500 px dimension, the cap becomes
            // min(1500, 1200) = 1200 px.
            mMaxHeight = Math.min(mMaxHeight, mMaxRatio * Tool.getScreenHeight(this.getContext()));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //获取高度的模式
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        //获取到设置的高度
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (mode == MeasureSpec.EXACTLY) {//当使用精确的值任然限制最大的高度

            if (!(height <= mMaxHeight)) {
                height = (int) mMaxHeight;
            }
        }

        if (mode == MeasureSpec.AT_MOST) {//wrap_content的情况下
            if (!(height <= mMaxHeight)) {
                height = (int) mMaxHeight;
            }
        }

        if (mode == MeasureSpec.UNSPECIFIED) {//未指定高度的情况下
            if (!(height <= mMaxHeight)) {
                height = (int) mMaxHeight;
            }
        }

        // The mode is kept and only the size is clamped. For EXACTLY, a 1500 px request against a
        // 1200 px cap becomes exactly 1200 px, with the cap truncated to int.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, mode);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
