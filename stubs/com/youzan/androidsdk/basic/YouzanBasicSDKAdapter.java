// Stand-in for com.youzan.androidsdk.basic.YouzanBasicSDKAdapter (an outside shop service, not rebuilt).
package com.youzan.androidsdk.basic;

public class YouzanBasicSDKAdapter {
}
