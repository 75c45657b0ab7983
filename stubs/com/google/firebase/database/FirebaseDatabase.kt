// Stand-in for the Firebase Realtime Database client (com.google.firebase.database, not served
// here): instead of a server it reads the whole sample tree from a JSON file on this machine.
// Setting: the system property "antar.samples" holds the file's path; when it is unset or the
// file does not exist, the tree is empty. No network.
package com.google.firebase.database

import org.json.JSONObject
import java.io.File

class FirebaseDatabase private constructor() {

    fun getReference(path: String): DatabaseReference = DatabaseReference(path.trim('/'))

    fun getReference(): DatabaseReference = DatabaseReference("")

    companion object {
        const val SAMPLES_FILE_PROPERTY = "antar.samples"
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance

        internal fun readTree(): Any? {
            val file = System.getProperty(SAMPLES_FILE_PROPERTY)?.let { File(it) }
            if (file == null || !file.isFile) return null
            return JSONObject(file.readText())
        }
    }
}
