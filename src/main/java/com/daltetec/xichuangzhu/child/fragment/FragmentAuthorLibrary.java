/*
 * Shows every author grouped by dynasty in one RecyclerView, with a floating dynasty header and a
 * side index for jumping between dynasties. `loadData` starts a background task once. The task
 * reads authors ordered by dynasty, attaches a quote to each one, and then flattens them into
 * `authorList`: a dynasty title string, followed by that dynasty's `Authors` objects. The adapter,
 * both view holders, the scroll listener and the index all read that one shared list. `loadData`
 * does nothing until `onCreateView` has built the views.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.dao.LibraryDao;
import com.daltetec.xichuangzhu.child.model.Authors;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.DynastyAuthorsActivity;
import com.daltetec.xichuangzhu.child.poetry.PoetryAuthorAct;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.Utils;
import com.daltetec.xichuangzhu.child.widget.ListViewIndex;

import java.util.ArrayList;
import java.util.List;

public class FragmentAuthorLibrary extends Fragment {
    private RecyclerView letterListView;
    private LetterAdapter letterAdapter;
    private View view;
    private ListViewIndex letterListIndex;
    /**
     * Holds mixed entries: each String is a header holding a `getDynasty_tr()` value, and it is
     * always followed by at least one `Authors` of that dynasty.
     */
    private List<Object> authorList = new ArrayList<Object>();
    /**
     * Set to true when the task starts, not when it finishes, so later `loadData` calls are
     * ignored even if the load returned nothing.
     */
    private boolean isLoad = false;//是否已加载数据
    private LoadingDialog dialog;
    private LinearLayout floatLine;
    private TextView floatTv;
    private LinearLayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_author_library, container, false);
        // Created here because the load task shows this dialog before it works and dismisses it
        // afterwards.
        dialog = new LoadingDialog(getActivity());
        initView();
        return view;
    }

    private void initView() {
        floatLine = (LinearLayout) view.findViewById(R.id.library_float);
        floatTv = (TextView) view.findViewById(R.id.libraryfloat_tv);
        letterListView =(RecyclerView) view.findViewById(R.id.letter_list_view);
        letterListIndex = (ListViewIndex) view.findViewById(R.id.letter_index);
        letterAdapter = new LetterAdapter();
        letterListView.setAdapter(letterAdapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        letterListView.setLayoutManager(mLayoutManager);
        //添加滚动监听，获取当前位置
        letterListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstPosition = mLayoutManager.findFirstVisibleItemPosition();
                if (firstPosition==-1)return;
                // The next row is needed to pick the floating header's tag and push offset, so the
                // last row returns early and leaves the header as it was.
                if(firstPosition + 1 >= authorList.size() )return;
                View firstView = letterListView.findViewHolderForLayoutPosition(firstPosition).itemView;//得到当前第一个item
                Object obj1 = authorList.get(firstPosition);
                Object obj2 = authorList.get(firstPosition + 1);//拿到下面一个view
                if (obj1 instanceof String ){
                    // A header row is always followed by an author, so `obj2` can be cast to
                    // `Authors` safely here.
                    floatTv.setText(obj1.toString());
                    // The tag is what a click on the floating header sends as "dynasty". For a
                    // header row it is getDynasty() of the author below it; for an author row it is getDynasty().
                    floatTv.setTag(((Authors) obj2).getDynasty());
                }else {
                    floatTv.setTag(((Authors) obj1).getDynasty());
                    // The text is `getDynasty_tr()`, the same value stored as the header strings,
                    // so the floating header matches the section headers.
                    floatTv.setText(((Authors) obj1).getDynasty_tr());
                }


                if (firstView != null) {
                    //判断下个view的类型
                    if (obj2 instanceof String) {
                        // When the next row is a header, the floating bar is pushed up as the
                        // first row leaves the top. For example, if 30dp is 90px and the first
                        // row's bottom is at 40px, translationY becomes -50.
                        if (firstView.getBottom() < Utils.dip2px(getActivity(), 30)) {
                            floatLine.setTranslationY(firstView.getBottom() - Utils.dip2px(getActivity(), 30));
                        } else {
                            floatLine.setTranslationY(0);
                        }
                    }else {
                        // If the next row is an author in the same dynasty, the floating header
                        // stays pinned at the top.
                        floatLine.setTranslationY(0);
                    }

                }
            }
        });
        floatLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag stays null until the first scroll event, so a click before any scrolling
                // does nothing.
                if (floatTv.getTag()!=null&&floatTv.getTag() instanceof String ){
                    String temp = (String) floatTv.getTag();
                    startActivity(new Intent(getActivity(),DynastyAuthorsActivity.class)
                            .putExtra("dynasty",temp));
                }
            }
        });
    }


    /**
     * This is meant to be called from outside once the view exists. It starts at most one load for
     * the life of this fragment.
     */
    public void loadData() {
        if (letterListView == null || letterAdapter == null||isLoad) {
            return;
        }
        LoadLettersTask task = new LoadLettersTask();
        // The empty string is passed to `execute`, but `doInBackground` ignores its parameters.
        task.startLoadDynastyLettersTask("");
    }

    /**
     * Adds one index entry for each header row, pairing its title with its list position; for
     * example, headers at positions 0 and 12 give two entries. Touching an entry scrolls so that
     * the header sits at the top with offset 0.
     */
    private void setLetterListIndex() {
        List<ListViewIndex.Index> indexes = new ArrayList<ListViewIndex.Index>();
        int count = authorList.size();
        for (int i = 0; i < count; i++) {
            Object obj = authorList.get(i);
            if (!(obj instanceof Authors)) {
                String title = obj.toString();
                // Titles longer than two characters are cut to their first two; shorter titles are
                // kept whole.
                if (title != null && title.length() > 2) {
                    title = title.substring(0, 2);
                }
                ListViewIndex.Index index;
                index = new ListViewIndex.Index(title, i);
                indexes.add(index);
            }
        }

        letterListIndex.initIndexMap(indexes);

        letterListIndex.setOnIndexTouchListener(new ListViewIndex.OnIndexTouchListener() {

            @Override
            public void onIndexTouched(String index) {

            }

            @Override
            public void onMappedPosition(int position) {
                if (position != -1 && mLayoutManager != null) {
                    mLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        // Asks the index view to lay out again now that its entries have changed.
        letterListIndex.requestLayout();
    }

    class LoadLettersTask extends AsyncTask<String, Integer, List<Authors>> {
        private LibraryDao libraryDao;

        public LoadLettersTask() {
        }

        /**
         * This method is the entry point instead of a bare `execute`: it sets `isLoad` and creates
         * the DAO on the UI thread. An `AsyncTask` can run only once, so `loadData` makes a new
         * task each time.
         */
        public void startLoadDynastyLettersTask(String dynasty) {
            isLoad = true;
            libraryDao = new LibraryDao(getActivity());
            this.execute(dynasty);
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected List<Authors> doInBackground(String... params) {
            return loadAppointAuthorsList();
        }

        /**
         * Runs on the background thread. It makes one query for the authors ordered by dynasty,
         * then one quote query per author. A null author list from the DAO is passed on as null.
         */
        private List<Authors> loadAppointAuthorsList() {
            List<Authors> dynastyAuthors = libraryDao.getAuthorsOrderByDynasty("");
            if (dynastyAuthors == null) {
                return null;
            }
            for (Authors au : dynastyAuthors) {
                Review qts = libraryDao.getQuotesByAuthor(au);
                au.setQuotes(qts);
            }
            return dynastyAuthors;
        }

        @Override
        protected void onPostExecute(List<Authors> authorses) {
            // Starts a header at the first author and again wherever `getDynasty_tr()` differs
            // from the previous author. For example, dynasties A, A, B give [A, a1, a2, B, b1].
            // The grouping relies on the DAO's ordering. A null or empty result leaves the
            // existing list and UI unchanged.
            if (authorses != null && authorses.size() > 0) {//封装adapter，notify
                authorList.clear();
                Authors author = authorses.get(0);
                authorList.add(author.getDynasty_tr());
                authorList.add(author);
                for (int i = 1; i < authorses.size(); i++) {
                    author = authorses.get(i);
                    Authors preAuthor = authorses.get(i - 1);
                    if (!author.getDynasty_tr().equals(preAuthor.getDynasty_tr())) {
                        authorList.add(author.getDynasty_tr());
                    }
                    authorList.add(author);
                }
                // The floating header is made visible only once a non-empty list has loaded.
                floatLine.setVisibility(View.VISIBLE);

                letterAdapter.notifyDataSetChanged();
                setLetterListIndex();
            }
            // The dialog is dismissed whether or not anything loaded.
            dialog.dismiss();
        }
    }

    /**
     * RecyclerView Adapter
     */
    class LetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Any entry that is not an `Authors` is treated as a header, matching the Strings stored
         * in `authorList`.
         */
        private final int HEAD = 0;
        private final int ITEM = 1;

        @Override
        public int getItemViewType(int position) {
            Object obj = authorList.get(position);
            if (obj instanceof Authors) {
                return ITEM;
            } else
                return HEAD;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == HEAD) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_view_head, parent, false);
                holder = new MyHeadViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_view_item, parent, false);
                holder = new MyViewHolder(v);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                ((MyViewHolder) holder).bindData(position);
            } else {
                ((MyHeadViewHolder) holder).bindData(position);
            }

        }

        @Override
        public int getItemCount() {
            return authorList.size();
        }


    }
    /**
     * Binds an author row: the name, and the quote text or an empty string when no quote is
     * attached.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView authorName;
        public TextView authorRemark;
        private View underLine;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            authorName = (TextView) itemView.findViewById(R.id.author_name);
            authorRemark = (TextView) itemView.findViewById(R.id.author_remark);
            underLine = itemView.findViewById(R.id.unLine);
        }

        public void bindData(int position) {
            Authors authors = (Authors) authorList.get(position);
            authorName.setText(authors.getName());// 作者名
            if (authors.getQuotes() != null) {
                Review qts = authors.getQuotes();
                authorRemark.setText(qts.getQuote());
            } else {
                authorRemark.setText("");
            }

            // Hides the divider when the next row is a dynasty header, so dividers only separate
            // authors within one dynasty.
            if (position + 1 < authorList.size()) {
                if (authorList.get(position + 1) instanceof String) {
                    underLine.setVisibility(View.GONE);
                } else {
                    underLine.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // `getAdapterPosition()` reads the row's position at click time rather than the
            // position it was bound with.
            Authors author = (Authors) authorList.get(getAdapterPosition());
            Intent intent = new Intent(getActivity(), PoetryAuthorAct.class);
            intent.putExtra("authorId", author.getObjectId());
            startActivity(intent);
        }


    }
    class MyHeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView texv;

        public MyHeadViewHolder(View itemView) {
            super(itemView);
            texv = (TextView) itemView.findViewById(R.id.head_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            //跳转查看列表
            //得到年代
            Object o = authorList.get(getAdapterPosition()+1);//后一个item信息
            String dynasty= ((Authors)o).getDynasty();
            startActivity(new Intent(getActivity(),DynastyAuthorsActivity.class)
                    .putExtra("dynasty",dynasty));

        }

        public void bindData(int position) {
            texv.setText(authorList.get(position).toString());
        }

    }
}
