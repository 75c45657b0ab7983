/*
 * Contract for binding a message and its attachment into a holder, and for naming two layouts.
 */
package com.lorretra.antar.ui.message

import androidx.recyclerview.widget.RecyclerView

import com.lorretra.antar.data.MessageWithAttachment

interface ThemePresenter {
    fun handle(holder: RecyclerView.ViewHolder, item: MessageWithAttachment)

    val contentLayoutId: Int

    val chatLayoutId: Int

}
