// Stand-in for io.rong.imkit.DefaultExtensionModule (a chat service, not rebuilt): the built-in extension module.
package io.rong.imkit;

public class DefaultExtensionModule implements IExtensionModule {
}
