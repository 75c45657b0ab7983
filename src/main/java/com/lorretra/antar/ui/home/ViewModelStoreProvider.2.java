package com.lorretra.antar.ui.home;

import androidx.activity.s_2;
import androidx.lifecycle.z0_2;

/**
 * Returns the l() store of the resolved owner. This must be the same owner that
 * CreationExtrasProvider reads.
 */
public final class ViewModelStoreProvider extends re.k_2 implements qe.a_2 {
    public final ee.d_2 owner;

    public ViewModelStoreProvider(ee.d_2 owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public final Object z() {
        z0_2 store = s_2.o(this.owner).l();
        return store;
    }
}
