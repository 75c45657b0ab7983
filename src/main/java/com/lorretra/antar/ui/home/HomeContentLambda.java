/*
 * Two-argument composable callback that HomeFragment sets as its ComposeView content. It receives
 * a composer and a changed-flags int, and either skips the pass or renders HomeScaffold with the
 * two persona flags and a body built from HomeContentBody.
 */
package com.lorretra.antar.ui.home;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import theme.HomeScaffoldKt;

public final class HomeContentLambda extends Lambda implements Function2 {
    public final boolean isPersonaOn;
    public final boolean isPersonaUnset;
    public final HomeFragment fragment;

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        l0.i_2 composer = (l0.i_2) composerArg;
        int changed = ((Number) changedArg).intValue();
        // When the changed bits masked with 11 equal 2 and composer.s() returns true, only
        // composer.x() runs and no scaffold is emitted on this pass.
        if ((changed & 11) == 2 && composer.s()) {
            composer.x();
        } else {
            boolean isPersonaOn1 = isPersonaOn;
            boolean isUnset = isPersonaUnset;

            // Both flags go to HomeScaffold and to HomeContentBody, but the body takes them in
            // reversed order, with the unset flag first; swapping them here would mix up the two
            // states.
            HomeScaffoldKt.HomeScaffold(isPersonaOn1, isUnset,
                    s0.b_2.b(composer, 1674707968, new HomeContentBody(isUnset, isPersonaOn1, fragment)),
                    composer, 384, 0);
        }

        return Unit.INSTANCE;
    }

    public HomeContentLambda(boolean isPersonaOn, boolean isPersonaUnset,  HomeFragment fragment) {
        super(2);
        this.isPersonaOn = isPersonaOn;
        this.isPersonaUnset = isPersonaUnset;
        this.fragment = fragment;
    }
}
