/*
 * Pages through local works, optionally filtered by a search term, and converts each LocalWorks
 * row to Works before returning. The one query method builds its filter, paging and ordering on a
 * single QueryBuilder and returns null if anything fails.
 */
package com.daltetec.xichuangzhu.child.dao;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.xichuangzhu.child.poetry.model.LocalWorks;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.DBHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class WorksDao {

    private DBHelper helper;
    private Context context;

    public WorksDao(Context context) {
        this.context = context;
        try {
            helper = DBHelper.getInstance(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When query is not empty, a work matches if its title or content contains it, and % or _
     * inside query act as LIKE wildcards. page is used directly as the number of rows skipped, so
     * page 20 with limit 20 returns rows 21 to 40. Results come newest highlighted_at first.
     */
    public List<Works> getWorks(String query, int page, int limit) {
        List<Works> result = new ArrayList<Works>();
        try {
            Dao<LocalWorks, Integer> worksDao = helper.getDao(LocalWorks.class);
            QueryBuilder<LocalWorks, Integer> builder = worksDao.queryBuilder();
            if (!TextUtils.isEmpty(query)) {
                builder.where().like("title", "%" + query + "%").or().like("content", "%" + query + "%");
            }
            builder.offset(page).limit(limit);
            builder.orderBy("highlighted_at", false);

            List<LocalWorks> works = worksDao.query(builder.prepare());
            for (LocalWorks w : works) {
                result.add(w.toWorks());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
