/*
 * Shows a list of image URLs as a grid of PostImageView cells sized from the screen width, marking
 * GIF URLs and skipping the load for empty entries. Tapping a cell opens BigImageActivity with a
 * copy of all URLs and the tapped index. In lists longer than four, an empty entry at index 2 is
 * dropped first.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltetec.xichuangzhu.child.poetry.BigImageActivity;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.utils.Utils;
import com.daltetec.xichuangzhu.child.widget.PostImageView;

import java.util.ArrayList;
import java.util.List;

public class RecyleGridImgAdapter extends RecyclerView.Adapter {

    private List<String> list;
    private Context context;

    public RecyleGridImgAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PostImageView view = new PostImageView(context);
        return new MyReViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MyReViewHolder) holder).loadImg(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    private class MyReViewHolder extends RecyclerView.ViewHolder {
        private PostImageView imageView;

        public MyReViewHolder(View itemView) {
            super(itemView);
            imageView = (PostImageView) itemView;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Cell height is a third of the screen width less 60 px; on a 1080 px screen that is
            // (1080 - 60) / 3 = 340 px.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (Utils.getScreenWidth(context) - 60) / 3));
        }

        public void loadImg(final int position) {
            L.i("duo--load");
            // Clearing the drawable first stops a recycled cell from showing the previous image
            // while the new one loads or when the entry is empty.
            imageView.setImageDrawable(null);
            // The GIF flag follows the URL suffix and is set on every bind, because the view may
            // be recycled from a GIF cell.
            if(list.get(position).endsWith("gif")){
                imageView.setGifShow(true);
            }else{
                imageView.setGifShow(false);
            }
            if (!TextUtils.isEmpty(list.get(position))) {
                // The requested size is a third of the screen width on each side, e.g. 360 by 360
                // on a 1080 px screen.
                ImageUtils.loadImage(list.get(position),imageView,Utils.getScreenWidth(context)/3,Utils.getScreenWidth(context)/3);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        int mPosition=position;
                        List<String> smallList=new ArrayList<String>();
                        smallList.addAll(list);
                        // For five URLs with index 2 empty, tapping index 4 sends a four-item list
                        // and position 3, so the viewer opens the same image; positions below 3
                        // are unchanged.
                        if(smallList.size()>4&&TextUtils.isEmpty(smallList.get(2))){//去掉第三张空图片
                            smallList.remove(2);
                            if(mPosition>=3)
                                mPosition--;
                        }
                        Intent intent = new Intent(context, BigImageActivity.class);
                        intent.putStringArrayListExtra("urls", (ArrayList<String>) smallList);
                        intent.putExtra("position",mPosition);
                        context.startActivity(intent);
                }
            });
        }
    }
}
