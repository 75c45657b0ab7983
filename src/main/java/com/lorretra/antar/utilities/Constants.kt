/*
 * Holds string keys as companion-object properties; each value is its own name in lower case.
 */
package com.lorretra.antar.utilities

class Constants {
    companion object {

        val TOPIC_ID = "topic_id"

        val PARENT_ID = "parent_id"


        val RATING_DONE_KEY = "rating_done_key"

        val TOTAL_SESSION_CREATED_KEY = "total_session_created_key"

        val TITLE = "title"

        val IMAGE_PATH = "image_path"

    }
}
