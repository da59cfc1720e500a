/*
 * Draws a TextView's text itself, instead of using TextView's own rendering, with an optional
 * linear gradient fill and an optional outline, both slanted and fake-bold. Style attributes are
 * read once at construction into fields. The first onDraw with a non-zero measured size builds the
 * paints and gradient, and later draws reuse them. Each draw paints the outline first, then the
 * fill on top, at a vertically centred baseline, while setText keeps the drawn string in step and
 * requests a redraw.
 */
package com.draretec.voice.baselib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.TextView
import com.draretec.voice.baselib.R
import com.draretec.voice.baselib.util.DensityUtils

/**
 * 支持渐变色的TextView
 */
class ColorFulTextView : TextView {

    /**
     * This is captured from the TextView paint when the object is built, so it reflects the text
     * size at that moment; onDraw uses it to place the baseline.
     */
    var fontMetrics = paint.fontMetrics

    //是否启用渐变
    private var mLinearEnable: Boolean = false

    //渐变方向，横向
    private var orientation: Int = 0

    //开始颜色
    private var startColor = Color.parseColor("#FFD35A")

    //结束颜色
    private var endColor = Color.parseColor("#FD8800")

    //附和xml字体大小的y轴偏移量
    private var shadowWidth: Float = 0.0f;

    private var mContentText: String = ""

    /**
     * The value -1f means the width was not set in XML; init replaces it with 1dp.
     */
    private var strokeWidth: Float = -1f

    /**
     * As an ARGB int, -1 is opaque white, so it cannot mark "unset"; init tracks that with a
     * separate flag instead.
     */
    private var strokeColor: Int = -1

    private var strokeMode: Boolean = false

    private var mLinearGradient: LinearGradient? = null

    private var mGradientPaint: Paint? = null

    private var mStrokePaint: Paint? = null

    private var mViewWidth: Int = 0

    private var mViewHeight: Int = 0

    /**
     * This is set by the first initPaint call; after that, the paints and gradient are never
     * rebuilt.
     */
    private var mHasInit = false


    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr, 0) {
        init(context, attr)
    }

    constructor(context: Context, attr: AttributeSet, i: Int) : super(context, attr, i) {
        init(context, attr)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Views created from code keep every default and have stroke mode off.
        if (null == attrs) {
            return;
        }
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.ColorFulTextView)
        var hasStrokeColor = false
        with(typeArray) {
            // Walks the attributes present in the XML from the last index to the first, reading
            // each one once.
            var i = indexCount - 1
            while (i >= 0) {
                val attr = getIndex(i)
                if (attr == R.styleable.ColorFulTextView_base_color_text_gradient) {
                    mLinearEnable = getBoolean(getIndex(i), false)
                } else if (attr == R.styleable.ColorFulTextView_base_color_text_gradientOrientation) {
                    orientation = getInt(getIndex(i), 0)
                } else if (attr == R.styleable.ColorFulTextView_base_color_text_gradient_startColor) {
                    startColor =
                        getColor(getIndex(i), Color.parseColor("#FFD35A"))
                } else if (attr == R.styleable.ColorFulTextView_base_color_text_gradient_endColor) {
                    endColor =
                        getColor(getIndex(i), Color.parseColor("#FD8800"))
                } else if (attr == R.styleable.ColorFulTextView_base_color_text_strokeColor) {
                    strokeColor = getColor(getIndex(i), -1)
                    hasStrokeColor = true
                } else if (attr == R.styleable.ColorFulTextView_base_color_text_strokeWidth) {
                    strokeWidth = getDimension(getIndex(i), -1f)
                }
                i--
            }
        }
        typeArray.recycle()

        // Stroke is enabled if either stroke attribute was given; the width sentinel and colour
        // flag are checked before the defaults below overwrite them.
        strokeMode = strokeWidth != -1f || hasStrokeColor

        if (strokeWidth == -1f) {
            strokeWidth = DensityUtils.DisplayUtils.dp2px(1f)
        }

        if (!hasStrokeColor) {
            strokeColor = Color.parseColor("#FD8800")
        }
    }

    override fun onDraw(canvas: Canvas) {
        mViewHeight = measuredHeight
        mViewWidth = measuredWidth

        // Before layout gives the view a size, nothing is drawn and paint setup waits, because the
        // gradient span needs the final width or height.
        if (mViewHeight == 0 || mViewWidth == 0) {
            return;
        }
        initPaint()

        // 绘制文字高度基线
        val surplusHeight = (measuredHeight - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top - shadowWidth

        // 未启用描边时没有描边画笔
        mStrokePaint?.let {
            // The outline is drawn first so that the fill drawn next covers its inner half.
            canvas.drawText(mContentText, 0, mContentText.length, 0f, surplusHeight, it)
        }
        canvas.drawText(mContentText, 0, mContentText.length, 0f, surplusHeight, mGradientPaint)
    }

    private fun initPaint() {
        if (mHasInit) {
            return
        }

        if (mLinearEnable) {
            // Orientation 0 spans left to right across the view width, and any other value spans
            // top to bottom. CLAMP holds the end colours beyond the span.
            mLinearGradient = if (orientation == 0) {
                LinearGradient(
                    0f,
                    0f,
                    mViewWidth.toFloat(),
                    0f,
                    startColor,
                    endColor,
                    Shader.TileMode.CLAMP
                )
            } else {
                LinearGradient(
                    0f,
                    0f,
                    0f,
                    mViewHeight.toFloat(),
                    startColor,
                    endColor,
                    Shader.TileMode.CLAMP
                )
            }
        }

        mGradientPaint = Paint()
        mGradientPaint?.run {
            isAntiAlias = true
            isDither = true
            isFilterBitmap = true
            // The shader is null when the gradient is disabled.
            shader = mLinearGradient
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.FILL_AND_STROKE
            typeface = paint.typeface
            textSize = this@ColorFulTextView.textSize
            textAlign = Paint.Align.LEFT
            // Both paints share skew, bold, typeface and size so that the outline lines up with
            // the fill.
            textSkewX = -0.5f
            isFakeBoldText = true
        }

        // Property initializers run after the TextView constructor, so a setText during
        // construction leaves mContentText reset to empty; this line re-reads the current text.
        mContentText = text.toString()

        if (strokeMode) {
            mStrokePaint = Paint()
            mStrokePaint?.run {
                isAntiAlias = true
                isDither = true
                isFilterBitmap = true
                strokeWidth = this@ColorFulTextView.strokeWidth
                color = strokeColor
                strokeJoin = Paint.Join.ROUND
                strokeCap = Paint.Cap.ROUND
                style = Paint.Style.STROKE
                typeface = paint.typeface
                textSize = this@ColorFulTextView.textSize
                textAlign = Paint.Align.LEFT
                textSkewX = -0.5f
                isFakeBoldText = true
            }
        }

        // This only reaches the stroke paint. With stroke mode off, mStrokePaint is null and no
        // shadow is set.
        setShadowLayer(10f, 0f, 0f, "#ff000000")

        mHasInit = true
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        // The paints are not rebuilt here, so new text reuses the gradient sized at the first
        // draw.
        mContentText = text?.toString() ?: ""
        invalidate()
    }

    /**
     * The colour string goes through Color.parseColor, which throws on an unparseable value.
     */
    fun setShadowLayer(radius: Float, dx: Float, dy: Float, color: String) {
        mStrokePaint?.setShadowLayer(radius, dx, dy, Color.parseColor(color))
    }
}
