// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase.kt): a path in the
// sample tree; a single-value listener gets the snapshot at that path at once.
package com.google.firebase.database

class DatabaseReference internal constructor(private val path: String) {

    val key: String? get() = path.substringAfterLast('/').ifEmpty { null }

    fun child(pathString: String) = DatabaseReference(listOf(path, pathString.trim('/')).filter { it.isNotEmpty() }.joinToString("/"))

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val tree = try {
            FirebaseDatabase.readTree()
        } catch (e: Exception) {
            listener.onCancelled(DatabaseError(e))
            return
        }
        // Synchronous here; Firebase calls back asynchronously.
        listener.onDataChange(DataSnapshot(key, tree).child(path))
    }
}
