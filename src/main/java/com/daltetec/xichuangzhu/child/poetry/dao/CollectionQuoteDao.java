/*
 * Runs ORMLite lookups on the shared DBHelper: the quotes of a collection in show_order, and the
 * reviews of an author. A failure to get the helper or to run a query is printed, and the method
 * returns null, so callers must check for null as well as for empty lists.
 */
package com.daltetec.xichuangzhu.child.poetry.dao;

import android.content.Context;

import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.model.CollectionQuotes;
import com.daltetec.xichuangzhu.child.utils.DBHelper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class CollectionQuoteDao {

    private DBHelper helper;
    private Context context;

    public CollectionQuoteDao(Context contec) {
        this.context = contec;
        try {
            helper = DBHelper.getInstance(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on collection_id and sorts ascending by show_order in the query, so callers get the
     * display order directly.
     */
    public List<CollectionQuotes> getQuts(String collectionId) {
        try {
            QueryBuilder<CollectionQuotes, ?> qb = helper.getDao(CollectionQuotes.class).queryBuilder();
            qb.where().eq("collection_id", collectionId);
            qb.orderBy("show_order", true);
            return helper.getDao(CollectionQuotes.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Filters reviews on author_id, with no ordering applied.
     */
    public List<Review> getReview(String authorId) {
        try {
            QueryBuilder<Review, ?> qb = helper.getDao(Review.class).queryBuilder();
            qb.where().eq("author_id", authorId);
            return helper.getDao(Review.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
