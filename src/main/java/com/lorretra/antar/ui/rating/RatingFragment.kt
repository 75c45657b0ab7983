package com.lorretra.antar.ui.rating

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RatingBar
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.lorretra.antar.R
import com.lorretra.antar.utilities.AnalyticsManager
import com.lorretra.antar.utilities.Constants

/**
 * Asks the user for a rating. A submitted rating is logged and marks the rating as done, so the
 * session list does not ask again.
 */
class RatingFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_rating, container, false)
        view.findViewById<Button>(R.id.submitRating).setOnClickListener {
            // The bar's rating is a float and toInt truncates: 3.5 stars gives 3, and half a star
            // gives 0, which is not submitted.
            val rating = view.findViewById<RatingBar>(R.id.ratingBar).rating.toInt()
            // Submitting without choosing any star is not a rating.
            if (rating > 0) {
                AnalyticsManager.userRated(rating)
                // apply writes in the background. The flag is visible in memory at once.
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                    .putBoolean(Constants.RATING_DONE_KEY, true).apply()
                // With no stars the dialog stays open.
                dismiss()
            }
        }
        return view
    }
}
