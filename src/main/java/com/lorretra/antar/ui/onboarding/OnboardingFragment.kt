package com.lorretra.antar.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.lorretra.antar.R

/**
 * Arguments key for the page index passed by newInstance.
 */
internal const val POSITION = "position"

/**
 * A simple [Fragment] subclass.
 * Use the [OnboardingFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class OnboardingFragment : Fragment() {
    private var position: Int = 0
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Without arguments the position stays 0 and the first page is shown.
            position = it.getInt(POSITION)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The position must be a valid index into pages, or this throws.
        val page = pages[position]
        requireView().findViewById<LottieAnimationView>(R.id.animation_view).setAnimation(page.animation)
        requireView().findViewById<TextView>(R.id.title).setText(page.title)
        requireView().findViewById<TextView>(R.id.subtitle).setText(page.subTitle)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param position index of the onboarding page to show.
         * @return A new instance of fragment OnboardingFragment.
         */
        @JvmStatic
        fun newInstance(position: Int) =
            OnboardingFragment().apply {
                // Storing the position in arguments keeps it across recreation, which a
                // constructor parameter would not.
                arguments = Bundle().apply {
                    putInt(POSITION, position)
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // Playing in onResume fits the adapter's resume-only-current behaviour, so only the
        // visible page animates.
        requireView().findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
    }
}
