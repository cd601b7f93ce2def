// Stand-in for the PLShortVideo SDK (com.qiniu.pili.droid.shortvideo), written from this project's callers.
package com.qiniu.pili.droid.shortvideo;

/** A filter by name, with the asset path of its preview image. */
public class PLBuiltinFilter {
    private String name;
    private String assetFilePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAssetFilePath() {
        return assetFilePath;
    }

    public void setAssetFilePath(String assetFilePath) {
        this.assetFilePath = assetFilePath;
    }
}
