/*
 * Shows one gallery item at full size, with smaller previews of the items before and after it, and
 * lets the user step through the list. onViewInflated reads the item list and the starting
 * position from the fragment arguments, then calls bind(). bind() redraws every view from
 * currentIndex. The preview and arrow listeners change currentIndex by one and call bind() again,
 * so items and currentIndex are the state that all handlers share. The share menu action sends the
 * current item's title and large image through the activity.
 */
package com.norvario.core.features.gallery

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.GalleryItem
import com.norvario.core.utility.OCVArgs

import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialIconView
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class GalleryDetailFragment : OCVFragment() {

    lateinit var items: Vector<GalleryItem>
    /**
     * Position in items of the item on screen; it is changed only by the navigation listeners that
     * bind() installs.
     */
    var currentIndex = 0
    lateinit var test: TextView

    /**
     * Each view is looked up on first access and then cached, so none may be touched before the
     * layout exists.
     */
    val galleryImage by lazy { findViewById(com.norvario.core.R.id.gallery_detail_image) as AppCompatImageView }
    val galleryTitle by lazy { findViewById(com.norvario.core.R.id.gallery_detail_title) as AppCompatTextView }
    val galleryPreviewCenter by lazy { findViewById(com.norvario.core.R.id.gallery_preview_center) as LinearLayout }
    val galleryPreviewLeft by lazy { findViewById(com.norvario.core.R.id.gallery_preview_left) as LinearLayout }
    val galleryPreviewRight by lazy { findViewById(com.norvario.core.R.id.gallery_preview_right) as LinearLayout }
    val galleryLeft by lazy { findViewById(com.norvario.core.R.id.gallery_detail_left) as MaterialIconView }
    val galleryRight by lazy { findViewById(com.norvario.core.R.id.gallery_detail_right) as MaterialIconView }

    /**
     * The arrow listeners stay attached after moving away, so these flags stop them. For example,
     * a listener set at index 1 still fires at index 0 but does nothing because leftClickable is
     * false.
     */
    var leftClickable = true
    var rightClickable = true

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val f = GalleryDetailFragment()
            f.setCoordinatorAct(activity)

            val ba = Bundle()
            // The whole args object is stored under the single key "args".
            ba.putSerializable("args", args)
            f.setArguments(ba)

            return f
        }
    }

    override fun setLayoutID() {
        layoutID = com.norvario.core.R.layout.gallery_detail_frag
    }

    override fun onViewInflated() {
        items = arguments.get("items") as Vector<GalleryItem>
        // An empty list makes the bounds check below fail for every index, so the fragment closes.
        if (items.isEmpty()) {
            items = Vector()
        }

        currentIndex = arguments.get("index") as Int
        // Leave the screen when the index does not point at an existing item
        if (items.size <= currentIndex || currentIndex < 0) {
            // The fragment is popped without enabling the options menu or binding any views.
            mAct.fragmentCoordinator.popBackStack(this)
        } else {
            setHasOptionsMenu(true)
            bind()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try {
            val typedValue = TypedValue()

            // The menu icons are tinted with the theme's foregroundColor attribute, which is read
            // from typedValue.data after it resolves.
            mAct.getTheme().resolveAttribute(com.norvario.core.R.attr.foregroundColor, typedValue, true)
            val color = typedValue.data
            MaterialMenuInflater.with(context)
                    .setDefaultColor(color)
                    .inflate(com.norvario.core.R.menu.menu_gallery, menu)
        } catch (e: Exception) {
            // If inflation fails, the error is only logged and the screen stays usable without a
            // menu.
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    /**
     * Any menu item triggers a share of the current item, and the call then falls through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var title = items[currentIndex].title
        var body = items[currentIndex].image!!.large
        mAct.share(title, body)

        return super.onOptionsItemSelected(item)
    }

    // Shows the current item and the previews of its neighbours
    fun bind() {
        Glide.with(mAct).load(items[currentIndex].image!!.large).into(galleryImage)
        galleryTitle.text = items[currentIndex].title

        val centerImage = galleryPreviewCenter.findViewById<AppCompatImageView>(com.norvario.core.R.id.gallery_image)
        val centerTitle = galleryPreviewCenter.findViewById<AppCompatTextView>(com.norvario.core.R.id.gallery_title)

        // The center preview repeats the main item so the strip shows where the user is.
        Glide.with(mAct).load(items[currentIndex].image!!.large).into(centerImage)
        centerTitle.text = items[currentIndex].title

        // The left preview exists only when an earlier item exists; for index 0 it is hidden.
        if (currentIndex != 0) {
            galleryPreviewLeft.visibility = View.VISIBLE
            leftClickable = true
            galleryLeft.alpha = 1f

            val leftImage = galleryPreviewLeft.findViewById<AppCompatImageView>(com.norvario.core.R.id.gallery_image)
            val leftTitle = galleryPreviewLeft.findViewById<AppCompatTextView>(com.norvario.core.R.id.gallery_title)

            val layoutParams = leftImage.layoutParams
            // The preview image and its title get the same width so the title sits under the
            // square thumbnail.
            layoutParams.width = mAct.getDP(65)
            layoutParams.height = mAct.getDP(65)

            Glide.with(mAct).load(items[currentIndex - 1].image!!.large).into(leftImage)
            leftTitle.text = items[currentIndex - 1].title
            leftTitle.setWidth(mAct.getDP(65))

            // The preview image is tapped without checking the flag because it is visible only
            // when an earlier item exists.
            leftImage.setOnClickListener {
                currentIndex--
                bind()
            }

            galleryLeft.setOnClickListener {
                if (leftClickable) {
                    currentIndex--
                    bind()
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the preview's space, so the center preview does not
            // shift.
            galleryPreviewLeft.visibility = View.INVISIBLE
            leftClickable = false
            galleryLeft.alpha = .25f
        }
        // For example, with 5 items the right side shows for indices 0 to 3 and hides at 4.
        if (currentIndex < items.size - 1) {
            galleryPreviewRight.visibility = View.VISIBLE
            rightClickable = true
            galleryRight.alpha = 1f

            val rightImage = galleryPreviewRight.findViewById<AppCompatImageView>(com.norvario.core.R.id.gallery_image)
            val rightTitle = galleryPreviewRight.findViewById<AppCompatTextView>(com.norvario.core.R.id.gallery_title)

            val layoutParams = rightImage.layoutParams
            layoutParams.width = mAct.getDP(65)
            layoutParams.height = mAct.getDP(65)

            Glide.with(mAct).load(items[currentIndex + 1].image!!.large).into(rightImage)
            rightTitle.text = items[currentIndex + 1].title
            rightTitle.setWidth(mAct.getDP(65))

            rightImage.setOnClickListener {
                currentIndex++
                bind()
            }

            galleryRight.setOnClickListener {
                if (rightClickable) {
                    currentIndex++
                    bind()
                }
            }
        } else {
            galleryPreviewRight.visibility = View.INVISIBLE
            rightClickable = false
            galleryRight.alpha = .25f
        }
    }

    override fun onClick(view: View) {

    }
}
