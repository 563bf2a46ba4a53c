package com.daltetec.xichuangzhu.child.rongyun.plugin;

import io.rong.imkit.IExtensionModule;

/**
 * The app's own chat extension module, registered by RongCloudEvent in place of the SDK's
 * DefaultExtensionModule. It is not a DefaultExtensionModule itself, so a second swap finds none.
 */
public class MyCustomExtension implements IExtensionModule {
}
