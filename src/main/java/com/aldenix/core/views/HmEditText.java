/*
 * An EditText that lets other code observe the user's editing. Selection changes go to every
 * listener added through addOnSelectionChangedListener. Delete key presses are caught by wrapping
 * the input connection that the keyboard talks to. Cut, copy and paste from the text context menu
 * are reported to one OnCutCopyPasteListener. setEmojiFilter can restrict input, and the public
 * mIgnoreSelection flag suppresses exactly one selection callback.
 */
package com.aldenix.core.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

public class HmEditText extends AppCompatEditText {

    private static final String TAG = "HmEditText";
    /**
     * Only one listener at a time; setting a new one replaces the old.
     */
    private OnCutCopyPasteListener mOnCutCopyPasteListener;
    private OnDeleteKeyPressed onDeleteKeyPressed;

    public interface onSelectionChangedListener {
        void onSelectionChanged(int selStart, int selEnd);
    }

    public interface OnCutCopyPasteListener {
        void onCut();
        void onCopy();
        void onPaste();
    }

    public interface OnDeleteKeyPressed {
        void keyPressed();
    }

    public HmEditText(Context context) {
        super(context);
    }

    public HmEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HmEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCutCopyPasteListener(OnCutCopyPasteListener mOnCutCopyPasteListener){
        this.mOnCutCopyPasteListener = mOnCutCopyPasteListener;
    }

    /**
     * Listeners are only appended: duplicates are kept and each copy is called once per selection
     * change.
     */
    private List<onSelectionChangedListener> listeners = new ArrayList<>();

    public void addOnSelectionChangedListener(onSelectionChangedListener listener) {
        listeners.add(listener);
    }

    public boolean setCustomFont(Context context, String font) {
        setTypeface(null);

        return true;
    }

    /**
     * Set to true to skip the next selection callback; onSelectionChanged clears it as soon as it
     * has skipped one.
     */
    public boolean mIgnoreSelection = false;

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        Log.d(TAG, "onSelectionChanged: PHTX1 - selStart: " + selStart);
        if (mIgnoreSelection) {
            Log.d(TAG, "onSelectionChanged: PHTX1 - mIgnoreSelection is true - returning");
            mIgnoreSelection = false;
            return;
        }
        // TextView's constructor can report a selection change before this subclass's field
        // initializers run, so listeners may still be null here.
        if (listeners == null || listeners.size() == 0)
            return;

        for (onSelectionChangedListener l: listeners)
            l.onSelectionChanged(selStart, selEnd);
    }

    public OnDeleteKeyPressed getOnDeleteKeyPressed() {
        return onDeleteKeyPressed;
    }

    public void setOnDeleteKeyPressed(OnDeleteKeyPressed onDeleteKeyPressed) {
        this.onDeleteKeyPressed = onDeleteKeyPressed;
    }

    /**
     * setFilters replaces the whole filter array, so any filter set earlier, such as a length
     * limit from XML, is dropped.
     */
    public void setEmojiFilter() {
        setFilters(new InputFilter[]{new EmojiExcludeFilter()});
    }

    // Rejects input containing surrogate or other-symbol characters (emoji)
    private class EmojiExcludeFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Any surrogate half or OTHER_SYMBOL character in the inserted range rejects the
            // entire insertion by returning an empty string; for example, pasting two letters
            // followed by an emoji inserts nothing, while returning null keeps the input
            // unchanged.
            for (int index = start; index < end; index++) {
                int type = Character.getType(source.charAt(index));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Returns null when the base view offers no connection; otherwise the base connection is
        // wrapped so its key events pass through EditTextInputConnection.
        if (super.onCreateInputConnection(outAttrs) ==  null)
            return null;

        return new EditTextInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private class EditTextInputConnection extends InputConnectionWrapper {

        public EditTextInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only ACTION_DOWN triggers the callback, so one press and release reports once; the
            // event is always forwarded afterwards.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DEL: {
                        if (onDeleteKeyPressed != null)
                            onDeleteKeyPressed.keyPressed();
                    }
                    break;
                    default:
                        break;
                }
            }
            return super.sendKeyEvent(event);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The base handler runs first, so the cut, copy or paste has already happened when the
        // listener is told; the listener is notified whether or not the item was consumed.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id){
            case android.R.id.cut:
                onCut();
                break;
            case android.R.id.copy:
                onCopy();
                break;
            case android.R.id.paste:
                onPaste();
                break;
        }
        return consumed;
    }

    /**
     * Public, so callers can also trigger the same notification directly; it does nothing when no
     * listener is set.
     */
    public void onCut(){
        if (mOnCutCopyPasteListener != null)
            mOnCutCopyPasteListener.onCut();
    }

    public void onCopy(){
        if (mOnCutCopyPasteListener != null)
            mOnCutCopyPasteListener.onCopy();
    }

    public void onPaste() {
        if (mOnCutCopyPasteListener != null)
            mOnCutCopyPasteListener.onPaste();
    }
}
