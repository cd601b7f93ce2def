/*
 * One rice entry with brand, type and name plus an isDefault flag; id is an Integer, so it can
 * stay null.
 */
package tokit.net.bean;

import com.google.gson.annotations.SerializedName;

public class RiceInfo {
    @SerializedName("isDefault")
    public             boolean     isDefault;

    @SerializedName("id")
    public             Integer     id;
    @SerializedName("brand")
    public             String      brand;
    @SerializedName("type")
    public             String      type;
    @SerializedName("name")
    public             String      name;
}
