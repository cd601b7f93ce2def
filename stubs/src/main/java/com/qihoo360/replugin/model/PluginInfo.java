// Stand-in for the RePlugin SDK: describes the plug-in built into this app.
package com.qihoo360.replugin.model;

public class PluginInfo {
    private final String name;

    public PluginInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
