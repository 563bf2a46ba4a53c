// Replacement of com.jude.library.imageprovider.ImageProvider: starts the system gallery (ACTION_GET_CONTENT) or
// camera (ACTION_IMAGE_CAPTURE) picker, copies each chosen image to a local file and hands its file Uri to the
// listener from the activity's onActivityResult; crops an image file in-process.
package com.jude.library.imageprovider;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageProvider {
    private static final int REQUEST_PICK = 9301;
    private final Activity activity;
    private OnImageSelectListener listener;
    private int max = 1;

    public ImageProvider(Activity activity) {
        this.activity = activity;
    }

    public void getImageFromAlbum(OnImageSelectListener listener) {
        pick(listener, 1, albumIntent(1));
    }

    public void getImageFromCamera(OnImageSelectListener listener) {
        pick(listener, 1, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    /** A chooser offering the gallery (up to max images) and the camera. */
    public void getImageFromCameraOrAlbum(OnImageSelectListener listener, int max) {
        Intent chooser = Intent.createChooser(albumIntent(max), null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        pick(listener, max, chooser);
    }

    private Intent albumIntent(int max) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
    }

    private void pick(OnImageSelectListener listener, int max, Intent intent) {
        this.listener = listener;
        this.max = max;
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || listener == null) return;
        OnImageSelectListener l = listener;
        listener = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            l.onError();
            return;
        }
        l.onImageSelect();
        try {
            Object thumb = data.getExtras() == null ? null : data.getExtras().get("data");
            if (thumb instanceof Bitmap) {
                l.onImageLoaded(save((Bitmap) thumb));
                return;
            }
            ClipData clip = data.getClipData();
            if (clip == null) {
                l.onImageLoaded(copy(data.getData()));
                return;
            }
            for (int i = 0; i < clip.getItemCount() && i < max; i++) l.onImageLoaded(copy(clip.getItemAt(i).getUri()));
        } catch (Exception e) {
            l.onError();
        }
    }

    /** Scales the image to cover width x height, cuts the centre out of it and hands on the new file. */
    public void corpImage(Uri uri, int width, int height, OnImageSelectListener listener) {
        listener.onImageSelect();
        Bitmap source = BitmapFactory.decodeFile(uri.getPath());
        if (source == null) {
            listener.onError();
            return;
        }
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(width, Math.round(source.getWidth() * scale)),
                Math.max(height, Math.round(source.getHeight() * scale)), true);
        try {
            listener.onImageLoaded(save(Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2,
                    (scaled.getHeight() - height) / 2, width, height)));
        } catch (Exception e) {
            listener.onError();
        }
    }

    private File newFile(String ext) {
        return new File(activity.getCacheDir(), "image_" + System.nanoTime() + "." + (TextUtils.isEmpty(ext) ? "jpg" : ext));
    }

    private Uri save(Bitmap bitmap) throws Exception {
        File file = newFile("jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private Uri copy(Uri uri) throws Exception {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        File file = newFile(ext != null ? ext : MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return Uri.fromFile(file);
    }
}
