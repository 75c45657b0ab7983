/*
 * Feeds the onboarding pager one fragment per entry in the shared pages table. The page count
 * comes from that table, and each fragment gets only its index and looks up its own content, so
 * adding a page only means extending the array.
 */
package com.lorretra.antar.ui.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.lorretra.antar.R

/**
 * Array order is pager order: the entry at index i is shown at position i.
 */
internal val pages = arrayOf(
    OnboardingPage(
        R.raw.onboarding_dialogue_white,
        R.string.onboarding_dialogue_title,
        R.string.onboarding_dialogue_subtitle,
        0
    ),
    OnboardingPage(
        R.raw.onboarding_visualization_white,
        R.string.onboarding_spot_patterns_title,
        R.string.onboarding_spot_patterns_subtitle,
        1
    ),
    OnboardingPage(
        R.raw.onboarding_decision_white,
        R.string.onboarding_spot_conclusions_title,
        R.string.onboarding_spot_conclusions_subtitle,
        2
    ),
    OnboardingPage(
        R.raw.onboarding_privacy,
        R.string.onboarding_spot_depths_title,
        R.string.onboarding_spot_depths_subtitle,
        3
    )
)

/**
 * Only the visible page is resumed, so each page's animation, which starts in the fragment's
 * onResume, plays only once its page is current.
 */
internal class CustomFragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int {
        return pages.size
    }

    override fun getItem(position: Int): Fragment {
        return OnboardingFragment.newInstance(position)

    }
}
