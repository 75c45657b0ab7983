/*
 * Returns the view model store of the owner obtained through s_2.o from the shared Lazy;
 * HomeFragment passes in the same Lazy as for CreationExtrasProvider.
 */
package com.lorretra.antar.ui.home;

import androidx.activity.s_2;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda implements Function0 {
   public final Lazy owner;

   @Override
   public final Object invoke() {
      return s_2.o(owner).getViewModelStore();
   }


   public ViewModelStoreProvider(Lazy owner) {
      super(0);
      this.owner = owner;
   }
}
