/*
 * Draws a filled circle centred in its bounds and animates it as a repeating ripple that grows
 * while it fades. The drawn radius is the fixed radius times mWaveScale, and the opacity comes
 * from mAlpha; both are read on every draw. startAnimation plays two endless animators together
 * with the same duration. A ValueAnimator's update listener pushes each scale value into
 * setWaveScale, and an ObjectAnimator drives "alpha" through setAlpha. Both setters call
 * invalidateSelf, so each frame triggers a redraw.
 */
package com.draretec.voice.voice.lib.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Interpolator
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator

class WaveDrawable : Drawable {
    private val wavePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val radius : Int
    private val color : Int
    private var animatorSet : AnimatorSet? = AnimatorSet()
    private var alphaInterpolator : Interpolator? = null
    private var waveInterpolator : Interpolator? = null
    /**
     * This points to the current AnimatorSet and stays null until the first startAnimation, so
     * isAnimationRunning reports false before that.
     */
    private var animator : Animator? = null
    private var animationTime = 1000L

    /**
     * Radius has no default and follows color, so a caller who keeps the default colour must pass
     * radius by name.
     */
    public constructor(color: Int = Color.parseColor("#FFFFFF"), radius: Int, animationTime: Long = 1000L) {
        this.radius = radius
        this.color = color
        this.animationTime = animationTime
    }

    /**
     * @property 水波扩散的百分比0%~100%
     */
    protected var mWaveScale : Float = 0F

    /**
     * 透明度，实际上是通过修改[Paint]对象paint的alpha值来控制的
     */
    protected var mAlpha : Int = 128

    /**
     * With radius 100, the circle reaches radius 100 at the end of each cycle, when the scale is
     * 1.0. Before the animation starts the scale is 0, so nothing visible is drawn.
     */
    override fun draw(canvas: Canvas) {
        val bounds = bounds
        wavePaint.style = Paint.Style.FILL
        wavePaint.color = color
        wavePaint.alpha = mAlpha
        canvas.drawCircle(bounds.centerX().toFloat(), bounds.centerY().toFloat(), radius * mWaveScale, wavePaint)
    }

    fun setAlphaInterpolator(interpolator: Interpolator) {
        this.alphaInterpolator = interpolator
    }

    fun setWaveInterpolator(interpolator: Interpolator) {
        this.waveInterpolator = interpolator
    }

    fun startAnimation() {
        // Ending any running set first stops an old and a new set from writing the same fields at
        // once.
        stopAnimation()
        animator = generateAnimation()
        animator?.start()
    }

    fun stopAnimation() {
        animator?.apply {
            if (isRunning){
                // 停止动画，会调用onAnimationEnd回调
                end()
            }
        }
    }

    fun isAnimationRunning(): Boolean {
        return animator?.isRunning ?: false
    }

    override fun setAlpha(alpha: Int) {
        // The "alpha" ObjectAnimator calls this setter by property name on every frame.
        this.mAlpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(cf: ColorFilter?) {
        wavePaint.colorFilter = cf
    }

    override fun getOpacity(): Int {
        return wavePaint.alpha
    }

    /**
     * [mWaveScale]的set方法
     * 系统通过属性动画对[WaveDrawable]的对象的waveScale进行赋值时会调用该方法
     */
    protected fun setWaveScale(waveScale: Float) {
        this.mWaveScale = waveScale
        invalidateSelf()
    }

    protected fun getWaveScale(): Float {
        return mWaveScale
    }

    /**
     * 生成属性动画：根据缩放大小:0.8f ~ 1.0f，逐步增大[WaveDrawable]的对象的半径，不停的调用draw方法
     * 同时逐步透明，当alpha减到0时，draw方法将不绘制内容
     */
    private fun generateAnimation() : Animator? {
        val waveAnimator =
                ValueAnimator.ofFloat(0.8F, 1.0F)
                        .apply {
                            // The listener calls setWaveScale directly with each frame's value.
                            // Halfway through a cycle the value is 0.9, so a radius of 100 is
                            // drawn as 90.
                            addUpdateListener { setWaveScale(it.animatedValue as Float) }
                            duration = animationTime
                            if (alphaInterpolator != null) {
                                interpolator =  LinearInterpolator()
                            }
                            repeatCount = ValueAnimator.INFINITE
                        }
        // The alpha falls from 90 to 0 and is 45 at the halfway point. Its period matches the
        // scale animator's, so every cycle restarts at scale 0.8 and alpha 90 together.
        val alphaAnimator = ObjectAnimator.ofInt(this, "alpha", 90, 0).apply {
            duration = animationTime
            if (waveInterpolator != null) {
                interpolator = LinearInterpolator()
            }
            repeatCount = ValueAnimator.INFINITE
        }
        animatorSet = AnimatorSet()
        animatorSet?.playTogether(waveAnimator, alphaAnimator)
        return animatorSet
    }
}
