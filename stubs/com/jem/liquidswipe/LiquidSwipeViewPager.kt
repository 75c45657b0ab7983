// Stand-in for the LiquidSwipe library's pager (not served here): a plain ViewPager, without the
// liquid swipe animation.
package com.jem.liquidswipe

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class LiquidSwipeViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
