package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * This class represents the auxiliary data to be used for rendering the submenu on tile-format
 */
@Suppress("unused")
data class KTileMenuDependencies(

    /**This value sets the cell background color including the cell item*/
    @field:Json(name = "cellHex")
    @Color
    val cellHex: Int?,

    /**This value sets the line color between cells */
    @field:Json(name = "lineHex")
    @Color
    val lineHex: Int?,

    /**This value sets the number of columns of the tile*/
    @field:Json(name = "numberOfColumns")
    val numberOfColumns: String?,

    /**This value sets if a line would be visible between cells of a tile*/
    @field:Json(name = "shouldShowLines")
    val shouldShowLines: String?,

    /**This value sets if the cell is small*/
    @field:Json(name = "beSmall")
    val beSmall: String?,

    /**This value sets if the cell is full*/
    @field:Json(name = "beFull")
    val beFull: String?

)
