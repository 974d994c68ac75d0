package com.dorraro.photovideoeditor.player.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Platform VideoView with argument-less prepared/completion listeners, restart and release.
 */
public class VideoView extends android.widget.VideoView {

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Routes the player's prepared and completion events to the listeners set, whenever they are set. */
    public void initPlayer() {
        super.setOnPreparedListener(mp -> {
            if (preparedListener != null) preparedListener.onPrepared();
        });
        super.setOnCompletionListener(mp -> {
            if (completionListener != null) completionListener.onCompletion();
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    /** Plays again from the start. */
    public void restart() {
        seekTo(0);
        start();
    }

    /** Releases the media player. */
    public void release() {
        suspend();
    }
}
