/*
 * On click, reloads the fragment's messages for its topic and parent, but only once the shared
 * isDirty flag has been set, as MessageContentChangedListener does.
 */
package com.lorretra.antar.ui.message

import android.content.Context
import android.view.View
import com.lorretra.antar.data.MessageWithAttachment
import kotlin.jvm.internal.Ref

class DirtyRefreshClickListener(
    private val isDirty: Ref.BooleanRef,
    private val fragment: ChatFragment,
    private val message: MessageWithAttachment,
    private val context: Context
) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (isDirty.element) {
            fragment.viewModel.fetchMessages(fragment.topicId, fragment.parentId)
        }
    }
}
