/*
 * Backs a RecyclerView showing one poem list. Position 0 is a header bound from a PoetryList, and
 * every later position is a row bound from a Works entry in the same mixed list. The header shows
 * cover, count, name and a secret icon. When isMe is false, it also shows the owner's avatar and
 * name, which open MyHomePageActivity. Tapping a row opens PoetryVpActivity with the ids of all
 * works, or PoetryDetailAct if that launch throws. showButn toggles the drag handles, and pressing
 * a handle reports its holder to the ToggleListener.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.daltetec.xichuangzhu.child.fragment.FragmentLibrary;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.model.PoetryList;
import com.daltetec.xichuangzhu.child.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.child.poetry.PoetryVpActivity;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class PListAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes. getItemViewType chooses between them by position alone.
     */
    private final int HEAD = 0;
    private final int ITEM = 1;
    private Context context;
    /**
     * May be null. Each handle press checks it before calling.
     */
    PListAdapter.ToggleListener toggleListener;

    public void setListener(PListAdapter.ToggleListener listener) {
        toggleListener = listener;
    }

    /**
     * Index 0 is expected to be a PoetryList and later indexes Works. A binder that finds another
     * type returns early and leaves the holder's previous content.
     */
    private List<Object> lists;
    /**
     * Controls drag-handle visibility for every row. It is changed only through showButn.
     */
    private Boolean flag = false;
    /**
     * Unboxed when the header binds, so it must be non-null. True hides the owner's avatar and
     * name.
     */
    private Boolean isMe;

    public PListAdapter(Context context, List<Object> lists, Boolean isMe) {
        this.context = context;
        this.lists = lists;
        this.isMe = isMe;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEAD) {
            // Inflated with a null parent, so the root's layout params from the XML are not
            // applied.
            return new HeadViewHolder(LayoutInflater.from(context).inflate(R.layout.pllist_head, null));
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.pllist_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).BindData();
        } else {
            ((ViewHolder) holder).bindDa(position);
        }
    }

    @Override
    public int getItemCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header even when index 0 holds a Works, in which case BindData returns
        // without binding.
        return position == 0 ? HEAD : ITEM;
    }


    public class HeadViewHolder extends RecyclerView.ViewHolder {
        private ImageView poetry_secret;
        private TextView plCount, plNmae,username;
        private XCRoundRectImageView poIv, useriv;

        public HeadViewHolder(View itemView) {
            super(itemView);
            plCount = (TextView) itemView.findViewById(R.id.pl_count);
            plNmae = (TextView) itemView.findViewById(R.id.pl_name);
            poIv = (XCRoundRectImageView) itemView.findViewById(R.id.poetry_img);
            poetry_secret = (ImageView) itemView.findViewById(R.id.poetry_secret);
            useriv = (XCRoundRectImageView) itemView.findViewById(R.id.pl_usiv);
            username = (TextView) itemView.findViewById(R.id.pl_usname);
        }

        public void BindData() {
            if (!(lists.get(0) instanceof PoetryList))
                return;
            final PoetryList poetryList = (PoetryList) lists.get(0);
            plCount.setText(poetryList.getWorkCount() + " 首");
            plNmae.setText(poetryList.getName());
            ImageUtils.loadImage(poetryList.getCoverimg(), poIv);
            poetry_secret.setVisibility(poetryList.getSecret() ? View.VISIBLE : View.GONE);
            if(isMe){
                useriv.setVisibility(View.GONE);
                username.setVisibility(View.GONE);
            }else{
                username.setVisibility(View.VISIBLE);
                useriv.setVisibility(View.VISIBLE);
                try {
                    // A missing user avatar or failed load is swallowed, and the image view keeps
                    // its previous image.
                    ImageUtils.loadImage(poetryList.getUser().getAVFile("avatar").getUrl(),useriv);
                }catch (Exception e){}

                username.setText(poetryList.getUser().getUsername());

                // Opens the owner's home page with that user, a back label and flag false as
                // extras.
                useriv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, MyHomePageActivity.class);
                        intent.putExtra("back", "返回");
                        intent.putExtra("user", poetryList.getUser());
                        intent.putExtra("flag", false);
                        context.startActivity(intent);
                    }
                });

            }
        }
    }

    /**
     * Does nothing on a null or empty list. Otherwise it replaces index 0 with the new header
     * object and rebinds only position 0, leaving the works rows untouched.
     */
    public void notifyhead(PoetryList pl) {
        if (lists == null || lists.size() == 0)
            return;
        lists.remove(0);
        lists.add(0, pl);
        notifyItemChanged(0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView worksTitle, worksDesc, worksAuthor;
        private ImageView drag;
        private RelativeLayout root;

        public ViewHolder(View itemView) {
            super(itemView);
            worksTitle = (TextView) itemView.findViewById(R.id.tv_title);
            worksDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            worksAuthor = (TextView) itemView.findViewById(R.id.author_and_title);
            drag = (ImageView) itemView.findViewById(R.id.chan_drag);
            root = (RelativeLayout) itemView.findViewById(R.id.pl_root);
        }

        public void bindDa(final int position) {
            if (!(lists.get(position) instanceof Works))
                return;
            final Works works = (Works) lists.get(position);
            worksTitle.setText(works.getTitle());
            worksDesc.setText(works.getContent());
            worksAuthor.setText("[" + works.getDynasty() + "] " + works.getAuthor());
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collects the localWorkId of each Works in list order, which skips the
                    // header. For example, with a header and three works, tapping adapter position
                    // 3 sends index 2 as "position", the third id. This matches only while every
                    // item after index 0 is a Works.
                    ArrayList<String> lws = new ArrayList<>();
                    for (Object ob : lists) {
                        if (ob instanceof Works) {
                            lws.add(((Works) ob).getLocalWorkId() + "");
                        }
                    }
                    // If starting PoetryVpActivity throws, the catch opens the single tapped work
                    // in PoetryDetailAct instead, passing the Works itself under its simple class
                    // name.
                    try {
                        Intent intent = new Intent(context, PoetryVpActivity.class);
                        intent.putExtra("workList", lws);
                        intent.putExtra("position", position - 1);
                        intent.putExtra("fromCollect", true);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent(context, PoetryDetailAct.class);
                        intent.putExtra("from", FragmentLibrary.class.getSimpleName());
                        intent.putExtra(Works.class.getSimpleName(), works);
                        context.startActivity(intent);
                    }
                }
            });
            // Handles follow the adapter-wide flag, so showButn changes them for every row.
            drag.setVisibility(flag ? View.VISIBLE : View.GONE);
            drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only the initial ACTION_DOWN is reported. Returning false leaves the touch
                    // unconsumed so other handlers still receive it.
                    if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                        if (toggleListener != null)
                            toggleListener.drag(PListAdapter.ViewHolder.this);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Redraws every row so each handle picks up the new visibility.
     */
    public void showButn(boolean flag) {
        this.flag = flag;
        notifyDataSetChanged();
    }

    /**
     * Callback for handle presses. It receives the holder whose handle was pressed, for example to
     * start a drag of that row.
     */
    public interface ToggleListener {

        void drag(ViewHolder viewHolder);
    }
}
