/*
 * Plain record of one past cooking entry, whose getter builds the label shown for it.
 */
package tokit.net.bean;

import android.text.TextUtils;

public class CookerHistory {
    public String cookName;
    public String model;
    public String proName;
    public String createTime;
    public String textureName;
    public String riceName;
    public String recipeCover;

    /**
     * Stores a fixed placeholder back into cookName when it is empty, then appends any rice name:
     * cookName "A" with riceName "B" gives "A | B".
     */
    public String getCookName() {
        if (TextUtils.isEmpty(cookName)) {
            cookName = "未命名";
        }
        return !TextUtils.isEmpty(riceName)
                ?
                cookName + " | " + riceName
                :
                cookName;
    }
}
