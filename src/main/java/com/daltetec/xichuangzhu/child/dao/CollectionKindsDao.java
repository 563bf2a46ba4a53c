/*
 * Reads collection kinds and the collections under them from the local ORMLite database through
 * the shared DBHelper. The constructor fetches the helper once, and each query method builds its
 * statement with a QueryBuilder, runs it and returns the rows. Any failure is printed and becomes
 * a null result rather than an exception, including a helper that could not be obtained, so
 * callers must check for null.
 */
package com.daltetec.xichuangzhu.child.dao;

import android.content.Context;

import com.daltetec.xichuangzhu.child.model.CollectionKinds;
import com.daltetec.xichuangzhu.child.model.Collections;
import com.daltetec.xichuangzhu.child.utils.DBHelper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class CollectionKindsDao {
    private DBHelper helper;
    private Context context;
    /**
     * If getInstance throws, the error is only printed and helper stays null, so every later query
     * fails inside its own try block and returns null.
     */
    public CollectionKindsDao(Context context){
        this.context=context;
        try{
            helper=DBHelper.getInstance(context,false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public List<CollectionKinds> getCollectioinKinds(){
        List<CollectionKinds> kindsList=null;
        try{
            QueryBuilder queryBuilder=helper.getDao(CollectionKinds.class).queryBuilder();
            // Kinds come back sorted by show_order ascending.
            queryBuilder.orderBy("show_order",true);
            kindsList=helper.getDao(CollectionKinds.class).query(queryBuilder.prepare());
        }catch (Exception e){
            e.printStackTrace();
        }
        return kindsList;
    }
    /**
     * Matches kind_id against the id of the given kind. A null kinds throws inside the try and
     * yields null.
     */
    public List<Collections> getCollectioins(CollectionKinds kinds){
        List<Collections>  collections=null;
        try{
            QueryBuilder queryBuilder=helper.getDao(Collections.class).queryBuilder();
            queryBuilder.where().eq("kind_id",kinds.getId());
            queryBuilder.orderBy("show_order",true);
            collections=helper.getDao(Collections.class).query(queryBuilder.prepare());
        }catch (Exception e){
            e.printStackTrace();
        }
        return collections;
    }
    /**
     * Same query as the overload above, but kind_id is compared directly with the given string.
     */
    public List<Collections> getCollectioins(String kind_id ){
        List<Collections>  collections=null;
        try{
            QueryBuilder queryBuilder=helper.getDao(Collections.class).queryBuilder();
            queryBuilder.where().eq("kind_id",kind_id);
            queryBuilder.orderBy("show_order",true);
            collections=helper.getDao(Collections.class).query(queryBuilder.prepare());
        }catch (Exception e){
            e.printStackTrace();
        }
        return collections;
    }

    /**
     * Fetches collections whose id is among ids. There is no ordering clause, so rows come back in
     * whatever order the database returns them.
     */
    public List<Collections> getCollectionsByIds(Object[] ids) {
        List<Collections>  collections=null;
        try{
            QueryBuilder queryBuilder=helper.getDao(Collections.class).queryBuilder();
            queryBuilder.where().in("id",ids);
            collections=helper.getDao(Collections.class).query(queryBuilder.prepare());
        }catch (Exception e){
            e.printStackTrace();
        }
        return collections;
    }
}
