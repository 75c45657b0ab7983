@file:JvmName("AvatarParamsKt")

package com.fenvitia.avatarbuilder

import java.security.SecureRandom

/**
 * Collects constant names in declaration order. enumConstants is null-checked, so a class that is
 * not an enum gives an empty list.
 */
fun <T : Enum<*>> getValues(clazz: Class<T>): List<String> {
    val list = arrayListOf<String>()
    clazz.enumConstants?.forEach { list.add(it.name) }
    return list
}

/**
 * Picks every constant with equal chance. An enum with no constants makes nextInt throw, since its
 * bound must be positive.
 */
inline fun <reified T : Enum<*>> randomEnum(clazz: Class<T> = T::class.java): T {
    val x = SecureRandom()
    val constants = clazz.enumConstants
    val index = x.nextInt(constants.size)
    return constants[index]
}

// Turns a constant name like TINY_GLASSES into camelCase ("tinyGlasses").
fun Enum<*>.value(): String {
    var camelKey = this.toString().lowercase()
    // A name with no underscore is returned only lowercased, so HEART gives "heart".
    return if (camelKey.split("_").size > 1) {
        val array = camelKey.split("_")
        val sb = StringBuilder()
        for (index in 0 until array.size) {
            // Words after the first get their first letter uppercased, e.g. LEFT_TWITCH gives
            // "left" + "Twitch".
            val n = if (index == 0) array[index] else array[index].capitalize()
            sb.append(n)
        }
        camelKey = sb.toString()
        camelKey
    } else {
        camelKey
    }
}
