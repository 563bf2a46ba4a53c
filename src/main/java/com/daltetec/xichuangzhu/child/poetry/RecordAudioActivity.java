/*
 * Records microphone audio for a chosen literary work into one fixed file and hands that file and
 * its length to CommitAudioActivity. The work comes from the launching intent or from
 * SearchActivity, and it is refreshed from the local database with a cloud query as fallback.
 * record() and stopRecordAction() share recorder, recordState, startRecord and duration. While
 * recording, a Timer posts a message every second to a main-thread Handler, which updates the
 * mm:ss label and stops at MAX_DURATION. The finish button stops the recorder before committing,
 * so duration already holds the final length.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.me.MyBaseActivity;
import com.daltetec.xichuangzhu.child.poetry.dao.CollectionKindListDao;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.AudioPlayer;
import com.daltetec.xichuangzhu.child.utils.FileUtils;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.widget.WaveView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class RecordAudioActivity extends MyBaseActivity implements MediaRecorder.OnInfoListener {

    /**
     * Every recording writes to this same path and overwrites the one before it. The path is also
     * passed to CommitAudioActivity as the "audio" extra.
     */
    private final String filename = FileUtils.getXczDbPath() + "android.mp3";

    private TextView cancelRecord;
    private TextView finishRecord;
    private TextView recordTime;
    private ImageView recordCtrlIcon;
    private MediaRecorder recorder;

    private TextView workTitle;
    private TextView dynasty;
    private TextView author;
    private TextView workContent;
    private TextView postText;
    private RelativeLayout poetryDetail;

    /**
     * 12 * 60 * 1000 = 720000 ms. It is given to MediaRecorder.setMaxDuration and also checked by
     * the handler on each tick.
     */
    private final int MAX_DURATION = 12 * 60 * 1000; // 12分钟

    private ScrollView content;

    private Works work;
    private ImageView audioLine;
    private WaveView audioWave;

    /**
     * record() and stopRecordAction() switch recordState only between RECORD_START and
     * RECORD_STOP. RECORD_START is also reused as the handler's message code.
     */
    private final int RECORD_START = 0,
            RECORD_STOP = 1,
            RECORD_PAUSE = 2;

    /**
     * Length in ms of the last stopped recording, or 0. Cancel and a successful hand-off reset it
     * to 0, and the commit step refuses to go on while it is 0.
     */
    private long duration = 0;
    /**
     * Wall-clock time at which recorder.start() succeeded. Both the timer label and duration are
     * measured from it.
     */
    private long startRecord = 0;

    private int recordState = RECORD_STOP;

    private Timer timer = null;
    private Handler handler = null;
    private TimerTask timerTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_comment);

        // The extra is keyed by the simple class name. It may be null, and then the screen shows
        // the "choose a work" prompt instead of a poem.
        work = getIntent().getParcelableExtra(Works.class.getSimpleName());

        initCanvasView();
        showWorkItemData(work);

        // The handler is created here, before any recording can start, because the timer task
        // posts to it. Creating it in onCreate binds it to the main thread's looper.
        initHandler();
        setRecordCtrlOnClickListener();
        setFinishRecordTextOnClickListener();
        setCancelRecordTextOnClickListener();
    }

    @Override
    protected void onDestroy() {
        // Releases the recorder and cancels the timer if the screen closes mid-recording. When
        // nothing is recording this does nothing.
        stopRecordAction();
        super.onDestroy();
    }

    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        Toast.makeText(this, String.format("OnInfo what:%d extra%d", what, extra), Toast.LENGTH_SHORT).show();
    }

    public void cancelRecordAudio(View view) {
        finish();
    }

    private void initCanvasView() {
        cancelRecord = (TextView) findViewById(R.id.cancel_record);
        finishRecord = (TextView) findViewById(R.id.finish_record);
        recordTime = (TextView) findViewById(R.id.record_time);
        recordCtrlIcon = (ImageView) findViewById(R.id.record_ctrl_icon);
        content = (ScrollView) findViewById(R.id.content);
        workTitle = (TextView) findViewById(R.id.work_title);
        dynasty = (TextView) findViewById(R.id.dynasty);
        author = (TextView) findViewById(R.id.author);
        workContent = (TextView) findViewById(R.id.work_content);

        postText = (TextView) findViewById(R.id.post_text);
        poetryDetail = (RelativeLayout) findViewById(R.id.poetry_detail_layout);
        // Opens the picker with type "writework", which makes SearchActivity return the tapped
        // work instead of opening it. onActivityResult matches request code 11.
        poetryDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RecordAudioActivity.this, SearchActivity.class);
                intent.putExtra("type", "writework");
                startActivityForResult(intent, 11);
            }
        });
        audioLine = (ImageView) findViewById(R.id.audio_line);
        audioWave = (WaveView) findViewById(R.id.audio_wave);

    }

    private void setRecordCtrlOnClickListener() {
        recordCtrlIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recording needs a chosen work. Without one the permission request is never made.
                if (null == work) {
                    Toast.makeText(RecordAudioActivity.this, "请选择文学作品", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Asks for both the microphone and storage permissions. RxPermissions.request
                // emits one Boolean, which is true only if every requested permission is granted.
                new RxPermissions(RecordAudioActivity.this)
                        .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                // Any playback from the shared AudioPlayer is stopped before the
                                // permission result is checked, so it stops even when permission
                                // is denied.
                                if (AudioPlayer.getInstance().isPlaying())
                                    AudioPlayer.getInstance().stop();
                                if (aBoolean) {
                                    RecordAudioActivity.this.record();
                                } else {
                                    ToastUtils.shortShowToast("请开启手机录音及存储权限");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });

    }

    /**
     * Acts as a toggle. From RECORD_STOP it starts a new recording; from RECORD_START it stops the
     * current one.
     */
    private void record() {

        if (RECORD_STOP == recordState) {
            // The state is set before prepare(). Each failure path below sets it back to
            // RECORD_STOP and drops the recorder, so the next tap can retry from the beginning.
            recordState = RECORD_START;
            createMediaRecord();
            try {
                // prepare() throws IOException when the output file cannot be opened.
                recorder.prepare();
            } catch (IOException ex) {
                ex.printStackTrace();
                recorder.reset();
                recorder.release();
                recorder = null;
                recordState = RECORD_STOP;
                return;
            }
            try {
                // start() can throw at runtime, for example when the microphone is unavailable.
                // The timer and the "recording" icon are set up only after start() succeeds.
                recorder.start();
                startRecord = System.currentTimeMillis();
                initTimerTask();
                Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.record_start);
                recordCtrlIcon.setImageBitmap(img);
            } catch (Exception e) {
                ToastUtils.shortShowToast("录音失败，请允许应用录音权限");
                recorder.reset();
                recorder.release();
                recorder = null;
                recordState = RECORD_STOP;
                return;
            }
            showWave(true);
        } else if (recordState == RECORD_START) {
            stopRecordAction();
        }
    }

    private void setCancelRecordTextOnClickListener() {
        cancelRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the recorder and drops its length, so the finish button then reports that
                // nothing has been recorded. The file stays on disk.
                stopRecordAction();
                duration = 0;
            }
        });
    }


    private void setFinishRecordTextOnClickListener() {
        finishRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first fills duration with the length just recorded.
                // startCommitAudioActivity reads that value.
                stopRecordAction();
                startCommitAudioActivity();
            }
        });
    }

    /**
     * With a null work, it hides the poem and shows the tappable "+ choose a work" prompt.
     * Otherwise it fills in title, dynasty, author and content.
     */
    private void showWorkItemData(Works work) {
        if (null == work) {
            poetryDetail.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            postText.setText("+ 请选择文学作品");
            postText.setGravity(Gravity.CENTER);
        } else {
            poetryDetail.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            dynasty.setTag(work);
            author.setTag(work);
            workTitle.setText(work.getTitle());
            dynasty.setText("[" + work.getDynasty() + "]");
            author.setText(work.getAuthor());
            workContent.setText(work.getContent());
            L.i("indent==" + work.getLayout());
            if (work != null && "indent".equals(work.getLayout())) {
                SpannableStringBuilder span = new SpannableStringBuilder(work.getContent());
                // For the "indent" layout, the first line of each paragraph gets a 60 px margin
                // and the following lines get 0. The span covers the whole text.
                LeadingMarginSpan what = new LeadingMarginSpan.Standard(60, 0);
                span.setSpan(what, 0, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                workContent.setText(span);
            } else if (work != null && "center".equals(work.getLayout())) {
                workContent.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * The setter order is the one MediaRecorder needs: source, then output format, then encoder
     * and its parameters, then the output file, all before prepare(). The audio is AAC at 44100 Hz
     * and 96000 bit/s.
     */
    private void createMediaRecord() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioSamplingRate(44100);
        recorder.setMaxDuration(MAX_DURATION);
        recorder.setAudioEncodingBitRate(96000);
        recorder.setOutputFile(filename);
    }

    private void startCommitAudioActivity() {
        if (null == work) {
            Toast.makeText(this, "请选择文学作品", Toast.LENGTH_SHORT).show();
            return;
        }

        // duration is 0 when nothing has been recorded, when the recording was cancelled, or when
        // the recorder's stop() threw.
        if (duration == 0) {
            Toast.makeText(this, "请先录音！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Finish has already stopped the recorder, so here recorder is null and this call does
        // nothing.
        stopRecordAction();

        Intent intent = new Intent(this, CommitAudioActivity.class);
        intent.putExtra("work", work);
        intent.putExtra("duration", duration);
        intent.putExtra("audio", filename);
        startActivity(intent);
        // Cleared after the hand-off, so coming back to this screen needs a fresh recording before
        // another commit.
        duration = 0;
    }

    /**
     * Does nothing when recorder is null, so it can be called repeatedly. Example: start at t=1000
     * and stop at t=46000 gives duration 45000 ms. If stop() throws, which MediaRecorder does when
     * no valid audio was captured, duration is set to 0 instead.
     */
    private void stopRecordAction() {
        try {
            if (null != recorder) {
                boolean stopped = true;
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    stopped = false;
                }
                // reset() and release() run whether or not stop() succeeded, so the recorder is
                // always dropped.
                recorder.reset();
                recorder.release();
                recorder = null;
                recordState = RECORD_STOP;
                duration = stopped ? System.currentTimeMillis() - startRecord : 0;
                Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.record_end);
                recordCtrlIcon.setImageBitmap(img);
                recordTime.setText("00:00");
                timer.cancel();
                timerTask.cancel();
                showWave(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cancels any earlier task and timer first, so only one ticker runs. The new task runs at once
     * and then every 1000 ms on the Timer's own thread.
     */
    private void initTimerTask() {

        if (null != timerTask) {
            timerTask.cancel();
        }
        if (null != timer) {
            timer.cancel();
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // This check covers a tick that runs after the recorder was stopped but before its
                // task was cancelled.
                if (null == recorder)
                    return;
                if (recordState == RECORD_START)
                    handler.sendEmptyMessage(RECORD_START);
            }
        };

        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    private void initHandler() {
        handler = new Handler() {

            @SuppressLint("SetTextI18n")
            @Override
            public void handleMessage(Message msg) {

                // A message can still arrive after stopRecordAction has cleared the recorder; it
                // is ignored.
                if (null == recorder) {
                    return;
                }

                // The elapsed ms are formatted as if they were a Date. Example: 75000 ms reads
                // "01:15" in a time zone whose offset is a whole number of hours.
                int millisecond = (int) (System.currentTimeMillis() - startRecord);
                SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
                String time = formatter.format(millisecond);
                recordTime.setText(time);

                // At 720000 ms the recording is stopped and kept, so duration is about 12 minutes
                // and can still be committed.
                if (millisecond >= MAX_DURATION) {
                    stopRecordAction();
                    Toast.makeText(RecordAudioActivity.this, "已经到达录音时长上线并停止录音", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * The wave view and the flat line image are never shown together.
     */
    private void showWave(boolean show) {
        audioWave.setVisibility(show ? View.VISIBLE : View.GONE);
        audioLine.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 11 is the picker opened from poetryDetail. The intent is null when the user
        // backs out without choosing.
        if (requestCode == 11) {
            if (null == intent)
                return;
            work = intent.getParcelableExtra("work");
            if (null != work) {
                // The returned work is shown only after it is reloaded by its local id in
                // getWorks.
                getWorks(work.getLocalWorkId());
            }
        }
    }

    /**
     * Runs the local lookup in the background and uses the result in onPostExecute on the main
     * thread. The cloud callback also calls showWorkItemData, whether or not the query found a
     * work.
     */
    private void getWorks(final int workId) {
        new AsyncTask<String, String, String>() {

            private Works found;

            @Override
            protected String doInBackground(String... strings) {
                CollectionKindListDao mCollectionKindListDao = new CollectionKindListDao(RecordAudioActivity.this);
                // The DAO looks the work up by id as a string. found stays null when there is no
                // local row.
                found = mCollectionKindListDao.getWorksById(workId + "");

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Falls back to a cloud query on workId. If that query fails or finds nothing, the
                // picked work is shown as it came.
                if (null == found) {
                    AVQuery<Works> workAvQuery = AVQuery.getQuery(Works.class);
                    workAvQuery.whereEqualTo("workId", workId);
                    workAvQuery.getFirstInBackground(new GetCallback<Works>() {
                        @Override
                        public void done(Works works, AVException e) {
                            if (null != works && null == e) {
                                work = works;
                            }
                            showWorkItemData(work);
                        }
                    });
                } else {
                    work = found;
                    showWorkItemData(work);
                }

            }
        }.execute();
    }

}
