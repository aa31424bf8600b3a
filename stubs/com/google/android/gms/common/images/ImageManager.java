// Stand-in for Play services' ImageManager: there are no remote images here, so loading one leaves
// the view as it is.
package com.google.android.gms.common.images;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public class ImageManager {

    public static ImageManager create(Context context) {
        return new ImageManager();
    }

    public void loadImage(ImageView imageView, Uri uri) {
        // Nothing to fetch: the view keeps the image it shows.
    }
}
