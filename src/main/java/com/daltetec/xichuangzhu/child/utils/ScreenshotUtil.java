/*
 * Turns views into bitmaps, can add a branded footer, and saves the result as a PNG in an app
 * folder on external storage that the gallery can see. viewToBitmap and saveBitmapView share the
 * same draw-then-extend steps: draw the view, then copy it onto a taller white canvas with a logo,
 * or a QR code and the app name, below it. saveBitmapView also measures a ScrollView's full
 * content height, writes the file and registers it with the media store. toConformBitmap stacks
 * three bitmaps vertically, and zoomImage rescales a bitmap to an exact size.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.daltetec.xichuangzhu.child.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotUtil {
	
	/**
	 * Folder under the external storage root; saveBitmapView creates it on first use.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "xichuangzhu" + File.separator;
	
	/**
	 * The view must already be laid out, because Bitmap.createBitmap throws for a zero width or
	 * height.
	 */
	public static Bitmap viewToBitmap(Context context, View view ,int type) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		// type 1: add the logo below the view
		if (type == 1) {
			// Adds an 80 px white footer and puts the logo 40 px in from the right and bottom
			// edges; for example, a 720x1000 view with a 100x50 logo gives a 720x1080 bitmap with
			// the logo at (580, 990).
			Bitmap bitmap2 = Bitmap.createBitmap(view.getWidth(), view.getHeight()+80, Bitmap.Config.ARGB_8888);
			Canvas c2 = new Canvas(bitmap2);
			Paint p2 = new Paint();
			p2.setColor(Color.WHITE);
			c2.drawRect(0, 0, bitmap2.getWidth(), bitmap2.getHeight()+80, p2);
			c2.drawBitmap(bitmap, 0, 0, null);
			Bitmap bitmap3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.xcz_lg);
			c2.drawBitmap(bitmap3, bitmap2.getWidth() - bitmap3.getWidth()-40, bitmap2.getHeight()-bitmap3.getHeight()-40, null);
			return bitmap2;
		}
		return bitmap;
	}
	
	public static String saveBitmapView(Context context, View view, int type){
		int h = 0;
		String savePath = "";
		if (view==null) {
			return savePath;
		}
		// For a ScrollView, the heights of its children are summed so the whole scrolled content
		// is captured, not just the visible part; their backgrounds are set to white on the live
		// views.
		if (view instanceof ScrollView) {
			 ScrollView scrollview = (ScrollView) view;
		      // ScrollView截取
              for (int i = 0; i <scrollview.getChildCount(); i++) {
                     h += scrollview.getChildAt(i).getHeight();
                     scrollview.getChildAt(i).setBackgroundColor(
                                   Color.parseColor("#ffffff"));
              }
		} else {
			h = view.getHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		// type 1: logo below the view; type 2: QR code and app name below the view
		if (type == 1) {
			Bitmap bitmap2 = Bitmap.createBitmap(view.getWidth(), h+80, Bitmap.Config.ARGB_8888);
			Canvas c2 = new Canvas(bitmap2);
			Paint p2 = new Paint();
			p2.setColor(Color.WHITE);
			c2.drawRect(0, 0, bitmap2.getWidth(), bitmap2.getHeight()+80, p2);
			c2.drawBitmap(bitmap, 0, 0, null);
			Bitmap bitmap3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.xcz_lg);
			c2.drawBitmap(bitmap3, bitmap2.getWidth() - bitmap3.getWidth()-40, bitmap2.getHeight()-bitmap3.getHeight()-40, null);
			c2.save(Canvas.ALL_SAVE_FLAG);
			c2.restore();
			bitmap = bitmap2;
		} else if (type == 2) {
			BitmapFactory.Options options1 = new BitmapFactory.Options();
			options1.inSampleSize = 2;
			// The QR footer is the QR height plus 200 px; the QR starts 100 px below the content
			// and is centred, and the text is centred from its measured bounds with its baseline
			// 50 px below the QR. For example, with h = 1000 and a 100 px QR, the bitmap is 1300
			// px tall, the QR spans 1100 to 1200 and the baseline is at 1250.
			Bitmap bitmap3 = ImageUtils.compressImage(context, R.drawable.xczqr_code, 100, 100);
			Bitmap bitmap2 = Bitmap.createBitmap(view.getWidth(), h+bitmap3.getHeight()+200, Bitmap.Config.ARGB_8888);			
			Canvas c2 = new Canvas(bitmap2);
			Paint p2 = new Paint();
			p2.setColor(Color.WHITE);
			c2.drawRect(0, 0, view.getWidth(), h+bitmap3.getHeight()+200, p2);
			c2.drawBitmap(bitmap, 0, 0, null);
			c2.drawBitmap(bitmap3, (bitmap2.getWidth()-bitmap3.getWidth())/2, h+100, null);
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setTextSize(30);
			String text = "西窗烛";
			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			c2.drawText(text, (bitmap2.getWidth()-bounds.width())/2, h+bitmap3.getHeight()+150, paint);
			
			c2.save(Canvas.ALL_SAVE_FLAG);
			c2.restore();
			bitmap = bitmap2;
		}
		File file = new File(FILE_SAVEPATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		// A millisecond timestamp keeps successive saves from sharing a name.
		String fileName = "xcz_"+System.currentTimeMillis()+".png";
		String dir = FILE_SAVEPATH+fileName;
		
		FileOutputStream fos = null;
		// If the file cannot be opened, fos stays null and compressing is skipped, but the media
		// insert, the scan and the returned path below still run.
		try {
			fos = new FileOutputStream(dir);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
		}
		try {
			if (null != fos) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
		}
		try {
			// Registers the saved file in the media store; failures, including running out of
			// memory, are swallowed so the path is still returned.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), dir, fileName, null);
		} catch (Exception e1) {
			e1.printStackTrace();
		} catch (OutOfMemoryError e) {
		}
		// Asks the media scanner to index the new file so it shows up in the gallery.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ dir)));
		return dir;
	}
	
	/**
	 * Stacks the bitmaps top to bottom in the order background, mask, tool, at the mask's width,
	 * and pads a narrower top or bottom strip on the right with white; only bgBitmap is checked
	 * for null. For example, 600x200, 720x1000 and 700x100 inputs give a 720x1300 result with a
	 * 120x200 white patch at (600, 0) and a 20x100 patch at (700, 1200).
	 */
	public static Bitmap toConformBitmap(Bitmap bgBitmap, Bitmap maskBitmap, Bitmap toolBitmap){
		if (bgBitmap==null) {
			return null;
		}
		int topWidth = bgBitmap.getWidth();
		int midWidth = maskBitmap.getWidth();
		int toolWidth = toolBitmap.getWidth();
		int topHeight = bgBitmap.getHeight();
		int bgHeight = maskBitmap.getHeight();
		int toolHeight = toolBitmap.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(midWidth, topHeight + bgHeight+toolHeight, Bitmap.Config.ARGB_8888);
		Canvas c2 = new Canvas(bitmap);
		c2.drawBitmap(bgBitmap, 0, 0, null);
		if (topWidth < midWidth) {
			System.out.println("绘制头");
			Bitmap tranBitmap = Bitmap.createBitmap(midWidth - topWidth, topHeight, Bitmap.Config.ARGB_8888);
			Canvas c3 = new Canvas(tranBitmap);
			c3.drawColor(Color.WHITE);
			c2.drawBitmap(tranBitmap, topWidth, 0, null);
		}
		c2.drawBitmap(maskBitmap, 0, topHeight, null);

		c2.drawBitmap(toolBitmap, 0, bgHeight + topHeight, null);
		if (toolWidth < midWidth) {
			System.out.println("绘制");
			Bitmap tranBitmap = Bitmap.createBitmap(midWidth - toolWidth, toolHeight, Bitmap.Config.ARGB_8888);
			Canvas c3 = new Canvas(tranBitmap);
			c3.drawColor(Color.WHITE);
			c2.drawBitmap(tranBitmap, toolWidth, bgHeight + topHeight, null);
		}

		c2.save(Canvas.ALL_SAVE_FLAG);
		c2.restore();
        // All three inputs are recycled here, so callers must not draw them again after this call.
        bgBitmap.recycle();
        maskBitmap.recycle();
        toolBitmap.recycle();
		return bitmap;
	}
	
	
	
	/**
	 * Scales each axis on its own, so the aspect ratio changes unless both ratios match; for
	 * example, 400x200 scaled to 200 by 200 uses factors 0.5 and 1.0 and gives 200x200, with
	 * filtering turned on for smoother results.
	 */
	public static Bitmap zoomImage(Bitmap src, double newWidth, double newHeight) {	
        // 获取这个图片的宽和高  
        float width = src.getWidth();  
        float height = src.getHeight();  
        // 创建操作图片用的matrix对象  
        Matrix matrix = new Matrix();
        // 计算宽高缩放率  
        float scaleWidth = ((float) newWidth) / width;  
        float scaleHeight = ((float) newHeight) / height;  
        // 缩放图片动作  
        matrix.postScale(scaleWidth, scaleHeight);  
        return Bitmap.createBitmap(src, 0, 0, (int)width, (int)height, matrix,true);  
    }  
}
