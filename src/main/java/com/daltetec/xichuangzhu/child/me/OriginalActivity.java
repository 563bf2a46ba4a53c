/*
 * Composes a post from a title, required text and up to nine images, then uploads the images one
 * by one before saving the post. The list field holds local image paths followed by one empty
 * entry that the grid uses as its add slot, so its size is one more than the number of images. A
 * tap on the submit button starts upImg with the first path, each finished upload starts the next,
 * and after the last one upPost attaches the uploaded files and saves. A post passed in through
 * the intent prefills the fields and is reused for the save, and success returns the post with
 * result code 27.
 */
package com.daltetec.xichuangzhu.child.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.adapter.GridImageAdapter;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.DialogFactory;
import com.daltetec.xichuangzhu.child.utils.GridViewForScrollView;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SoftkeyboardUtils;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;
import com.jude.library.imageprovider.ImageProvider;
import com.jude.library.imageprovider.OnImageSelectListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class OriginalActivity extends XCZBaseFragmentActivity {

    private EditText quoteTitle, quoteContent;
    private TextView addQuoteBtn;
    private LoadingDialog dialog;
    private GridViewForScrollView gridview;
    private GridImageAdapter adapter;
    private List<String> list = new ArrayList<>();
    /**
     * Number of images uploaded so far in the current submit; it also serves as the index of the
     * next path to upload.
     */
    private int count = 0;
    private ImageProvider imageProvider;
    private LikePost post;
    /**
     * Uploaded files in order, handed to upPost once all are saved; cleared on any failure so a
     * retry starts from an empty list.
     */
    private List<AVFile> avFileList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_original);
        post = (LikePost) getIntent().getParcelableExtra("post");

        imageProvider = new ImageProvider(this);
        dialog = new LoadingDialog(this);
        initViews();
        initGrid();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initViews() {
        quoteTitle = (EditText) findViewById(R.id.tv_quote_title);
        quoteContent = (EditText) findViewById(R.id.tv_quote_content);
        if (post != null) {
            quoteTitle.setText(post.getTitle());
            quoteContent.setText(post.getQuote());
        }
        addQuoteBtn = (TextView) findViewById(R.id.add_quote_btn);
        addQuoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(quoteContent.getText().toString().trim())) {
                    DialogFactory.hintDialog(OriginalActivity.this, "文字不能为空");
                    return;
                }
                if (AVUser.getCurrentUser() == null){
                    startActivity(new Intent(OriginalActivity.this, LoginActivity.class));
                    return;
                }
                // A nonzero count means uploads are under way, so a second tap is refused instead
                // of starting a parallel chain.
                if (count != 0) {
                    showToastInfo("正在上传，请勿重复操作");
                    return;
                } else {
                    dialog.show();
                }
                // A size above 1 means at least one image besides the add slot; two images give
                // size 3.
                if (list != null && list.size() > 1) {
                    upImg(list.get(0));
                } else {
                    upPost(null);
                }
            }
        });
    }

    private void upImg(final String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                // Paths ending in "gif" get a .gif name and all others get .png; the local path
                // supplies the bytes.
                String ext = path.endsWith("gif")?".gif":".png";
                final AVFile file = AVFile.withAbsoluteLocalPath("android_writing" + ext, path);
                avFileList.add(file);
                file.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            count++;
                            // The chain stops when count reaches the image count. With two images
                            // the list is [a, b, ""]: after a finishes, count is 1 and b is
                            // uploaded; after b, count is 2, equal to size minus 1, so upPost
                            // runs.
                            if (count == (list.size() - 1)) {
                                upPost(avFileList);
                                count = 0;
                            } else {
                                upImg(list.get(count));
                            }
                        } else {
                        	// A failed upload abandons the whole chain, resets the counter and
                        	// drops the files already uploaded, so the next tap starts over from
                        	// the first image.
                        	ToastUtils.shortShowToast("上传失败，请重新上传");
                            if (dialog != null)
                                dialog.dismiss();
                            count = 0;
                            avFileList.clear();
                        }
                    }
                });
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.shortShowToast("上传失败，请重新上传");
            if (dialog != null)
                dialog.dismiss();
            count = 0;
            avFileList.clear();
        }
    }

    /**
     * The parameter list holds the uploaded AVFile objects and shadows the field, which still
     * holds local paths; null means a post with no images.
     */
    private void upPost(List<AVFile> list) {
        if (post == null) {
            post = new LikePost();
        }
        // Builds a pointer to a fixed Channel by id without fetching it.
        AVObject channel = AVObject.createWithoutData("Channel", "56ebdbaf731956005c24be9a");
        post.put("text", quoteContent.getText().toString().trim());
        post.put("title", quoteTitle.getText().toString().trim());
        post.put("user", AVUser.getCurrentUser());
        post.put("didCopyToChild", true);
        post.put("channel", channel);
        if (list != null && list.size()>0) {
            // The first uploaded file doubles as the cover image, and the full list goes under
            // images.
            post.put("image", list.get(0));
            post.put("images", list);
            Bitmap bitmap;
            try {
                // Dimensions come from decoding the first local path, not the uploaded file; if
                // decoding fails or returns null, 100 by 100 is stored.
                bitmap = BitmapFactory.decodeFile(this.list.get(0));
            } catch (Exception e) {
                bitmap = null;
            }
            post.put("imageWidth", bitmap == null ? 100 : bitmap.getWidth());
            post.put("imageHeight", bitmap == null ? 100 : bitmap.getHeight());
        }
        post.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                if (e == null) {
                    Intent intent = new Intent();
                    // The saved post goes back to the caller under "post" with result code 27, and
                    // its id is also left in Constant.staticPostID.
                    intent.putExtra("post", post);
                    setResult(27, intent);
                    Constant.staticPostID = post.getObjectId();
                    finish();
                    ToastUtils.shortShowToast("创作成功");
                } else {
                	ToastUtils.shortShowToast("创作失败");
                    // Clears the uploaded files so a retry uploads the images again; count was
                    // already reset after upPost was called.
                    avFileList.clear();
                }
            }
        });
    }

    private void initGrid() {
        gridview = (GridViewForScrollView) findViewById(R.id.gridview);
        // The empty entry is the add slot the grid shows at the end.
        list.add("");
        adapter = new GridImageAdapter(list, this);
        gridview.setAdapter(adapter);
        adapter.setListener(new GridImageAdapter.GridAdapterListener() {
            @Override
            public void add() {
                // Size 10 is nine images plus the add slot.
                if (list.size() == 10) {
					ToastUtils.shortShowToast("最多可上传9张图片");
                } else {
                   selectWritingImage();
                }
            }

            @Override
            public void delete(int position) {
                list.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are dropped before ImageProvider sees them.
        if (data == null) return;
        imageProvider.onActivityResult(requestCode, resultCode, data);
    }

    public void selectWritingImage() {
        SoftkeyboardUtils.closeSoftWareInput(this);

        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.pernalinfomation_album));
        builder.showItem(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // Asks for at most 10 minus the list size; with three images chosen, the size
                    // is 4 and up to six more may be picked, reaching nine.
                    case 0:
                        //从相册选择
                        imageProvider.getImageFromCameraOrAlbum(
                                listener, 10 - list.size());
                        break;
                    default:
                        break;
                }
                builder.dismiss();
            }
        });
    }

    OnImageSelectListener listener = new OnImageSelectListener() {
        @Override
        public void onImageSelect() {
        }

        @Override
        public void onImageLoaded(Uri uri) {
            // Inserts before the add slot so the empty entry stays last and upImg's index-based
            // walk meets only paths first.
            list.add(list.size() - 1, uri.getPath());
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError() {
        }
    };
}
