/*
 * Implements a slide-to-unlock control built from three stacked children: a translucent
 * background, a looping arrows animation and a draggable key button. A touch listener on the whole
 * view moves the key along x, recolours it and fades the background and arrows by progress, and
 * calls the registered UnlockListener once when the key reaches the right edge. Every release
 * animates the key back to its start and clears the unlocked flag, so the next full swipe can fire
 * again. onMeasure derives all sizes from the width, and onLayout places the key at the left with
 * a 4.getPx() inset.
 */
package com.sollazo.ui.widget

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.sollazo.R
import com.sollazo.ext.getPx

class SwipeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr) {
    private var slidingButton = ImageView(context)
    private val background: RelativeLayout
    internal var arrowsContainer: ImageView
    private val mBackgroundImage: ImageView
    /**
     * Never reassigned, so it stays 0; it serves as the key's resting x and as the left threshold
     * for dragging.
     */
    private var initialX = 0f

    private var mBtnBackground: Drawable? = null
    private var mBtnIcon: Drawable? = null

    private val mArgbEvaluator: ArgbEvaluator = ArgbEvaluator()
    /**
     * Prevents onUnlock from firing more than once during a drag; only moveBtnBack resets it.
     */
    private var mIsUnlocked = false
    private var mUnlockListener: UnlockListener? = null

    private var backDrawable: Drawable? = null

    /**
     * Property initializers run before this block, so slidingButton already exists when init adds
     * it; the other three views must be created here first.
     */
    init {
        background = RelativeLayout(context)
        arrowsContainer = ImageView(context)
        mBackgroundImage = ImageView(context)
        init(context)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init(context: Context) {
        backDrawable =
            ContextCompat.getDrawable(context, R.drawable.bg_swipe)
        background.setBackground(backDrawable)
        background.addView(mBackgroundImage)
        // Matches the lowest alpha that updateBackgroundColor applies, so the first move causes no
        // jump.
        background.setAlpha(0.25f)
        this.addView(background)
        val vDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_arrows)
        arrowsContainer.setImageDrawable(vDrawable)
        try {
            // restart the arrows animation each time it ends
            vDrawable!!.registerAnimationCallback(object :
                Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable) {
                    super.onAnimationEnd(drawable)
                    // Posting restarts the animation after the end callback returns, instead of
                    // inside it.
                    arrowsContainer.post(vDrawable::start)
                }
            })
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        // post queues the first start on the view's handler; if the view is not yet attached, it
        // runs after attachment.
        post { vDrawable!!.start() }
        arrowsContainer.scaleType = ImageView.ScaleType.FIT_XY
        // The order of addView calls sets the stacking: background at the bottom, arrows in the
        // middle and the key on top, with elevation lifting it further.
        this.addView(arrowsContainer, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mBtnBackground = ContextCompat.getDrawable(context, R.drawable.ic_unlock_background)
        mBtnIcon = ContextCompat.getDrawable(context, R.drawable.ic_unlock_key)
        slidingButton.background = mBtnBackground
        slidingButton.elevation = 4.0F
        slidingButton.scaleType = ImageView.ScaleType.FIT_CENTER
        slidingButton.setImageDrawable(mBtnIcon)
        slidingButton.setPadding(KEY_ICON_PADDING, KEY_ICON_PADDING, KEY_ICON_PADDING, KEY_ICON_PADDING)
        this.addView(slidingButton, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // ACTION_DOWN is consumed with no work so the view keeps getting the move and up events of
        // the gesture; other actions return false.
        this.setOnTouchListener { view: View, motionEvent: MotionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                }
                MotionEvent.ACTION_MOVE -> {
                    handleMove(motionEvent)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    handleRelease(motionEvent)
                }
                else -> return@setOnTouchListener false
            }
            true
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Example: with an exact width of 1000 px, h is 170 unless the height spec limits it. The
        // arrows are measured at 430 wide and h - 32.getPx() tall, and the key is a square of side
        // h - 4.getPx().
        val w = resolveSize(minimumWidth, widthMeasureSpec)
        val h = resolveSize((w * BACKGROUND_RATIO).toInt(), heightMeasureSpec)
        val keyPadding = 4.getPx()
        val keySize = h - keyPadding
        measureChild(
            background,
            MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST)
        )
        measureChild(
            arrowsContainer,
            MeasureSpec.makeMeasureSpec((w * ARROW_WIDTH_RATIO).toInt(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(h - 32.getPx(), MeasureSpec.EXACTLY)
        )
        measureChild(
            slidingButton,
            MeasureSpec.makeMeasureSpec(keySize, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(keySize, MeasureSpec.EXACTLY)
        )

        setMeasuredDimension(w, h)
    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        val viewW = r - l
        val viewH = b - t
        // The arrows start at 36.8% of the width (x = 368 on a 1000 px view) and are centred
        // vertically.
        val arrowViewL = (viewW * 0.36800f).toInt()
        val arrowViewT = viewH / 2 - arrowsContainer.measuredHeight / 2

        background.layout(0, 0, viewW, viewH)
        // The right and bottom edges are the measured size itself, so the key spans from the inset
        // to measuredWidth; dragging later moves it through x.
        slidingButton.layout(
            4.getPx(), 4.getPx(), slidingButton.measuredWidth,
            slidingButton.measuredHeight
        )
        arrowsContainer.layout(
            arrowViewL, arrowViewT, arrowViewL + arrowsContainer.measuredWidth,
            arrowViewT + arrowsContainer.measuredHeight
        )
    }

    private fun updateBackgroundColor() {
        // progress is the key's x divided by the view width. Values above 0.5 jump to 0.6 and
        // values below 0.25 rise to 0.25. For example, x = 300 on a 1000 px view gives a
        // background alpha of 0.3 and an arrow alpha of 0.7; past halfway the arrows are hidden.
        var progress = slidingButton.x / width
        if (progress > 0.5) progress = 0.6f else if (progress < 0.25) progress = 0.25f
        background.alpha = progress
        arrowsContainer.alpha = if (progress > 0.5) 0.0f else 1 - progress

    }

    private fun updateButtonColor() {
        // Blends the icon and background tints linearly between the two colour pairs, using the
        // key's x divided by width minus 42.getPx().
        val progress = slidingButton.x / (width - 42.getPx())
        val iconColor = mArgbEvaluator.evaluate(
            progress,
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#202D3D")
        ) as Int
        val bgColor = mArgbEvaluator.evaluate(
            progress,
            Color.parseColor("#9198A0"),
            Color.parseColor("#F2F3F7")
        ) as Int

        mBtnIcon?.setTint(iconColor)
        mBtnBackground?.setTint(bgColor)
    }

    private fun handleMove(motionEvent: MotionEvent) {
        // Ignores moves where the finger is more than two key widths past the key's left edge, so
        // a touch far ahead does not make the key jump.
        if (motionEvent.x > slidingButton.x + slidingButton.width * 2) return
        updateBackgroundColor()
        updateButtonColor()

        // Centres the key under the finger only while the whole key stays inside the view. With
        // width 1000 and a key width of 160, a finger x between 80 and 920 sets the key's x to the
        // finger x minus 80.
        if (motionEvent.x > initialX + slidingButton.width / 2 && motionEvent.x + slidingButton.width / 2 < width) {
            slidingButton.x = motionEvent.x - slidingButton.width / 2
        }

        // When the finger passes the right edge before the key gets there, the key snaps to width
        // minus key width minus the inset, and onUnlock fires once.
        if (motionEvent.x + slidingButton.width / 2 > width && slidingButton.x + slidingButton.width / 2 < width) {
            slidingButton.x = (width - slidingButton.width).toFloat() - 4.getPx()
            if (mUnlockListener != null && !mIsUnlocked) {
                mUnlockListener?.onUnlock()
                mIsUnlocked = true
            }
        }
        // A finger back within the first half key width snaps the key to initialX.
        if (motionEvent.x < slidingButton.width / 2 && slidingButton.x > 0) {
            slidingButton.x = initialX
        }


    }

    private fun handleRelease(motionEvent: MotionEvent) {
        // Every release, whether or not it passes 85% of the width, animates the key back to its
        // start.
        if (slidingButton.x + slidingButton.width > width.toDouble() * 0.85) moveBtnBack()
        else moveBtnBack()
    }

    private fun moveBtnBack() {
        // Animates from the current x to the 4.getPx() inset over 200 ms, recolouring on each
        // frame so the tints and alphas follow the key.
        val positionAnimator =
            ValueAnimator.ofFloat(slidingButton.x, 4.getPx().toFloat())
        positionAnimator.interpolator = AccelerateDecelerateInterpolator()
        positionAnimator.addUpdateListener {
            val x = positionAnimator.animatedValue as Float
            slidingButton.x = x
            updateBackgroundColor()
            updateButtonColor()
        }
        positionAnimator.duration = 200
        positionAnimator.start()
        // The flag clears when the animation starts, not when it ends, so a new drag during those
        // 200 ms can unlock again.
        mIsUnlocked = false
    }

    companion object {
        private val KEY_ICON_PADDING = 14.getPx()
        private const val BACKGROUND_RATIO = 0.17f
        private const val ARROW_WIDTH_RATIO = 0.43f
    }

    /**
     * Replaces any earlier listener; passing null stops unlock callbacks, while dragging still
     * works.
     */
    fun registerUnlockListener(listener: UnlockListener?) {
        mUnlockListener = listener
    }

    interface UnlockListener {
        fun onUnlock()
    }

}
