/*
 * Whenever items are inserted into the adapter, smoothly scrolls the list to its first position
 * 300 ms later.
 */
package com.lorretra.antar.ui.message

import android.os.Handler
import androidx.recyclerview.widget.RecyclerView

class RecyclerScrollObserver(private val recyclerView: RecyclerView) : RecyclerView.AdapterDataObserver() {

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        super.onItemRangeInserted(positionStart, itemCount)
        Handler().postDelayed(
            { recyclerView.smoothScrollToPosition(0) },
            300
        )
    }
}
