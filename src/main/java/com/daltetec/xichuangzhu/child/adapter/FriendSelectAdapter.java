/*
 * Backs a ListView of FriendModel entries, each row showing the friend's avatar, username, "desc"
 * text and a check box. getView inflates a row on each call and stores its ViewHolder as the
 * view's tag, which check later reads to set the box on a row the caller passes in. The box's
 * initial state comes from the model's getCheckState.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.model.FriendModel;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.widget.XCRoundRectImageView;

import java.util.List;

public class FriendSelectAdapter extends BaseAdapter {
    private Context context;
    private List<FriendModel> friendModels;

    public FriendSelectAdapter(Context context, List<FriendModel> friendModels) {
        this.context = context;
        this.friendModels = friendModels;
    }

    @Override
    public int getCount() {
        return friendModels == null ? 0 : friendModels.size();
    }

    @Override
    public Object getItem(int position) {
        return friendModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FriendModel friendModel = friendModels.get(position);
        AVUser avUser = friendModel.getAvUser();
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.friend_item, null);
        holder.avatar = (XCRoundRectImageView) view.findViewById(R.id.user_avatar);
        holder.name = (TextView) view.findViewById(R.id.user_name);
        holder.sign = (TextView) view.findViewById(R.id.user_profile);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        // The tag lets check reach this row's check box from the View alone.
        view.setTag(holder);
        // Builds a query suffix of the form ?imageView2/2/w/<width> from the avatar's current
        // width. Before layout that width is 0, giving ?imageView2/2/w/0.
        String url = "?imageView2/2/w/" + String.valueOf(holder.avatar.getWidth());
        // Any exception, such as a user with no "avatar" file, leaves the avatar unloaded while
        // the name and description still bind.
        try {
            ImageUtils.loadImage(avUser.getAVFile("avatar").getUrl() + url, holder.avatar);
        } catch (Exception e) {
        }

        holder.name.setText(avUser.getUsername());
        holder.sign.setText(avUser.getString("desc"));
        int checkState = friendModel.getCheckState();
        // checkState 0 unchecks the box and 2 checks it. Any other value leaves the freshly
        // inflated box in its layout default.
        if (checkState == 0) {
            holder.checkBox.setChecked(false);
        } else if (checkState == 2) {
            holder.checkBox.setChecked(true);
        }
        return view;
    }

    class ViewHolder {
        TextView name;
        XCRoundRectImageView avatar;
        TextView sign;
        CheckBox checkBox;
    }

    /**
     * view must be a row returned by getView, or getTag yields no ViewHolder. Only the check box
     * changes here; the FriendModel's check state is not updated.
     */
    public void check(View view, boolean isCheck) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.checkBox.setChecked(isCheck);
    }
}
