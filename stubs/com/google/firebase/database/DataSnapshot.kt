// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase.kt): one node of the
// sample tree. getValue(Class) fills a new instance (no-argument constructor) field by field from
// the node's keys, skipping unknown keys; a Date is read from epoch milliseconds.
package com.google.firebase.database

import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType
import java.util.Date

class DataSnapshot internal constructor(val key: String?, private val value: Any?) {

    fun exists() = value != null && value != JSONObject.NULL

    fun child(path: String): DataSnapshot =
        path.split('/').filter { it.isNotEmpty() }.fold(this) { node, name ->
            DataSnapshot(name, (node.value as? JSONObject)?.opt(name))
        }

    val children: Iterable<DataSnapshot>
        get() = when (value) {
            is JSONObject -> value.keys().asSequence().map { DataSnapshot(it, value.get(it)) }.toList()
            is JSONArray -> (0 until value.length()).map { DataSnapshot(it.toString(), value.get(it)) }
            else -> listOf()
        }

    val childrenCount: Long get() = children.count().toLong()

    /**
     * This stub returns org.json's JSONObject or JSONArray for object or array nodes, unlike
     * Firebase, which returns Map and List values.
     */
    fun getValue(): Any? = if (exists()) value else null

    fun <T> getValue(valueType: Class<T>): T? = if (exists()) valueType.cast(convert(value, valueType, null)) else null

    private fun convert(raw: Any?, type: Class<*>, generic: java.lang.reflect.Type?): Any? = when {
        raw == null || raw == JSONObject.NULL -> null
        // This stub turns any value, such as a number, into its text, whereas Firebase's class
        // mapper fails when converting a number to a String.
        type == String::class.java -> raw.toString()
        type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> (raw as Number).toInt()
        type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> (raw as Number).toLong()
        type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> (raw as Number).toDouble()
        type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> raw as Boolean
        type == Date::class.java -> Date((raw as Number).toLong())
        List::class.java.isAssignableFrom(type) -> {
            val element = ((generic as? ParameterizedType)?.actualTypeArguments?.firstOrNull() as? Class<*>)
                ?: String::class.java
            DataSnapshot(key, raw).children.map { convert(it.value, element, null) }
        }
        raw is JSONObject -> {
            val instance = type.getDeclaredConstructor().newInstance()
            for (field in fieldsOf(type)) {
                if (raw.has(field.name)) {
                    field.isAccessible = true
                    field.set(instance, convert(raw.get(field.name), field.type, field.genericType))
                }
            }
            instance
        }
        else -> raw
    }

    private fun fieldsOf(type: Class<*>): List<Field> =
        generateSequence(type) { it.superclass }.takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }.toList()
}
