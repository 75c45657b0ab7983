/*
 * On long press, starts a child session for the message held in the row view's tag, and returns
 * true to consume the event.
 */
package com.lorretra.antar.ui.message

import android.view.View
import com.lorretra.antar.data.MessageWithAttachment

class RainbowThemeLongClickListener(
    private val presenter: ChatFragment.RainbowThemePresenter,
    private val item: MessageWithAttachment
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        presenter.fragment.launchChildSession(
            presenter.fragment.requireContext(),
            (view.tag as MessageWithAttachment).message
        )
        return true
    }
}
