package com.daltetec.xichuangzhu.child.afiledialog;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Interface that wraps the file chooser's GUI
 */
interface FileChooser {
    /**
     * Supplies the context and root layout the chooser's views use.
     */
    Context getContext();

    LinearLayout getRootLayout();

    void setCurrentFolderName(String newName);
}
