@file:JvmName("OnboardingActivityKt")

package com.lorretra.antar.ui.onboarding

/**
 * Preference key read by the splash screen to choose between onboarding and the topic list.
 */
internal val ONBOARDING_DONE = "new_onboarding_done"
