/*
 * The fragment needs two arguments, "messageId" and "imagePath". requireArguments throws when
 * there is no bundle, and a missing path fails at the !!. The move transition set in onCreate
 * animates the image from the chat row that carries the same transition name. Glide loads the
 * image straight from the local file.
 */
package com.lorretra.antar.ui.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.transition.TransitionInflater
import com.bumptech.glide.Glide
import com.lorretra.antar.R
import java.io.File

/**
 * Shows a message's image full screen. The image view takes the message id as its transition
 * name, the shared-element key ChatFragment navigates with.
 */
class ShowImageFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedElementEnterTransition =
            TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.move)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_show_image, container, false)
        val imageView = view.findViewById<ImageView>(R.id.imageView)
        // The name is set before the view is returned, so the framework can pair this view with
        // the chat row as the shared element.
        imageView.transitionName = requireArguments().getString("messageId")
        Glide.with(this).load(File(requireArguments().getString("imagePath")!!)).into(imageView)
        return view
    }
}
