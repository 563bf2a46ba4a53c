// Stand-in for io.rong.imkit.model.GroupUserInfo (a chat service, not rebuilt).
package io.rong.imkit.model;

public class GroupUserInfo {
}
