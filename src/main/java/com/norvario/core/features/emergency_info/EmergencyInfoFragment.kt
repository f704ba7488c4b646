package com.norvario.core.features.emergency_info

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.error.OCVLog
import com.norvario.core.models.EmergencyInfoFeed
import com.norvario.core.models.MyInfoData
import com.norvario.core.parsers.EmergencyInfoController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.Serializable
import java.util.Vector

class EmergencyInfoFragment : OCVFragment() {

    /**
     * The three views are looked up lazily on first access, so they must not be touched before the
     * layout is inflated; build is their first reader.
     */
    val viewPager: ViewPager by lazy {
        findViewById<ViewPager>(R.id.emergency_viewPager)
    }

    val tabLayout: TabLayout by lazy {
        findViewById<TabLayout>(R.id.emergency_tab)
    }

    val shareButton: Button by lazy {
        findViewById<Button>(R.id.emergency_share_button)
    }

    lateinit var feed: String

    /**
     * Holds the parsed feed; it stays null until getFeed succeeds and is handed to the checklist
     * page when the adapter creates that page.
     */
    var data: EmergencyInfoFeed? = null

    companion object {
        /**
         * Creates EmergencyInfoFragment instance using OCVArgs
         *
         * @param args arguments for the fragment
         * @param activity CoordinatorActivity to be added to
         * @return EmergencyInfoFragment
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = EmergencyInfoFragment()
            fragment.setCoordinatorAct(activity)
            // The whole OCVArgs object travels in the arguments bundle under the single key args.
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.emergency_info_frag
    }

    override fun onClick(v: View?) {
    }

    override fun onViewInflated() {
        // The loading indicator starts before the feed is fetched; the feed argument holds either
        // an https URL or a JSON string.
        mAct.startLoading()
        getFeed(arguments["feed"] as String)
    }

    /**
     * Gets feed through EmergencyInfoController
     *
     * @param url: feed data - either url or JSON string
     */
    private fun getFeed(url: String) {
        if (url.startsWith("https://")) {
            EmergencyInfoController(mAct).download(
                url,
                object : ReturnDelegate<EmergencyInfoFeed> {
                    override fun receive(dataFeed: EmergencyInfoFeed?) {

                        // Inside the delegate, error resolves to the delegate's own error method
                        // rather than Kotlin's top-level error, so a null feed is logged instead
                        // of thrown.
                        dataFeed?.let {
                            data = dataFeed
                            // The download callback may arrive off the main thread, so build is
                            // posted to the UI thread.
                            mAct.runOnUiThread { this@EmergencyInfoFragment.build() }

                        } ?: error("EmergencyPlanFeed Request Returned Null")
                    }

                    override fun error(error: String?) {
                        OCVLog.e("OCV - Key not found", error)
                    }
                }
            )
        } else {
            try {
                // KotlinJsonAdapterFactory lets Moshi map JSON onto the Kotlin EmergencyInfoFeed
                // class by reflection; a new Moshi instance is built on each call.
                val moshi =
                    Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter =
                    moshi.adapter(EmergencyInfoFeed::class.java)
                data = jsonAdapter.fromJson(url)

                // build runs only when parsing produced a non-null feed; for example, the JSON
                // literal null leaves data null and nothing is built.
                data?.let { mAct.runOnUiThread { this@EmergencyInfoFragment.build() } }
            } catch (err: Exception) {
            }
        }
    }

    /**
     * Position 0 is the contacts page and every other position is the checklist page; getCount
     * fixes the pager at two pages.
     */
    private inner class EmergencyAdapter(manager: FragmentManager) :
        FragmentStatePagerAdapter(manager) {

        override fun getItem(position: Int): Fragment {
            var frag: Fragment
            // Both pages receive the same title, toolbar flag, analytics id and feed; only the
            // checklist page also gets data, read at the moment that page is created.
            if (position == 0) {
                val args = OCVArgs(
                    SerialPair("title", arguments["title"] as Serializable?),
                    SerialPair("toolbar", usesToolbar as Serializable),
                    SerialPair("analyticsID", arguments["analyticsID"] as Serializable?),
                    SerialPair("feed", arguments["feed"] as Serializable?),
                )
                frag = EmergencyContactsFragment.newInstance(args, mAct)
            } else {
                val args = OCVArgs(
                    SerialPair("title", arguments["title"] as Serializable?),
                    SerialPair("toolbar", usesToolbar as Serializable),
                    SerialPair("analyticsID", arguments["analyticsID"] as Serializable?),
                    SerialPair("feed", arguments["feed"] as Serializable?),
                    SerialPair("data", data as Serializable?),
                )
                frag = EmergencyChecklistFragment.newInstance(args, mAct)
            }
            return frag
        }

        override fun getPageTitle(position: Int): CharSequence? {
            if (position == 0) return "Contacts"
            return "Checklist"
        }

        override fun getCount(): Int {
            return 2
        }
    }

    /**
     * Builds screen components and adds listeners
     */
    internal fun build() {
        // Stops a callback that arrives after the fragment has been detached, when its views and
        // child fragment manager can no longer be used.
        if (!isAdded) {
            return
        }
        // Example: a light nav bar colour gives black tabs and a black indicator; a dark one, such
        // as deep blue, becomes the selected tab text, indicator and share button colour, while
        // unselected tab text stays black.
        var tabColor = Color.BLACK
        if (!mAct.isLightColor(mAct.navBarColor)) {
            tabColor = mAct.navBarColor
        }

        tabLayout.setTabTextColors(Color.BLACK, tabColor)
        tabLayout.setSelectedTabIndicatorColor(tabColor)

        mAct.updateBGToColor(findViewById(R.id.emergency_share_button), tabColor)

        // The child fragment manager makes the page fragments belong to this fragment;
        // setupWithViewPager with autoRefresh true takes the tab titles from getPageTitle.
        val adapter = EmergencyAdapter(childFragmentManager)
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager, true)

        shareButton.setOnClickListener { shareFeature() }
    }

    private fun shareFeature() {
        var shareBody = "Checklist: \n"

        // Precondition: a Vector of checklist items must already be stored under emergencyInfo and
        // checklistItems, because the !! throws when the entry is missing.
        val checklistItems =
            mAct.transactionCoordinator.load("emergencyInfo", "checklistItems") as Vector<EmergencyChecklistFragment.EmergencyChecklistItem>?
        checklistItems!!.apply {
            this.forEach {
                // Items with viewType 0 are section headers and all others are entries. Example:
                // header "Water" adds "\n\nWater\n", and a checked entry "Jugs" with description
                // "3 gallons" adds "\n✓ Jugs: 3 gallons"; an unchecked entry uses X instead.
                if (it.viewType == 0) shareBody += "\n\n${it.sectionTitle}\n"
                if (it.viewType != 0) {
                    shareBody += if (it.isCheckmarked) {
                        "\n✓ "
                    } else {
                        "\nX "
                    }
                    shareBody += it.title
                    shareBody += ": ${it.description}"
                }
            }
        }

        shareBody += "\n\n"

        // When no contact data is stored, a freshly constructed MyInfoData is used in its place.
        val parsedData =
            mAct.transactionCoordinator.load("emergencyInfo", "emergencyContactData") as MyInfoData?
                ?: MyInfoData()
        parsedData.apply {
            // Each contact category follows the same shape. It is skipped when its list is null or
            // empty; otherwise it adds a header, one line per non-empty field of each item, and
            // trailing blank lines. Family entries also include relation and home phone.
            if (!familyItems.isNullOrEmpty()) {
                val familyItems = this.familyItems
                shareBody += "Family Contacts: \n"
                familyItems?.let {
                    for (it in familyItems) {
                        if (!it.title.isNullOrEmpty())
                            shareBody += "Name: ${it.title}\n"
                        if (!it.type.isNullOrEmpty())
                            shareBody += "Relation: ${it.type}\n"
                        if (!it.address.isNullOrEmpty())
                            shareBody += "Address: ${it.address}\n"
                        if (!it.phone.isNullOrEmpty())
                            shareBody += "Phone: ${it.phone}\n"
                        if (!it.homePhone.isNullOrEmpty())
                            shareBody += "Home Phone: ${it.homePhone}\n"
                    }
                }
                shareBody += "\n\n"
            }

            // Medical entries label type as Relation and add a description line instead of a home
            // phone.
            if (!medicalItems.isNullOrEmpty()) {
                val medicalItems = this.medicalItems
                shareBody += "Medical Contacts: \n"
                medicalItems?.let {
                    for (it in medicalItems) {
                        if (!it.title.isNullOrEmpty())
                            shareBody += "Name: ${it.title}\n"
                        if (!it.type.isNullOrEmpty())
                            shareBody += "Relation: ${it.type}\n"
                        if (!it.address.isNullOrEmpty())
                            shareBody += "Address: ${it.address}\n"
                        if (!it.phone.isNullOrEmpty())
                            shareBody += "Phone: ${it.phone}\n"
                        if (!it.description.isNullOrEmpty())
                            shareBody += "Description: ${it.description}\n"
                    }
                }
                shareBody += "\n\n"
            }

            // Insurance entries label type as Insurance Type and have no address line.
            if (!insuranceItems.isNullOrEmpty()) {
                val insuranceItems = this.insuranceItems
                shareBody += "Insurance Contacts: \n"
                insuranceItems?.let {
                    for (it in insuranceItems) {
                        if (!it.title.isNullOrEmpty())
                            shareBody += "Name: ${it.title}\n"
                        if (!it.type.isNullOrEmpty())
                            shareBody += "Insurance Type: ${it.type}\n"
                        if (!it.phone.isNullOrEmpty())
                            shareBody += "Phone: ${it.phone}\n"
                        if (!it.description.isNullOrEmpty())
                            shareBody += "Description: ${it.description}\n"
                    }
                }
                shareBody += "\n\n"
            }

            // Out-of-town entries list only name, phone and description.
            if (!outOfTownItems.isNullOrEmpty()) {
                val outOfTownItems = this.outOfTownItems
                shareBody += "Out of Town Contacts: \n"
                outOfTownItems?.let {
                    for (it in outOfTownItems) {
                        if (!it.title.isNullOrEmpty())
                            shareBody += "Name: ${it.title}\n"
                        if (!it.phone.isNullOrEmpty())
                            shareBody += "Phone: ${it.phone}\n"
                        if (!it.description.isNullOrEmpty())
                            shareBody += "Description: ${it.description}\n"
                    }
                }
                shareBody += "\n\n"
            }

            // Location entries print phone before address, unlike the family and medical sections.
            if (!locationItems.isNullOrEmpty()) {
                val locationItems = this.locationItems
                shareBody += "Location Contacts: \n"
                locationItems?.let {
                    for (it in locationItems) {
                        if (!it.title.isNullOrEmpty())
                            shareBody += "Name: ${it.title}\n"
                        if (!it.phone.isNullOrEmpty())
                            shareBody += "Phone: ${it.phone}\n"
                        if (!it.address.isNullOrEmpty())
                            shareBody += "Address: ${it.address}\n"
                        if (!it.description.isNullOrEmpty())
                            shareBody += "Description: ${it.description}\n"
                    }
                }
                shareBody += "\n\n"
            }
        }

        // The finished text goes to the activity's share method; it always begins with the
        // checklist section, even when no contact category is present.
        mAct.share(shareBody)
    }
}
