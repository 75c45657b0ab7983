// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase.kt): why a read failed.
package com.google.firebase.database

class DatabaseError internal constructor(private val cause: Exception) {
    val message: String get() = cause.message ?: cause.toString()
    fun toException() = DatabaseException(message, cause)
}

class DatabaseException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
