package com.lorretra.antar.ui.home;

import androidx.lifecycle.a1_2;

/**
 * Casts the produced owner to a1_2. A ClassCastException is thrown if the producer returns
 * anything else.
 */
public final class ViewModelOwnerProvider extends re.k_2 implements qe.a_2 {
    public final qe.a_2 ownerProducer;

    public ViewModelOwnerProvider(FragmentOwnerProvider ownerProvider) {
        super(0);
        this.ownerProducer = ownerProvider;
    }

    @Override
    public final Object z() {
        return (a1_2) this.ownerProducer.z();
    }
}
