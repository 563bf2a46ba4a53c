/*
 * Lets a signed-in user pick up to nine images, link them to a chosen literary work and a channel,
 * and publish them with text as a Post object. The image list holds the picked paths followed by
 * one empty-string placeholder, which the grid adapter shows as its add tile. The picker listener
 * inserts new paths before that placeholder, and the submit and upload code treat the list size
 * minus one as the image count. Submitting uploads the files one at a time through upImg, and each
 * success starts the next. The last success hands the collected files to upPost, which saves the
 * post and closes the screen.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.SharedParametersService;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.adapter.GridImageAdapter;
import com.daltetec.xichuangzhu.child.fragment.FragmentDayRewar;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.GridViewForScrollView;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.utils.Utils;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;
import com.jude.library.imageprovider.ImageProvider;
import com.jude.library.imageprovider.OnImageSelectListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class UploadWritingActivity extends XCZBaseFragmentActivity {


    private EditText commentContent;

    private ImageView imageView;
    private Bitmap image;
    private Works work;
    private TextView postText;
    private String channelId;
    private TextView title_text;
    private LoadingDialog dialog;
    private GridViewForScrollView gridview;
    private GridImageAdapter adapter;
    private ImageProvider imageProvider;
    private List<String> list=new ArrayList<>();
    /**
     * Called by the image provider for each picked image; inserting at size()-1 keeps the
     * placeholder last, so with list [a, ""] a new path b yields [a, b, ""].
     */
    OnImageSelectListener listener =new OnImageSelectListener() {
        @Override
        public void onImageLoaded(Uri uri) {
            L.i("uri---"+uri);
            list.add(list.size()-1,uri.getPath());
            adapter.notifyDataSetChanged();
        }



        @Override
        public void onImageSelect() {

        }

        @Override
        public void onError() {

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writing_comment);
        imageProvider=new ImageProvider(this);
        dialog=new LoadingDialog(this);
        // work may be null here, which leaves the screen asking for a work; channelId picks the
        // title and becomes the Channel pointer saved with the post.
        work = (Works) getIntent().getParcelableExtra("work");
        channelId = getIntent().getStringExtra("channel");
        initCanvasView();
    }

    private void initCanvasView() {
        initGrid();
        commentContent = (EditText)findViewById(R.id.comment_content);
        imageView = (ImageView)findViewById(R.id.writing_image);
        title_text = (TextView) findViewById(R.id.title_text);
        // Only these two channel ids change the title; any other id keeps the title text from the
        // layout.
        if (channelId.equals("56ebdd3f731956005d0d557f")) {
            title_text.setText("上传绘画");
        } else if(channelId.equals("56ebd7ebda2f60004c8218d2")){
            title_text.setText("上传配图");
        }
        int padding = Utils.dip2px(this, 40);
        imageView.setPadding(0, padding, 0, padding);
        // Restores a stored comment draft into the text box when the stored value is not empty.
        if(!SharedParametersService.getStringValue(this, SharedParametersService.KEY_COMMENT_DRAFT).isEmpty()) {
            commentContent.setText(SharedParametersService.getStringValue(this, SharedParametersService.KEY_COMMENT_DRAFT));
        }
        postText = (TextView)findViewById(R.id.post_text);
        RelativeLayout poetry = (RelativeLayout) findViewById(R.id.poetry_detail_layout);
        if (work != null) {
            postText.setText(work.getAuthor() + "《" + work.getTitle() + "》");
            postText.setGravity(Gravity.LEFT);
        } else {
            postText.setText("+ 请选择文学作品");
            postText.setGravity(Gravity.CENTER);
        }
        // With a work chosen the row opens its detail page; otherwise it opens search with request
        // code 11, and onActivityResult reads the chosen work back from that result.
        poetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (work != null) {
                    Intent intent = new Intent(UploadWritingActivity.this, PoetryDetailAct.class);
                    intent.putExtra("from", FragmentDayRewar.class.getSimpleName());
                    intent.putExtra(Works.class.getSimpleName(), work);
                    startActivity(intent);
                } else {
                    // 跳转到搜索页面选择作品
                    Intent intent = new Intent(UploadWritingActivity.this, SearchActivity.class);
                    intent.putExtra("type", "writework");
                    startActivityForResult(intent, 11);
                }
            }
        });
    }
    private void initGrid() {
        gridview=(GridViewForScrollView)findViewById(R.id.gridview);
        // The empty string is the placeholder that must stay last; it is added once here, before
        // the adapter is given the list.
        list.add("");
        adapter=new GridImageAdapter(list,this);
        gridview.setAdapter(adapter);
        adapter.setListener(new GridImageAdapter.GridAdapterListener() {
            @Override
            public void add() {
                // A size of 10 means nine images plus the placeholder, which is the upper limit.
                if(list.size()==10){
                    ToastUtils.shortShowToast("最多可上传9张图片");
                }else{
                    selectWritingImage();
                }
            }

            @Override
            public void delete(int pos) {
                // Removes the entry at pos from the same list the adapter reads, then redraws the
                // grid.
                list.remove(pos);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When data is null, neither the search result nor the image provider is handled.
        if(data==null){
            return;
        }
        if (requestCode == 11) {
            work = (Works) data.getParcelableExtra("work");
            if (work != null) {
                postText.setText(work.getAuthor() + "<<" + work.getTitle() + ">>");
                postText.setGravity(Gravity.LEFT);
            }
        } else {
            // Any other request code is passed to the image provider, which reports picked images
            // through listener.
            imageProvider.onActivityResult(requestCode,resultCode,data);
        }
    }

    public void onAddWritingImage(View view) {
        selectWritingImage();
    }

    public void cancelWriteNote(View view) {
        finish();
    }

    public void onSubmitWritingToServer(View view) {
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (work == null) {
            showToastInfo("请选择文学作品");
            return;
        }
        // count is non-zero only while an upload chain is running, so it also blocks a second tap
        // from starting another chain.
        if (count != 0) {
            showToastInfo("正在上传，请勿重复操作");
            return;
        }
        // Fewer than two entries means only the placeholder is present, so no image has been
        // picked.
        if (list.size() < 2) {
            showToastInfo("请上传图片");
            return;
        }
        dialog.show();
        // Starts the chain with the first image; each later image is started from the previous
        // save callback.
        upImg(list.get(0));
    }
    /**
     * Number of images uploaded so far in the current chain; it is also the index of the next path
     * to upload.
     */
    private int count = 0;
    /**
     * Uploaded files in list order; upPost uses the first one as the single cover image.
     */
    private List<AVFile> avFileList = new ArrayList<>();
    private void upImg(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                // The remote name ends in .gif for paths ending in gif and in .png for every other
                // path; an empty path starts no upload.
                AVFile avimgfile = AVFile.withAbsoluteLocalPath("android_writing" + (path.endsWith("gif") ? ".gif" : ".png"), path);
                avFileList.add(avimgfile);
                avimgfile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            count++;
                            // The chain ends when every non-placeholder path is done: with three
                            // images the list has size 4, so the third success makes count 3 and
                            // calls upPost.
                            if (count == list.size()-1) {
                                upPost(avFileList);
                                // upPost only starts an asynchronous save, so count is reset to 0
                                // right away, before the post itself is saved.
                                count =0;
                            } else {
                                upImg(list.get(count));
                            }
                        } else {
                            ToastUtils.shortShowToast("上传失败，请重新上传");
                            if(dialog!=null){
                                dialog.dismiss();
                            }
                            // Resetting count and clearing the uploaded files lets the next submit
                            // restart from the first image.
                            count=0;
                            avFileList.clear();
                        }

                    }
                });
            }
        } catch (FileNotFoundException e) {
            ToastUtils.shortShowToast("上传失败，请重新上传");
            if(dialog!=null){
                dialog.dismiss();
            }
            count=0;
            avFileList.clear();
        }
    }

    private void upPost(List<AVFile> avimgfile) {
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        // The channel and user are stored as pointers built from their ids alone, without fetching
        // those objects.
        final AVObject post = new AVObject("Post");
        AVObject channel = AVObject.createWithoutData("Channel", channelId);
        post.put("text", commentContent.getText().toString());
        post.put("user", AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId()));
        post.put("workId",work.getLocalWorkId());
        post.put("didCopyToChild",true);
        post.put("channel",channel);
        post.put("image", avimgfile.get(0));
        post.put("images", avimgfile);
        try {
            // Decoding the first local image gives the stored width and height; if the decode
            // fails or returns null, both fall back to 100.
            image = BitmapFactory.decodeFile(list.get(0));
        }catch (Exception e){
        }
        post.put("imageWidth",image ==null ? 100 : image.getWidth());
        post.put("imageHeight", image ==null ? 100 : image.getHeight());
        post.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                if (e == null) {
                    // The new post id is stored in Constant.staticPostID before the screen closes.
                    Constant.staticPostID = post.getObjectId();
                    finish();
                    Toast.makeText(UploadWritingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the file list is cleared here; count was already reset when upPost was
                    // called, so a new submit uploads every image again.
                    avFileList.clear();
                    Toast.makeText(UploadWritingActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void selectWritingImage() {
        List<String> strings=new ArrayList<>();
        strings.add(getString(R.string.pernalinfomation_album));
       final MenuDialog.Builder builder= new MenuDialog.Builder(this);
        builder.showItem(strings, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position==0){
                    // Asks for at most the remaining slots: with three images the list has size 4,
                    // so 10 - 4 = 6 more keeps the total at nine.
                    imageProvider.getImageFromCameraOrAlbum(listener,10-list.size());
                }
                builder.dismiss();
            }
        });
    }
}
