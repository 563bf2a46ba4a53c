/*
 * Plays back a just-recorded audio clip and publishes it with a comment as a post on a work.
 * Publishing is a chain: upload the local file through OssManager, wrap the returned URL in an
 * AVFile and save it, then call the createPost cloud function with the work id, comment text, file
 * id and duration. The loading dialog stays up across the whole chain and is closed at each
 * failure point and on final success. Only a successful createPost closes the screen.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.MyBaseActivity;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.AudioPlayer;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.OssManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CommitAudioActivity extends MyBaseActivity {

    private String filename; //音频存放路径
    private long duration;   //音频时长

    private RelativeLayout audioCtrlLayout;
    private ProgressBar audioPlayProgress;
    private ImageView audioPlayImage;
    private TextView audioTimeText;
    private TextView commentContent;
    private Works works;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_commit);
        dialog=new LoadingDialog(this);
        works = getIntent().getParcelableExtra("work");
        // Duration arrives in milliseconds; it is divided by 1000 both for display and for the
        // duration sent with the post.
        duration = getIntent().getLongExtra("duration", 0);
        filename = getIntent().getStringExtra("audio");
        initCanvasView();
        setAudioPlarImageOnClickListener();
        playAudio();
    }

    private void initCanvasView() {
        audioCtrlLayout = (RelativeLayout) findViewById(R.id.audio_ctrl_layout);
        audioPlayProgress = (ProgressBar) findViewById(R.id.play_progress);
        audioPlayImage = (ImageView) findViewById(R.id.sound_image);
        audioTimeText = (TextView) findViewById(R.id.time_text);
        commentContent = (TextView) findViewById(R.id.comment_content);
        audioCtrlLayout.setPadding(0, 20, 0, 0);
        audioCtrlLayout.setVisibility(View.VISIBLE);
        audioCtrlLayout.setPadding(0, 13, 0, 0);
        // For example, 75000 ms gives second = 75 % 60 = 15 and minute = 1, so the label reads
        // 1'15"; under a minute the minute part is left out, as in 42".
        int second =  (int)(duration / 1000 % 60);
        int minute =  (int)(duration / 1000 / 60);
        String timetext = String.valueOf(second) + "\"";
        if (minute != 0)
            timetext =  String.valueOf(minute) + "'" + timetext;
        audioTimeText.setText(timetext);
    }

    public void cancelCommitRecordAudio(View v) {
        finish();
    }

    /**
     * Requires a signed-in user; otherwise the login screen opens and nothing is uploaded.
     */
    public void onCommitAudioAndCommentInfo(View v) throws IOException {
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        dialog.show();
        OssManager ossManager=OssManager.getInstance();
        ossManager.init();
        // The listener is set before uploadAudio so the upload result has somewhere to go.
        ossManager.setOssListener(new OssManager.OssUpListener() {
            @Override
            public void upSucess(String url) {
                // Registers the uploaded URL as a file named android.mp3 without uploading the
                // bytes again; its object id becomes audioId.
                final AVFile avFile = new AVFile("android.mp3", url, null);
                avFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e != null) {
                            if (dialog!=null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                            Toast.makeText(CommitAudioActivity.this, "上传语音失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Map<String, Object> params = new HashMap<>();
                        params.put("channelId", "56ebd9e57db2a20052ff4c96");
                        params.put("workId", works.getObjectId());
                        params.put("text", commentContent.getText().toString());
                        params.put("audioId", avFile.getObjectId());
                        // The float divided by a double gives a Double in seconds, for example
                        // 75000 ms becomes 75.0.
                        params.put("duration", ((float)duration) / 1000.0d);
                        AVCloud.rpcFunctionInBackground("createPost", params, new FunctionCallback<AVObject>() {
                            @Override
                            public void done(AVObject object, AVException e) {
                                if (dialog!=null && dialog.isShowing()){
                                    dialog.dismiss();
                                }
                                if (e == null) {
                                    // The new post id is stored in the static
                                    // Constant.staticPostID before the screen closes.
                                    Constant.staticPostID = object.getObjectId();
                                    Toast.makeText(CommitAudioActivity.this, "上传语音成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(CommitAudioActivity.this, "上传语音失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
            @Override
            public void upFail() {
                if (dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
                Toast.makeText(CommitAudioActivity.this, "上传语音失败", Toast.LENGTH_SHORT).show();
            }
        });
        ossManager.uploadAudio(filename);
    }

    public void setAudioPlarImageOnClickListener() {
        // Tapping the progress bar runs initPlayer again, replaying the clip from the start.
        audioPlayProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });
    }

    private void playAudio() {
        AudioPlayer.getInstance().initPlayer(filename,CommitAudioActivity.this,audioPlayImage,audioPlayProgress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared player so the clip does not keep playing after the screen is gone.
        AudioPlayer.getInstance().stop();
    }
}
