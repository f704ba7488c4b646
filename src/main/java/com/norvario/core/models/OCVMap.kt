/*
 * Holds the data for one map: the pins, the pin types that style them, two levels of filters, tags
 * and a date range. PinType.getMarker builds a 100 by 100 marker bitmap by tinting a copy of a
 * shared pin backing from PinColors and drawing a PinIcons sprite over it. The backing and the
 * sprites are decoded once on first use and cached in companion objects, so every instance shares
 * them for the life of the process. getPinType resolves a pin's type by name, falling back to a
 * built-in default, and Pin feeds Google Maps clustering through ClusterItem.
 */
package com.norvario.core.models

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Matrix
import android.graphics.Paint

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.norvario.core.R

import java.io.Serializable
import java.util.HashMap
import java.util.HashSet
import java.util.Vector

class OCVMap(feed: String) : Serializable
{
    // One row of a pin's contact list. For HEADER rows built by getContactInformation, the section
    // title is in data and name stays empty.
    class ContactInfo : Serializable
    {
        enum class DataType
        {
            EMAIL,
            LINK,
            PHONE,
            IMAGE,
            HEADER,
            TWITTER,
            FACEBOOK}

        var name: String = ""
        var data: String = ""
        // Defaults to PHONE, so an entry whose type is never set is treated as a phone.
        var dataType: DataType = DataType.PHONE
    }

    // Sorting goes by name alone, but equality also compares the secondary list and checked. Two
    // filters with the same name and different checked states compare as 0 yet are unequal.
    class Filter : Comparable<Filter>, Serializable
    {
        companion object
        {
            // Shared by all filters. Reading either one before it is assigned throws
            // UninitializedPropertyAccessException.
            lateinit var primaryTitle: String
            lateinit var secondaryTitle: String
        }
        var name: String = ""
        var filterSecondary: Vector<Filter> = Vector<Filter>()
        var checked = false

        override fun compareTo(other: Filter): Int
        {
            return this.name.compareTo(other.name)
        }

        override fun equals(other: Any?): Boolean
        {
            if(this === other) return true
            if(other !is Filter) return false

            if(this.name != other.name) return false
            // Vector equality compares element by element, so this check recurses through the
            // nested filters.
            if(this.filterSecondary != other.filterSecondary) return false
            if(this.checked != other.checked) return false

            return true
        }

        // The hash includes checked, so toggling a Filter that is already in a HashSet or HashMap
        // leaves it under a stale hash.
        override fun hashCode(): Int
        {
            var result = name.hashCode()
            result = 31 * result + filterSecondary.hashCode()
            result = 31 * result + checked.hashCode()
            return result
        }
    }

    class Tag : Serializable
    {
        var name: String = ""
        var checked = false
    }

    class PinType : Serializable
    {
        companion object
        {
            // A "userGenerated" type gets the plain pinred drawable with no tint or icon. Every
            // other type is composed from its color and icon.
            fun getMarker(pinType: PinType, resources: Resources): Bitmap
            {
                if(pinType.name.equals("userGenerated"))
                    return BitmapFactory.decodeResource(resources, R.drawable.pinred)
                else
                {
                    val icon = pinType.pinIcon.getIcon(resources) //Retrieve the pin icon image from the sprites
                    val pinBackground = pinType.pinColor.getPinBackground(resources) //Retrieve the pin backing and apply color filter

                    //Draw icon on pin backing bitmap and return it as a marker
                    var bmOverlay = Bitmap.createBitmap(pinBackground.width,
                            pinBackground.height,
                            pinBackground.config!!)
                    var canvas = Canvas(bmOverlay)
                    canvas.drawBitmap(pinBackground, Matrix(), null)
                    //Scale icon to the pin backing
                    var sourceScaling = Matrix()
                    var canvasWidth = bmOverlay.width
                    var canvasHeight = bmOverlay.height
                    // Scales the sprite relative to a 150 pixel reference. On a 300 by 450 backing
                    // it scales by 2 and 3, drawn from the top left corner.
                    sourceScaling.postScale(canvasWidth / 150f, canvasHeight / 150f)

                    //Overlay icon onto the pin backing
                    canvas.drawBitmap(icon, sourceScaling, null)

                    var desiredSize = 100
                    var sourceSizeX = bmOverlay.width
                    var sourceSizeY = bmOverlay.height
                    var finalScaling = Matrix()

                    // Forces the marker to 100 by 100 whatever the aspect ratio. A 200 by 300
                    // overlay scales by 0.5 and about 0.333.
                    finalScaling.postScale(desiredSize.toFloat() / sourceSizeX, desiredSize.toFloat() / sourceSizeY)
                    var newBitmap = Bitmap.createBitmap(bmOverlay, 0, 0, sourceSizeX, sourceSizeY, finalScaling, false)

                    // Frees the overlay's pixel memory once the resized copy exists. The cached
                    // sprite is not recycled here and must stay usable.
                    bmOverlay.recycle()
                    return newBitmap
                }
            }
        }

        var pinColor: PinColors = PinColors.RED
        var pinIcon: PinIcons = PinIcons.WHITECIRCLE
        var name: String = ""
        var checked: Boolean = false

        override fun equals(other: Any?): Boolean
        {
            // Equality looks only at name, so types that differ only in color or icon are equal.
            if(other !is PinType)
                return false
            return name == other.name
        }

        override fun hashCode(): Int
        {
            var result = name.hashCode()
            result = 31 * result + pinIcon.hashCode()
            result = 31 * result + pinColor.hashCode()
            return result
        }

        // Each entry stores a hex string that getPinColor parses on every call.
        enum class PinColors(private val hex: String)
        {
            REDORANGE("#f44236"),
            HOTPINK("#e91f63"),
            PURPLE("#9c28b1"),
            BLUE("#3f51b5"),
            TURQUOISE("#01bcd5"),
            LIGHTGREEN("#4cb050"),
            YELLOW("#e3c800"),
            ORANGE("#ff9700"),
            BROWN("#795547"),
            LIGHTGRAY("#9e9e9e"),
            BLACK("#000000"),
            SEAGREEN("#0e5c68"),
            GREEN("#3f652d"),
            ADOBE("#933304"),
            GRAY("#3a3c3e"),
            RED("#98041b"),
            FLATPURPLE("#593482"),
            FLATPINK("#ee62a2"),
            TAN("#f0a30a"),
            LIMEGREEN("#a4c400");

            fun getPinColor(): Int
            {
                return Color.parseColor(hex)
            }


            /**
             * Decodes the reference pin on first use, then tints a mutable copy so the cached
             * original stays unchanged.
             */
            fun getPinBackground(resources: Resources): Bitmap
            {
                if(referencePin == null)
                    PinColors.setReferencePin(resources)

                // The copy must be mutable because a Canvas can only draw into a mutable bitmap.
                var bitmap = PinColors.referencePin?.copy(PinColors.referencePin?.config!!, true) as Bitmap
                var paint = Paint()
                // LightingColorFilter multiplies each channel by the pin color's channel over 255
                // and adds the add color. Here add is 1, which adds 1 to blue only. With BLUE, a
                // white pixel becomes (63, 81, 182) and black stays nearly black.
                paint.colorFilter = LightingColorFilter(this.getPinColor(), 1)
                Canvas(bitmap).drawBitmap(bitmap, 0f, 0f, paint)
                return bitmap
            }

            companion object
            {
                // Null until the first getPinBackground or setReferencePin call, and then reused
                // by all colors.
                var referencePin: Bitmap? = null

                fun setReferencePin(resources: Resources)
                {
                    PinColors.referencePin = BitmapFactory.decodeResource(resources, R.drawable.pin)
                }
            }
        }

        // getIcon indexes the sprites by ordinal, so the entries must follow the left to right
        // order of the spritesheet. Inserting or reordering entries shifts every later icon.
        enum class PinIcons
        {
            ANIMAL,
            ARSON,
            ASSAULT,
            BURGLARY,
            BUSINESS,
            CAPITALX,
            CAR,
            CHECKMARK,
            CONSTRUCTION,
            COURTHOUSE,
            DISTURBINGTHEPEACE,
            DOLLAR,
            DRUGS,
            DUI,
            EMA,
            FEMALE,
            FILLEDCIRCLE,
            FIREDEPARTMENT,
            FRAUD,
            HANDICAP,
            HOMICIDE,
            HOSPITAL,
            HOUSE,
            INFORMATION,
            JAIL,
            LETTERC,
            LETTERP,
            LETTERS,
            LIBRARY,
            MALE,
            MOTORVEHICLETHEFT,
            PARKING,
            PLANE,
            POLICESTATION,
            RECREATIONALACTIVITIES,
            RESTAURANT,
            ROBBERY,
            SANDBAG,
            SCHOOL,
            SEXOFFENDERS,
            SHELTERS,
            SHERIFF,
            SPORTS,
            STAR,
            THEFTLARCENY,
            TRAFFICCONE,
            TREE,
            VANDALISM,
            VEHICLEBREAKIN,
            WEAPONS,
            WHITECIRCLE;

            // Cuts the sheet on the first call, and later calls return the cached sprite.
            fun getIcon(resources: Resources): Bitmap
            {
                if(sprites == null)
                    setIcons(resources)

                return sprites!![ordinal]
            }

            companion object
            {
                private lateinit var spritesheet: Bitmap
                // Null until setIcons runs; getIcon uses this null check to decide whether to
                // load.
                private var sprites: Vector<Bitmap>? = null

                //Cut the spritesheet into square icons, one per enum entry in ordinal order
                fun setIcons(resources: Resources)
                {
                    val options = BitmapFactory.Options()
                    // Turning off density scaling keeps the decoded sheet at its pixel size, so
                    // the crop offsets match the layout.
                    options.inScaled = false
                    spritesheet = BitmapFactory.decodeResource(resources, R.drawable.spritesheet, options)
                    val size = spritesheet.height
                    sprites = Vector()
                    // Cells are square, with sides equal to the sheet height. The range runs 51
                    // times, once per entry. With a 64 pixel height, i goes 0, 64, …, 3200, so the
                    // sheet must be at least 3264 pixels wide or createBitmap throws.
                    for(i in 0..size * 50 step size)
                    {
                        sprites?.add(Bitmap.createBitmap(spritesheet, i, 0, size, size))
                    }
                }
            }
        }
    }

    class Image : Serializable
    {
        var small: String = ""
        var large: String = ""
    }

    class Extra : Serializable
    {
        var name: String = ""
        var value: String = ""
    }

    // Exposes position and title to the clustering library. Its HTML snippet comes from
    // getPrettyPrintSnippet instead of getSnippet.
    class Pin() : Serializable, ClusterItem
    {
        var pinID: String = ""
        var latitude: Double = 0.0
        var longitude: Double = 0.0
        var name: String = ""
        var address: String = ""
        var subtitle: String = ""
        var pinTypeName : String = ""
        var primaryFilter : String = ""
        var secondaryFilter : String = ""
        var description : String = ""
        var facebookLink : String = ""
        var twitterHandle : String = ""
        var favorited = false
        var directions = true
        var startDate : Long = 0
        var endDate : Long = 0
        var tags : Vector<String> = Vector()
        var emails : Vector<ContactInfo> = Vector()
        var links : Vector<ContactInfo> = Vector()
        var phones : Vector<ContactInfo> = Vector()
        var images : Vector<Image> = Vector()
        var extras : Vector<Extra> = Vector()

        // Builds an HTML fragment. Description and address lines appear only if they hold
        // something besides spaces, and the coordinates always appear. For example, description
        // "Open daily" with a blank address gives "<b>Description: </b>Open daily<br/><b>Lat/Long:
        // </b>40.0, -75.0". The result is never null.
        fun getPrettyPrintSnippet(): String?
        {
            val snippet = StringBuilder()
            // Only space characters are stripped, so a value of tabs or newlines still counts as
            // present.
            snippet.append(if (description != "" && description.replace(" ".toRegex(), "") != "") "<b>Description: </b>$description<br/>" else "")
                    .append(if (address != "" && address.replace(" ".toRegex(), "") != "") "<b>Address: </b>$address<br/>" else "")
                    .append("<b>Lat/Long: </b>").append(latitude).append(", ").append(longitude)
            return snippet.toString()
        }
        override fun getPosition(): LatLng
        {
            return LatLng(this.latitude, this.longitude)
        }

        override fun getTitle(): String
        {
            return this.name
        }

        override fun getSnippet(): String?
        {
            return null
        }

        // Flattens contact data into one list in a fixed section order: Phones, Emails, Links,
        // Social Media. A header is added only when its section has entries. Two phones plus a
        // Twitter handle give [Phones header, phone, phone, Social Media header, Twitter]. Entries
        // from the vectors are added by reference.
        fun getContactInformation(): Vector<ContactInfo>
        {
            val contactInformation = Vector<ContactInfo>()

            if(this.phones.size > 0)
            {
                val header = ContactInfo()
                header.data = "Phones"
                header.dataType = ContactInfo.DataType.HEADER
                contactInformation.add(header)
                contactInformation.addAll(this.phones)
            }

            if(this.emails.size > 0)
            {
                val header = ContactInfo()
                header.data = "Emails"
                header.dataType = ContactInfo.DataType.HEADER
                contactInformation.add(header)
                contactInformation.addAll(this.emails)
            }

            if(this.links.size > 0)
            {
                val header = ContactInfo()
                header.data = "Links"
                header.dataType = ContactInfo.DataType.HEADER
                contactInformation.add(header)
                contactInformation.addAll(this.links)
            }

            // One header covers both social fields, and it appears if either field is set.
            if(this.facebookLink != "" || this.twitterHandle != "")
            {
                val header = ContactInfo()
                header.data = "Social Media"
                header.dataType = ContactInfo.DataType.HEADER
                contactInformation.add(header)

                if(this.facebookLink != "")
                {
                    val facebook = ContactInfo()
                    facebook.data = this.facebookLink
                    facebook.dataType = ContactInfo.DataType.FACEBOOK
                    facebook.name = "Facebook"
                    contactInformation.add(facebook)
                }

                if(this.twitterHandle != "")
                {
                    val twitter = ContactInfo()
                    twitter.data = this.twitterHandle
                    twitter.dataType = ContactInfo.DataType.TWITTER
                    twitter.name = "Twitter"
                    contactInformation.add(twitter)
                }
            }

            return contactInformation
        }
    }

    // Gives every primary filter with a matching name the same Vector instance, so later changes
    // to that vector show in each one. If no name matches, nothing changes.
    fun setSecondaryFilter(primaryFilterTitle: String, secondaryFilters: Vector<Filter>)
    {
        for(filter in this.filters)
        {
            if (filter.name == primaryFilterTitle)
            {
                filter.filterSecondary = secondaryFilters
            }
        }
    }

    // Gathers secondary filters under checked primaries, skipping blank names and entries equal to
    // one already taken. Equality includes checked, so same-named filters in different states both
    // survive. Passing through the HashSet loses order, which the name sort then restores.
    fun getSecondaryFilters(): Vector<Filter>
    {
        val filtersTemp = Vector<Filter>()

        for(filterPrimary in this.filters)
        {
            if (filterPrimary.checked)
            {
                for (filterSecondary in filterPrimary.filterSecondary)
                {
                    if (!filterSecondary.name.isBlank() && !filtersTemp.contains(filterSecondary))
                    {
                        filtersTemp.add(filterSecondary)
                    }
                }
            }
        }

        val filters = Vector<Filter>(HashSet(filtersTemp))
        filters.sort()

        return filters
    }

    // "userGenerated" gets a new type whose look getMarker ignores. Other names are matched
    // against each stored type's name field, not its map key. With no match, a new "Default" type
    // with RED and FILLEDCIRCLE is returned without being stored, so each call makes a new object.
    fun getPinType(name: String): PinType
    {
        if(name.equals("userGenerated"))
        {
            val pinType = OCVMap.PinType()
            pinType.name = name
            return pinType
        }

        for(key in pinTypes.keys)
        {
            val pinType = pinTypes[key]

            if(pinType!!.name == name)
                return pinTypes[key]!!
        }

        val defaultPinType = OCVMap.PinType()
        defaultPinType.name = "Default"
        defaultPinType.pinColor = PinType.PinColors.RED
        defaultPinType.pinIcon = PinType.PinIcons.FILLEDCIRCLE

        return defaultPinType
    }

    var filters: Vector<Filter> = Vector()
    var filteredPins: Vector<Pin>? = null

    // getPinType searches the values by their name field, so a key need not equal its type's name.
    var pinTypes: HashMap<String, PinType> = HashMap()

    var pager = 0

    var tags: Vector<Tag> = Vector()

    var minDate: Long = 0

    var maxDate: Long = 0

    var filter: String = ""

    var showsWeatherRadar = false

    var filtering = false

    var searchFavorites = false

    var pins: Vector<Pin> = Vector()
}
