/*
 * Shows an issue's details panel that opens by flying the tapped cover from its place in the list
 * to the big cover slot, and closes by fading down. open() takes the source cover's rect and
 * drawable. It moves a temporary image out of that rect while a round backdrop grows from the same
 * spot. Only when the flight ends does it reveal the real cover, the white background and the
 * footer. close(), also run on the action click, expands the app bar, fades the whole view out,
 * then restores the hidden state that open() expects. The onOpen and onClose callbacks run at
 * once, not when the animations end.
 */
package ru.syneren.newsstand.view.view.issue

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView

import kotlinx.android.synthetic.main.item_view_details.view.*
import ru.syneren.ktutils.isLand
import ru.syneren.newsstand.R
import ru.syneren.newsstand.utils.getMarginLayoutParams
import ru.syneren.newsstand.view.view.issue.base.BaseIssueView
import ru.syneren.utils.Utils
import ru.syneren.utils.screen.ScreenSizeManager
import ru.syneren.utils.screen.ScreenUtils
import ru.syneren.utils.screen.newsstand.NewsstandBoundsManager

class DetailsIssueView constructor(context: Context, attrs: AttributeSet? = null) : BaseIssueView(context, attrs) {

	/**
	 * Both start as no-ops and are replaced through the public onOpen/onClose setters.
	 */
	private var onOpen: () -> Unit = {}
	private var onClose: () -> Unit = {}

	/**
	 * A temporary copy of the tapped cover that does the fly-in; it sits at index 0 of
	 * vgDetailsContainer so the other children draw over it.
	 */
	private val animateImageView: ImageView
	/**
	 * Side in pixels of the square round backdrop, 1000 dp; at a density of 2 it is 2000 px.
	 */
	private val roundSide: Int
	private val roundView: ImageView

	/**
	 * Lazy, so orientation is read only on first access and the size then stays fixed for this
	 * view's life.
	 */
	override val coverWidth: Int by lazy {
		NewsstandBoundsManager.getBigImageW(context.isLand())
	}

	override val coverHeight: Int by lazy {
		NewsstandBoundsManager.getBigImageH(context.isLand())
	}

	init {
		View.inflate(context, R.layout.item_view_details, this)
		// Footer and shadow stay hidden until animateFooterShowUp fades them in after the cover
		// lands.
		vgFooter.visibility = View.INVISIBLE
		vShadow.visibility = View.INVISIBLE

		animateImageView = ImageView(context)
		animateImageView.visibility = View.GONE
		vgDetailsContainer.addView(animateImageView, 0)

		val dp = ScreenUtils.getDp(context)
		roundSide = (1000*dp).toInt()
		roundView = ImageView(context)
		roundView.layoutParams = LayoutParams(roundSide, roundSide)
		roundView.setImageResource(R.drawable.open_dialog_round)
		roundView.visibility = View.GONE
		// Added at index 0 so the backdrop draws behind the details content.
		addView(roundView, 0)
		ivCover.visibility = View.INVISIBLE
	}

	fun onOpen(action: () -> Unit) {
		onOpen = action
	}

	fun onClose(action: () -> Unit) {
		onClose = action
	}

	override fun onActionClick() {
		close()
	}

	override fun onWindowFocusChanged(hasFocus: Boolean) {
		super.onWindowFocusChanged(hasFocus)
		updateImageLayout()
	}

	private fun updateImageLayout() {
		ivCover.layoutParams.width = coverWidth
		ivCover.layoutParams.height = coverHeight
		ivCover.requestLayout()
	}

	val isVisible: Boolean
		get() = visibility == View.VISIBLE

	/**
	 * Returns half of the smaller of selfH and the screen height minus the status bar; for
	 * example, selfH 1500 with viewH 1200 gives 600, and selfH 800 gives 400.
	 */
	private fun calcScrollH(selfH: Int, isLandscape: Boolean): Int {
		val viewH = ScreenSizeManager.getScreenHeight(isLandscape, false) - Utils.getStatusBarH(context)
		return if (selfH < viewH) selfH / 2 else (selfH - (selfH - viewH)) / 2
	}

	fun open(left: Int, top: Int, w: Int, h: Int, drawable: Drawable?) {
		// Cleared so the previous issue's cover is not shown before the new one lands.
		ivCover.setImageDrawable(null)
		visibility = View.VISIBLE

		svDetailsContent.scrollTo(0, 0)
		val scrollH = calcScrollH(coverHeight, context.isLand())
		// Holds the collapsing cover at scrollH during the flight; calcMinH lowers it after the
		// footer appears.
		ctlDetailsCover.minimumHeight = scrollH
		animateImage(left, top, w, h, drawable, Runnable {
			// The white background is set only after the image lands, so the list behind stays
			// visible during the flight.
			setBackgroundColor(Color.WHITE)
			ivCover.visibility = View.VISIBLE
			animateFooterShowUp(coverHeight, context.isLand())
		})
		animateRound(left, top, w, h)
		onOpen()
	}

	private fun calcMinH(selfH: Int, isLandscape: Boolean): Int {
		// For example, selfH 800, height 1200 and a footer of 200 give 800, then 600, then
		// min(600, 400); with scrollH 400 the result is 400. The floor at 0 covers a footer taller
		// than the view.
		var h = Math.min(selfH, height)
		h = Math.max(h - vgFooter.height, 0)
		h = Math.min(h, selfH / 2)

		val scrollH = calcScrollH(selfH, isLandscape)

		return Math.min(h, scrollH)
	}

	private fun animateFooterShowUp(selfH: Int, isLandscape: Boolean) {
		scrollCoordinatorUp()

		val alphaAnimation = AlphaAnimation(0F, 1.0F)
		alphaAnimation.duration = 500
		alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
			override fun onAnimationStart(animation: Animation) {

			}

			override fun onAnimationEnd(animation: Animation) {
				val minH = calcMinH(selfH, isLandscape)
				ctlDetailsCover.minimumHeight = minH
			}

			override fun onAnimationRepeat(animation: Animation) {

			}
		})
		// One animation object drives both views, so they fade in together; the visibility is set
		// after the start so they are shown from the first frame.
		vgFooter.startAnimation(alphaAnimation)
		vShadow.startAnimation(alphaAnimation)

		vgFooter.visibility = View.VISIBLE
		vShadow.visibility = View.VISIBLE
	}

	private fun animateImage(left: Int, top: Int, w: Int, h: Int, drawable: Drawable?, onAnimationEndAction: Runnable) {
		animateImageView.layoutParams = LayoutParams(w, h).apply {
			leftMargin = left
			topMargin = top
		}
		animateImageView.setImageDrawable(drawable)
		animateImageView.visibility = View.VISIBLE

		// A 150x200 thumbnail growing into a 600x800 cover scales by 4 on each axis.
		val scaleCofW = coverWidth.toFloat() / w
		val scaleCofH = coverHeight.toFloat() / h

		// Moves the thumbnail so it ends up centred in the cover slot: left 100, w 150 and
		// coverWidth 600 give distX 125, so the new left is 225 and the centre is 300.
		val distX = ((coverWidth - w) / 2 - left)
		val distY = ((coverHeight - h) / 2 - top)

		val translateAnimation = TranslateAnimation(0F, distX.toFloat(), 0F, distY.toFloat())
		translateAnimation.duration = 300

		// The pivot is the thumbnail's centre shifted by the translation, so the scaling spreads
		// out from the slot's centre.
		val scaleAnimation = ScaleAnimation(1.0f, scaleCofW, 1.0f, scaleCofH, (w / 2 + distX).toFloat(), (h / 2 + distY).toFloat())
		scaleAnimation.duration = 450

		val animationSet = AnimationSet(true)
		animationSet.addAnimation(translateAnimation)
		animationSet.addAnimation(scaleAnimation)
		// Keeps the enlarged final transform instead of snapping back to the thumbnail's rect.
		animationSet.fillAfter = true
		animationSet.setAnimationListener(object : Animation.AnimationListener {
			override fun onAnimationStart(animation: Animation) {
			}

			override fun onAnimationEnd(animation: Animation) {
				onAnimationEndAction.run()
			}

			override fun onAnimationRepeat(animation: Animation) {
			}
		})
		animateImageView.startAnimation(animationSet)
	}

	private fun animateRound(left: Int, top: Int, w: Int, h: Int) {
		roundView.getMarginLayoutParams().apply {
			// Centres the backdrop on the source rect: left 100, w 150 and roundSide 2000 give
			// -825, so its centre lands at 175.
			leftMargin = left + (w - roundSide) / 2
			topMargin = top + (h - roundSide) / 2
		}
		roundView.requestLayout()
		roundView.visibility = View.VISIBLE
		// Grows from 5% around its own centre, so it appears to spread out of the tapped cover.
		val scaleAnimation = ScaleAnimation(0.05F, 1F, 0.05F, 1F, (roundSide / 2).toFloat(), (roundSide / 2).toFloat())
		scaleAnimation.duration = 600
		val alphaAnimation = AlphaAnimation(0.5F, 1F)
		alphaAnimation.duration = 600
		val animationSet = AnimationSet(false)
		animationSet.addAnimation(scaleAnimation)
		animationSet.addAnimation(alphaAnimation)
		roundView.startAnimation(animationSet)
	}

	fun close() {
		scrollCoordinatorDown()
		animateHideDown(Runnable {
			ivCover.visibility = View.INVISIBLE
			roundView.visibility = View.INVISIBLE
			animateImageView.visibility = View.INVISIBLE
			visibility = View.GONE
			// The background goes back to transparent, so the next open again shows the list
			// behind the flying image.
			setBackgroundColor(Color.TRANSPARENT)
			vgFooter.visibility = View.INVISIBLE
			vShadow.visibility = View.INVISIBLE
		})
		// Called straight away, while the hide animation is still running.
		onClose()
	}

	private fun scrollCoordinatorUp() {
		ablDetails.setExpanded(false, true)
	}

	private fun scrollCoordinatorDown() {
		ablDetails.setExpanded(true, true)
	}

	private fun animateHideDown(onAnimationEndAction: Runnable) {
		val dp = ScreenUtils.getDp(context)
		val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
		// The view slides 30 dp down while fading out; the set's 300 ms duration applies to both
		// children.
		val translateAnimation = TranslateAnimation(0F, 0F, 0F, 30*dp)
		val animationSet = AnimationSet(false)
		animationSet.addAnimation(alphaAnimation)
		animationSet.addAnimation(translateAnimation)
		animationSet.duration = 300
		animationSet.setAnimationListener(object : Animation.AnimationListener {
			override fun onAnimationStart(animation: Animation) {
			}

			override fun onAnimationEnd(animation: Animation) {
				onAnimationEndAction.run()
			}

			override fun onAnimationRepeat(animation: Animation) {
			}
		})
		startAnimation(animationSet)
	}
}
