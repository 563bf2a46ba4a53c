/*
 * Reads collection data from the local database through ORMLite DAOs on the DBHelper instance
 * fetched in the constructor. Each method builds a QueryBuilder with one equality filter, runs it,
 * and on any exception prints the stack trace and returns null. Callers therefore have to handle
 * null as well as empty results. If getInstance fails, helper stays null, and every later query
 * fails inside its try block, so it also returns null.
 */
package com.daltetec.xichuangzhu.child.poetry.dao;

import android.content.Context;

import com.daltetec.xichuangzhu.child.model.Collections;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.model.CollectionWorks;
import com.daltetec.xichuangzhu.child.poetry.model.LocalWorks;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.DBHelper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class CollectionKindListDao {
    private DBHelper helper;
    private Context context;
    public CollectionKindListDao(Context contec){
        this.context = contec;
        try {
            helper =DBHelper.getInstance(context,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the works of one collection in ascending show_order, matching on the Collections
     * object's id.
     */
    public List<CollectionWorks> getCollectioinWorks(Collections collections){
        try {
            QueryBuilder<CollectionWorks,?> qb = helper.getDao(CollectionWorks.class).queryBuilder();
            qb.where().eq("collection_id",collections.getId());
            qb.orderBy("show_order",true);
            return helper.getDao(CollectionWorks.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Same query as the overload above, for callers that only hold the collection id as a string.
     */
    public List<CollectionWorks> getCollectioinWorks(String collectionId){
        try {
            QueryBuilder<CollectionWorks,?> qb = helper.getDao(CollectionWorks.class).queryBuilder();
            qb.where().eq("collection_id",collectionId);
            qb.orderBy("show_order",true);
            return helper.getDao(CollectionWorks.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Finds every collection membership row of one work, in no set order, which tells which
     * collections contain it.
     */
    public List<CollectionWorks> getCollectionWorksCatagory(int workId){
        try {
            QueryBuilder<CollectionWorks,?> qb = helper.getDao(CollectionWorks.class).queryBuilder();
            qb.where().eq("work_id",workId);
            return helper.getDao(CollectionWorks.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads all reviews attached to a work, filtered by the work_id column.
     */
    public List<Review> getCollectionWorksQuotes(int workId){
        try {
            QueryBuilder<Review,?> qb = helper.getDao(Review.class).queryBuilder();
            qb.where().eq("work_id",workId);
            return helper.getDao(Review.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves a membership row to its collection by id. Only the first match is used, and null is
     * returned when there is none or the query fails.
     */
    public  com.daltetec.xichuangzhu.child.model.Collections getCollections(CollectionWorks works){
        try {
            QueryBuilder<com.daltetec.xichuangzhu.child.model.Collections,?> qb = helper.getDao(com.daltetec.xichuangzhu.child.model.Collections.class).queryBuilder();
            qb.where().eq("id",works.getCollection_id());
            List<com.daltetec.xichuangzhu.child.model.Collections> cs = helper.getDao(com.daltetec.xichuangzhu.child.model.Collections.class).query(qb.prepare());
            if(cs!=null&&cs.size()>0){
                return cs.get(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the work in the LocalWorks table and converts the first row with toWorks. It
     * returns null when the id is unknown.
     */
    public Works getWorksById(String id){
        try {
            QueryBuilder<LocalWorks,?> qb = helper.getDao(LocalWorks.class).queryBuilder();
            qb.where().eq("id",id);
            List<LocalWorks> cs = helper.getDao(LocalWorks.class).query(qb.prepare());
            if(cs!=null&&cs.size()>0){
                return cs.get(0).toWorks();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
