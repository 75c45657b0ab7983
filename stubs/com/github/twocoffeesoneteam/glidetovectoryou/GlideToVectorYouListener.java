// Stand-in for GlideToVectorYou's listener interface (see GlideToVectorYou.java).
package com.github.twocoffeesoneteam.glidetovectoryou;

public interface GlideToVectorYouListener {
    void onLoadFailed();

    void onResourceReady();
}
