/*
 * Receives taps on normal CookSettingAdapter rows and toggles of its switch rows, each with the
 * affected item.
 */
package tokit.epcooker.adapter.cooksetting;

public interface OnCookSettingAdapterListener {
    void onItemClick(CookSettingAdapter adapter, CookSettingItem cookSettingItem);

    void onItemCheckedChanged(CookSettingAdapter adapter, CookSettingItem cookSettingItem, boolean isChecked);
}
