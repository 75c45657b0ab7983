@file:JvmName("OnboardingFragmentKt")

package com.lorretra.antar.ui.onboarding

/**
 * Arguments key for the page index passed by newInstance.
 */
internal const val POSITION = "position"
