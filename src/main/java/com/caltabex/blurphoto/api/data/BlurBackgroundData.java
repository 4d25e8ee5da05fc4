package com.caltabex.blurphoto.api.data;

/**
 * Empty final type with no fields or methods.
 */
public final class BlurBackgroundData {
}
