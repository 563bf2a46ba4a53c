// Stand-in for io.rong.imlib.model.Discussion (a chat service, not rebuilt): a discussion's id and name.
package io.rong.imlib.model;

public class Discussion {
    private final String id, name;

    public Discussion(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
