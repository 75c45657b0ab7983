/*
 * Supplies a fragment's argument Bundle on demand, throwing IllegalStateException when the
 * fragment has no arguments set.
 */
package com.lorretra.antar.ui.message

import android.os.Bundle
import androidx.fragment.app.Fragment

class ChatFragmentNavArgsProducer(
    private val fragment: Fragment
) : Function0<Bundle> {

    override fun invoke(): Bundle {
        return fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
