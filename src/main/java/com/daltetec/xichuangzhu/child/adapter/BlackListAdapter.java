/*
 * Lists AVObject rows that each point at a user through their "targetUser" field, showing that
 * user's avatar, username and "desc" text, and opens MyHomePageActivity for the user on a tap.
 * onBindViewHolder passes the position to BlackViewHolder.bindView, which reads the row from the
 * shared userList and either fills the row or resets it through clearRow. The list is kept by
 * reference, so a caller that changes it must notify the adapter itself.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.widget.XCRoundRectImageView;

import java.util.List;

public class BlackListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * A null list is allowed and counts as zero rows; getItemCount is the only place that checks
     * for it, so bindView runs only when the list is non-null.
     */
    private List<AVObject> userList;

    public BlackListAdapter(Context context, List<AVObject> users) {
        this.context = context;
        this.userList = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row the RecyclerView's layout
        // params without attaching it twice.
        View view = LayoutInflater.from(context).inflate(R.layout.attention_item, parent, false);
        return new BlackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BlackViewHolder) holder).bindView(position);
    }

    @Override
    public int getItemCount() {
        return userList == null ? 0 : userList.size();
    }

    class BlackViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rel;
        private TextView name;
        private XCRoundRectImageView avatar;
        private TextView sign;

        public BlackViewHolder(View itemView) {
            super(itemView);
            avatar = (XCRoundRectImageView) itemView.findViewById(R.id.user_avatar);
            name = (TextView) itemView.findViewById(R.id.user_name);
            sign = (TextView) itemView.findViewById(R.id.user_profile);
            rel = (RelativeLayout) itemView.findViewById(R.id.att_root);
        }

        /**
         * potion is the adapter position. Both paths set the avatar, both texts and the click
         * listener, so a recycled holder keeps nothing from the row it showed before.
         */
        public void bindView(int potion) {
            final AVObject avObject = userList.get(potion);
            // Rows without an object or a target user are cleared and return early.
            if(avObject == null) { clearRow(); return; }
            final AVUser user = avObject.getAVUser("targetUser");
            if(user == null) { clearRow(); return; }
            // Any exception while reading the avatar URL, such as a user with no "avatar" file,
            // clears the avatar so the name and description still bind.
            try {
                ImageUtils.loadImage(user.getAVFile("avatar").getUrl(), avatar);
            } catch (Exception e) {
                ImageUtils.loadImage(null, avatar);
            }

            name.setText(user.getUsername());
            sign.setText(user.getString("desc"));
            rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current user is read at click time, not at bind time. uid starts as an
                    // empty string, so the equals call below has a receiver even when nobody is
                    // logged in.
                    AVUser currentUser = AVUser.getCurrentUser();
                    String uid = "";
                    if (currentUser != null) {
                        uid = currentUser.getObjectId();
                    }
                    String objectId = user.getObjectId();
                    Intent intent = new Intent(context, MyHomePageActivity.class);
                    intent.putExtra("back", "返回");
                    intent.putExtra("user", user);
                    // flag is true only when the tapped user's objectId matches the logged-in
                    // user's objectId.
                    intent.putExtra("flag", uid.equals(objectId));
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Null rows go through here so a recycled holder shows no stale avatar or text and has no
         * click target. The avatar is reset by passing null to ImageUtils.loadImage.
         */
        private void clearRow() {
            ImageUtils.loadImage(null, avatar);
            name.setText("");
            sign.setText("");
            rel.setOnClickListener(null);
        }
    }
}
