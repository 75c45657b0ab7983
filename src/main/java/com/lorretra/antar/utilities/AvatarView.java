package com.lorretra.antar.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorretra.antar.R;

import kotlin.text.StringsKt;

public final class AvatarView extends FrameLayout {

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(getContext(), R.layout.avatar_view, this);
    }

    public final void loadAvatar(String iconUrl) {
        ImageView imageView = findViewById(R.id.avatarImage);
        // Hides the avatar for a null or blank URL, or one containing "bigheads", so the image
        // takes no space.
        if (iconUrl == null || StringsKt.isBlank(iconUrl) || iconUrl.contains("bigheads")) {
            imageView.setVisibility(View.GONE);
            return;
        }
        // Reset to visible, because a previous call may have hidden it.
        imageView.setVisibility(View.VISIBLE);
        // circleCrop trims the loaded image to a circle.
        Glide.with(getContext()).load(iconUrl).circleCrop().into(imageView);
    }
}
