/*
 * Takes each list of messages pushed by LiveData and hands it to the fragment's adapter 300 ms
 * later, posted on the given view.
 */
package com.lorretra.antar.ui.message

import android.view.View
import androidx.lifecycle.Observer
import com.lorretra.antar.data.MessageWithAttachment

class ChatFragmentObserver<T>(
    private val fragment: ChatFragment,
    private val view: View
) : Observer<T> {

    override fun onChanged(value: T) {
        val list = value as List<MessageWithAttachment>
        view.postDelayed({
            fragment.adapter?.submitList(list)
        }, 300)
    }
}
