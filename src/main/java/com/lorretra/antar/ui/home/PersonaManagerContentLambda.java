/*
 * Two-argument composable callback that holds two connection flags and the fragment. When run, it
 * calls ThemeKt.AppTheme with the flags in their stored order, and gives it a
 * PersonaManagerScreenLambda built with the two flags swapped.
 */
package com.lorretra.antar.ui.home;

import qe.p;

import theme.ThemeKt;

public final class PersonaManagerContentLambda extends re.k_2 implements p {
    public final boolean $isConnected;
    public final boolean $noInternet;
    public final PersonaManagerFragment $this_PersonaManagerContent;

    public PersonaManagerContentLambda(boolean $isConnected, boolean $noInternet, PersonaManagerFragment $receiver) {
        super(2);
        this.$isConnected = $isConnected;
        this.$noInternet = $noInternet;
        this.$this_PersonaManagerContent = $receiver;
    }

    @Override
    public final Object q0(Object obj, Object changed) {
        l0.i_2 composer = (l0.i_2) obj;
        // Example: changed = 2 gives 2 & 0xb = 2, so composer.s() decides whether only
        // composer.x() runs. changed = 3 gives 3, so the theme branch always runs.
        if ((((Number) changed).intValue() & 0xb) == 2 && composer.s()) {
            composer.x();
        } else {
            boolean isConnected = $isConnected;
            boolean noInternet = $noInternet;
            ThemeKt.AppTheme(isConnected, noInternet,
                    s0.b_2.b(composer, 1165305788, new PersonaManagerScreenLambda(noInternet, isConnected, $this_PersonaManagerContent)),
                    composer, 384, 0);
        }
        return ee.m_2.a;
    }
}
