/*
 * Runs the "my" tab. On view creation it looks up its views, wires click handlers and fills the
 * header from the current AVUser, showing either the user block or the login/register prompt. One
 * shared listener maps each entry's view id to an activity class, and sends the user to
 * LoginActivity first when that entry needs a signed-in account. The unread badge sums the host
 * MainActivity's count and rongCount fields; it is read when views are bound, and count is reset
 * when the message entry is tapped. onResume redraws the header, first refreshing the user from
 * the server when someone is signed in.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RefreshCallback;
import com.daltetec.xichuangzhu.child.MainActivity;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.AboutUsActivity;
import com.daltetec.xichuangzhu.child.me.MyAttentionActivity;
import com.daltetec.xichuangzhu.child.me.MyCollectionActivity;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.me.MyLikeActivity;
import com.daltetec.xichuangzhu.child.me.MyQuoteActivity;
import com.daltetec.xichuangzhu.child.me.RecmdsListActivity;
import com.daltetec.xichuangzhu.child.me.SettingActivity;
import com.daltetec.xichuangzhu.child.me.UserInfoActivity;
import com.daltetec.xichuangzhu.child.poetry.NotificationListAct;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.SharedPreferenceUtils;
import com.daltetec.xichuangzhu.child.utils.Utils;
import com.daltetec.xichuangzhu.child.widget.CircleImageView;

import java.util.Date;

/**
 * The fragment casts getActivity() to MainActivity in several places, so it only works when hosted
 * by that activity.
 */
public class FragmentMy extends Fragment {
    /**
     * my_msg_count stays null until initCanvasView runs, which is why showCount checks it before
     * use.
     */
    private TextView my_msg_count, edit_info;
    private LinearLayout userLayout;
    private TextView loginLayout;
    private TextView userName;
    private CircleImageView userAvatar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my, container, false);
        // Views must be looked up before initViewData, because initViewData writes the avatar,
        // name and visibility into them.
        initCanvasView(rootView);
        AVUser currentUser = AVUser.getCurrentUser();
        initViewData(currentUser);
        return rootView;
    }

    /**
     * Binds view references and click handlers, then sets the badge once from the host's current
     * counters.
     */
    private void initCanvasView(View view) {
        userLayout = view.findViewById(R.id.user_layout);
        loginLayout = view.findViewById(R.id.login_register);
        edit_info=view.findViewById(R.id.edit_info);
        edit_info.setOnClickListener(listener);
        userAvatar = view.findViewById(R.id.user_avatar);
        userName = view.findViewById(R.id.user_name);
        my_msg_count = view.findViewById(R.id.msg_count);
        /**
         * 绑定点击事件
         */

        view.findViewById(R.id.my_page_info).setOnClickListener(listener);
        view.findViewById(R.id.my_create_btn).setOnClickListener(listener);
        view.findViewById(R.id.my_collection_btn).setOnClickListener(listener);
        view.findViewById(R.id.my_like_btn).setOnClickListener(listener);
        view.findViewById(R.id.my_recommand_btn).setOnClickListener(listener);
        view.findViewById(R.id.my_attention_btn).setOnClickListener(listener);
        view.findViewById(R.id.my_setting).setOnClickListener(listener);
        view.findViewById(R.id.my_msg_line).setOnClickListener(listener);
        view.findViewById(R.id.about_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
            }
        });
        view.findViewById(R.id.market_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoLeaf();
            }
        });

        // The badge shows the sum of both counters: with count 3 and rongCount 2, showCount(5)
        // shows "5".
        showCount(((MainActivity) getActivity()).count + ((MainActivity) getActivity()).rongCount);
    }

    private void gotoLeaf() {
        String url = "https://shop.example/v2/showcase/homepage?alias=demo";
        Utils.gotoMarket(getActivity(), url);
    }

    /**
     * Shared by every entry except about-us and the shop link; needLogin starts true, so only the
     * settings entry opens without a signed-in user.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean needLogin = true;
            Class<?> cs = null;
            switch (v.getId()) {
                case R.id.edit_info:
                    cs=UserInfoActivity.class;
                    break;
                case R.id.my_page_info:
                    cs = MyHomePageActivity.class;
                    break;
                case R.id.my_create_btn:
                    cs = MyQuoteActivity.class;
                    break;
                case R.id.my_collection_btn:
                    cs = MyCollectionActivity.class;
                    break;
                case R.id.my_like_btn:
                    cs = MyLikeActivity.class;
                    break;
                case R.id.my_recommand_btn:
                    cs = RecmdsListActivity.class;
                    break;
                case R.id.my_attention_btn:
                    cs = MyAttentionActivity.class;
                    break;
                case R.id.my_setting:
                    needLogin = false;
                    cs = SettingActivity.class;
                    break;
                case R.id.my_msg_line:
                    cs = NotificationListAct.class;
                    // These steps run before the login check below, so the read time is saved and
                    // count is zeroed even when the user is then sent to log in.
                    SharedPreferenceUtils.save(getActivity(), new Date(), SharedPreferenceUtils.Key_MSG_READ_DATE);
                    MainActivity activity = (MainActivity) getActivity();
                    ((MainActivity) getActivity()).count = 0;
                    // After count is zeroed, the host's badge shows rongCount alone, e.g. 4 unread
                    // plus 2 gives 2.
                    activity.showMyMsg(((MainActivity) getActivity()).count + ((MainActivity) getActivity()).rongCount);
                    break;
                default:
                    break;
            }
            // Opens LoginActivity instead of the target, and does not return to the target
            // afterwards.
            if (needLogin && AVUser.getCurrentUser() == null) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                return;
            }
            Intent intent = new Intent(getActivity(), cs);
            startActivity(intent);
        }
    };

    private void initViewData(AVUser currentUser) {
        // The width is read at call time, so it is 0 if the avatar view has not been laid out yet,
        // as in the call from onCreateView.
        String imgPx = "?imageView2/2/w/" + userAvatar.getWidth();
        if (currentUser != null) {
            // Any exception from reading the avatar URL or loading it is ignored, so the name and
            // visibility updates below still run.
            try {
                ImageUtils.loadImage(currentUser.getAVFile("avatar").getUrl() + imgPx, userAvatar);
            } catch (Exception e) {
            }
            userName.setText(currentUser.getUsername());
            userLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        } else {
            // Signed-out state: a fixed name, a default avatar at the same size, and the
            // login/register prompt shown instead of the user block.
            userName.setText("我");
            String defaultAvatar = "https://cdn.example/default_avatar.png";
            ImageUtils.loadImage(defaultAvatar + imgPx, userAvatar);
            userLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no user there is nothing to refresh, so the signed-out header is drawn at once.
        if (AVUser.getCurrentUser() == null) {
            initViewData(AVUser.getCurrentUser());
            return;
        }
        // The callback ignores the error argument and draws whatever getCurrentUser() holds, so a
        // failed refresh still shows the locally held user.
        AVUser.getCurrentUser().refreshInBackground(new RefreshCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                AVUser currentUser = AVUser.getCurrentUser();
                initViewData(currentUser);
            }
        });
    }

    /**
     * Badge rules: 100 or more shows "99+", 1 to 99 shows the number, and 0 or a negative value
     * hides the badge; e.g. 150 gives "99+" and 7 gives "7".
     */
    public void showCount(int count) {
        if (my_msg_count == null)
            return;
        if (count >= 100) {
            my_msg_count.setText("99+");
            my_msg_count.setVisibility(View.VISIBLE);
        } else {
            if (count < 100 && count > 0) {
                my_msg_count.setText(count + "");
                my_msg_count.setVisibility(View.VISIBLE);
            } else {
                my_msg_count.setVisibility(View.GONE);
            }
        }

    }
}
