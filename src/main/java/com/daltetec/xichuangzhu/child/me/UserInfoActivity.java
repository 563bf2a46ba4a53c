/*
 * Edits the current AVUser's avatar, username and "desc" field, filling the image and both text
 * fields from the user at start. Tapping the avatar opens the album through ImageProvider, whose
 * result arrives through onActivityResult. The picked file is then uploaded as an AVFile, set as
 * "avatar", the user saved and the image reloaded. The action button trims and checks the name,
 * saves name and desc in the background, and closes the screen only on success.
 */
package com.daltetec.xichuangzhu.child.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.jude.library.imageprovider.ImageProvider;
import com.jude.library.imageprovider.OnImageSelectListener;

import java.io.FileNotFoundException;

/**
 * Edits the signed-in user's avatar, username and desc. A picked avatar is uploaded and saved at
 * once; the name and desc are saved with the finish button.
 */
public class UserInfoActivity extends XCZBaseFragmentActivity {
    private ImageProvider imageProvider;
    private ImageView avatar;
    private EditText userName, userDesc;
    private AVUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Precondition: a user is signed in, since every later step calls methods on this user.
        user = AVUser.getCurrentUser();
        imageProvider = new ImageProvider(this);
        avatar = (ImageView) findViewById(R.id.user_avatar);
        userName = (EditText) findViewById(R.id.user_name);
        userDesc = (EditText) findViewById(R.id.user_desc);
        loadAvatar();
        userName.setText(user.getUsername());
        userDesc.setText(user.getString("desc"));
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image comes back through onActivityResult and then the listener
                // below.
                imageProvider.getImageFromAlbum(listener);
            }
        });
        findViewById(R.id.action_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void loadAvatar() {
        // With no avatar file nothing is loaded, and the view keeps the image it already has.
        if (user.getAVFile("avatar") != null)
            ImageUtils.loadImage(user.getAVFile("avatar").getUrl(), avatar);
    }

    private void save() {
        String name = userName.getText().toString().trim();
        // A name that is empty after trimming is rejected before anything is sent; desc may be
        // empty.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.shortShowToast("用户名不能为空");
            return;
        }
        user.setUsername(name);
        user.put("desc", userDesc.getText().toString().trim());
        // On failure the screen stays open with the edits in place, so the user can press the
        // button again.
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    ToastUtils.shortShowToast("保存成功");
                    finish();
                } else {
                    ToastUtils.shortShowToast("保存失败，请重试");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is how ImageProvider receives the album result, which then reaches the
        // listener.
        imageProvider.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only onImageLoaded acts; onImageSelect and onError do nothing.
     */
    OnImageSelectListener listener = new OnImageSelectListener() {
        @Override
        public void onImageSelect() {
        }

        @Override
        public void onImageLoaded(Uri uri) {
            try {
                // The file is read from the picked URI's path, and a missing file ends in the
                // catch below.
                final AVFile file = AVFile.withAbsoluteLocalPath("avatar.jpg", uri.getPath());
                // Two saves in sequence: the file is stored before the user points at it, and the
                // image is reloaded only after the user save succeeds.
                file.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e != null) {
                            ToastUtils.shortShowToast("上传头像失败");
                            return;
                        }
                        user.put("avatar", file);
                        user.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) loadAvatar();
                                else ToastUtils.shortShowToast("上传头像失败");
                            }
                        });
                    }
                });
            } catch (FileNotFoundException e) {
                ToastUtils.shortShowToast("上传头像失败");
            }
        }

        @Override
        public void onError() {
        }
    };
}
