/*
 * Zero-argument function that returns the fragment captured at construction; HomeFragment wraps it
 * in ViewModelOwnerProvider so that the fragment serves as the view model store owner.
 */
package com.lorretra.antar.ui.home;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FragmentOwnerProvider extends Lambda implements Function0 {
   public final Fragment fragment;

   @Override
   public final Object invoke() {
      return this.fragment;
   }

   public FragmentOwnerProvider(Fragment fragment) {
       super(0);
       this.fragment = fragment;
   }
}
