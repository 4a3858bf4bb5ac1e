package com.taltator.addapptr.module;

import java.util.List;
import java.util.Map;

/**
 * The keywords a load hands to the network.
 */
public class TargetingInformation {

    private final Map<String, List<String>> keywords;

    public TargetingInformation(Map<String, List<String>> keywords) {
        this.keywords = keywords;
    }

    @Override
    public String toString() {
        return keywords.toString();
    }
}
