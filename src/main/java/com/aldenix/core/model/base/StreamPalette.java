/*
 * Holds a main and a header background color, an optional explicit dark-text flag for each, and a
 * background type of DEFAULT, BLACK or REMOTE. The *Comp getters fill an unset text flag from the
 * luminance of the matching StreamPaletteColor. The Combined methods fold header and main settings
 * into one answer or into a single-background palette. Static helpers accept a null palette and
 * fall back to fixed answers, and they map the "%default%" and "%black%" marker strings to and
 * from asset Uris. The Parcel BEAN annotation makes the $$Parcelable classes go through the
 * getters and setters.
 */
package com.aldenix.core.model.base;

import android.net.Uri;

import com.google.firebase.database.Exclude;

import java.util.Objects;

import org.parceler.Parcel;

@Parcel (Parcel.Serialization.BEAN)
public class StreamPalette {

    @Parcel (Parcel.Serialization.BEAN)
    public enum BackgroundType {
        DEFAULT, BLACK, REMOTE
    }

    public static Uri defaultBackgroundUri = Uri.parse ("asset:///images/wallpaper.jpg");
    public static Uri blackBackgroundUri =  Uri.parse ("asset:///images/1x1.png");

    // The marker strings and the asset Uris above form two pairs that resolveBackground maps in
    // both directions. getBackgroundType maps the same strings to DEFAULT and BLACK.
    public static String defaultBackgroundString = "%default%";
    public static String blackBackgroundString = "%black%";

    private StreamPaletteColor background = null;
    private StreamPaletteColor headerBackground = null;

    // null means unset, and the *Comp getters then derive the flag from background luminance
    // instead.
    private Boolean textColorDark = null;
    private Boolean headerTextColorDark = null;

    // @Exclude keeps this field out of Firebase Database mapping, so a palette loaded that way
    // keeps the REMOTE default. The Parcelable path still writes and reads it.
    @Exclude
    private StreamPalette.BackgroundType backgroundType = BackgroundType.REMOTE;

    public StreamPalette () {
    }

    // Deep-copies both colors into new StreamPaletteColor objects but leaves backgroundType at
    // REMOTE. copy() does the opposite: it shares the color objects and does carry the type. A
    // null argument throws NullPointerException at the first field access.
    public StreamPalette (StreamPalette palette) {

        if (palette.background != null)
            this.background = new StreamPaletteColor (palette.background);

        if (palette.headerBackground != null)
            this.headerBackground = new StreamPaletteColor (palette.headerBackground);

        this.textColorDark = palette.textColorDark;
        this.headerTextColorDark = palette.headerTextColorDark;
    }


    public StreamPaletteColor getBackground () {
        return this.background;
    }

    public StreamPaletteColor getHeaderBackground () {
        return this.headerBackground;
    }

    public void setBackground (StreamPaletteColor background) {
        this.background = background;
    }

    public void setHeaderBackground (StreamPaletteColor headerBackground) {
        this.headerBackground = headerBackground;
    }

    public void setHeaderTextColorDark (Boolean headerTextColorDark) {
        this.headerTextColorDark = headerTextColorDark;
    }

    public void setTextColorDark (Boolean textColorDark) {
        this.textColorDark = textColorDark;
    }

    @Exclude
    public Boolean getHeaderTextColorDarkComp () {
        // Falls back in this order: the explicit header flag, then the opposite of header
        // background darkness, then the opposite of main background darkness. With no colors at
        // all, isDarkBackground is false, so this returns true (dark text).
        if (headerTextColorDark != null)
            return headerTextColorDark;
        else
            if (headerBackground != null)
                return !isDarkHeaderBackground (this);
            else
                return !isDarkBackground (this);
    }

    public Boolean getHeaderTextColorDark () {
        return this.headerTextColorDark;
    }

    @Exclude
    public void setBackgroundType (StreamPalette.BackgroundType backgroundType) {
        this.backgroundType = backgroundType;
    }

    @Exclude
    public StreamPalette.BackgroundType getBackgroundType () {
        return this.backgroundType;
    }

    @Exclude
    public Boolean getTextColorDarkComp () {
        // The explicit flag wins; otherwise it picks dark text on a light background. A white
        // background (255,255,255) is not dark, so this returns true, and no background also gives
        // true.
        if (textColorDark != null)
            return textColorDark;
        else
            return !isDarkBackground (this);
    }

    public Boolean getTextColorDark () {
        return this.textColorDark;
    }

    /**
     * Gets combined text color value.
     * When both background / header background values exist → chooses dark/light text according to useHeaderWhenBoth
     * When only header background exists → uses header text color
     * When only background exists → chooses dark/light text according to useHeaderWhenBackgroundOnly
     * When neither background / header background exists → returns true;
     * @param useHeaderWhenBoth - use header text color (true) or background text color when both background/header
     * @param useHeaderWhenBackgroundOnly - use header text color (true) or background text color when background only (not header background)
     */

    @Exclude
    public Boolean getTextColorDarkCombined (boolean useHeaderWhenBoth, boolean useHeaderWhenBackgroundOnly) {
        // Example: with only background set and useHeaderWhenBackgroundOnly true, this calls
        // getHeaderTextColorDarkComp. That returns headerTextColorDark if set, else
        // !isDarkBackground, because headerBackground is null.
        return (background != null && headerBackground != null) ? (useHeaderWhenBoth ? getHeaderTextColorDarkComp () : getTextColorDarkComp ()) :
                ((headerBackground != null) ? getHeaderTextColorDarkComp () :
                        (this.background != null) ? (useHeaderWhenBackgroundOnly ? getHeaderTextColorDarkComp () : getTextColorDarkComp ()) : true);
    }


    @Exclude
    public StreamPalette getCombinedPalette () {
        // Creates a new destination and prefers header attributes in both cases. It returns null
        // whenever background is null, even if a header background exists.
        return getCombinedPalette (null, true, true);
    }

    /**
     * Normalizes palette so that a single attribute is used
     * @param preferHeaderWhenBoth - use header attributes (true) or background attributes (false) when background and header background exist
     * @param preferHeaderWhenBackgroundOnly - use header attributes when background exist, but not background header
     * @return returns combined palette, or null when there is no background
     */

    @Exclude
    public StreamPalette getCombinedPalette (StreamPalette destination, boolean preferHeaderWhenBoth, boolean preferHeaderWhenBackgroundOnly) {
        if (background != null && headerBackground != null) {
            // A supplied destination has its fields overwritten and is returned; a null one is
            // replaced by a new palette.
            if (destination == null) destination = new StreamPalette ();
            // destination points at this palette's own color object, not a copy, so changing its
            // channels through the setters affects both palettes.
            destination.background = this.background;
            destination.headerBackground = null;
            // Header fields are cleared so the result describes one background. The chosen text
            // flag comes from a Comp getter, which never returns null, and is stored as
            // textColorDark.
            destination.headerTextColorDark = null;

            if (preferHeaderWhenBoth)
                destination.textColorDark = getHeaderTextColorDarkComp ();
            else
                destination.textColorDark = getTextColorDarkComp ();

            destination.backgroundType = this.backgroundType;
        }
        else if (background != null) {
            if (destination == null) destination = new StreamPalette ();
            destination.background = this.background;
            destination.headerBackground = null;
            destination.headerTextColorDark = null;

            destination.backgroundType = this.backgroundType;
            if (preferHeaderWhenBackgroundOnly)
                destination.textColorDark = getHeaderTextColorDarkComp ();
            else
                destination.textColorDark = getTextColorDarkComp ();

        } else
            return null;

        // A supplied destination is left untouched when there is no background, because the method
        // has already returned null.
        return destination;
    }

    public static class State {
        public boolean isBackgroundLoaded = false;
        public boolean isHeaderBackgroundLoaded = false;
    }

    // Lets callers use instance methods without a null check. The fallback palette has no colors
    // and a REMOTE type, and it derives dark text.
    public static StreamPalette wrap (StreamPalette palette) {
        if (palette != null)
            return palette;
        else
            return new StreamPalette ();
    }

    public static boolean hasHeaderBackground (StreamPalette palette) {
        return palette != null && palette.getHeaderBackground () != null;
    }

    public static boolean hasBackground (StreamPalette palette) {
        return palette != null && palette.getBackground () != null;
    }

    public static boolean shouldConfigureText (StreamPalette palette) {
        // True only when at least one background color exists and the type is REMOTE. DEFAULT and
        // BLACK palettes report false even when they have colors.
        return (hasBackground (palette) || hasHeaderBackground (palette)) && (palette == null || palette.getBackgroundType () == BackgroundType.REMOTE);
    }

    public static boolean isDarkBackground (StreamPalette palette) {
        // A palette without a main background counts as light, which is why the Comp getters then
        // choose dark text.
        return palette != null && palette.getBackground () != null ? palette.getBackground ().isDark () : false;
    }

    public static boolean isDarkHeaderBackground (StreamPalette palette) {
        return palette != null && palette.getHeaderBackground () != null ? palette.getHeaderBackground ().isDark () : false;
    }

    public static boolean isDarkText (StreamPalette palette) {
        // A null palette gives dark text, the same answer an empty palette derives.
        return palette != null ? palette.getTextColorDarkComp () : true;
    }


    /**
     * Calculates combined text luminosity from passed palette
     * @param useHeaderWhenBoth - use header attribute [text] when both backgrounds defined
     * @param useHeaderWhenBackgroundOnly - use header attribute [text] when background defined, but not header
     * @return combined luminosity value
     */

    public static boolean isDarkTextCombined (StreamPalette palette, boolean useHeaderWhenBoth, boolean useHeaderWhenBackgroundOnly) {
        return palette != null ? palette.getTextColorDarkCombined (useHeaderWhenBoth, useHeaderWhenBackgroundOnly) : true;
    }


    public static boolean isDarkHeaderText (StreamPalette palette) {
        return palette != null ? palette.getHeaderTextColorDarkComp () : true;
    }

    public static boolean isBlackBackground (StreamPalette palette) {
        // Reads the type field directly, so a BLACK palette counts as black even when a background
        // color is also set.
        return palette != null ? palette.backgroundType == BackgroundType.BLACK : false;
    }

    public static StreamPalette.BackgroundType getBackgroundType (String backgroundString) {
        // Objects.equals lets a null string fall through to REMOTE instead of throwing.
        if (Objects.equals (backgroundString, defaultBackgroundString))
            return BackgroundType.DEFAULT;
        else if (Objects.equals (backgroundString, blackBackgroundString))
            return BackgroundType.BLACK;
        else
            return BackgroundType.REMOTE;
    }

    public static Uri resolveBackground (String backgroundString) {
        if (Objects.equals (backgroundString, defaultBackgroundString))
            return defaultBackgroundUri;
        else if (Objects.equals (backgroundString, blackBackgroundString))
            return blackBackgroundUri;
        else {
            // Any exception thrown while parsing becomes a null Uri.
            try {
                return Uri.parse (backgroundString);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static String resolveBackground (Uri uri) {
        // Inverse of resolveBackground(String): "%black%" maps to blackBackgroundUri and back to
        // "%black%". Any other Uri returns its string form, and null stays null.
        if (Objects.equals (uri, defaultBackgroundUri))
            return defaultBackgroundString;
        else if (Objects.equals (uri, blackBackgroundUri))
            return blackBackgroundString;
        else
            return uri != null ? uri.toString () : null;
    }

    @Override
    public boolean equals (Object obj) {
        if (obj instanceof StreamPalette) {
            StreamPalette other = (StreamPalette) obj;

            // Compares colors by value through StreamPaletteColor.equals and includes
            // backgroundType, so palettes that differ only in type are unequal. Anything that is
            // not a StreamPalette compares unequal.
            return Objects.equals (other.background, this.background) &&
                    Objects.equals (other.headerBackground, this.headerBackground) &&
                    Objects.equals (other.textColorDark, this.textColorDark) &&
                    Objects.equals (other.headerTextColorDark, this.headerTextColorDark) &&
                    other.backgroundType == this.backgroundType;

        } else
            return super.equals (obj);
    }

    // Shallow copy: the new palette shares the same color objects but also carries backgroundType.
    public StreamPalette copy () {
        StreamPalette palette = new StreamPalette ();
        palette.background = this.background;
        palette.headerBackground = this.headerBackground;
        palette.textColorDark = this.textColorDark;
        palette.headerTextColorDark = this.headerTextColorDark;
        palette.backgroundType = this.backgroundType;
        return palette;
    }
}
