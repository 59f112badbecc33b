/*
 * Holds one opaque RGB color as three separate int channels. It converts to and from Android's
 * packed ARGB int and uses that packed value's luminance to decide whether the color counts as
 * dark.
 */
package com.aldenix.core.model.base;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import com.google.firebase.database.Exclude;

import org.parceler.Parcel;

@Parcel (Parcel.Serialization.BEAN)
public class StreamPaletteColor {
    private int r;
    private int g;
    private int b;

    public StreamPaletteColor () {
        this.r = 0;
        this.g = 0;
        this.b = 0;
    }

    public StreamPaletteColor (StreamPaletteColor color) {
        this.r = color.r;
        this.g = color.g;
        this.b = color.b;
    }

    public StreamPaletteColor (int r, int g, int b) {
        // Masking keeps each channel in 0–255 by dropping higher bits: 300 becomes 44 and -1
        // becomes 255.
        this.r = r & 0xFF;
        this.g = g & 0xFF;
        this.b = b & 0xFF;
    }

    public int getR () {
        return this.r;
    }

    public int getB () {
        return this.b;
    }

    public int getG () {
        return this.g;
    }

    public void setB (int b) {
        this.b = b;
    }

    public void setG (int g) {
        this.g = g;
    }

    public void setR (int r) {
        this.r = r;
    }

    public static StreamPaletteColor fromPalette (Palette palette) {
        if (palette == null)
            return null;

        // An image with no dominant swatch yields white, which isDark reports as light.
        return fromRGB (palette.getDominantColor (Color.WHITE));
    }

    public static StreamPaletteColor fromRGB (int rgb) {
        // The alpha in rgb is dropped here; toRGB later rebuilds the color as fully opaque.
        int r = Color.red (rgb);
        int g = Color.green (rgb);
        int b = Color.blue (rgb);

        StreamPaletteColor color = new StreamPaletteColor (r, g, b);
        return color;
    }

    public int toRGB () {
        return Color.argb(0xFF, this.r, this.g, this.b);
    }

    @Exclude
    public boolean isDark () {
        // The threshold is 0.35 on relative luminance. Mid grey (128,128,128) is about 0.22, so it
        // counts as dark, while white is 1.0 and counts as light.
        return ColorUtils.calculateLuminance (toRGB ()) < 0.35;
    }

    @Override
    public boolean equals (Object obj) {
        if (obj instanceof StreamPaletteColor) {
            StreamPaletteColor other = (StreamPaletteColor) obj;
            return other.r == this.r && other.g == this.g && other.b == this.b;
        } else
            return super.equals (obj);
    }
}
