/*
 * Pairs a rice id with a cook script, which Gson reads from the "content" key.
 */
package tokit.net.bean;

import com.google.gson.annotations.SerializedName;

public class RiceProfile {
    @SerializedName("id")
    public Long   id;

    @SerializedName("riceId")
    public Long   riceId;

    @SerializedName("content")
    public String cookscript;
}
