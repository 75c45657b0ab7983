package com.lorretra.antar.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lorretra.antar.R;

import kotlin.text.StringsKt;

public final class AvatarView extends FrameLayout {

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(getContext(), R.layout.avatar_view, this);
    }

    public final void loadAvatar(String iconUrl) {
        ImageView imageView;
        imageView = (ImageView) findViewById(R.id.avatarImage);
        // Hides the avatar for a null or blank URL, or one containing "bigheads"; 8 is View.GONE,
        // so the image takes no space.
        if (iconUrl == null || StringsKt.isBlank(iconUrl) || iconUrl.contains("bigheads")) {
            imageView.setVisibility(8);
            return;
        }
        // Reset to visible (0), because a previous call may have hidden it.
        imageView.setVisibility(0);
        RequestManager requestManager = Glide.with(getContext());
        // circleCrop trims the loaded image to a circle.
        requestManager.load(iconUrl).circleCrop().into(imageView);
    }
}
