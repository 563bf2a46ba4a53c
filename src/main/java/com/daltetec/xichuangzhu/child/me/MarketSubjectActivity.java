/*
 * Shows a store header followed by pages of its products, both fetched from cloud functions.
 * onRefresh resets page to 1 and calls getStoreData, which on success makes the Store the only
 * item and then chains into getProductData. onLoad only increments page and calls getProductData.
 * Products are appended after the header, so datas holds one Store followed by Product objects,
 * and the adapter receives both kinds.
 */
package com.daltetec.xichuangzhu.child.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.adapter.MarketSubAdapter;
import com.daltetec.xichuangzhu.child.model.Product;
import com.daltetec.xichuangzhu.child.model.Store;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketSubjectActivity extends XCZBaseFragmentActivity implements SwipeRefreshLayout.OnLoadListener, android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    private TextView title;
    private RecyclerView recyclerView;
    private MarketSubAdapter subAdapter;
    /**
     * Holds mixed types: index 0 is the Store once loaded, and the rest are products in page
     * order.
     */
    private List<Object> datas = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private int page = 1;
    private LoadingDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_subject);
        dialog = new LoadingDialog(this);
        title = findViewById(R.id.title_text);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        recyclerView = findViewById(R.id.recyclerview);
        subAdapter = new MarketSubAdapter(this, datas);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(subAdapter);
        // The first load runs through the same path as pull-to-refresh.
        onRefresh();
    }

    public void onComeBackForFinish(View v){
        finish();
    }

    private void getStoreData(){
        AVCloud.rpcFunctionInBackground("getGugongStoreInfo", null, new FunctionCallback<Store>() {
            @Override
            public void done(Store object, AVException e) {
                // If the store call fails or returns nothing, only the spinner stops: the rows
                // stay as they were and no products are fetched.
                if(e == null && object != null){
                    title.setText(object.getName());
                    // Clearing here also drops the old products, so a refresh rebuilds the list
                    // from the header down.
                    datas.clear();
                    datas.add(object);
                    subAdapter.notifyDataSetChanged();
                    getProductData();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void getProductData(){
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        }else{
            dialog.show();
        }
        // Keeps the page this request asked for, so the callback picks spinner or load-more
        // handling for that page even if page changes meanwhile.
        final int requested = page;
        Map<String, String> map = new HashMap<>();
        // The cloud function gets the page number as a string.
        map.put("page", page + "");
        AVCloud.rpcFunctionInBackground("getGugongProducts", map, new FunctionCallback<List<Product>>() {
            @Override
            public void done(List<Product> object, AVException e) {
                if(dialog != null){
                    dialog.dismiss();
                }
                // Results are appended after the header and earlier pages. A null or empty reply
                // only stops the spinner or ends loading; a failed later page is stepped back.
                if(e == null && object != null && object.size() > 0){
                    if (requested == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    datas.addAll(object);
                    subAdapter.notifyDataSetChanged();
                }else{
                    if (requested == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else if (e != null) {
                        page--;
                        swipeRefreshLayout.setLoading(false, false);
                    }  else {
                        // A later page that comes back null or empty without an error ends loading
                        // with the second flag set to true.
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
            }
        });
    }

    @Override
    public void onLoad() {
        page++;
        getProductData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        getStoreData();
    }
}
