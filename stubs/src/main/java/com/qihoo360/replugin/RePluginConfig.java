// Stand-in for the RePlugin SDK: the plug-in is built into this app, so the settings change nothing.
package com.qihoo360.replugin;

public class RePluginConfig {
    public void setUseHostClassIfNotFound(boolean use) {
    }

    public void setCallbacks(RePluginCallbacks callbacks) {
    }
}
