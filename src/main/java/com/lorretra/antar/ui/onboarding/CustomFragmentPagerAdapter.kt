package com.lorretra.antar.ui.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Builds each page fresh from its index, so only the position survives recreation through the
 * arguments bundle.
 */
internal class CustomFragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int {
        // Page count follows the pages array, so adding an entry there adds a page with no change
        // here.
        return pages.size
    }

    override fun getItem(position: Int): Fragment {
        return OnboardingFragment.newInstance(position)

    }
}
