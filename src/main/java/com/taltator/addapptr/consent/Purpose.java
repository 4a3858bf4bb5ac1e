package com.taltator.addapptr.consent;

/**
 * A purpose of the vendor list, which the user allows or not.
 */
public class Purpose {

    private final int id;
    private final String name;
    private final String description;
    private boolean enabled;

    public Purpose(final int id, final boolean enabled, final String name, final String description) {
        this.id = id;
        this.enabled = enabled;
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

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
