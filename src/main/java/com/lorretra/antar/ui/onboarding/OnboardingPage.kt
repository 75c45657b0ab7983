/*
 * Resource ids for one onboarding page's animation and texts, plus its index.
 */
package com.lorretra.antar.ui.onboarding

import androidx.annotation.RawRes
import androidx.annotation.StringRes

internal data class OnboardingPage(
    @RawRes val animation: Int,
    @StringRes val title: Int,
    @StringRes val subTitle: Int,
    val position: Int,
)
