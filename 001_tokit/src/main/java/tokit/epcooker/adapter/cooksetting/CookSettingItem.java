/*
 * Holds one setting row: its CookSettingType, a display title, a value string and whether the row
 * can be edited. Durations in minutes, "1"/"0" switch states and null tip values all share the one
 * string field. The setters are protected, so outside this package and subclasses the items are
 * read-only.
 */
package tokit.epcooker.adapter.cooksetting;

/**
 * 烹饪设置item
 */

public class CookSettingItem {
    private CookSettingType mCookSettingType;
    private String mTitle;
    private String mValue;
    private boolean isEnabled;

    public CookSettingItem(CookSettingType cookSettingType,
                           String title, String value,
                           boolean enabled) {
        this.mCookSettingType = cookSettingType;
        this.mTitle = title;
        this.mValue = value;
        this.isEnabled = enabled;
    }

    protected void setCookSettingType(CookSettingType cookSettingType) {
        mCookSettingType = cookSettingType;
    }

    public CookSettingType getCookSettingType() {
        return mCookSettingType;
    }

    protected void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    protected void setValue(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    protected void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
