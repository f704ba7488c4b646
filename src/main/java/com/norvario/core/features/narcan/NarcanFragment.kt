/*
 * Shows a feed-driven screen: a colored background, a header image sized to the screen width, a
 * list of extra buttons that launch manifest features, and a begin button whose image changes
 * while pressed. onViewInflated reads the feed argument, and getFeed either downloads it over
 * HTTPS or parses it as inline JSON with Moshi. Either path stores the result in data and then
 * hands control to the UI thread, where build applies it to the views. build and buildExtraButton
 * both dereference data with !!, so they must run only after data is set; the loading indicator
 * started at inflation is stopped in build or in the delegate's error.
 */
package com.norvario.core.features.narcan

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.ColorInt

import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.NarcanButton
import com.norvario.core.models.NarcanFeed
import com.norvario.core.parsers.NarcanController
import com.norvario.core.runners.ManifestActionRunner
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

class NarcanFragment : OCVFragment() {

    var data: NarcanFeed? = null

    /**
     * These lazy view lookups resolve on first access, so none may be touched before the layout is
     * inflated.
     */
    val linearLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.narcan_linear) }
    val imageView: ImageView by lazy { findViewById<ImageView>(R.id.narcan_image) }
    val buttonLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.narcan_button_layout) }
    val beginButton: ImageView by lazy { findViewById<ImageView>(R.id.narcan_begin) }

    override fun onViewInflated() {
        mAct.startLoading()
        // The "feed" argument must be a non-null String, or the cast throws.
        getFeed(arguments.get("feed") as String)
    }

    private fun getFeed(url: String) {
        if (url.startsWith("https://")) {

            NarcanController(mAct).download(url, object: ReturnDelegate<NarcanFeed> {
                override fun receive(value: NarcanFeed?) {

                    if (value != null) {
                        data = value
                        mAct.runOnUiThread(FeedReceiveRunnable(this@NarcanFragment))
                    } else {
                        // This calls the delegate's own error(), so a null feed is logged and ends
                        // the loading.
                        error("NarcanFeed Request Returned Null")
                    }

                }

                override fun error(error: String?) {
                    OCVLog.e("OCV - Key not found", error)
                    mAct.stopLoading()
                }
            })
        } else {
            // Not a remote URL: the feed value holds the JSON itself
            try {
                // A parse failure throws and lands in the catch below, leaving data as it was.
                data = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    .adapter(NarcanFeed::class.java).fromJson(url)
                // fromJson may return null, and then build is not scheduled.
                data?.let {
                    mAct.runOnUiThread { build() }
                }
            } catch (e: Exception) {

            }
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    fun build() {

        data!!.let {

            linearLayout.setBackgroundColor(Color.parseColor(it.backgroundHex))

            // Height scales with display width: a 1080 px display and a headerImageRatio of 0.5
            // give a 540 px header.
            imageView.layoutParams = LinearLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                (mAct.window.windowManager.defaultDisplay.width.toDouble() * it.headerImageRatio).toInt()
            )

            Glide
                .with(mAct)
                .load(it.headerImageURL)
                .into(imageView)

            // Clearing first keeps a repeated build from adding a second copy of every button.
            buttonLayout.removeAllViews()

            // A null button list adds no extra buttons.
            it.buttons?.let { buttons ->
                for (button in buttons) {
                    buttonLayout.addView(buildExtraButton(button))
                }
            }

            beginButton.setOnClickListener(BeginClickListener(this))
            // DOWN shows the pressed image, and both UP and CANCEL restore the unpressed one, so a
            // gesture that is cancelled still resets it.
            beginButton.setOnTouchListener { v, event ->
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        beginButton.setImageResource(R.drawable.narcan_button_pressed)
                    }
                    MotionEvent.ACTION_UP -> {
                        beginButton.setImageResource(R.drawable.narcan_button_unpressed)
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        beginButton.setImageResource(R.drawable.narcan_button_unpressed)
                    }
                }
                // Passing the event to the view's own onTouchEvent keeps its normal click
                // handling, so the click listener set above still fires; returning true alone
                // would consume the event.
                v?.onTouchEvent(event) ?: true
            }

            mAct.stopLoading()
        }

    }


    private fun buildExtraButton(buttonObj: NarcanButton): Button {
        val button = Button(mAct)
        button.setBackgroundResource(R.drawable.rounded_border_button)
        button.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        (button.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
            mAct.getDP(8),
            mAct.getDP(6),
            mAct.getDP(8),
            mAct.getDP(6)
        )
        button.elevation = mAct.getDP(3).toFloat()
        button.text = buttonObj.title
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        button.isAllCaps = false

        button.minHeight = mAct.getDP(44)

        // The colors come from the feed as a whole, not from each button; Color.parseColor throws
        // on a malformed hex string.
        data!!.let {
            button.setTextColor(Color.parseColor(it.buttonTextHex))
            button.typeface = Typeface.DEFAULT_BOLD

            val backgroundDraw = button.background

            // The existing background drawable is recolored in place rather than replaced, so the
            // rounded border resource stays the button's background.
            overrideColor(backgroundDraw, Color.parseColor(it.buttonBackgroundHex))
        }

        button.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val runner = ManifestActionRunner.getInstance(mAct)
                // The host activity must be a ManifestActivity with a loaded manifest, or the cast
                // or the !! throws.
                val manifest = (mAct as ManifestActivity).manifest!!
                // The button's action is the key into the manifest's features; a missing key
                // passes a null feature to the runner.
                runner.runFeature(manifest, manifest.features.get(buttonObj.action) as FeatureObject?, OCVDialog.currentDialog)
            }

        })

        return button
    }

    /**
     * Only gradient, shape and plain color drawables are recolored; any other type is left
     * unchanged.
     */
    private fun overrideColor(drawable: Drawable, @ColorInt colorInt: Int) {
        if (drawable is GradientDrawable) {
            drawable.setColor(colorInt)
        } else if (drawable is ShapeDrawable) {
            drawable.paint.color = colorInt

        } else if (drawable is ColorDrawable) {
            drawable.color = colorInt
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.narcan_frag
    }

    override fun onClick(v: View?) {

    }

    companion object {
        @JvmStatic
        fun newInstance(
            args: OCVArgs,
            activity: CoordinatorActivity
        ): BaseFragment = NarcanFragment().apply {
            setCoordinatorAct(activity)
            // The arguments bundle holds the OCVArgs under the "args" key.
            setArguments(Bundle().apply {
                putSerializable("args", args)
            })
        }
    }
}
