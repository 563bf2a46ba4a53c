/*
 * Lists the signed-in user's own cards (OriginalWork rows) newest first, with pull-to-refresh for
 * page 1 and load-more for later pages. loadData builds the paged query and merges results into
 * recmds, which the adapter shares by reference, so deletions made in the adapter shrink the same
 * list. A manage toggle stored in the toolbar button's tag shows a delete icon on each row, and
 * each successful delete bumps deletedCount so the next page's skip offset stays aligned with the
 * server rows. A refresh resets both the page index and deletedCount, and onResume runs one when
 * the static edit flag is set.
 */
package com.daltetec.xichuangzhu.child.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.QuotesAct;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.DateTimeFormat;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyQuoteActivity extends MyBaseActivity
        implements SwipeRefreshLayout.OnLoadListener, android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

    private ListView recmdsListView;
    private List<AVObject> recmds = new ArrayList<AVObject>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page last requested; onLoad raises it before loading, and a failed later page steps it back.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    /**
     * Cards deleted since the last refresh; loadData subtracts it from the skip so rows that moved
     * up after a delete are not missed.
     */
    private int deletedCount = 0;
    private LoadingDialog dialog;
    private CustomQuoteAdapter customQuoteAdapter;
    private TextView empty;
    /**
     * Its tag doubles as manage-mode state: null or 0 means off, 1 means on.
     */
    private TextView deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list_view);
        initToolbar();
        initViews();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initToolbar() {
        TextView textView = (TextView) findViewById(R.id.back_text);
        textView.setText("我");
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("我的卡片");
        ImageButton button = (ImageButton) findViewById(R.id.button_two);
        button.setVisibility(View.VISIBLE);
        button.setImageResource(R.drawable.add_info);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the add-card screen; new cards show up after a refresh, for example
                // through onResume when the edit flag is set.
                startActivity(new Intent(MyQuoteActivity.this, AddQuoteActivity.class));
            }
        });
        deleteButton = (TextView) findViewById(R.id.action_text);
        deleteButton.setText("管理");
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = 0;
                // Null or 0 turns manage mode on, anything else turns it off. Comparing boxed
                // values with == works here because setTag receives autoboxed 0 or 1, and Java
                // reuses cached instances for boxed small integers.
                if (deleteButton.getTag() == null || deleteButton.getTag() == (Integer) 0) {
                    tag = 1;
                }
                deleteButton.setText(tag == 1 ? "完成" : "管理");
                deleteButton.setTag(tag);
                // Redraws the visible rows so getView shows or hides each delete icon for the new
                // mode.
                customQuoteAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews() {
        recmdsListView = (ListView) findViewById(R.id.list_view);
        recmdsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Only title, content and author are passed on in a Review, plus the object id so
                // the detail screen can address this card.
                AVObject item = (AVObject) parent.getAdapter().getItem(position);
                Review review = new Review();
                review.setTitle(item.getString("title"));
                review.setQuote(item.getString("content"));
                review.setAuthor(item.getString("author"));
                Intent intent = new Intent(MyQuoteActivity.this, QuotesAct.class);
                intent.putExtra("from", MyQuoteActivity.class.getSimpleName());
                intent.putExtra(QuotesAct.class.getSimpleName(), review);
                intent.putExtra("quoteId", item.getObjectId());
                MyQuoteActivity.this.startActivity(intent);
            }
        });
        dialog = new LoadingDialog(this);
        empty = (TextView) findViewById(R.id.empty);
        empty.setText("你还没有自己的卡片");
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(MyQuoteActivity.this);
        swipeRefreshLayout.setOnRefreshListener(MyQuoteActivity.this);
        swipeRefreshLayout.setColors();
        customQuoteAdapter = new CustomQuoteAdapter(recmds);
        recmdsListView.setAdapter(customQuoteAdapter);
        // Loads page 1 at start, which also shows the refresh spinner.
        loadData(pageIndex, pageSize);
    }

    /**
     * The pageIndex parameter shadows the field, so the callback reacts to the page this call
     * asked for even if the field changes before the response arrives.
     */
    private void loadData(final int pageIndex, int pageSize) {
        // Page 1 uses the pull-to-refresh spinner and later pages use a loading dialog; the
        // callback dismisses the dialog in every case.
        if (pageIndex == 1)
            swipeRefreshLayout.setRefreshing(true);
        else
            dialog.show();
        AVQuery<AVObject> query = AVQuery.getQuery("OriginalWork");
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);
        // Page 2 with size 15 skips 15 rows, less the rows deleted since the last refresh.
        query.skip((pageIndex - 1) * pageSize - deletedCount);
        query.whereEqualTo("user", AVUser.getCurrentUser());
        // Newest first, so the rows skipped by offset are the most recent ones.
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                dialog.dismiss();
                // An error closes the spinner and keeps the shown cards. A failed later page is not
                // counted, so the next load asks for it again.
                if (e != null) {
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                        MyQuoteActivity.this.pageIndex--;
                    }
                    ToastUtils.shortShowToast("加载失败，请重试");
                    return;
                }
                // A non-empty result shows the list view and hides the empty hint.
                if (list != null && !list.isEmpty()) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // Follows the page this request asked for. Page 1 replaces the list and later
                    // pages append to it.
                    if (pageIndex == 1){
                        swipeRefreshLayout.setRefreshing(false);
                        recmds.clear();
                    }
                    else
                        swipeRefreshLayout.setLoading(false, false);
                    recmds.addAll(list);
                    customQuoteAdapter.notifyDataSetChanged();
                } else {
                    // An empty page 1 swaps the list for the empty hint. An empty later page keeps
                    // the shown cards and, unlike the error path, leaves pageIndex as it is.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
            }
        });
    }


    @Override
    public void onLoad() {
        // Advances to the next page before loading; the error branch of loadData undoes this step.
        pageIndex++;
        loadData(pageIndex, pageSize);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        // Reset because the list is rebuilt from page 1, so earlier deletions no longer shift any
        // offset.
        deletedCount = 0;
        loadData(pageIndex, pageSize);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Constant.hasEditQuote is a static flag; it is cleared after the refresh so each edit
        // causes one reload.
        if (Constant.hasEditQuote) {
            onRefresh();
            Constant.hasEditQuote = false;
        }
    }

    class CustomQuoteAdapter extends BaseAdapter{
        /**
         * Same list object as recmds, so adds and removes here and in loadData act on one list.
         */
        private List data;

        public CustomQuoteAdapter(List data) {
            this.data=data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position stands in as the id, so ids change when earlier rows are removed.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            RecmdViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.my_list_view_item, viewGroup,false);
                viewHolder = new RecmdViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RecmdViewHolder) convertView.getTag();
            }
            final AVObject item = (AVObject) data.get(position);
            String title = item.getString("title");
            String c = item.getString("content");
            // Without a title only the content is shown. Otherwise the trimmed title is set bold
            // and monospace on its own line above the content through HTML markup.
            if (title == null || title.isEmpty()) {
                viewHolder.quote.setText(c);
            } else {
                viewHolder.quote.setText(Html.fromHtml("<b><tt>" + title.trim() + "</tt></b>" + "<br/>" + c));
            }
            viewHolder.author.setText(item.getString("author"));
            viewHolder.dataTime.setText(DateTimeFormat.convertDataTime(item.getCreatedAt()));
            // Reads the manage mode from the toolbar button's tag each time a row is bound.
            viewHolder.deleteBtn.setVisibility(deleteButton.getTag() == (Integer) 1 ? View.VISIBLE : View.GONE);
            // A new listener is bound on every getView call, so a recycled row deletes the item
            // now at this position and not the one it showed before.
            viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The server delete runs first; the local list changes only once the callback
                    // reports success.
                    item.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                // The deleted card itself is removed. If the list no longer holds
                                // it, for example after a refresh, the local removal is skipped
                                // even though the server delete succeeded.
                                if (data.remove(item)) {
                                    // Counted so the next load-more skip drops by one for each
                                    // removed card; after one delete, page 2 of size 15 skips 14.
                                    deletedCount++;
                                    notifyDataSetChanged();
                                    ToastUtils.shortShowToast("删除成功");
                                }
                            } else {
                                ToastUtils.shortShowToast("删除失败，请重试");
                            }
                        }
                    });
                }
            });
            return convertView;
        }

        class RecmdViewHolder {

            private TextView quote;

            private TextView author;

            private TextView dataTime;

            private ImageView deleteBtn;

            public RecmdViewHolder(View itemView) {
                quote = (TextView) itemView.findViewById(R.id.quote);
                author = (TextView) itemView.findViewById(R.id.author_and_title);
                dataTime = (TextView) itemView.findViewById(R.id.date_time);
                deleteBtn = (ImageView) itemView.findViewById(R.id.del_btn);
                // The shared row layout also holds an image and an audio control, which cards do
                // not use.
                itemView.findViewById(R.id.writing_image).setVisibility(View.GONE);
                itemView.findViewById(R.id.audio_ctrl_layout).setVisibility(View.GONE);
            }
        }
    }

}
