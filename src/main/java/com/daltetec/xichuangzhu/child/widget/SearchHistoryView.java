/*
 * Shows saved search terms as a list, newest first, and lets the user pick one or clear them all.
 * The terms live in historyList, which is loaded from and saved back to the cache under the
 * "SEARCH_HISTORY" key. The list adapter reads that same list, so each change to it is followed by
 * notifyDataSetChanged. A footer row doubles as the clear button. updataHistory, addToHistory and
 * the footer's click handler switch its text and background, and the title's visibility, between
 * the empty and non-empty states.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.utils.CacheUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryView extends LinearLayout {

	private Context context;
	/**
	 * Backing list shared with the adapter; addToHistory caps it at ten entries.
	 */
	private List<String> historyList = new ArrayList<>();
	private ListView listView;
	private TextView headView;
	private HistoryFooterView footView;
	private SeaAdapter seaAdapter;
	private ClickHistoryListener listener;
	public SearchHistoryView(Context context,@Nullable AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		initView();
	}
	private void initView() {
		inflate(context, R.layout.srarch_history, this);
		listView = (ListView) findViewById(R.id.sea_list);
		headView = (TextView) findViewById(R.id.search_title);
		footView = new HistoryFooterView(context);
		footView.setContent("无搜索历史");
		listView.addFooterView(footView);
		seaAdapter = new SeaAdapter();
		listView.setAdapter(seaAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer is added after the items and the list has no header views, so the
			// footer's position equals historyList.size(). For example, with three terms,
			// positions 0 to 2 are terms and 3 is the footer, which is ignored here and handled by
			// its own listener.
			if(position==historyList.size())
				return;

				if (listener != null) {
					listener.clickHistory(historyList.get(position));
				}
			}
		});

		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing wipes both the in-memory list and the cached copy, so the two stay in
				// step.
				if (historyList != null && historyList.size() > 0) {
					historyList.clear();
					CacheUtils.deleteCache(context, "SEARCH_HISTORY");
					seaAdapter.notifyDataSetChanged();
					footView.setContent("无搜索历史");
					footView.setBackGroundRes(0);
					headView.setVisibility(GONE);
				}
			}
		});
		// Runs last in initView because it needs headView, footView and seaAdapter to exist
		// already.
		updataHistory();
	}


	/**
	 * A null read puts the view into its empty state without touching historyList. A non-null list
	 * replaces historyList's contents in place, so the adapter keeps using the same list object.
	 */
	public void updataHistory() {
		List<String> list = (List<String>) CacheUtils.readObject(context, "SEARCH_HISTORY");
		if (list != null) {
			headView.setVisibility(VISIBLE);
			footView.setContent("清空记录");
			footView.setBackGroundRes(R.drawable.block_edg_selector);
			historyList.clear();
			historyList.addAll(list);
			seaAdapter.notifyDataSetChanged();
		} else {
			headView.setVisibility(GONE);
			footView.setContent("无搜索记录");
			footView.setBackGroundRes(0);
		}
	}
	class SeaAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return historyList == null ? 0 : historyList.size();
		}

		@Override
		public Object getItem(int position) {
			return historyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			if(convertView==null){
				holder = new ViewHolder();
				view = View.inflate(context,R.layout.search_his_item,null);
				holder.initView(view);
				view.setTag(holder);
			}else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.tv_catagory_name.setText(historyList.get(position));
			return view;
		}
	}
	class ViewHolder {
		TextView tv_catagory_name;

		public void initView(View view){
			tv_catagory_name = (TextView) view.findViewById(R.id.tvCatagoryName);

		}
	}
	/**
	 * Moves key to the front, dropping the oldest term when the list is full, then saves the whole
	 * list. With ten terms and a new key, index 9 is removed and the key is inserted at 0, leaving
	 * ten. If the key is already present, removing it leaves nine, so nothing else is dropped.
	 */
	public void addToHistory(String key){
		// key is a String, so remove resolves to remove(Object) and deletes the earlier copy of
		// the term rather than an index.
		if(historyList.contains(key))
			historyList.remove(key);
		if(historyList.size()==10)
			historyList.remove(9);
		historyList.add(0,key);
		CacheUtils.saveObject(context, "SEARCH_HISTORY", historyList);
		headView.setVisibility(VISIBLE);
		footView.setContent("清空记录");
		footView.setBackGroundRes(R.drawable.block_edg_selector);
		seaAdapter.notifyDataSetChanged();
	}
	public interface ClickHistoryListener {
		void clickHistory(String text);
	}

	public void setOnClickHistory(ClickHistoryListener listener) {
		this.listener = listener;
	}
}
