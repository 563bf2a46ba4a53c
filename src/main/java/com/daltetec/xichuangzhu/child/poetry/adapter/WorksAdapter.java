/*
 * Turns a list of Works into list rows, each showing a title, a one-sentence excerpt, the dynasty,
 * the author and a "new" badge. getView inflates a row only when no recycled view is passed in,
 * caches its child views in a ViewHolder kept in the view's tag, and then always calls bindViews
 * to fill them. The key set through setKey is shared state that is read on every bind. When the
 * key is non-empty, the title and excerpt are highlighted with TextTools.highlight and the excerpt
 * is taken around the key's first match. Rows already on screen keep their old text until they are
 * bound again.
 */
package com.daltetec.xichuangzhu.child.poetry.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.TextTools;

import java.util.List;

public class WorksAdapter extends BaseAdapter {
    private Context context;
    private String key;
    private List<Works> collectionses;

    public WorksAdapter(Context context, List<Works> collectionses) {
        this.context = context;
        this.collectionses = collectionses;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list shows nothing instead of calling into the
        // list.
        return collectionses == null ? 0 : collectionses.size();
    }

    @Override
    public Works getItem(int position) {
        return collectionses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order and change when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
        // for each inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.activity_category_list_item, null);
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindViews(position, holder);
        return convertView;
    }

    private void bindViews(int position, ViewHolder holder) {
        Works item = getItem(position);
        String title = "";
        String content = "";
        int length = 0;
        // Square brackets are stripped from the title and content before display; null or empty
        // values become "" so the indexOf calls below work.
        if (TextUtils.isEmpty(item.getTitle())) {
            title = "";
        } else {
            title = item.getTitle().replace("[", "").replace("]", "");
        }
        if (TextUtils.isEmpty(item.getContent())) {
            content = "";
        } else {
            content = item.getContent().replace("[", "").replace("]", "");
        }
        // The default excerpt ends after the first 。 or an earlier ？. For "A？B。", 。 gives length 4
        // and ？ gives q 2, so the excerpt is "A？". Without a 。 the length is 0, and because q < 0
        // is never true the excerpt is empty even if a ？ exists.
        length = content.indexOf("。") + 1;
        int q = content.indexOf("？") + 1;
        if (q != 0 && q < length) {
            length = q;
        }
        if (!TextUtils.isEmpty(getKey())) {

            SpannableStringBuilder title_ssb = TextTools.highlight(title, getKey());
            holder.tv_title.setText(title_ssb);
            // If the key matches only the title, indexOf returns -1, which is mapped to 0 so the
            // excerpt starts at the beginning of the content.
            int index = content.indexOf(getKey());
            if (index == -1) {
                index = 0;
            }
            // The excerpt runs from the match up to the next 。 (excluded), or to the end of the
            // content when no 。 follows.
            int indexStop = content.indexOf("。", index);
            SpannableStringBuilder content_ssb = TextTools.highlight(content.substring(index, indexStop == -1 ? content.length() : indexStop), getKey());
            holder.tv_sub_title.setText(content_ssb);
        } else {
            holder.tv_title.setText(title);
            holder.tv_sub_title.setText(content.substring(0, length));
        }

        // The timestamp is compared in seconds, so getCreated_at must be in epoch seconds. The
        // result is negative for works created less than two days ago; a work from one day ago
        // gives 86400 - 172800 < 0, and its badge is shown.
        long createdAt = System.currentTimeMillis() / 1000 - item.getCreated_at() - 2 * 86400;
        holder.img_new.setVisibility(createdAt < 0 ? View.VISIBLE : View.GONE);

        // The dynasty is hidden when empty and otherwise wrapped in brackets, which puts back the
        // style removed from the title and content above.
        if (TextUtils.isEmpty(item.getDynasty())) {
            holder.tv_dynasty.setVisibility(View.GONE);
        } else {
            holder.tv_dynasty.setVisibility(View.VISIBLE);
            holder.tv_dynasty.setText("[" + item.getDynasty() + "]");
        }

        // Only a null author hides the view; an empty or blank author is still shown, trimmed.
        if (item.getAuthor() != null) {
            holder.tv_author.setText(item.getAuthor().trim());
            holder.tv_author.setVisibility(View.VISIBLE);
        } else {
            holder.tv_author.setVisibility(View.GONE);
        }

    }

    /**
     * Holds one row's child views, found once in initView and reused on every later bind of that
     * row.
     */
    class ViewHolder {
        TextView tv_title;
        TextView tv_dynasty;
        TextView tv_author;
        TextView tv_sub_title;
        ImageView img_new;

        public void initView(View view) {
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_dynasty = (TextView) view.findViewById(R.id.tv_dynasty);
            tv_author = (TextView) view.findViewById(R.id.author_and_title);
            tv_sub_title = (TextView) view.findViewById(R.id.tv_sub_title);
            img_new = (ImageView) view.findViewById(R.id.img_new);
        }
    }
}
