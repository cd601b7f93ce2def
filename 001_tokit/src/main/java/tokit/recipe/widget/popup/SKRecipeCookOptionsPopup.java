/*
 * Offers the same options popup as the KCookProfile variant, but drives an SKCookProfile keyed by
 * its id: a keep-warm checkbox, and a duration row that opens a preset list that can switch to a
 * custom hour/minute picker. Choices update the bound profile and are saved in activity-private
 * preferences under keys ending in the profile id. They return the next time setProfile is called
 * with the same id. The profile holds the duration as total minutes. Both action buttons copy the
 * checkbox into the profile again before running the caller's listener and closing.
 */
package tokit.recipe.widget.popup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlalia.core.base.BasePopupWindow;
import com.fenlalia.core.iot.profile.SKCookProfile;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.popup.ChoseTimePopup;
import com.fenlalia.core.widget.popup.SelectCookingTimePopup;

import java.util.Map;

import tokit.recipe.R;

public class SKRecipeCookOptionsPopup extends BasePopupWindow {
    private SharedPreferences preferences;
    private SKCookProfile profile;
    private TextView tv_time;
    private CheckBox cb_keep_warm;
    private SelectCookingTimePopup selectCookingTimePopup;
    private ChoseTimePopup choseTimePopup;

    public SKRecipeCookOptionsPopup(Activity context) {
        super(context, R.layout.recipe_popup_options);
        cb_keep_warm = view.findViewById(R.id.cb_keep_warm);
        // Fires only on an actual change of checked state. It sets the enabled flag on the profile
        // and saves it under "isCanAutoKeepWarm" plus the profile id.
        cb_keep_warm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (profile != null) {
                    profile.setAutoKeepWarmEnabled(cb_keep_warm.isChecked());
                    preferences.edit().putBoolean("isCanAutoKeepWarm" + profile.getId(), cb_keep_warm.isChecked()).commit();
                }
            }
        });

        tv_time = view.findViewById(R.id.tv_time);
        view.findViewById(R.id.ll_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTime();
            }
        });
        view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        preferences = context.getPreferences(Activity.MODE_PRIVATE);
    }

    /**
     * Builds a new preset popup per tap, seeded with the profile's duration limits. A Map result
     * applies its "hour" and "minute" strings, converted by CookUtils.strToInt, and closes the
     * list. Any other result is the custom entry and opens the picker.
     */
    private void showSelectTime() {
        if (profile != null) {
            String funId = String.valueOf(profile.getId());
            selectCookingTimePopup = new SelectCookingTimePopup(activity)
                    .setTitle("设置烹饪时长")
                    .setOnSelectListener(new SelectCookingTimePopup.onSelectClickListener() {
                        @Override
                        public void onChanged(String key, Object value) {
                            if (value instanceof Map) {
                                Map<String, String> map = (Map<String, String>) value;
                                int hour = CookUtils.strToInt(map.get("hour"));
                                int minute = CookUtils.strToInt(map.get("minute"));
                                setTimeValue(hour, minute);
                                selectCookingTimePopup.setBgHide(false);
                                selectCookingTimePopup.dismiss();
                            } else {
                                showChoseTime();
                            }
                        }
                    })
                    .setItem(funId, profile.getDuration(), profile.getMinDuration(), profile.getMaxDuration())
                    .setChoseTime("自定义烹饪时长");
            selectCookingTimePopup.setBgHide(true);
            selectCookingTimePopup.show();
        }
    }

    /**
     * Hides this popup with isBgHide cleared and shows the picker instead. Confirming restores
     * isBgHide, shows this popup again, and only then reads and applies the picked hour and
     * minute.
     */
    private void showChoseTime() {
        if (profile != null) {
            isBgHide = false;
            dismiss();
            choseTimePopup = new ChoseTimePopup(activity)
                    .setDuration(profile.getDuration(), profile.getMinDuration(), profile.getMaxDuration())
                    .setConfirmOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isBgHide = true;
                            show();
                            int hour = choseTimePopup.getHourValue();
                            int minute = choseTimePopup.getMinuteValue();
                            setTimeValue(hour, minute);
                        }
                    })
                    .show(activity);
        }
    }

    /**
     * The profile keeps the duration as total minutes, e.g. 2 h 15 min becomes 2 * 60 + 15 = 135,
     * and the label shows "02:15:00". Preferences keep hour and minute separately, under keys like
     * "hour7" and "minute7" for id 7.
     */
    private void setTimeValue(int hour, int minute) {
        tv_time.setText(String.format("%02d:%02d:00", hour, minute));

        if (profile != null) {
            profile.setDuration(hour * 60 + minute);
            preferences.edit().putInt("hour" + profile.getId(), hour).putInt("minute" + profile.getId(), minute).commit();
        }
        // The preset popup exists only after the duration row has been tapped once; this records
        // the time as the last custom choice.
        if (selectCookingTimePopup != null) {
            selectCookingTimePopup.setSaveChoseTime(hour, minute);
        }
    }


    /**
     * Restores the keep-warm flag, checked by default, and the stored hour and minute, which
     * default to the profile's duration parts. setTimeValue then writes them back, so the
     * profile's duration ends up equal to the restored time. A null profile leaves the controls
     * unchanged, and every handler then does nothing.
     */
    public SKRecipeCookOptionsPopup setProfile(SKCookProfile cookProfile) {
        this.profile = cookProfile;
        if (profile != null) {
            boolean isCanAutoKeepWarm = preferences.getBoolean("isCanAutoKeepWarm" + profile.getId(), true);
            cb_keep_warm.setChecked(isCanAutoKeepWarm);
            int hour = preferences.getInt("hour" + profile.getId(), profile.getDurationHour());
            int minute = preferences.getInt("minute" + profile.getId(), profile.getDurationMinute());
            setTimeValue(hour, minute);
        }
        return this;
    }

    public SKRecipeCookOptionsPopup setPreClick(final View.OnClickListener onClickListener) {
        view.findViewById(R.id.tv_btn_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the checkbox into the profile here too, because the change listener runs
                // only when the checked state changes. If setProfile restored the same state the
                // box already had, the listener never ran for this profile.
                if(profile != null) {
                    profile.setAutoKeepWarmEnabled(cb_keep_warm.isChecked());
                }
                // The caller's listener runs after the profile is updated, so it sees the final
                // keep-warm choice; isBgHide is cleared only for this button.
                onClickListener.onClick(v);
                isBgHide = false;
                dismiss();
            }
        });
        return this;
    }

    public SKRecipeCookOptionsPopup setStartClick(final View.OnClickListener onClickListener) {
        view.findViewById(R.id.tv_btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sync as the pre button, so the start action sees the current keep-warm
                // choice; the popup then closes with isBgHide unchanged.
                if(profile != null) {
                    profile.setAutoKeepWarmEnabled(cb_keep_warm.isChecked());
                }
                onClickListener.onClick(v);
                dismiss();
            }
        });
        return this;
    }
}
