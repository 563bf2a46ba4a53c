/*
 * Floating mini audio player for a post's recording, driven by the shared AudioPlayer singleton.
 * Calling setPost fills in the avatar, a shortened title and the duration, then hands the audio
 * URL and this view's sound icon and progress bar to the player. The view shows itself once the
 * player reports it is prepared, and hides when playback completes or the close button is tapped.
 * The loop button toggles the player's looping, and a switch to a different recording resets
 * looping to off.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.utils.AudioPlayer;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;

public class FloatAudioView extends LinearLayout {

    private Context context;
    private LikePost post;
    private TextView pname;
    private ImageView sound;
    private TextView time;
    private ProgressBar progress;
    private XCRoundRectImageView iv;
    /**
     * Audio URL of the last post shown. showAudio compares it with the new post to decide whether
     * to reset looping.
     */
    private String url;
    private RelativeLayout close;
    private RelativeLayout loop;
    private ImageView loopiv;

    public FloatAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public FloatAudioView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.float_audio, this);
        iv = (XCRoundRectImageView) findViewById(R.id.float_iv);
        pname = (TextView) findViewById(R.id.float_name);
        progress = (ProgressBar) findViewById(R.id.float_play_progress);
        sound = (ImageView) findViewById(R.id.float_sound_image);
        time = (TextView) findViewById(R.id.float_time_text);
        close = (RelativeLayout) findViewById(R.id.float_close);
        loop = (RelativeLayout) findViewById(R.id.float_loop);
        loopiv = (ImageView) findViewById(R.id.loopiv);

        loop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches call setloop. The icon and toast chosen describe the state after
                // that toggle.
                if (AudioPlayer.getInstance().isLooping()) {
                    loopiv.setImageResource(R.drawable.audio_loop);
                    ToastUtils.shortShowToast("已取消循环");
                    AudioPlayer.getInstance().setloop();
                } else {
                    loopiv.setImageResource(R.drawable.audio_looped);
                    ToastUtils.shortShowToast("已开启循环");
                    AudioPlayer.getInstance().setloop();
                }
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close hides the view and stops playback. The public close() below only hides it.
                setVisibility(GONE);
                AudioPlayer.getInstance().stop();
            }
        });
        progress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the progress bar restarts the current post's audio through the player,
                // and does nothing before any post is set.
                if (post == null)
                    return;
                playAudio();
            }
        });
    }

    public void setPost(LikePost post) {
        // A null post is ignored and the previous post stays loaded.
        if (post == null)
            return;
        this.post = post;
        showAudio();
        playAudio();
    }

    private void showAudio() {
        ImageUtils.loadImage(post.getAvatarUrl(100), iv);
        if (post.getWorks() != null && post.getWorks().getTitle() != null) {
            // Titles longer than 5 characters show their first 4 plus "...". A 6-character title
            // shows 4 characters and the ellipsis, while a 5-character title shows whole.
            if (post.getWorks().getTitle().length() > 5) {
                pname.setText("《" + post.getWorks().getTitle().substring(0, 4) + "...》");
            } else {
                pname.setText("《" + post.getWorks().getTitle() + "》");
            }
        } else {
            // Without a work title, the author name is shortened by the same rule, without the
            // title brackets.
            String title = post.getAuthorName();
            if (title.length() > 5) {
                pname.setText(title.substring(0, 4) + "...");
            } else {
                pname.setText(title);
            }
        }
        String timeStr;
        // The duration is truncated to whole seconds and split into minutes and seconds. For
        // example, 125 gives 2'5" and 45 gives 45", with minutes omitted when zero.
        int min = (int) post.getDuration() / 60;
        timeStr = String.valueOf(((int) post.getDuration()) % 60) + "\"";
        if (min != 0)
            timeStr = String.valueOf(min) + "'" + timeStr;
        time.setText(timeStr);

        // Looping is switched off and its icon reset only when the audio URL differs from the last
        // one, so reopening the same recording keeps its loop setting.
        if (url == null || !url.equals(post.getAudioUrl())) {
            loopiv.setImageResource(R.drawable.audio_loop);
            AudioPlayer.getInstance().mediaPlayer.setLooping(false);
        }
        this.url = post.getAudioUrl();
    }

    private void playAudio() {
        AudioPlayer.getInstance().initPlayer(post.getAudioUrl(), context, sound, progress);
        // Visibility follows the player: shown once prepared, and hidden through close() on
        // completion.
        AudioPlayer.getInstance().setPreparedListener(new AudioPlayer.PreparedListener() {
            @Override
            public void onPrepared() {
                setVisibility(VISIBLE);
            }
        });
        AudioPlayer.getInstance().setCompletionListener(new AudioPlayer.CompletionListener() {

            @Override
            public void onComplete() {
                close();
            }
        });
    }


    public void close() {
        setVisibility(View.GONE);
    }


}
