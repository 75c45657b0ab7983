/*
 * On each content change, marks the shared flag dirty and saves a copy of the message with the new
 * text through updateMessageSilent. The dirty-refresh listeners then reload when the flag is read.
 */
package com.lorretra.antar.ui.message

import android.content.Context
import com.lorretra.antar.data.MessageWithAttachment
import kotlin.jvm.internal.Ref

class MessageContentChangedListener(
    private val isDirty: Ref.BooleanRef,
    private val fragment: ChatFragment,
    private val message: MessageWithAttachment,
    private val context: Context
) : MessageBottomSheetDialogFragment.OnContentChangedListener {

    override fun onContentChagned(text: String) {
        isDirty.element = true
        fragment.viewModel.updateMessageSilent(message.message.copy(content = text))
    }
}
