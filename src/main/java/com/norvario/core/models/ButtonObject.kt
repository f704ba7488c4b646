/*
 * Button label, colors and FeatureObject action; each lateinit property throws if read before it
 * is set.
 */
package com.norvario.core.models

class ButtonObject{
    lateinit var action:FeatureObject
    lateinit var title:String
    lateinit var backgroundColor:String
    lateinit var textColor:String
}
