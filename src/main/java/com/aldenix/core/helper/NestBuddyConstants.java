/*
 * Shared string and int constants, with string sets bundled into source-retained @StringDef
 * annotations so lint can restrict a String parameter or field to one set; the annotations are
 * dropped at compile time and add no runtime checks.
 */
package com.aldenix.core.helper;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <br/> NestBuddyConstants class is a Constants class for easy management.
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess", "unused"})
public class NestBuddyConstants {

    public static final String STATUS = "status";

    // Stream base types; COMMENT_TWEET is declared here but is not in StreamBaseType, and
    // LINK_PREVIEW belongs to MediaType instead.
    public static final String GROUP = "group";
    public static final String MERGE = "merge";
    public static final String MESSAGE = "message";
    public static final String COMMENT_TWEET = "comment_tweet";
    public static final String TWEET = "tweet";
    public static final String FORUM = "forum";
    public static final String FEED = "feed";
    public static final String ACTIVITY = "activity";
    public static final String PODCAST = "podcast";
    public static final String LINK_PREVIEW = "linkPreview";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ GROUP, FEED, FORUM, TWEET, PODCAST, ACTIVITY, MESSAGE, MERGE })
    public @interface StreamBaseType {}

    public static final String TEXT = "text";
    public static final String AUDIO = "audio";
    public static final String VIDEO = "video";
    public static final String PHOTO = "photo";
    public static final String AUDIO_PHOTO = "audioPhoto";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ TEXT, AUDIO, VIDEO, PHOTO, LINK_PREVIEW, AUDIO_PHOTO })
    public @interface MediaType {}

    // Resource location values are upper-case, unlike the lower-case media and stream values, so
    // they never match them as strings.
    public static final String FIREBASE = "FIREBASE";
    public static final String LOCAL_FILE = "LOCAL_FILE";
    public static final String NETWORK = "NETWORK";
    public static final String URI = "URI";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ FIREBASE, LOCAL_FILE, NETWORK,  URI})
    public @interface ResourceLocationType {}

    public static final String PLATFORM = "android";
    // Read as a java.text.SimpleDateFormat pattern, Z yields a numeric offset such as +0000, not a
    // literal Z suffix.
    public static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    // ExceptionType accepts only four of the six MediaType values, leaving out linkPreview and
    // audioPhoto.
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = { TEXT, AUDIO, VIDEO, PHOTO })
    public @interface ExceptionType {}

    public static final int CAMERA_REQUEST = 15;
    public static final  int REQUEST_VIDEO_CAPTURE = 1;
}
