/*
 * Stand-in for the Facebook Android SDK (com.facebook), whose sharing goes through the Facebook
 * app or a signed-in web dialog. Only the members the project calls.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A photo attached to a share.
 */
public final class SharePhoto
{
    private final Bitmap bitmap;
    private final Uri imageUrl;
    private final boolean userGenerated;
    private final String caption;

    private SharePhoto(Builder b)
    {
        bitmap = b.bitmap;
        imageUrl = b.imageUrl;
        userGenerated = b.userGenerated;
        caption = b.caption;
    }

    public static final class Builder
    {
        private Bitmap bitmap;
        private Uri imageUrl;
        private boolean userGenerated;
        private String caption;

        public Builder setBitmap(Bitmap bitmap) { this.bitmap = bitmap; return this; }

        public Builder setImageUrl(Uri imageUrl) { this.imageUrl = imageUrl; return this; }

        public Builder setUserGenerated(boolean userGenerated)
        {
            this.userGenerated = userGenerated;
            return this;
        }

        public Builder setCaption(String caption) { this.caption = caption; return this; }

        public SharePhoto build() { return new SharePhoto(this); }
    }
}
