/*
 * Searches users whose username contains the "search" extra, shows the matches through
 * MyAttentionAdapter and opens MyHomePageActivity for a tapped user. The list is filled once, when
 * the query returns, and is shared by the adapter and the click handler.
 */
package com.daltetec.xichuangzhu.child.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.adapter.MyAttentionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * All users whose username contains the "search" extra; a row opens that user's home page.
 */
public class SearchUserActivity extends XCZBaseFragmentActivity {
    private List<AVUser> list = new ArrayList<>();
    private MyAttentionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        // The same key is both the screen title and the query term.
        String key = getIntent().getStringExtra("search");
        ((TextView) findViewById(R.id.title_text)).setText(key);
        ListView lv = (ListView) findViewById(R.id.user_list_view);
        adapter = new MyAttentionAdapter(this, list, false);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AVUser me = AVUser.getCurrentUser();
                Intent intent = new Intent(SearchUserActivity.this, MyHomePageActivity.class);
                intent.putExtra("back", "返回");
                intent.putExtra("user", list.get(position));
                // flag tells the home page whether the tapped user is the signed-in one; with
                // nobody signed in it is false.
                intent.putExtra("flag", me != null && me.getObjectId().equals(list.get(position).getObjectId()));
                startActivity(intent);
            }
        });
        AVQuery<AVUser> query = AVQuery.getQuery(AVUser.class);
        // whereContains matches the key anywhere in the name, so "li" matches both "lily" and
        // "ali".
        query.whereContains("username", key);
        query.findInBackground(new FindCallback<AVUser>() {
            @Override
            public void done(List<AVUser> users, AVException e) {
                if (e != null) {
                    Toast.makeText(SearchUserActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (users != null) {
                    // Results are appended once; an empty match leaves the list empty with no
                    // message.
                    list.addAll(users);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
