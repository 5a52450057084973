/*
 * Holds one slot for each of ten player event listeners and gives subclasses protected notifyOn
 * methods that raise those events, passing this player as the source where the callback takes one.
 * A setter replaces its slot. resetListeners clears every slot under mLock, and each notify method
 * reads its slot and calls the listener while holding the same lock, so a reset waits for any
 * callback in progress. attachListeners copies seven of the slots onto another IMediaPlayer, so a
 * delegate player reports to the same listeners.
 */
package tv.danmaku.ijk.media.momoplayer;

public abstract class SimpleMediaPlayer extends BaseMediaPlayer implements IMediaPlayer {
    /**
     * Guards the listener slots during reset and dispatch. Java monitors are reentrant, so a
     * listener may call resetListeners from inside its own callback on the same thread without
     * deadlock.
     */
    private final Object mLock = new Object();
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private IMediaPlayer.OnVideoResolutionChangedListener mOnVideoResolutionChangedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnRenderListener mOnRenderListener;
    private IMediaPlayer.OnBufferingStartListener mOnBufferingStartListener;

    public SimpleMediaPlayer() {
    }

    @Override
    public final void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.mOnPreparedListener = listener;
    }

    @Override
    public final void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.mOnCompletionListener = listener;
    }

    @Override
    public final void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        this.mOnBufferingUpdateListener = listener;
    }

    @Override
    public final void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        this.mOnSeekCompleteListener = listener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        this.mOnVideoSizeChangedListener = listener;
    }

    /**
     * The listener set here is used only by notifyOnVideoResolutionChanged, and attachListeners
     * does not copy it.
     */
    public final void setOnVideoResolutionChangedListener(IMediaPlayer.OnVideoResolutionChangedListener listener) {
        this.mOnVideoResolutionChangedListener = listener;
    }

    public final void setOnRenderListener(IMediaPlayer.OnRenderListener listener) {
        this.mOnRenderListener = listener;
    }

    public final void setOnBufferingStartListener(IMediaPlayer.OnBufferingStartListener listener) {
        this.mOnBufferingStartListener = listener;
    }

    @Override
    public final void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.mOnErrorListener = listener;
    }

    @Override
    public final void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.mOnInfoListener = listener;
    }

    /**
     * Blocks until any notify call holding mLock returns, then nulls all ten slots. Afterwards
     * each notify method does nothing, and the boolean ones return false.
     */
    public void resetListeners() {
        synchronized(this.mLock) {
            this.mOnPreparedListener = null;
            this.mOnBufferingUpdateListener = null;
            this.mOnCompletionListener = null;
            this.mOnSeekCompleteListener = null;
            this.mOnVideoSizeChangedListener = null;
            this.mOnVideoResolutionChangedListener = null;
            this.mOnErrorListener = null;
            this.mOnInfoListener = null;
            this.mOnRenderListener = null;
            this.mOnBufferingStartListener = null;
        }
    }

    /**
     * Copies the slots as they are at call time, null slots included, so mp does not see listeners
     * set here later. The resolution, render and buffering-start slots are not copied.
     */
    public void attachListeners(IMediaPlayer mp) {
        mp.setOnPreparedListener(this.mOnPreparedListener);
        mp.setOnBufferingUpdateListener(this.mOnBufferingUpdateListener);
        mp.setOnCompletionListener(this.mOnCompletionListener);
        mp.setOnSeekCompleteListener(this.mOnSeekCompleteListener);
        mp.setOnVideoSizeChangedListener(this.mOnVideoSizeChangedListener);
        mp.setOnErrorListener(this.mOnErrorListener);
        mp.setOnInfoListener(this.mOnInfoListener);
    }

    /**
     * Runs the listener on the caller's thread while holding mLock, so a slow listener delays
     * resetListeners and every other notify method.
     */
    protected final void notifyOnPrepared() {
        synchronized(this.mLock) {
            if (this.mOnPreparedListener != null) {
                this.mOnPreparedListener.onPrepared(this);
            }

        }
    }

    protected final void notifyOnCompletion() {
        synchronized(this.mLock) {
            if (this.mOnCompletionListener != null) {
                this.mOnCompletionListener.onCompletion(this);
            }

        }
    }

    protected final void notifyOnBufferingUpdate(int percent) {
        synchronized(this.mLock) {
            if (this.mOnBufferingUpdateListener != null) {
                this.mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
            }

        }
    }

    protected final void notifyOnSeekComplete() {
        synchronized(this.mLock) {
            if (this.mOnSeekCompleteListener != null) {
                this.mOnSeekCompleteListener.onSeekComplete(this);
            }

        }
    }

    /**
     * The four values go to the listener unchanged; sarNum and sarDen are passed as given, with no
     * reduction or zero check.
     */
    protected final void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        synchronized(this.mLock) {
            if (this.mOnVideoSizeChangedListener != null) {
                this.mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
            }

        }
    }

    protected final void notifyOnVideoResolutionChanged(int bitRate, int audioMode) {
        synchronized(this.mLock) {
            if (this.mOnVideoResolutionChangedListener != null) {
                this.mOnVideoResolutionChangedListener.onVideoResolutionChanged(this, bitRate, audioMode);
            }

        }
    }

    /**
     * Unlike most notify methods, the render and buffering-start callbacks get no player argument,
     * only the values passed in.
     */
    protected final void notifyOnRenderFrame(double timestamp, long offset) {
        synchronized(this.mLock) {
            if (this.mOnRenderListener != null) {
                this.mOnRenderListener.onRenderFrame(timestamp, offset);
            }

        }
    }

    protected final void notifyOnBufferingStart(long timeOffset) {
        synchronized(this.mLock) {
            if (this.mOnBufferingStartListener != null) {
                this.mOnBufferingStartListener.onBufferingStart(timeOffset);
            }

        }
    }

    /**
     * Returns true only when a listener exists and itself returns true. With an empty slot the
     * short-circuit skips the call and the result is false.
     */
    protected final boolean notifyOnError(int what, int extra) {
        synchronized(this.mLock) {
            return this.mOnErrorListener != null && this.mOnErrorListener.onError(this, what, extra);
        }
    }

    protected final boolean notifyOnError(int what, int extra, String url) {
        synchronized(this.mLock) {
            // An instanceof test is false for null, so an empty slot skips both branches and
            // reaches the final false. A plain OnErrorListener gets the three-argument call and
            // its result, and the url is dropped.
            if (this.mOnErrorListener instanceof IMediaPlayer.OnErrorListenerWithInfo) {
                ((OnErrorListenerWithInfo)this.mOnErrorListener).onError(this, what, extra, url);
            } else if (this.mOnErrorListener != null) {
                return this.mOnErrorListener.onError(this, what, extra);
            }

            return false;
        }
    }

    protected final boolean notifyOnInfo(int what, int extra) {
        synchronized(this.mLock) {
            return this.mOnInfoListener != null && this.mOnInfoListener.onInfo(this, what, extra);
        }
    }

    protected final boolean notifyOnInfo(int what, int extra, String message) {
        synchronized(this.mLock) {
            // Prefers the four-argument callback when the listener implements
            // OnInfoListenerWithInfo and returns its answer. A plain listener gets the
            // three-argument call without the message. An empty slot fails the instanceof test and
            // yields false from the else branch.
            if (this.mOnInfoListener instanceof IMediaPlayer.OnInfoListenerWithInfo) {
                return ((OnInfoListenerWithInfo)this.mOnInfoListener).onInfo(this, what, extra, message);
            } else {
                return this.mOnInfoListener != null && this.mOnInfoListener.onInfo(this, what, extra);
            }
        }
    }
}
