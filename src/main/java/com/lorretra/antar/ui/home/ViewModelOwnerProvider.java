/*
 * Wraps another zero-argument function and casts its result to ViewModelStoreOwner; the
 * constructor accepts only a FragmentOwnerProvider, so the wrapped result is always the captured
 * fragment.
 */
package com.lorretra.antar.ui.home;

import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelOwnerProvider extends Lambda implements Function0 {
   public final Function0 ownerProvider;

   @Override
   public final Object invoke() {
      return (ViewModelStoreOwner)this.ownerProvider.invoke();
   }

   public ViewModelOwnerProvider(FragmentOwnerProvider ownerProvider) {
       super(0);
       this.ownerProvider = ownerProvider;
   }
}
