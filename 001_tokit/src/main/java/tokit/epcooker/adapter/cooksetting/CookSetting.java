/*
 * Builds the list of cooking settings shown for one EPCookProfile and writes user edits back into
 * that profile. The constructor fills the list once, in a fixed order: one duration row, an
 * optional feed row, an optional auto keep-warm switch row and at most one tip row. As a result
 * each CookSettingType appears at most once. CookSettingAdapter renders the items, and callers
 * pass edits to setSetting, which updates both the item and the profile.
 */
package tokit.epcooker.adapter.cooksetting;

import android.content.Context;

import com.fenlalia.core.iot.profile.EPCookProfile;

import java.util.ArrayList;
import java.util.List;

import tokit.epcooker.R;

public class CookSetting {

    private List<CookSettingItem> mCookSettingItemList;
    private Context mContext;

    private EPCookProfile mCookProfile;

    public CookSetting(Context context, EPCookProfile cookProfile) {
        mContext = context;
        mCookProfile = cookProfile;
        initCookSetting();
    }

    private void initCookSetting() {

        // With no profile the list stays null, so getCookSettingItemList and getSetting both
        // return null.
        if (mCookProfile == null) return;

        mCookSettingItemList = new ArrayList<>();

        // The first matching branch wins. For example, a profile that is both a keep-warm and a
        // KGSZ function gets the editable duration from getCookDuration, not the read-only total.
        if (mCookProfile.isKeepWarmFunction()) {
            mCookSettingItemList.add(new CookSettingItem(CookSettingType.TYPE_COOK_DURATION,
                    mContext.getString(R.string.epc_cook_duration),
                    String.valueOf(mCookProfile.getCookDuration()),
                    true));
        } else if (mCookProfile.isKGSZFunction()) {
            mCookSettingItemList.add(new CookSettingItem(CookSettingType.TYPE_COOK_DURATION,
                    mContext.getString(R.string.epc_cook_duration),
                    String.valueOf(mCookProfile.getTotalCookDuration()),
                    false));
        } else if (mCookProfile.isHotRiceFunction() || mCookProfile.isReheatingFunction()) {
            //保温炒饭均为加热时间
            mCookSettingItemList.add(new CookSettingItem(CookSettingType.TYPE_COOK_DURATION,
                    mContext.getString(R.string.epc_cook_duration_about),
                    String.valueOf(mCookProfile.getTotalCookDuration()),
                    false));
        } else {
            // Any function outside the three branches above gets an editable hold-press duration
            // instead of a cook duration.
            mCookSettingItemList.add(new CookSettingItem(CookSettingType.TYPE_HOLD_PRESS_DURATION,
                    mContext.getString(R.string.epc_hold_press_duration),
                    String.valueOf(mCookProfile.getHoldPressDuration()),
                    true));
        }

        if (mCookProfile.isSupportOpenCoverFeedRemind()) {
            mCookSettingItemList.add(new CookSettingItem(CookSettingType.TYPE_FEED,
                    mContext.getString(R.string.epc_timing_feed),
                    String.valueOf(mCookProfile.getTimingHalfwayFeedDuration()),
                    true));
        }

        if (mCookProfile.isSupportAutoKeepWarm()) {
            // Stored as "1" or "0", so the switch row can compare it with "1" and setSetting can
            // turn it back into a boolean.
            mCookSettingItemList.add(new CookSettingItem(CookSettingType.TYPE_AUTO_KEEP_WARM,
                    mContext.getString(R.string.epc_auto_keep_warm),
                    mCookProfile.isAutoKeepWarmEnabled() ? "1" : "0",
                    true));

        }

        // Tip rows carry a null value and are not enabled. A quick-rice tip takes precedence over
        // the KGSZ tip. The generic no-feed tip appears only for functions that do not support the
        // feed reminder and are not keep-warm, hot-rice or reheating functions.
        if (mCookProfile.isQuickRiceFunction()) {
            mCookSettingItemList.add(new CookSettingItem(CookSettingType.TYPE_TIP,
                    mContext.getString(R.string.epc_current_function_not_support_feed_only_can_cook_two_cup_rice),
                    null,
                    false));
        } else if (mCookProfile.isKGSZFunction()) {
            mCookSettingItemList.add(new CookSettingItem(CookSettingType.TYPE_TIP,
                    mContext.getString(R.string.epc_current_function_need_keep_open_cover_cook),
                    null,
                    false));
        } else {
            //当前功能不支持开盖喂食
            if (!mCookProfile.isSupportOpenCoverFeedRemind() && //不支持开盖喂食
                    !mCookProfile.isKeepWarmFunction() &&
                    !mCookProfile.isHotRiceFunction() &&
                    !mCookProfile.isReheatingFunction()) {
                mCookSettingItemList.add(new CookSettingItem(CookSettingType.TYPE_TIP,
                        mContext.getString(R.string.epc_current_function_not_support_feed),
                        null,
                        false));
            }
        }
    }

    public List<CookSettingItem> getCookSettingItemList() {
        return mCookSettingItemList;
    }

    /**
     * The value must be non-null. The three duration types parse it with Integer.valueOf, which
     * throws NumberFormatException for text such as "" or "5m". Because the item is set first, a
     * failed parse leaves the item changed but the profile not. The keep-warm switch treats only
     * "1" as enabled.
     */
    public void setSetting(CookSettingItem cookSettingItem, String value) {
        CookSettingType cookSettingType = cookSettingItem.getCookSettingType();
        switch (cookSettingType) {
            case TYPE_COOK_DURATION:
                cookSettingItem.setValue(value);
                // A TYPE_COOK_DURATION edit always goes to setCookDuration, even when the row was
                // built from the total cook duration.
                mCookProfile.setCookDuration(Integer.valueOf(value));
                break;
            case TYPE_HOLD_PRESS_DURATION:
                cookSettingItem.setValue(value);
                mCookProfile.setHoldPressDuration(Integer.valueOf(value));
                break;
            case TYPE_FEED:
                cookSettingItem.setValue(value);
                mCookProfile.setTimingHalfwayFeedDuration(Integer.valueOf(value));
                break;
            case TYPE_AUTO_KEEP_WARM:
                cookSettingItem.setValue(value);
                mCookProfile.setAutoKeepWarmEnabled(value.equals("1"));
                break;
            // Tip items are not written to the profile.
            default:
        }
    }

    /**
     * Linear search that returns the item of the given type, or null when the list is null or
     * holds no such item. Each type is added at most once, so the first match is the only one.
     */
    public CookSettingItem getSetting(CookSettingType cookSettingType) {
        if (mCookSettingItemList != null) {
            for (int i = 0; i < mCookSettingItemList.size(); i++) {
                CookSettingItem localCookSettingItem = mCookSettingItemList.get(i);
                if (localCookSettingItem.getCookSettingType() == cookSettingType) {
                    return localCookSettingItem;
                }
            }
        }
        return null;
    }
}
