package com.daltetec.xichuangzhu.child.poetry.adapter;

import android.content.Context;

import com.daltetec.xichuangzhu.child.poetry.model.Works;

import java.util.List;

/**
 * Works of one author (PoetryAuthorAct), shown as WorksAdapter rows.
 */
public class PoetryAuthorAdapter extends WorksAdapter {

    public PoetryAuthorAdapter(Context context, List<Works> works) {
        super(context, works);
    }
}
