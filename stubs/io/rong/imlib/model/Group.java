// Stand-in for io.rong.imlib.model.Group (a chat service, not rebuilt).
package io.rong.imlib.model;

public class Group {
}
