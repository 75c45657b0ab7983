package com.lorretra.antar.ui.home;

import androidx.activity.s_2;
import androidx.lifecycle.a1_2;

/**
 * Supplies creation extras from the same owner that ViewModelStoreProvider uses. It never returns
 * null.
 */
public final class CreationExtrasProvider extends re.k_2 implements qe.a_2 {
    public final ee.d_2 owner;

    public CreationExtrasProvider(ee.d_2 owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public final Object z() {
        a1_2 storeOwner = s_2.o(this.owner);
        // h() is only called when the owner is an androidx.lifecycle.o_2. Any other owner gets the
        // fallback below.
        boolean hasDefaults = storeOwner instanceof androidx.lifecycle.o_2;
        d4.a_2 extras = null;
        androidx.lifecycle.o_2 defaultsOwner;
        if (hasDefaults) {
            defaultsOwner = (androidx.lifecycle.o_2) storeOwner;
        } else {
            defaultsOwner = null;
        }
        if (defaultsOwner != null) {
            extras = defaultsOwner.h();
        }
        // Fall back to empty extras when the owner provides none
        return extras == null ? d4.a_2.a_3.b : extras;
    }
}
