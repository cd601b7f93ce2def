/*
 * Carries the raw property values of one cooking device as a Parcelable: the did, the model, a
 * list of strings and a count. It also defines ordered property-name arrays for several cooker
 * families. Each to*CookStatus method creates its family's subclass view once, caches it, and on
 * every call pushes the current list into it through setData. The subclass then parses values by
 * position in that list. Parceling carries only did, model, the list and count, so the cached
 * views are rebuilt on first use after unparceling.
 */
package com.fenlalia.core.iot.status;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CookStatus implements Parcelable {
    public static final String[] TOKIT_IH_COOKER_PROPERTY = {
            "status",//状态
            "Phase",//步数
            "menu",//菜单
            "t_cook",
            "t_left",
            "t_clock",
            "t_pre",
            "t_pause",
            "temp",//锅温
            "c_temp",
            "fire",//火力
            "version",
            "custom_details",
            "cookPhase",
            "e_code",
            "Recipe_status",
            "finish_status",//完成提醒
    };

    public static final String[] TOKIT_K_COOKER_PROPERTY = {
            "status",//状态
            "menu",//菜单
            "t_cook",
            "t_left",
            "t_kw",//保温
            "t_pre",
            "taste",//口感
            "ricekind",//米质
            "temp",//锅温
            "akw",
            "version",
            "e_code",//异常码
            "coverInfo",//盖子状态
            "custom_details",
            "sysFunction",
            "finish_status",//完成提醒
    };

    public static final String[] TOKIT_S_KOOKER_PROPERTY = {
            "status",//状态
            "menu",//菜单
            "t_cook",
            "t_left",
            "t_kw",//保温
            "t_pre",
            "taste",//口感
            "ricekind",//米质
            "favs",//收藏
            "akw",
            "version",
            "e_code",//异常码
            "sysFunction",//系统功能
            "temp",//锅温
            "phase",//步骤
    };

    /**
     * The positions here match the indexes EPCookStatus.setData reads: status at 0, s_cook1 to
     * s_cook3 at 16 to 18, e_code at 23, sysFunction at 39 and c_cnts at 40. Inserting or
     * reordering names shifts every later index it reads.
     */
    public static final String[] TOKIT_EP_COOKER_PROPERTY = {
            "status",//状态
            "phase",//步骤
            "menu",//菜单
            "t_cook",//烹饪时长
            "t_left",//烹饪剩余时长
            "t_pre",//预约完成时间
            "t_kw",//保温时长
            "taste",//口感
            "temp",//温度
            "kpa",//压力
            "favs",//所有菜单id
            "akw",//自动保温
            "c_lock",//锅盖锁定
            "c_status", //锅盖打开
            "c_enable",//支持中途加料
            "c_phase",
            "s_cook1",//当前烹饪阶段
            "s_cook2",//上一烹饪阶段
            "s_cook3",//上上烹饪阶段
            "version",
            "t_start",
            "t_finish",
            "t_ccook",//烹饪提示时间
            "e_code",//异常码
            "t_pre1",
            "t_pre2",
            "t_pre3",
            "t_pre4",
            "t_pre5",
            "t_pre6",
            "t_pre7",
            "t_pre8",
            "en_warm",
            "e_press",//压力烹饪(0)
            "setting",
            "c_push",
            "e_open",//当前烹饪支持中途加料
            "o_time",//定时中途加料时长
            "o_left_time",//定时中途加料剩余时长
            "sysFunction",//功能(0)或菜谱(85)
            "c_cnts"//烹饪步骤数
    };

    public static final String[] TOKIT_OVEN_COOKER__PROPERTY = {
            "status",
            "menu",
            "cook_type",
            "cook_method",
            "cook_timeleft",
            "cook_timetotal",
            "status_timeleft",
            "temp_above",
            "temp_centre",
            "temp_bottom",
            "cook_phase",//烹饪步骤
            "e_code",
            "door",
            "cook_finish",//烹饪提示
            "custom_details"
    };

    public static final String[] TOKIT_S_OVEN_COOKER__PROPERTY = {
            "status",
            "menu",
            "Phase",
            "temper_center",
            "phase_time",
            "t_pause",
            "t_pre",
            "e_code",
            "t_cook",
            "temper_aim",
            "cook_type",
            "finish_status",//完成提醒
            "door_status",
            "adjust_time"
    };

    /**
     * Rebuilds an instance through the Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<CookStatus> CREATOR = new Creator<CookStatus>() {
        @Override
        public CookStatus createFromParcel(Parcel in) {
            return new CookStatus(in);
        }

        @Override
        public CookStatus[] newArray(int size) {
            return new CookStatus[size];
        }
    };
    public String did;//设备did
    public String model;//设备型号
    /**
     * setData stores the caller's list reference here without copying it. Each view built from
     * this object gets that same reference.
     */
    private List<String> result = new ArrayList<>();
    /**
     * Written to and read from the parcel along with the list.
     */
    public int count = 0;
    /**
     * These are views cached per family. Each one is null until its to* method first runs, and
     * none of them is parceled.
     */
    private IHCookStatus ihCookStatus;
    private SKCookStatus skCookStatus;
    private KCookStatus kCookStatus;
    private EPCookStatus epCookStatus;
    private OvenCookStatus ovenCookStatus;
    private SOvenCookStatus sOvenCookStatus;

    /**
     * The read order must match writeToParcel exactly: did, model, list, then count.
     * readStringList fills the ArrayList from the field initializer, which is already set when
     * this body runs.
     */
    protected CookStatus(Parcel in) {
        did = in.readString();
        model = in.readString();
        in.readStringList(result);
        count = in.readInt();
    }

    public CookStatus(String did, String model) {
        this.did = did;
        this.model = model;
    }

    /**
     * In the base class this only replaces the list. Cached views see the new list only at the
     * next to* call.
     */
    public void setData(List<String> result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A change in the field order here must be mirrored in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(did);
        dest.writeString(model);
        dest.writeStringList(result);
        dest.writeInt(count);
    }

    /**
     * The view is created on first call and refreshed with the current list on every call. The
     * same instance is returned each time, so earlier holders of it see the new values.
     */
    public IHCookStatus toIHCookStatus() {
        if (ihCookStatus == null) {
            ihCookStatus = new IHCookStatus(did, model);
        }
        ihCookStatus.setData(result);
        return ihCookStatus;
    }

    /**
     * Follows the same create-once, refresh-each-call pattern as toIHCookStatus.
     */
    public KCookStatus toKCookStatus() {
        if (kCookStatus == null) {
            kCookStatus = new KCookStatus(did, model);
        }
        kCookStatus.setData(result);

        return kCookStatus;
    }

    public SKCookStatus toSKCookStatus() {
        if (skCookStatus == null) {
            skCookStatus = new SKCookStatus(did, model);
        }
        skCookStatus.setData(result);

        return skCookStatus;
    }

    /**
     * Follows the same pattern. EPCookStatus.setData parses the list at this point, so a short or
     * non-numeric list throws here.
     */
    public EPCookStatus toEPCookStatus() {
        if (epCookStatus == null) {
            epCookStatus = new EPCookStatus(did, model);
        }
        epCookStatus.setData(result);

        return epCookStatus;
    }

    public OvenCookStatus toOvenCookStatus() {
        if (ovenCookStatus == null) {
            ovenCookStatus = new OvenCookStatus(did, model);
        }
        ovenCookStatus.setData(result);

        return ovenCookStatus;
    }

    public SOvenCookStatus toSOvenCookStatus() {
        if (sOvenCookStatus == null) {
            sOvenCookStatus = new SOvenCookStatus(did, model);
        }
        sOvenCookStatus.setData(result);

        return sOvenCookStatus;
    }


    /**
     * The text includes did, model and the list, but not count or any cached view.
     */
    @Override
    public String toString() {
        return "CookStatus{" +
                "did='" + did + '\'' +
                ", model='" + model + '\'' +
                ", result=" + result +
                '}';
    }
}
