/*
 * Backs a RecyclerView of poem lists, one PoetryList per row showing cover, work count, name and a
 * secret icon. Row taps, delete buttons and drag-handle presses are forwarded to a single
 * OnclickListener, with the position for clicks and deletes and the holder for drags. updata
 * switches an edit mode that shows or hides the delete buttons and drag handles on every row.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.model.PoetryList;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.widget.XCRoundRectImageView;

import java.util.List;

public class PoetryListAdapter extends RecyclerView.Adapter {
 
    private Context context;
    private List<PoetryList> lists;
    /**
     * Edit mode. When true, every row shows its delete button and drag handle.
     */
    private boolean flag = false;
    private OnclickListener listener;
    /**
     * Unboxed while binding, so it must be non-null. The secret icon appears only when this is
     * true and the list itself is secret.
     */
    private Boolean isMe;
    public PoetryListAdapter(Context context,List<PoetryList> lists,Boolean isMe){
        this.context = context;
        this.lists = lists;
        this.isMe = isMe;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row's XML layout params are not applied.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.poetrylist_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).bindDa(position);
    }

    @Override
    public int getItemCount() {
        return lists == null ? 0 : lists.size();
    }

    /**
     * Sets edit mode and rebinds every row so the button visibility follows it.
     */
    public void updata(boolean flag){
        this.flag = flag;
        notifyDataSetChanged();
    }

    public void setClickLis(OnclickListener lis){
        listener = lis;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView del,drag,poetry_secret;
        private TextView plCount,plNmae;
        private RelativeLayout plRoot;
        private XCRoundRectImageView poIv;

        public ViewHolder(View itemView) {
            super(itemView);
            plCount = (TextView) itemView.findViewById(R.id.pl_count);
            plNmae = (TextView) itemView.findViewById(R.id.pl_name);
            plRoot = (RelativeLayout) itemView.findViewById(R.id.pl_root);
            del = (ImageView) itemView.findViewById(R.id.del_btn);
            drag = (ImageView) itemView.findViewById(R.id.chan_drag);
            poIv = (XCRoundRectImageView) itemView.findViewById(R.id.poetry_img);
            poetry_secret = (ImageView) itemView.findViewById(R.id.poetry_secret);
        }

        /**
         * The click and delete handlers capture the position given to this bind, and they report
         * that value until the row is bound again.
         */
        public void  bindDa(final int position){
            final PoetryList poetryList = lists.get(position);
            plCount.setText(poetryList.getWorkCount()+" 首");
            plNmae.setText(poetryList.getName());
            ImageUtils.loadImage(poetryList.getCoverimg(), poIv);
            // For example, isMe true with a secret list shows the icon, while isMe false hides it
            // even for a secret list.
            poetry_secret.setVisibility(isMe&&poetryList.getSecret() ? View.VISIBLE : View.GONE);
            plRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null)
                        listener.click(position);
                }
            });
            del.setVisibility(flag ? View.VISIBLE : View.GONE);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null)
                        listener.del(position);
                }
            });
            drag.setVisibility(flag ? View.VISIBLE : View.GONE);
            drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only ACTION_DOWN triggers the drag callback. Returning false leaves the
                    // touch unconsumed.
                    if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                        if (listener != null)
                            listener.drag(ViewHolder.this);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Receiver for all row actions. click and del get the bound position, and drag gets the
     * pressed holder.
     */
    public interface OnclickListener{
        void click(int position);
        void del(int position);
        void drag(ViewHolder viewHolder);
    }
}
