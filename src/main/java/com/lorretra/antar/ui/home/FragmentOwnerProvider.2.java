package com.lorretra.antar.ui.home;

import androidx.fragment.app.Fragment;

/**
 * Returns the fragment it was given, which makes that fragment the view model's owner.
 */
public final class FragmentOwnerProvider extends re.k_2 implements qe.a_2 {
    public final Fragment fragment;

    public FragmentOwnerProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Object z() {
        return this.fragment;
    }
}
