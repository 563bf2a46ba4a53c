/*
 * Serves dynasty, author, work and quote lookups from the local database. Authors are stored as
 * LocalAuthors and works as LocalWorks, and each row is converted with toAuthors or toWorks, so
 * callers only see Authors and Works. The dynasty-grouped author lists call getDynasties first,
 * then run one query per dynasty and join the results. Failures are printed and turn into null. A
 * query that matches nothing gives an empty list, or null for the single-result methods.
 */
package com.daltetec.xichuangzhu.child.dao;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.xichuangzhu.child.model.Authors;
import com.daltetec.xichuangzhu.child.model.Library;
import com.daltetec.xichuangzhu.child.model.LocalAuthors;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.model.LocalWorks;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.DBHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class LibraryDao {

    private DBHelper helper;
    private Context context;

    /**
     * A failed getInstance leaves helper null, which every query below catches and reports as
     * null.
     */
    public LibraryDao(Context context) {
        this.context = context;
        try {
            helper = DBHelper.getInstance(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns Library rows sorted by start_year ascending. This order fixes the grouping order of
     * the author lists below.
     */
    public List<Library> getDynasties() {
        List<Library> dynasties = null;
        try {
            QueryBuilder queryBuilder = helper.getDao(Library.class).queryBuilder();
            queryBuilder.orderBy("start_year", true);
            dynasties = helper.getDao(Library.class).query(queryBuilder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dynasties;
    }

    /**
     * Loads every LocalAuthors row and converts each one. On failure the partly filled list is
     * discarded and null is returned.
     */
    public List<Authors> getAuthors() {
        List<Authors> result = new ArrayList<Authors>();
        try {
            Dao<LocalAuthors, Integer> authorDao = helper.getDao(LocalAuthors.class);
            List<LocalAuthors> authors = authorDao.queryForAll();

            for (LocalAuthors a : authors) {
                result.add(a.toAuthors());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Builds an author list grouped by dynasty, with one query per dynasty in start_year order.
     * Each query matches authors whose dynasty text contains that dynasty's name and, when query
     * is not empty, whose name contains query. An author whose dynasty text contains two of the
     * names is found in both passes and listed twice. If getDynasties returned null, the loop
     * throws inside the try and the method returns null.
     */
    public List<Authors> getAuthorsOrderByDynasty(String query) {
        List<Authors> authorsAll = new ArrayList<Authors>();
        List<Library> dynasties = getDynasties();
        try {
            for (Library dynasty : dynasties) {
                QueryBuilder<LocalAuthors, Integer> builder = helper.getDao(LocalAuthors.class).queryBuilder();
                if (!TextUtils.isEmpty(query)) {
                    builder.where().like("name", "%" + query + "%").and().like("dynasty", "%" + dynasty.getName() + "%");
                } else {
                    builder.where().like("dynasty", "%" + dynasty.getName() + "%");
                }
                List<LocalAuthors> authors = helper.getDao(LocalAuthors.class).query(builder.prepare());
                List<Authors> authorsTemp = new ArrayList<>();
                for (LocalAuthors a : authors) {
                    authorsTemp.add(a.toAuthors());
                }
                authorsAll.addAll(authorsTemp);
            }

            return authorsAll;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same grouping as getAuthorsOrderByDynasty, but offset and limit apply to each dynasty's
     * query separately, not to the joined list. With three dynasties, page 0 and limit 10, up to
     * 30 authors come back, ten from each dynasty. page is passed straight through as a row
     * offset.
     */
    public List<Authors> getAuthorsOrderByDynastyLimit(String query, int page, int limit) {
        List<Authors> authorsAll = new ArrayList<Authors>();
        List<Library> dynasties = getDynasties();
        try {
            for (Library dynasty : dynasties) {
                QueryBuilder<LocalAuthors, Integer> builder = helper.getDao(LocalAuthors.class).queryBuilder();
                if (!TextUtils.isEmpty(query)) {
                    builder.where().like("name", "%" + query + "%").and().like("dynasty", "%" + dynasty.getName() + "%");
                } else {
                    builder.where().like("dynasty", "%" + dynasty.getName() + "%");
                }
                builder.offset(page).limit(limit);
                List<LocalAuthors> authors = helper.getDao(LocalAuthors.class).query(builder.prepare());
                List<Authors> authorsTemp = new ArrayList<>();
                for (LocalAuthors a : authors) {
                    authorsTemp.add(a.toAuthors());
                }
                authorsAll.addAll(authorsTemp);
            }

            return authorsAll;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Matches on remote_id and converts only the first row found. No match or an error gives null.
     */
    public Authors getAuthorsByid(String id) {
        Authors authors = null;
        try {
            QueryBuilder queryBuilder = helper.getDao(LocalAuthors.class).queryBuilder();
            queryBuilder.where().eq("remote_id", id);
            List<LocalAuthors> localAuthors = helper.getDao(LocalAuthors.class).query(queryBuilder.prepare());
            if (localAuthors != null && localAuthors.size() > 0) {
                authors = localAuthors.get(0).toAuthors();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return authors;
    }

    /**
     * Works are matched by author_remote_id and sorted by kind_cn ascending. An author with no
     * works gives an empty list, and an error gives null.
     */
    public List<Works> getWorksByAuthorId(String AuthorId) {
        List<Works> works = new ArrayList<>();
        try {
            Dao<LocalWorks, Integer> localWorksDao = helper.getDao(LocalWorks.class);
            QueryBuilder<LocalWorks, Integer> builder = localWorksDao.queryBuilder();
            builder.where().eq("author_remote_id", AuthorId);
            builder.orderBy("kind_cn", true);
            List<LocalWorks> workList = localWorksDao.query(builder.prepare());
            for (LocalWorks w : workList) {
                works.add(w.toWorks());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return works;
    }

    /**
     * Picks one Review at random for the author's local id, or returns null when there is none or
     * the query fails.
     */
    public Review getQuotesByAuthor(Authors author) {
        try {
            QueryBuilder<Review, Integer> queryBuilder = helper.getDao(Review.class).queryBuilder();
            // The where clause is attached to the same builder after ordering and limit are set.
            // prepare assembles all three, so the call order here does not change the SQL.
            queryBuilder.orderByRaw("RANDOM()").limit(1).where().eq("author_id", author.getLocalAuthorId());
            List<Review> queryList = helper.getDao(Review.class).query(queryBuilder.prepare());
            if (queryList.size() > 0) {
                return queryList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
