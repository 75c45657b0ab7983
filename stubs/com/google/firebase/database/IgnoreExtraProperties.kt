// Stand-in for the Firebase Realtime Database client (not served here): marks a data class whose
// unknown JSON properties are skipped when the sample tree is read.
package com.google.firebase.database

@Target(AnnotationTarget.CLASS)
annotation class IgnoreExtraProperties
