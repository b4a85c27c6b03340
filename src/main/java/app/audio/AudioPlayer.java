/*
 * Plays one audio source at a time through a single MediaPlayer that belongs to a background
 * HandlerThread. Public calls only store fields and post message codes to that thread, so
 * creating, preparing, starting, pausing, stopping and releasing the player all run there in queue
 * order. load stores the source and the looping flag and then posts PLAYER_INIT, which resets the
 * player, sets the data source and prepares asynchronously; playback starts on its own once
 * preparation finishes. Completion is reported to the listener on the main thread, and both
 * completion and error post a stop that releases the player.
 */
package app.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class AudioPlayer {
    /**
     * 播放线程消息
     */
    private static final int PLAYER_INIT = 101;
    private static final int PLAYER_STOP = 102;
    private static final int PLAYER_PAUSE = 103;
    private static final int PLAYER_START = 104;
    private static final int PLAYER_RELEASE = 105;
    private static final int PLAYER_RELEASE_STOP = 106;

    /**
     * getInstance creates this lazily and without locking.
     */
    private static AudioPlayer instance;
    private Context context;

    private Handler playerHandler;
    private HandlerThread playerThread;

    private MediaPlayer mediaPlayer;
    /**
     * Read by setDataSourceAndPrepare as one of four types: an Integer raw resource id, a String
     * path, an AssetFileDescriptor or a Uri. Any other type sets no data source before
     * prepareAsync is called.
     */
    private Object source;
    private boolean looping = true;

    private PlayListener listener;
    /**
     * Listener calls are posted here so that onPlayStopped always runs on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private AudioPlayer() {
        startThread();
        initHandler();
    }

    /**
     * The listener field is read when the post runs, not when it is queued. A listener cleared by
     * release in between is therefore not called. The reason passed is always 0.
     */
    private void notifyPlayStopped() {
        // notify ui
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayStopped(0);
                }
            }
        });
    }

    /**
     * Handles PLAYER_RELEASE. Unlike stopPlayer, it also drops the listener and removes pending
     * main-thread posts, so no queued onPlayStopped is delivered. The HandlerThread keeps running,
     * so load can be used again afterwards.
     */
    private void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (IllegalStateException e) {
                // ignore illegal state exception
            }
        }
        // Cleared even when stop threw, so the next PLAYER_INIT builds a new player.
        mediaPlayer = null;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void startPlaying() {
        // A PLAYER_START that arrives before any load, or after a stop, finds no player and does
        // nothing.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Called from inside MediaPlayer callbacks. Posting defers the release until the callback has
     * returned, and keeps the release on the player thread.
     */
    private void postStop() {
        playerHandler.sendEmptyMessage(PLAYER_STOP);
    }

    /**
     * Detaches the prepared and completion listeners first, so a prepareAsync still in progress
     * cannot start playback after the stop. The stopped player is released.
     */
    private void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // ignore illegal state exception
            }
            // release runs even when stop was rejected.
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    private void stopAndNotify() {
        stopPlayer();
        notifyPlayStopped();
    }

    private void initHandler() {
        if (playerHandler == null) {
            // Bound to playerThread's looper, so startThread must run first, as the constructor
            // does.
            playerHandler = new Handler(playerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case PLAYER_INIT:
                            preparePlayer();
                            break;
                        case PLAYER_START:
                            startPlaying();
                            break;
                        case PLAYER_STOP:
                            stopPlayer();
                            break;
                        case PLAYER_PAUSE:
                            pausePlayer();
                            break;
                        case PLAYER_RELEASE:
                            release();
                            break;
                        case PLAYER_RELEASE_STOP:
                            stopAndNotify();
                        default:
                            break;
                    }
                }
            };
        }
    }

    private void startThread() {
        if (playerThread == null) {
            playerThread = new HandlerThread("playMediaThread");
            playerThread.start();
        }
    }

    private void createPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    private void pausePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Reuses the current player if there is one. Stop and release set the field to null, so the
     * next load after them builds a fresh MediaPlayer.
     */
    private void preparePlayer() {
        createPlayer();
        setDataSourceAndPrepare();
    }

    /**
     * A playing player is stopped, and any player reset, because setDataSource is only accepted
     * in the idle state (a paused or preparing player is not idle either).
     */
    private void setDataSourceAndPrepare() {
        try {
            //设置音频文件到MediaPlayer对象中
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            if (source instanceof Integer) {
                // openRawResourceFd gives the resource's file descriptor together with its offset
                // and length inside the package. The descriptor is closed once setDataSource has
                // returned.
                AssetFileDescriptor descriptor = context.getResources().openRawResourceFd((Integer)source);
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
            } else if (source instanceof String) {
                mediaPlayer.setDataSource((String)source);
            } else if (source instanceof AssetFileDescriptor) {
                AssetFileDescriptor descriptor = (AssetFileDescriptor) source;
                // A descriptor passed in by the caller is closed here as well, so it can serve
                // only one load.
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
            } else if (source instanceof Uri) {
                mediaPlayer.setDataSource(context, (Uri) source);
            }
            // A looping player does not complete, so the completion listener below fires only for
            // loads with looping off.
            mediaPlayer.setLooping(looping);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Checks the field rather than mp, so a preparation that finishes after
                    // stopPlayer has nulled the field starts nothing.
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The listener is told first. The posted stop then releases the player on the
                    // player thread.
                    notifyPlayStopped();
                    postStop();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer also call the completion listener, which
                    // is what notifies the UI after an error.
                    postStop();
                    return false;
                }
            });

            // Returns at once. onPrepared later starts playback through the player thread's
            // looper, where this MediaPlayer was created.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure here, such as an unreadable path, is only logged. The listener is not
            // told.
            e.printStackTrace();
        }
    }

    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    public interface PlayListener {
        void onPlayStopped(int reason);
    }

    public void releasePlayer() {
        playerHandler.sendEmptyMessage(PLAYER_RELEASE);
    }

    public void play() {
        playerHandler.sendEmptyMessage(PLAYER_START);
    }

    /**
     * The fields are written on the caller's thread and read later on the player thread. If load
     * is called twice before the first INIT runs, both INITs prepare the second source. Only the
     * application context is kept, so the singleton holds no Activity.
     */
    public void load(Context context, Object source, boolean looping) {
        this.source = source;
        this.looping = looping;
        this.context = context.getApplicationContext();
        // With a 0 ms delay, INIT simply joins the queue behind any stop or pause posted earlier.
        playerHandler.sendEmptyMessageDelayed(PLAYER_INIT, 0);
    }

    public void pause() {
        playerHandler.sendEmptyMessage(PLAYER_PAUSE);
    }
}
