/*
 * Reads Review rows and collection quote rows from the local database, mostly as random samples.
 * Each method builds an ORMLite query on the DBHelper fetched in the constructor. Where ORDER BY
 * RANDOM() is paired with a LIMIT, each call draws a fresh sample. Errors are printed and the
 * method returns null, so callers must handle a null list.
 */
package com.daltetec.xichuangzhu.child.dao;

import android.content.Context;

import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.model.CollectionQuotes;
import com.daltetec.xichuangzhu.child.utils.DBHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class ReViewDao {
    private DBHelper helper;
    private Context context;
    /**
     * If the helper cannot be obtained it stays null, and every query below then returns null.
     */
    public  ReViewDao(Context context){
        this.context=context;
        try {
            helper=DBHelper.getInstance(context,false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns every Review with no filter or ordering.
     */
    public List<Review> getAllReview(){
        List<Review> reviews=null;
        try{
            Dao<Review,Integer> reviewDao=helper.getDao(Review.class);
            reviews=reviewDao.queryForAll();
        }catch (Exception e){
            e.printStackTrace();
        }
        return reviews;
    }

    /**
     * Returns up to count random reviews, always excluding those that share review's wygtfs_error
     * value. With a non-null authorIds, author_id must be in that list. Otherwise, reviews by
     * review's own author are left out. A null review ends in null.
     */
    public List<Review> getByReview(Review review,long count,List<String> authorIds){
        List<Review> reviews=null;

        try {
            QueryBuilder<Review,Integer> queryBuilder=helper.getDao(Review.class).queryBuilder();

            if (authorIds!=null){
                // The limit applies after random ordering. With count 3 and twenty qualifying
                // rows, each call returns a different random three.
                queryBuilder.orderByRaw("RANDOM()").limit(count).where().in("author_id",authorIds).and().ne("wygtfs_error",review.getWygtfs_error());
            }else {
                queryBuilder.orderByRaw("RANDOM()").limit(count).where().ne("author_id",review.getAuthor_id()).and().ne("wygtfs_error",review.getWygtfs_error());
            }
            reviews=helper.getDao(Review.class).query(queryBuilder.prepare());

        }catch (Exception e){
            e.printStackTrace();
        }
        return reviews;
    }

    /**
     * Fetches reviews whose id is in ids, in database order. Ids with no matching row are simply
     * absent, so the result can be shorter than ids.
     */
    public List<Review> getLikeQuotes(List<Integer> ids) {
        List<Review> reviews=null;
        try {
            QueryBuilder<Review,Integer> queryBuilder=helper.getDao(Review.class).queryBuilder();
            queryBuilder.where().in("id",ids);
            reviews=helper.getDao(Review.class).query(queryBuilder.prepare());
        }catch (Exception e){
            e.printStackTrace();
        }
        return reviews;
    }

    /**
     * Compares the id column with the given string and returns only the first match. It returns
     * null when nothing matches or the query fails.
     */
    public Review getQuote(String id) {
        Review review=null;
        try {
            QueryBuilder<Review,Integer> queryBuilder=helper.getDao(Review.class).queryBuilder();
            queryBuilder.where().eq("id",id);
            review=helper.getDao(Review.class).queryForFirst(queryBuilder.prepare());

        }catch (Exception e){
            e.printStackTrace();
        }
        return review;
    }

    /**
     * Returns up to i CollectionQuotes chosen at random from the collections whose ids are listed
     * in ids.
     */
    public List<CollectionQuotes> getListQuts(int i, List<String> ids) {
        List<CollectionQuotes> collectionQuotes=null;
        try {
            QueryBuilder<CollectionQuotes,Integer> queryBuilder=helper.getDao(CollectionQuotes.class).queryBuilder();
            queryBuilder.orderByRaw("RANDOM()").limit(i).where().in("collection_id",ids);
            collectionQuotes=helper.getDao(CollectionQuotes.class).query(queryBuilder.prepare());
        }catch (Exception e){
            e.printStackTrace();
        }
        return collectionQuotes;
    }
}
