/*
 * Returns the fragment it was built with, serving as a lazy owner supplier.
 */
package com.lorretra.antar.ui.message

import androidx.fragment.app.Fragment

class ChatFragmentOwnerProducer(
    private val fragment: Fragment
) : Function0<Fragment> {

    override fun invoke(): Fragment {
        return fragment
    }
}
