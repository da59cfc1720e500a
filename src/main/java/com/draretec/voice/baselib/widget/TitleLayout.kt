/*
 * Builds a title bar by inflating a fixed layout into this RelativeLayout, then setting up its
 * left area, centred title, right area and bottom line from XML attributes and from chained setter
 * calls. Child views are looked up by id on first use and cached, so every access relies on the
 * inflation in init having already run. init applies the attributes first, then decides
 * image-versus-text visibility, background and title colour from the fields it collected. Click
 * handling is wired once in init to closures that read the listener fields at click time, so the
 * listener setters can be called afterwards in any order. Most setters return this so calls can be
 * chained.
 */
package com.draretec.voice.baselib.widget

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.draretec.voice.baselib.R
import com.draretec.voice.baselib.util.SafeClickListener

class TitleLayout : RelativeLayout {
    private fun findLeftLayout() = findViewById<RelativeLayout>(R.id.left_layout)
    private fun findLeftImage() = findViewById<ImageView>(R.id.left_image)
    private fun findLeftText() = findViewById<TextView>(R.id.left_text)
    private fun findRightLayout() = findViewById<RelativeLayout>(R.id.right_layout)
    private fun findRightImage() = findViewById<ImageView>(R.id.right_image)
    private fun findRightText() = findViewById<TextView>(R.id.right_text)
    private fun findTitleView() = findViewById<TextView>(R.id.title)
    private fun findTitleLayout() = findViewById<RelativeLayout>(R.id.root)
    private fun findLineView() = findViewById<TextView>(R.id.line)

    /**
     * Each lazy caches the first findViewById result, including null, so reading one of these
     * before the layout is inflated in init would fix a null for the life of the view.
     */
    private val leftLayoutLazy = lazy {findLeftLayout()}
    private val leftImageLazy = lazy {findLeftImage()}
    private val leftTextLazy = lazy {findLeftText()}
    private val rightLayoutLazy = lazy{findRightLayout()}
    private val rightImageLazy = lazy {findRightImage()}
    private val rightTextLazy = lazy {findRightText()}
    private val titleViewLazy = lazy {findTitleView()}
    private val titleLayoutLazy = lazy {findTitleLayout()}
    private val lineViewLazy = lazy {findLineView()}

    /**
     * Reading any of these properties triggers its lookup above; the first reads happen inside
     * init, after inflate.
     */
    private val leftLayout  by  leftLayoutLazy
    private val leftImage by leftImageLazy
    private val leftText by leftTextLazy
    private val rightLayout  by  rightLayoutLazy
    private val rightImage by  rightImageLazy
    private  val rightText by  rightTextLazy
    private  val titleView by  titleViewLazy
    private val titleLayout by  titleLayoutLazy
    private val lineView by  lineViewLazy

    /**
     * The attribute read in init falls back to -0x1, which equals -1, and init skips the
     * background step for -1, so that fallback leaves the root background as inflated.
     */
    private var backgroundColor = resources.getColor(R.color.color_82F5F6F7) //背景颜色
    /**
     * Resource ids collected from the attributes; 0 means none, and init then hides the matching
     * image.
     */
    private var leftDrawable: Int = 0
    private var rightDrawable = 0
    /**
     * Stays null unless the title attribute is set; a null or empty value leaves the inflated
     * title text unchanged.
     */
    private var textTitle: String? = null
    private var textTitleColor = resources.getColor(R.color.color_444444)
    /**
     * Listeners are stored instead of being attached directly, because the click handlers set up
     * in init read these fields on each click.
     */
    private var leftListener: View.OnClickListener? = null
    private var rightListener: View.OnClickListener? = null
    private var centerListener: View.OnClickListener? = null
    /**
     * Used only as the fallback for the bottom-line colour attribute; it is not applied when that
     * attribute is absent.
     */
    private val lineColor = resources.getColor(R.color.color_08000000)//分割线颜色

    /**
     * All constructors delegate to init; this one passes null attrs, so only the default field
     * values apply.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * 初始化控件
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        // Passing this as root attaches the inflated children directly to this view, and this must
        // happen before any of the lazy view lookups.
        LayoutInflater.from(context).inflate(R.layout.layout_widget_title_layout, this)
        //获取自定义属性
        val ta = context.obtainStyledAttributes(attrs, R.styleable.TitleLayout)
        // Visits only the attributes present in the XML or style, from the last index down to 0.
        // Sizes and texts go straight to the views, while colours and drawables are only stored in
        // fields for the steps after the loop.
        for (i in ta.indexCount - 1 downTo 0) {
            val attr = ta.getIndex(i)
            when (attr) {
                R.styleable.TitleLayout_base_Title_BackgroundColor -> {//根布局背景色
                    backgroundColor = ta.getColor(ta.getIndex(i), -0x1)
                }
                R.styleable.TitleLayout_base_Title_LeftDrawable -> {//左侧图片背景
                    leftDrawable = ta.getResourceId(ta.getIndex(i), 0)
                }
                R.styleable.TitleLayout_base_Title_RightDrawable -> {//右侧图片背景
                    rightDrawable = ta.getResourceId(ta.getIndex(i), 0)
                }
                R.styleable.TitleLayout_base_Title_TitleText -> {//标题文字
                    textTitle = ta.getString(ta.getIndex(i))
                }
                R.styleable.TitleLayout_base_Title_TitleTextColor -> {//标题文字颜色
                    textTitleColor = ta.getColor(ta.getIndex(i), textTitleColor)
                }
                R.styleable.TitleLayout_base_Title_TitleTextSize -> {//标题文字大小
                    // The size is read in pixels and applied with COMPLEX_UNIT_PX, so a 16sp
                    // attribute at a scaled density of 2 arrives as 32px and is not scaled again.
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(ta.getIndex(i), 0).toFloat())
                }
                R.styleable.TitleLayout_base_Title_RightText -> {// 右测布局文字
                    // Choosing text hides the right image here, but if a right drawable is also
                    // set, the check after the loop shows the image again and both stay visible.
                    rightText.text = ta.getString(ta.getIndex(i))
                    rightText.visibility = View.VISIBLE
                    rightImage.visibility = View.GONE
                }
                R.styleable.TitleLayout_base_Title_RightTextSize -> //右侧布局文字大小
                    rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(ta.getIndex(i), 0).toFloat())
                R.styleable.TitleLayout_base_Title_RightTextColor -> //右侧布局文字颜色
                    rightText.setTextColor(ta.getColor(ta.getIndex(i), textTitleColor))
                R.styleable.TitleLayout_base_Title_BottomLineColor -> //底部分割线
                    lineView.setBackgroundColor(ta.getColor(ta.getIndex(i), lineColor))
                R.styleable.TitleLayout_base_Title_LeftText -> {//左侧文字
                    leftText.text = ta.getString(ta.getIndex(i))
                    leftText.visibility = View.VISIBLE
                    leftImage.visibility = View.GONE
                }
                R.styleable.TitleLayout_base_Title_LeftTextSize -> //左侧文字大小
                    leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(ta.getIndex(i), 0).toFloat())
            }
        }
        // The array must not be read after this call.
        ta.recycle()
        //区分左侧布局是图片还是文字
        if (leftDrawable != 0) {
            // The drawable is set as the image's background, not its source; with no drawable the
            // left image is hidden even when no left text was given.
            leftImage.visibility = View.VISIBLE
            leftImage.setBackgroundResource(leftDrawable)
        } else {
            leftImage.visibility = View.GONE
        }
        //区分右侧布局是图片还是文字
        if (rightDrawable != 0) {
            rightImage.visibility = View.VISIBLE
            rightImage.setBackgroundResource(rightDrawable)
        } else {
            rightImage.visibility = View.GONE
        }
        // 标题布局背景色
        if (backgroundColor != -1) {
            titleLayout.setBackgroundColor(backgroundColor)
        }
        //标题文字
        if (!TextUtils.isEmpty(textTitle)) {
            titleView.text = textTitle
        }
        //文字颜色
        if (textTitleColor != 0) {
            // A colour of 0, fully transparent, is treated as unset and skipped.
            titleView.setTextColor(textTitleColor)
        }
        // The title is shown whether or not any title text was supplied.
        titleView.visibility = View.VISIBLE
        //设置左侧布局监听
        setSafeOnClickListener(leftLayout){leftListener?.onClick(it)}
        //设置右侧布局监听
        setSafeOnClickListener(titleLayout){rightListener?.onClick(it)}
        //设置中间布局监听
        setSafeOnClickListener(rightLayout){centerListener?.onClick(it)}
    }

    /**
     * 设置左侧图片
     */
    fun setLeftImageResource(resId: Int): TitleLayout {
        // An id of 0 is ignored. This sets the image source while the XML attribute sets the
        // background, and unlike setRightImageResource it leaves the left text visible.
        if (resId != 0) {
            leftImage.setImageResource(resId)
            leftImage.visibility = View.VISIBLE
        }
        return this
    }

    /**
     * 设置左侧文字
     */
    fun setLeftText(content: String): TitleLayout {
        // Empty strings are ignored, so this cannot clear text that is already shown.
        if (!TextUtils.isEmpty(content)) {
            leftImage.visibility = View.GONE
            leftText.visibility = View.VISIBLE
            leftText.text = content
        }
        return this
    }

    /**
     * 修改左侧文字颜色
     */
    fun setLeftTextColor(color: Int): TitleLayout {
        leftText.setTextColor(color)
        return this
    }

    /**
     * 改变左侧文字大小
     */
    fun setLeftTextSize(size: Float): TitleLayout {
        // The textSize property takes scaled-pixel units, unlike the pixel sizes applied from the
        // XML attributes, so 16f here means 16sp.
        leftText.textSize = size
        return this
    }

    /**
     * 设置右侧图片
     */
    fun setRightImageResource(resId: Int): TitleLayout {
        // Together with setRightText this keeps the right image and right text exclusive:
        // whichever is set last is the one shown.
        if (resId != 0) {
            rightText.visibility = View.GONE
            rightImage.visibility = View.VISIBLE
            rightImage.setImageResource(resId)
        }
        return this
    }

    /**
     * 设置右侧文字
     */
    fun setRightText(content: String): TitleLayout {
        if (!TextUtils.isEmpty(content)) {
            rightImage.visibility = View.GONE
            rightText.visibility = View.VISIBLE
            rightText.text = content
        }
        return this
    }

    /**
     * 左侧布局显示状态
     */
    fun setLeftLayoutVisibility(visibility: Int):TitleLayout{
        // Hides or shows the whole left area, image and text together, including its click target;
        // expects View.VISIBLE, INVISIBLE or GONE.
        leftLayout.visibility = visibility
        return this
    }

    /**
     * 右侧布局显示状态
     */
    fun setRightLayoutVisibility(visibility: Int):TitleLayout {
        rightLayout.visibility = visibility
        return this
    }

    /**
     * 设置中间标题
     */
    fun setTitle(title: String): TitleLayout {
        titleView.text = title
        return this
    }

    /**
     * 设置中间文字字体样式
     */
    fun setTitleTextType(style: Int): TitleLayout {
        // The style is a Typeface style constant such as Typeface.BOLD; the default typeface for
        // that style replaces any typeface set earlier.
        titleView.typeface = Typeface.defaultFromStyle(style)
        return this
    }

    override fun setBackgroundColor(color: Int) {
        // Overridden to colour the inflated root child instead of this view itself; it returns
        // nothing, so it cannot be chained.
        titleLayout.setBackgroundColor(color)
    }

    /**
     * 点击左侧布局回调
     */
    fun setOnLeftClickListener(listener: View.OnClickListener): TitleLayout {
        // Takes effect at once, even after init, because the click closure reads this field on
        // every click.
        leftListener = listener
        return this
    }
    /**
     * 点击右侧布局回调
     */
    fun setOnRightClickListener(listener: View.OnClickListener):TitleLayout {
        rightListener = listener
        return this
    }
    /**
     * 点击中间布局回调
     */
    fun setOnCenterClickListener(listener: View.OnClickListener):TitleLayout {
        centerListener = listener
        return this
    }

    /**
     * 防双击
     */
    private fun setSafeOnClickListener(
        view: View,
        onSafeClick: (View) -> Unit
    ):TitleLayout {
        // Replaces any click listener the view already had.
        view.setOnClickListener(SafeClickListener { onSafeClick(it) })
        return this
    }

    /**
     * 右侧布局的右边距
     */
    fun setRightLayoutMargin(rightMargin: Int):TitleLayout {
        // The cast only works while this child sits directly inside a RelativeLayout in the
        // inflated layout; reassigning the params makes the view lay out again with the new
        // margin, which is given in pixels.
        val params = rightLayout.layoutParams as RelativeLayout.LayoutParams
        params.rightMargin = rightMargin
        rightLayout.layoutParams = params
        return this
    }
    /**
     * 左侧布局的左边距
     */
    fun setLeftLayoutMargin(leftMargin: Int):TitleLayout {
        // Mirrors setRightLayoutMargin, but sets the left margin of the left area.
        val params = leftLayout.layoutParams as RelativeLayout.LayoutParams
        params.leftMargin = leftMargin
        leftLayout.layoutParams = params
        return this
    }

    /*
     * 设置底部分割线的显示状态
     */
    fun setLineVisibility(visibility: Int) {
        // Returns nothing instead of this, so in a chain it can only be the last call.
        lineView.visibility = visibility
    }
}
