/*
 * Each helper posts its work on the view's message queue to run KEYBOARD_DELAY ms later. It
 * returns postDelayed's result, which is false if the task could not be queued. Showing the
 * keyboard also requests focus first, so the input method has a focused target.
 */
package com.lorretra.antar.utilities

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager

private const val KEYBOARD_DELAY = 200L

/** Converts dp to pixels; called both as `45.getDp()` and as `getDp(45)`. */
val getDp: Int.() -> Int = { (this * Resources.getSystem().displayMetrics.density).toInt() }

fun View.requestFocusWithDelay() = postDelayed({ requestFocus() }, KEYBOARD_DELAY)

fun showKeyboardWithDelay(view: View) = view.postDelayed({
    view.requestFocus()
    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}, KEYBOARD_DELAY)

/**
 * The window token is read when the task runs, not when it is posted.
 */
fun hideKeyboardWithDelay(view: View) = view.postDelayed({
    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}, KEYBOARD_DELAY)
