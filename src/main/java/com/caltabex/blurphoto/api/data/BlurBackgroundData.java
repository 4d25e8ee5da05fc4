package com.caltabex.blurphoto.api.data;

/**
 * The body of a background-mask request: the photo as Base64-encoded PNG.
 */
public final class BlurBackgroundData {
    public final String image;

    public BlurBackgroundData(String image) {
        this.image = image;
    }
}
