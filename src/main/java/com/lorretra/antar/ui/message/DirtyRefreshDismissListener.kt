/*
 * When a dialog is dismissed, reloads messages for the fragment's topic and parent only if the
 * shared isDirty flag was set by an edit.
 */
package com.lorretra.antar.ui.message

import android.content.Context
import android.content.DialogInterface
import com.lorretra.antar.data.MessageWithAttachment
import kotlin.jvm.internal.Ref

class DirtyRefreshDismissListener(
    private val isDirty: Ref.BooleanRef,
    private val fragment: ChatFragment,
    private val message: MessageWithAttachment,
    private val context: Context
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        // The flag is shared by reference, so a change made elsewhere is seen here.
        if (isDirty.element) {
            fragment.viewModel.fetchMessages(fragment.topicId, fragment.parentId)
        }
    }
}
