package com.daltetec.xichuangzhu.child.me;

import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;

/**
 * Base of the "me" and search screens: they use only what XCZBaseFragmentActivity gives
 * (showToastInfo, share, loading dialog).
 */
public class MyBaseActivity extends XCZBaseFragmentActivity {
}
