/*
 * Holds a customization's name and Int icon; equality compares both.
 */
package com.fenvitia.avatarbuilder

data class Customizations(
    val customizationName: String,
    val customizationIcon: Int
)
