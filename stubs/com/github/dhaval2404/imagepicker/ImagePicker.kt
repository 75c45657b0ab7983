// Stand-in for com.github.dhaval2404:imagepicker (not served by the registry), with only the members
// ChatFragment calls. start() opens the system's image pick; getFilePath() copies the picked image
// into the folder given to saveDir() and returns the copy's path. crop, compress and maxResultSize
// are accepted and do nothing.
package com.github.dhaval2404.imagepicker

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import java.io.File

class ImagePicker {

    class Builder(private val fragment: Fragment) {
        private var saveDir: String? = null

        fun crop() = this

        fun compress(maxSize: Int) = this

        fun maxResultSize(width: Int, height: Int) = this

        fun saveDir(path: String) = apply { saveDir = path }

        fun start(reqCode: Int) {
            val context = fragment.requireContext().applicationContext
            pending = context to (saveDir ?: context.filesDir.path)
            // Offers only a pick through the system; the library can also take a camera photo.
            fragment.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), reqCode)
        }
    }

    companion object {
        const val RESULT_ERROR = 64
        private const val EXTRA_ERROR = "extra.error"
        private var pending: Pair<Context, String>? = null

        fun with(fragment: Fragment) = Builder(fragment)

        fun getError(data: Intent?): String = data?.getStringExtra(EXTRA_ERROR) ?: "Unknown Error!"

        /** Copies the picked image into the save folder; null when nothing was picked. */
        fun getFilePath(data: Intent?): String? {
            val uri = data?.data ?: return null
            val (context, dir) = pending ?: return null
            val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
            file.parentFile?.mkdirs()
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            } ?: return null
            return file.path
        }
    }
}
