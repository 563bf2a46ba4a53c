/*
 * Shows the locally stored quotes of one author, found by the authorId Intent extra, and opens a
 * quote's detail screen on tap. initData reads Review rows from CollectionQuoteDao. It turns each
 * row into a CollectionWorks entry so the shared CollectionWorkAdapter can draw it. eqKindsList is
 * filled in the same order as reviews, so one list position indexes both lists.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.me.MyBaseActivity;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.adapter.CollectionWorkAdapter;
import com.daltetec.xichuangzhu.child.poetry.dao.CollectionQuoteDao;
import com.daltetec.xichuangzhu.child.poetry.model.CollectionWorks;

import java.util.ArrayList;
import java.util.List;

public class AuthorQuoteActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {

    private String authorId;
    private ListView listView;
    private List<Object> eqKindsList = new ArrayList<>();
    private CollectionWorkAdapter adapter;
    private List<Review> reviews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author_quote);
        authorId = getIntent().getStringExtra("authorId");
        listView = (ListView) findViewById(R.id.auquList);
        adapter = new CollectionWorkAdapter(AuthorQuoteActivity.this, eqKindsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(AuthorQuoteActivity.this);
        initData();
    }

    private void initData() {
        reviews = new CollectionQuoteDao(this).getReview(authorId);
        // With no reviews the list stays empty and the toolbar keeps its layout text, so there is
        // nothing to click.
        if (reviews == null || reviews.size() == 0) return;
        ((TextView)findViewById(R.id.back_text)).setText(reviews.get(0).getAuthor());
        for (Review review : reviews) {
            CollectionWorks collectionWorks = new CollectionWorks();
            // Author and dynasty are left blank. The quote fills the title slot and the source
            // fills the content slot: for author A and work B the content becomes A《B》.
            collectionWorks.setWork_author("");
            collectionWorks.setWork_dynasty("");
            collectionWorks.setWork_title(review.getQuote());
            collectionWorks.setWork_content(review.getAuthor() + "《" + review.getWork() + "》");
            eqKindsList.add(collectionWorks);
        }
        adapter.notifyDataSetChanged();
    }

    public void onComeBackForFinish(View view) {
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list is built one entry per review, so this bound only matters if the two lists ever
        // differ in length.
        if (position >= reviews.size()) return;
        Review review = reviews.get(position);
        if (review == null) return;

        Intent intent = new Intent(this, QuotesAct.class);
        // The whole Review is passed under a key equal to QuotesAct's simple class name, along
        // with its work id.
        intent.putExtra(QuotesAct.class.getSimpleName(), review);
        intent.putExtra("workId", review.getWork_id());
        startActivity(intent);
    }
}
