/*
 * Supplies view model creation extras: it gets the owner through s_2.o from the Lazy it holds,
 * returns that owner's default creation extras when it implements
 * HasDefaultViewModelProviderFactory, and otherwise returns CreationExtras.Empty.INSTANCE.
 */
package com.lorretra.antar.ui.home;

import androidx.activity.s_2;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CreationExtrasProvider extends Lambda implements Function0 {
    public final Lazy owner;

    public CreationExtrasProvider(Lazy owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        ViewModelStoreOwner storeOwner = s_2.o(owner);
        // The owner is typed only as ViewModelStoreOwner, so the cast is guarded; an owner without
        // a default factory yields null here and falls through to the empty extras below.
        HasDefaultViewModelProviderFactory hasDefaultViewModelProviderFactory = (storeOwner instanceof HasDefaultViewModelProviderFactory ?
                (HasDefaultViewModelProviderFactory) storeOwner : null);

        CreationExtras defaultExtras;
        if (hasDefaultViewModelProviderFactory != null) {
            defaultExtras = hasDefaultViewModelProviderFactory.getDefaultViewModelCreationExtras();
        } else {
            defaultExtras = null;
        }

        // This also covers a factory owner whose getDefaultViewModelCreationExtras returns null,
        // so invoke never returns null.
        if (defaultExtras == null) {
            defaultExtras = CreationExtras.Empty.INSTANCE;
        }
        return defaultExtras;
    }
}
