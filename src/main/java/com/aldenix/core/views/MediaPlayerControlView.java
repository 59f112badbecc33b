/*
 * Audio playback bar combining a play/pause button, a seek bar with a buffering indicator, and
 * current and total time labels. The owner pushes player state in through setDuration,
 * setPosition, setPlaying and setBuffering. It receives user actions through a ControlListener and
 * state changes through a StateListener, both held only weakly. Seek bar progress runs on a fixed
 * 0..PRECISION scale and is converted to and from positions using the last duration set. Styling
 * comes from XML attributes applied at the end of init or from the public setters, which refresh
 * the button by calling setPlaying with the current state.
 */
package com.aldenix.core.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.aldenix.core.R;
import com.aldenix.core.helper.DateUtils;
import com.aldenix.core.helper.OnGestureTouchListener;

import java.lang.ref.WeakReference;

public class MediaPlayerControlView extends ConstraintLayout {
    private static final String TAG = "MediaPlayerControlView";

    /**
     * Seek bar resolution: progress 0..10000 maps linearly onto 0..duration, however long the
     * media is.
     */
    private static int PRECISION = 10000;

    private ImageButton btnPlay;
    private SeekBar seekBar;
    private TextView txtDuration;
    private TextView txtCurrentDuration;
    private TextView txtCurrentDurationFront;
    private LinearLayout audioBackground;
    private FlowerProgress progressBar;
    /**
     * Kept for obtainStyledAttributes in init; attrs stays null with the one-argument constructor,
     * so no XML styling is applied in that case.
     */
    private Context context;

    private AttributeSet attrs;
    private Drawable playDrawable;
    private Drawable pauseDrawable;

    /**
     * Tints for the play and pause icons; null leaves the drawable's own colors.
     */
    private ColorFilter playFilter = null;
    private ColorFilter pauseFilter = null;
    /**
     * Last state passed to setPlaying; listeners are notified only when it changes.
     */
    private boolean playState = false;

    private long mPosition = 0;
    private long mDuration = 0;

    /**
     * Listeners are held weakly, so a listener referenced only by this view can be collected,
     * after which events go nowhere; the initial empty references mean no callbacks until one is
     * set.
     */
    private WeakReference<ControlListener> controlListenerWeakReference = new WeakReference<>(null);
    private WeakReference<StateListener> stateListenerWeakReference = new WeakReference<>(null);

    public MediaPlayerControlView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MediaPlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.attrs = attrs;

        init();

    }

    public MediaPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    public void setControlListener(ControlListener listener) {
        this.controlListenerWeakReference = new WeakReference<>(listener);
    }

    public void setStateListener(StateListener listener) {
        this.stateListenerWeakReference = new WeakReference<>(listener);
    }

    @SuppressLint({"RestrictedApi", "ClickableViewAccessibility"})
    private void init() {
        // Views are inflated and looked up first because every later step, including the attribute
        // setters, uses them.
        inflate(getContext(), R.layout.audio_player, this);

        playDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_play_arrow_24dp);
        pauseDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_pause_24dp);

        audioBackground = (LinearLayout) findViewById(R.id.audio_background);
        progressBar = (FlowerProgress) findViewById(R.id.progressBar);
        btnPlay = (ImageButton) findViewById(R.id.btn_play);
        txtCurrentDurationFront = (TextView) findViewById(R.id.txt_current_duration_front);
        txtDuration = (TextView) findViewById(R.id.txt_total_duration);
        txtCurrentDuration = (TextView) findViewById(R.id.txt_current_duration);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setMax(PRECISION);

        // setMin exists only from API 26; older levels already start at a minimum of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBar.setMin(0);
        }

        txtCurrentDurationFront.setVisibility(GONE);

        // playState is already false here, so this call only installs the play icon and fires no
        // state callback.
        setPlaying(false);

        // The handlers below reach this view through a weak reference and do nothing once it is
        // gone or when no ControlListener is set; in that case onUserInteraction is not emitted
        // either.
        WeakReference<MediaPlayerControlView> wSelf = new WeakReference<>(this);
        btnPlay.setOnClickListener(v -> {
            MediaPlayerControlView self = wSelf.get();
            if (self == null) {
                return;
            }
            ControlListener listener = self.controlListenerWeakReference.get();
            if (listener == null) {
                return;
            }
            listener.onPlayClick(self);
            self.emitUserInteraction();
        });
        // Here user interaction is emitted before the listener runs; returning false when nothing
        // listens leaves the long press unconsumed.
        btnPlay.setOnLongClickListener(v -> {
            MediaPlayerControlView self = wSelf.get();
            if (self == null) {
                return false;
            }
            ControlListener listener = self.controlListenerWeakReference.get();
            if (listener == null) {
                return false;
            }
            self.emitUserInteraction();
            return listener.onLongPress(self);
        });


        // Long presses on the seek bar use the same listener callback as the button, but its
        // return value is ignored here.
        seekBar.setOnTouchListener(new OnGestureTouchListener() {
            @Override
            public void onLongPress() {
                MediaPlayerControlView self = wSelf.get();
                if (self == null) {
                    return;
                }
                ControlListener listener = self.controlListenerWeakReference.get();
                if (listener == null) {
                    return;
                }
                listener.onLongPress(self);
                self.emitUserInteraction();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set in code by setPosition is ignored, so position updates do not come
                // back out as onSeek calls.
                if (!fromUser) {
                    return;
                }

                MediaPlayerControlView self = wSelf.get();
                if (self == null) {
                    return;
                }

                ControlListener listener = self.controlListenerWeakReference.get();

                if (listener == null) {
                    return;
                }

                // Converts progress back to a position: progress 2500 with a duration of 200000
                // gives 50000. Double arithmetic keeps progress times duration from overflowing a
                // long, and the cast truncates the result.
                double position = (1.0 * progress * self.mDuration) / PRECISION;

                listener.onSeek(self, (long)position);

                // During a drag only the trailing label is refreshed; txtCurrentDurationFront
                // keeps the value from the last setPosition.
                self.txtCurrentDuration.setText(DateUtils.getTimeString((long)position));
                self.emitUserInteraction();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                MediaPlayerControlView self = wSelf.get();
                if (self == null) {
                    return;
                }

                ControlListener listener = self.controlListenerWeakReference.get();
                if (listener == null) {
                    return;
                }


                listener.onStartSeek(self);
                self.emitUserInteraction();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MediaPlayerControlView self = wSelf.get();
                if (self == null) {
                    return;
                }

                ControlListener listener = self.controlListenerWeakReference.get();
                if (listener == null) {
                    return;
                }

                listener.onStopSeek(self);
                self.emitUserInteraction();
            }
        });

        // Attributes are applied last because their setters rely on the views and drawables set up
        // above; with null attrs nothing is applied.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MediaPlayerControlView);

        if (attrs != null && typedArray != null) {
            getAndSetAttributes(typedArray);
            typedArray.recycle();
        }
    }

    /**
     * Changes only the total label; the seek bar keeps its old progress until the next setPosition
     * recomputes it against the new duration.
     */
    public void setDuration(long duration) {
        mDuration = duration;

        txtDuration.setText(DateUtils.getTimeString(mDuration));
    }

    public void setPosition(long position) {
        mPosition = position;

        String strTime = DateUtils.getTimeString(position);
        txtCurrentDurationFront.setText(strTime);
        txtCurrentDuration.setText(strTime);

        // Stays 0 when no duration is known, so an unset or zero duration never reaches the
        // division.
        double progress = 0.0;

        if (mDuration > 0) {
            // Example: position 30000 of duration 120000 gives 2500, a quarter of PRECISION;
            // positions past the duration give more than PRECISION, which the seek bar clamps to
            // its max.
            progress = (1.0 * mPosition * PRECISION) / mDuration;
        }

        seekBar.setMax(PRECISION);
        seekBar.setProgress((int)progress);
    }

    /**
     * Icon and tint are reapplied on every call, so the appearance setters can refresh the button
     * by passing the unchanged state; the StateListener hears only actual changes.
     */
    public void setPlaying(boolean playing) {
        this.btnPlay.setImageDrawable(playing ? pauseDrawable : playDrawable);
        this.btnPlay.setColorFilter(playing ? pauseFilter : playFilter);

        if (playState != playing) {
            playState = playing;

            StateListener listener = this.stateListenerWeakReference.get();
            if (listener == null) {
                return;
            }
            listener.onPlayingState(this, playing);
        }
    }

    public boolean getPlayState() { return playState; }

    private void emitUserInteraction() {
        StateListener listener = this.stateListenerWeakReference.get();
        if (listener != null) {
            listener.onUserInteraction(this);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Returns early while the child views are not yet bound, before init has run.
        if (btnPlay == null || seekBar == null) {
            return;
        }

        btnPlay.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }

    /**
     * INVISIBLE rather than GONE keeps each view's layout space, so swapping the seek bar and the
     * spinner does not move the other controls.
     */
    public void setBuffering(boolean isBuffering) {
        if (isBuffering) {
            seekBar.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);

        } else {
            seekBar.setVisibility(VISIBLE);
            progressBar.setVisibility(INVISIBLE);
        }
    }

    /**
     * Takes a drawable or color resource id, not a color value.
     */
    public void setAudioBackgroundColor(int resoureceId) {
        this.audioBackground.setBackgroundResource(resoureceId);
    }

    public void setPlayButtonDrawable(Drawable drawable) {
        this.playDrawable = drawable;
        setPlaying(playState);
    }

    public void setPauseButtonDrawable(Drawable drawable) {
        this.pauseDrawable = drawable;
        setPlaying(playState);
    }

    public void setPlayButtonColor(int colorInt) {
        // SRC_IN paints colorInt over the icon's opaque pixels, keeping its shape.
        this.playFilter = new PorterDuffColorFilter(colorInt, PorterDuff.Mode.SRC_IN);
        setPlaying(playState);
    }

    public void clearPlayButtonColor() {
        this.playFilter = null;
        setPlaying(playState);
    }

    public void setPauseButtonColor(int colorInt) {
        this.pauseFilter = new PorterDuffColorFilter(colorInt, PorterDuff.Mode.SRC_IN);
        setPlaying(playState);
    }

    public void clearPauseButtonColor() {
        this.pauseFilter = null;
        setPlaying(playState);
    }

    public void setTextColor(int color) {
        this.txtCurrentDurationFront.setTextColor(color);
        this.txtCurrentDuration.setTextColor(color);
        this.txtDuration.setTextColor(color);
    }

    /**
     * size is in raw pixels, matching the pixel value getDimension returns in getAndSetAttributes.
     */
    public void setTextSize( float size ) {
        this.txtCurrentDurationFront.setTextSize( TypedValue.COMPLEX_UNIT_PX, size );
        this.txtCurrentDuration.setTextSize( TypedValue.COMPLEX_UNIT_PX, size );
        this.txtDuration.setTextSize( TypedValue.COMPLEX_UNIT_PX, size );
    }

    /**
     * Private, so only the has_button attribute can hide the button.
     */
    private void setHasButton(boolean hasButton) {
        this.btnPlay.setVisibility(hasButton ? VISIBLE : GONE);
    }

    /**
     * Shows exactly one of the two current-time labels; setPosition writes the same text to both.
     */
    public void setDurationAtFront(boolean atFront) {
        if (atFront) {
            this.txtCurrentDurationFront.setVisibility(VISIBLE);
            this.txtCurrentDuration.setVisibility(GONE);
        } else {
            this.txtCurrentDurationFront.setVisibility(GONE);
            this.txtCurrentDuration.setVisibility(VISIBLE);
        }
    }

    public void setTypeface(Typeface typeface) {
        this.txtCurrentDurationFront.setTypeface(typeface);
        this.txtCurrentDuration.setTypeface(typeface);
        this.txtDuration.setTypeface(typeface);
    }

    public void setSeekBarThumbDrawable(Drawable drawable) {
        // Carries the old thumb's color filter over to the new drawable, so a tint set earlier
        // survives the swap.
        if (this.seekBar.getThumb() != null) {
            ColorFilter colorFilter = DrawableCompat.getColorFilter(this.seekBar.getThumb());
            this.seekBar.setThumb(drawable);
            this.seekBar.getThumb().setColorFilter(colorFilter);
        } else {
            this.seekBar.setThumb(drawable);
        }
    }

    public void setSeekBarThumbColor(int color) {
        this.seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setSeekBarColor(int color) {
        // The filter goes on the whole progress drawable, so every layer of it takes the color.
        this.seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public interface ControlListener {
        /**
         * Invoke with play clicked
         * @param view the control view
         */
        void onPlayClick(MediaPlayerControlView view);

        /**
         * Invoke with play long clicked
         * @param view the control view
         * @return true if it should consume the event.
         */
        boolean onLongPress(MediaPlayerControlView view);

        /**
         * Invoke when the user moves the seekbar
         * @param view the control view
         * @param position seek position
         */
        void onSeek(MediaPlayerControlView view, long position);
        /**
         * onStartSeek and onStopSeek bracket a touch on the seek bar; onSeek calls for user
         * changes usually fall between them.
         */
        void onStartSeek(MediaPlayerControlView view);
        void onStopSeek(MediaPlayerControlView view);
    }

    public interface StateListener {
        /**
         * Called after each control event that reached a ControlListener.
         */
        void onUserInteraction(MediaPlayerControlView view);
        /**
         * Called only when the playing state differs from the previous one.
         */
        void onPlayingState(MediaPlayerControlView view, boolean isPlaying);
    }

    private void getAndSetAttributes(TypedArray typedArray) {
        Drawable playDrawable = typedArray.getDrawable(R.styleable.MediaPlayerControlView_playIcon);
        Drawable pauseDrawable = typedArray.getDrawable(R.styleable.MediaPlayerControlView_pauseIcon);
        Drawable backgroundDrawable = typedArray.getDrawable(R.styleable.MediaPlayerControlView_background);
        Drawable seekBarThumbDrawable = typedArray.getDrawable(R.styleable.MediaPlayerControlView_seekBarThumb);

        // Drawables are applied before colors, so the thumb drawable is in place before
        // seekBarThumbColor tints it.
        if (playDrawable != null) {
            this.setPlayButtonDrawable(playDrawable);
        }
        if (pauseDrawable != null) {
            this.setPauseButtonDrawable(pauseDrawable);
        }
        if (seekBarThumbDrawable != null) {
            this.setSeekBarThumbDrawable(seekBarThumbDrawable);
        }
        if (backgroundDrawable != null) {
            this.audioBackground.setBackground(backgroundDrawable);
        }

        // Text color is always set, falling back to black when the attribute is absent.
        this.setTextColor(typedArray.getColor(R.styleable.MediaPlayerControlView_duration_text_color, ContextCompat.getColor(getContext(), R.color.black)));

        if (typedArray.hasValue(R.styleable.MediaPlayerControlView_seekBarThumbColor)) {
            this.setSeekBarThumbColor(typedArray.getColor(R.styleable.MediaPlayerControlView_seekBarThumbColor, ContextCompat.getColor(getContext(), R.color.black)));
        }
        if (typedArray.hasValue(R.styleable.MediaPlayerControlView_seekBarColor)) {
            this.setSeekBarColor(typedArray.getColor(R.styleable.MediaPlayerControlView_seekBarColor, ContextCompat.getColor(getContext(), R.color.black)));
        }
        if (typedArray.hasValue(R.styleable.MediaPlayerControlView_pauseIconColor)) {
            this.setPauseButtonColor(typedArray.getColor(R.styleable.MediaPlayerControlView_pauseIconColor, ContextCompat.getColor(getContext(), R.color.black)));
        }
        if (typedArray.hasValue(R.styleable.MediaPlayerControlView_playIconColor)) {
            this.setPlayButtonColor(typedArray.getColor(R.styleable.MediaPlayerControlView_playIconColor, ContextCompat.getColor(getContext(), R.color.black)));
        }
        if (typedArray.hasValue(R.styleable.MediaPlayerControlView_duration_text_size)) {
            this.setTextSize(typedArray.getDimension(R.styleable.MediaPlayerControlView_duration_text_size, txtDuration.getTextSize()));
        }
        if (typedArray.hasValue(R.styleable.MediaPlayerControlView_duration_at_front)) {
            this.setDurationAtFront(typedArray.getBoolean(R.styleable.MediaPlayerControlView_duration_at_front, false));
        }
        if (typedArray.hasValue(R.styleable.MediaPlayerControlView_has_button)) {
            this.setHasButton(typedArray.getBoolean(R.styleable.MediaPlayerControlView_has_button, true));
        }
    }
}
