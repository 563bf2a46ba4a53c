/*
 * Handles taps in a menu dialog for ChildAudioFragment by opening recording or a writing upload
 * for the tapped row. Users who are not logged in go to the login screen instead.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;

class ChildAudioFragmentItemClickListener implements AdapterView.OnItemClickListener {
    final ChildAudioFragment owner;
    final MenuDialog.Builder builder;

    ChildAudioFragmentItemClickListener(ChildAudioFragment fragment, MenuDialog.Builder menuDialogBuilder) {
        owner = fragment;
        builder = menuDialogBuilder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns before dismissing, so the menu stays open behind the login screen.
        if (AVUser.getCurrentUser() == null) {
            owner.startActivity(new Intent(owner.getActivity(), LoginActivity.class));
            return;
        }
        // Row 0 records audio, and rows 1 and 2 upload writing to two fixed channels. Any other
        // row just closes the menu.
        switch (position) {
            case 0:
                owner.openRecordActivity();
                break;
            case 1:
                owner.openUploadWritingActivity("56ebd9b4816dfa0052dc3618");
                break;
            case 2:
                owner.openUploadWritingActivity("56ebdd3f731956005d0d557f");
                break;
        }

        builder.dismiss();
    }

}
