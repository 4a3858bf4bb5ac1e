package com.taltator.addapptr.consent;

/**
 * A feature of the vendor list: shown to the user, not allowed or refused.
 */
public class Feature {

    private final int id;
    private final String name;
    private final String description;

    Feature(final int id, final String name, final String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
