/*
 * Lets the user edit an existing poetry list passed in through the launching intent: its name, its
 * secret flag and its cover image. Tapping the action text validates the name, writes the name and
 * flag onto the list object and saves it in the background, returning the updated list to the
 * caller only when the save succeeds. Tapping the cover opens a camera-or-album menu. The chosen
 * image goes through the image provider to a 600 by 600 crop, is uploaded as a file, attached to
 * the list as its cover, and the list is saved again. Results from the camera, album and crop
 * screens must be forwarded to the provider from onActivityResult for this chain to continue.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.model.PoetryList;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;
import com.daltetec.xichuangzhu.child.widget.XCRoundRectImageView;
import com.jude.library.imageprovider.ImageProvider;
import com.jude.library.imageprovider.OnImageSelectListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class EditPoetryListActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private ImageProvider imageProvider;
    private TextView finish;
    private XCRoundRectImageView poCover;
    private EditText name;
    private ToggleButton toggleButton;
    /**
     * The list being edited, read from the intent and changed in place through put before each
     * save; the same object is sent back to the caller on success.
     */
    private PoetryList poetryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_poetry_list);
        poetryList = getIntent().getParcelableExtra("poetryList");
        // Without a list in the intent, onCreate stops after setting the layout, so no views are
        // looked up and no click listeners are attached.
        if (poetryList == null) {
            return;
        }
        imageProvider = new ImageProvider(this);
        finish = (TextView) findViewById(R.id.action_text);
        poCover = (XCRoundRectImageView) findViewById(R.id.po_cover);
        ImageUtils.loadImage(poetryList.getCoverimg(), poCover);
        name = (EditText) findViewById(R.id.et_poe);
        name.setText(poetryList.getName());
        toggleButton = (ToggleButton) findViewById(R.id.po_togg);
        toggleButton.setChecked(poetryList.getSecret());
        finish.setOnClickListener(this);
        poCover.setOnClickListener(this);
    }

    /**
     * Takes a View so it can serve as a click handler, and simply closes the screen without saving
     * anything.
     */
    public void onComeBackForFinish(View view) {
        this.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_text:
                // Trimmed so that a name made only of spaces counts as empty and is rejected with
                // a toast before anything is saved.
                String prolistName = name.getText().toString().trim();
                if (TextUtils.isEmpty(prolistName)) {
                    ToastUtils.shortShowToast("请填写诗单名");
                    return;
                }
                poetryList.put("name", prolistName);
                poetryList.put("secret", toggleButton.isChecked());
                poetryList.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            ToastUtils.shortShowToast("编辑成功");
                            Intent intent = new Intent();
                            intent.putExtra("poetryList",poetryList);
                            // The updated list goes back under result code 12, and the screen
                            // closes only after a successful save; on failure it stays open so the
                            // user can try again.
                            setResult(12,intent);
                            finish();
                        } else {
                            ToastUtils.shortShowToast("编辑失败");
                        }
                    }
                });
                break;
            case R.id.po_cover:
                // The item order matters: position 0 is the camera and position 1 is the album,
                // matching the switch in the click handler below.
                final List<String> list = new ArrayList<>();
                list.add("拍照");
                list.add(getString(R.string.pernalinfomation_album));
                final MenuDialog.Builder builder = new MenuDialog.Builder(this);
                builder.showItem(list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0: {
                                imageProvider.getImageFromCamera(listener);
                            }
                            break;
                            case 1: {
                                imageProvider.getImageFromAlbum(listener);
                            }
                            break;
                        }
                        // The menu is dismissed after any tap, even one at a position the switch
                        // does not handle.
                        builder.dismiss();
                    }
                });
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image provider gets its picked or captured images through this call, so without it
        // neither onImageLoaded callback below would ever fire.
        imageProvider.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Built as a field initializer, before onCreate runs, but it only reads imageProvider when a
     * callback fires, and by then onCreate has assigned it.
     */
    OnImageSelectListener listener = new OnImageSelectListener() {
        @Override
        public void onImageSelect() {

        }

        @Override
        public void onImageLoaded(Uri uri) {  //写真を選ぶ
            // The crop callback receives a new uri for the cropped image, and that cropped file is
            // the one uploaded.
            imageProvider.corpImage(uri, 600, 600, new OnImageSelectListener() {
                @Override
                public void onImageSelect() {

                }

                @Override
                public void onImageLoaded(Uri uri) {
                    try {
                        // Creating the file from the cropped image's local path can throw
                        // FileNotFoundException, which is caught below and reported with its own
                        // toast.
                        final AVFile avatar = AVFile.withAbsoluteLocalPath("avatar.jpg", uri.getPath());
                        avatar.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    // The cover is attached only after the file upload succeeds,
                                    // so the list never points to a file that was not saved. A
                                    // failure of this second save shows the same failure toast.
                                    poetryList.put("cover", avatar);
                                    poetryList.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                ToastUtils.shortShowToast("上传封面成功");
                                                ImageUtils.loadImage(poetryList.getCoverimg(), poCover);
                                            } else {
                                                ToastUtils.shortShowToast("上传封面失败");
                                            }
                                        }
                                    });
                                } else {
                                    ToastUtils.shortShowToast("上传封面失败");
                                }
                            }
                        });
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(EditPoetryListActivity.this, "生成图片文件失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError() {

                }
            });
        }

        @Override
        public void onError() {

        }
    };

}
