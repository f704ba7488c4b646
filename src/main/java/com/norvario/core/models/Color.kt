package com.norvario.core.models

import com.squareup.moshi.JsonQualifier

/**
 * Marks an Int colour that is written as a "#rrggbb" hex string in JSON (see ColorAdapter).
 */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class Color
