/*
 * Plays one audio URL at a time through a shared MediaPlayer while animating a speaker icon and a
 * progress bar. initPlayer either toggles play and pause for the same URL and view, or resets the
 * old views and loads the new URL via play(String). onPrepared then sizes the bar, starts a 200 ms
 * polling timer and starts playback. The timer thread only posts messages, and the handler reads
 * the position to move the bar and pick an icon frame. onPrepared and the handler use the context
 * and views that initPlayer stored.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daltetec.xichuangzhu.child.R;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static AudioPlayer ourInstance = new AudioPlayer();
    public Context context;
    public MediaPlayer mediaPlayer;
    public static final int PLAY_START = 0;
    public static final int PLAY_STOP = 1;
    public static final int PLAY_PAUSE = 2;
    /**
     * Static and shared by every caller; the handler redraws only while it equals PLAY_START, so a
     * paused track freezes the bar and icon.
     */
    public static int playState = PLAY_STOP;
    CompletionListener completionListener;
    /**
     * Empty means nothing is loaded. initPlayer compares against it to choose between toggling and
     * reloading, and completion or a failed load clears it so the same URL reloads.
     */
    private String url = "";
    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * Icon frames for the playing animation; index 2 doubles as the idle image shown when a track
     * ends or another one replaces it.
     */
    private int[] audioPlayImageList = new int[3];
    private Timer timer = null;
    private Handler handler = null;
    private TimerTask timerTask = null;


    PreparedListener preparedListener;
    private LoadingDialog dialog;

    private AudioPlayer() {
        audioPlayImageList[0] = R.drawable.sound_one;
        audioPlayImageList[1] = R.drawable.sound_two;
        audioPlayImageList[2] = R.drawable.sound_three;

        // A failure creating or configuring the player is swallowed; isPlaying, isLooping, setloop
        // and stop check for a null player.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
        }
        initHandler();
    }

    public static AudioPlayer getInstance() {
        return ourInstance;
    }


    public void initPlayer(String url, Context context, ImageView iv, ProgressBar pb) {
        L.i("audioPlayer---");
        if (TextUtils.isEmpty(url)
                || (this.url.equals(url) && this.imageView == iv)) {
            playAndPause();
            return;
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }

        if (null != imageView)
            imageView.setImageDrawable(context.getResources().getDrawable(audioPlayImageList[2]));
        // PLAY_STOP makes the playAndPause call in onPrepared choose play() rather than pause().
        playState = PLAY_STOP;
        this.url = url;
        this.context = context;
        this.imageView = iv;
        this.progressBar = pb;
        play(url);

    }

    private void initTimerTask() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer == null)
                    return;
                // While the bar is pressed no update is sent, so a touch on the bar is not
                // overwritten by the playback position.
                if (mediaPlayer.isPlaying() && progressBar.isPressed() == false) {

                    // The timer runs on its own thread, so it only posts; views are touched in
                    // handleMessage on the handler's looper.
                    handler.sendEmptyMessage(0);
                }

            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, 200);
    }

    private void initHandler() {
        // Created with no looper argument, the handler is bound to the looper of the thread that
        // first loads this class and so creates the singleton.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mediaPlayer.getDuration() > 0 && playState == PLAY_START) {
                    int position = mediaPlayer.getCurrentPosition();
                    progressBar.setProgress(position);

                    // The frame is the position modulo 3: for example 1000 ms gives 1, the second
                    // frame, so the icon cycles as the position advances.
                    imageView.setImageDrawable(context.getResources().getDrawable(audioPlayImageList[position % 3]));

                }

            }
        };
    }

    private void play() {
        playState = PLAY_START;
        mediaPlayer.start();

    }

    private void playAndPause() {
        if (playState == PLAY_START) {
            L.i("audioPlayer---s");

            pause();
        } else {
            L.i("audioPlayer---p");

            play();
        }
    }

    /**
     * prepare() blocks, so it runs on a worker thread. onPrepared then closes the dialog and
     * starts playback. A failure is printed, closes the dialog and lets the same url load again.
     */
    private void play(final String url) {
        dialog = new LoadingDialog(context);
        dialog.show();
        // A final copy lets the failure path dismiss this call's dialog even if a later call has
        // already replaced the field.
        final LoadingDialog loadingDialog = dialog;
        new Thread(new Runnable() {
            public void run() {
                try {
                    mediaPlayer.reset();

                    mediaPlayer.setDataSource(url);
                    mediaPlayer.prepare();// 准备
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            loadingDialog.dismiss();
                            // Only a URL that is still current is cleared, so an older failed load
                            // cannot wipe out a newer one.
                            if (url.equals(AudioPlayer.this.url)) {
                                AudioPlayer.this.url = "";
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private void pause() {
        playState = PLAY_PAUSE;
        mediaPlayer.pause();
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.seekTo(0);
            playState = PLAY_STOP;
            if (timerTask != null) {
                timerTask.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if(null!=preparedListener)
            preparedListener.onPrepared();
        if (dialog != null) {
            dialog.dismiss();
        }
        progressBar.setMax(mp.getDuration());
        initTimerTask();
        playAndPause();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        url = "";
        mp.seekTo(0);
        // Without bound views the method returns here, skipping stop and the completion listener.
        if (progressBar == null || imageView == null)
            return;
        progressBar.setProgress(0);
        imageView.setImageDrawable(context.getResources().getDrawable(audioPlayImageList[2]));
        stop();
        if(null!=completionListener)
            completionListener.onComplete();
    }

    public boolean isPlaying()
    {
        if(mediaPlayer!=null)
            return mediaPlayer.isPlaying();
        return false;
    }
    public boolean isLooping()
    {
        if(mediaPlayer!=null)
            return mediaPlayer.isLooping();
        return false;
    }
    public void setloop()
    {
        if(mediaPlayer!=null){
            mediaPlayer.setLooping(!mediaPlayer.isLooping());
        }
    }
    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public interface PreparedListener {
        public void onPrepared();
    }


    public interface CompletionListener {
        public void onComplete();
    }
}
