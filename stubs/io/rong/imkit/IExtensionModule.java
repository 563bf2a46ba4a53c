// Stand-in for io.rong.imkit.IExtensionModule (a chat service, not rebuilt): an input-bar extension module.
package io.rong.imkit;

public interface IExtensionModule {
}
