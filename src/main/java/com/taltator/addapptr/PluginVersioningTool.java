/*
 * Records engine plugin versions in a static EnumMap. Appending the same plugin again replaces its
 * version, and nothing shown ever clears the map.
 */
package com.taltator.addapptr;

import java.util.EnumMap;
import java.util.Map;

/**
 * The plugins (engine bridges) AATKit runs under, with their versions, for the debug info.
 */
public class PluginVersioningTool {

    public enum PluginName {
        Unity
    }

    static final Map<PluginName, String> plugins = new EnumMap<>(PluginName.class);

    public static void appendPluginInformation(PluginName pluginName, String version) {
        plugins.put(pluginName, version);
    }
}
