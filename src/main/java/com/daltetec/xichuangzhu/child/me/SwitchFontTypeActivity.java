/*
 * Shows a two-row single-choice list where row 0 stands for the stored value "1" and row 1 for
 * "2". It checks the row for the saved value and saves the new value on every tap, with no
 * confirmation.
 */
package com.daltetec.xichuangzhu.child.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.XichuangzhuApplication;

/**
 * Picks simplified ("1") or traditional ("2") text.
 */
public class SwitchFontTypeActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_font_type);
        ListView listView = (ListView) findViewById(R.id.font_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                new String[]{getString(R.string.chines), getString(R.string.tw)}));
        // Any stored value other than "1", null included, checks row 1.
        listView.setItemChecked("1".equals(XichuangzhuApplication.getInstance().getFanjian()) ? 0 : 1, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's own check state already shows the choice, so only the value is saved.
                XichuangzhuApplication.getInstance().saveFanjian(position == 0 ? "1" : "2");
            }
        });
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
