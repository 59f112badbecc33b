/*
 * Lets the keyboard commit images into this field and passes each committed item's content link to
 * a registered listener. onCreateInputConnection advertises image types in the EditorInfo and
 * wraps the platform connection, so each commitContent call reaches the lambda, which asks for
 * read access when granted and then reports the link.
 */
package com.aldenix.core.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;

/**
 * An EditText that accepts rich content (GIFs and images) committed by the keyboard and reports
 * the content's link to a listener.
 */
public class ImeEditText extends AppCompatEditText {
    /**
     * Wildcard image type advertised to keyboards; content of other types is not offered to this
     * field.
     */
    private static final String[] MIME_TYPES = {"image/*"};

    public interface OnInputConnectionListener {
        void onEditorInputConnectionListener(Uri linkUri);
    }

    private OnInputConnectionListener listener;

    public ImeEditText(Context context) {
        super(context);
    }

    public ImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnInputConnectionListener(OnInputConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        // No connection means the field takes no text input, so nothing is advertised or wrapped.
        if (connection == null) {
            return null;
        }
        EditorInfoCompat.setContentMimeTypes(editorInfo, MIME_TYPES);
        return InputConnectionCompat.createWrapper(connection, editorInfo, (inputContentInfo, flags, opts) -> {
            // Returning false tells the keyboard the content was not taken, which is what happens
            // while no listener is set.
            if (listener == null) {
                return false;
            }
            // Read permission is requested only when the keyboard set the grant flag; if the
            // request throws, the content is refused rather than reported.
            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    inputContentInfo.requestPermission();
                } catch (Exception e) {
                    return false;
                }
            }
            listener.onEditorInputConnectionListener(inputContentInfo.getContentUri());
            return true;
        });
    }
}
