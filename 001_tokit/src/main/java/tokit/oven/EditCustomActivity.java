/*
 * Lets the user build or edit one custom oven step: a heating mode, a fan mode, temperatures and a
 * duration in hours and minutes. onCreate wires the views, fills the scroll wheels with default
 * data, loads any step and TAG passed in the Intent, then sizes the margins. Clicks on the mode
 * icons update the shared ovenFunctionStep and re-render the icons, wheel data and which wheel
 * panel is shown. On confirm, only the wheels that the chosen modes use are read into the step,
 * which is then returned as an activity result or forwarded to CustomInfoActivity, depending on
 * TAG.
 */
package tokit.oven;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.Utils;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;

import tokit.net.bean.OvenFunctionStep;
import tokit.oven.adapter.MyWheelAdapter;

public class EditCustomActivity extends BaseActivity implements View.OnClickListener {

    private ImageView warmHeatTop,warmHeatDown,wramHeatAll,fanHeat;
    private ImageView customCancle,customComfirm;
    private WheelView wramTop,wramBottom,windTemp;
    private WheelView wramHour,wramMin,windHour,windMin;
    private TextView tv_sp_top,tv_sp_bottom,tv_sp_top_2,tv_sp_bottom_2;
    private ConstraintLayout warmLayout,windLayout;

    /**
     * Single mutable step shared by every handler; mode fields hold the string codes below,
     * temperatures are raw numbers and duration is in minutes.
     */
    private OvenFunctionStep ovenFunctionStep;

    /**
     * Heating-mode codes stored in ovenFunctionStep.warmMode and compared as strings in the switch
     * statements.
     */
    private static final String WARM_ALL = "0";//三色加热
    private static final String WARM_TOP = "1";//上加热
    private static final String WARM_BOTTOM = "2";//下加热
    private static final String WARM_NONE = "3";//都未选中
    /**
     * Fan-mode codes stored in ovenFunctionStep.windMode; onClick parses them as ints and cycles
     * 0→1→2, so their order matters.
     */
    private static final String WIND_HEAD = "0";//热风
    private static final String WIND_COLD = "1";//冷风
    private static final String WIND_NONE = "2";//都未选中

    /**
     * Starts as "add" but is replaced by the Intent's "TAG" extra and normalised to add, edit,
     * func or add-null; it chooses the layout margins and how the result is delivered.
     */
    private String TAG = "add";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oven_activity_edit_custom);
        // initData must run before initEditData, which overwrites its defaults; setMargin runs
        // last because it reads the TAG that initEditData sets.
        initView();
        initData();
        initEditData();
        setMargin();
    }

    private void initView(){
        tv_sp_top = findViewById(R.id.tv_sp_top);
        tv_sp_bottom = findViewById(R.id.tv_sp_bottom);
        tv_sp_top_2 = findViewById(R.id.tv_sp_top_2);
        tv_sp_bottom_2 = findViewById(R.id.tv_sp_bottom_2);
        wramTop = findViewById(R.id.warm_top);
        wramBottom = findViewById(R.id.warm_bottom);
        wramHour = findViewById(R.id.warm_hour);
        wramMin = findViewById(R.id.warm_min);
        wramHeatAll = findViewById(R.id.iv_warm_heat_all);
        warmHeatTop = findViewById(R.id.iv_warm_heat_top);
        warmHeatDown = findViewById(R.id.iv_warm_heat_down);
        fanHeat = findViewById(R.id.iv_fan_heat);
        //温度和时间选择layout
        warmLayout = findViewById(R.id.warm_layout);
        windLayout = findViewById(R.id.wind_layout);
        //风暖模式时间与温度
        windTemp = findViewById(R.id.wind_temp);
        windHour = findViewById(R.id.wind_hour);
        windMin = findViewById(R.id.wind_min);
        //取消 / 确定
        customCancle = findViewById(R.id.iv_custom_cancle);
        customComfirm = findViewById(R.id.iv_custom_comfirm);

        warmHeatTop.setOnClickListener(this);
        warmHeatDown.setOnClickListener(this);
        wramHeatAll.setOnClickListener(this);
        fanHeat.setOnClickListener(this);
        customComfirm.setOnClickListener(this);
        customCancle.setOnClickListener(this);

    }

    /**
     * Bottom margins are given as fractions of screen height. On tall screens the wheel panels sit
     * higher: for example 2340×1080 gives a ratio of about 2.17 > 1.9, so the scale is 0.16 (0.20
     * in func mode), which is 468 px.
     */
    private void setMargin(){
        View bottom_layout = findViewById(R.id.bottom_layout);
        int height = DisplayUtils.getDisplayHeigth(this);
        int width = DisplayUtils.getDisplayWidth(this);
        float s = (float) height / width;
        setMarginBottom(bottom_layout,0.063f);
        float wheelScale = 0.093f;
        if (s>1.9){
            wheelScale = 0.16f;
        }
        if ("func".equals(TAG)){
            wheelScale+=0.04f;
        }
        setMarginBottom(findViewById(R.id.wind_layout),wheelScale);
        setMarginBottom(findViewById(R.id.warm_layout),wheelScale);
        setMarginBottom(findViewById(R.id.ll_custom_top),0.094f);


    }

    /**
     * The view's LayoutParams are cast to ConstraintLayout.LayoutParams, so the view must be a
     * direct child of a ConstraintLayout.
     */
    private void setMarginBottom(View view,float scale){
        int height = DisplayUtils.getDisplayHeigth(this);
        ConstraintLayout.LayoutParams para =
                (ConstraintLayout.LayoutParams) view.getLayoutParams();
        para.bottomMargin = (int) (height * scale);
        view.setLayoutParams(para);
    }

    private void initData(){
        // Default step is all heating with the fan off, which satisfies the rule that at least one
        // heat source is active.
        ovenFunctionStep = new OvenFunctionStep();
        ovenFunctionStep.warmMode = WARM_ALL;
        ovenFunctionStep.windMode = WIND_NONE;
        //温度和时间滚轮配置
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        int colorful = this.getResources().getColor(R.color.color_ff4a1a);
        style.selectedTextColor = colorful;
        style.textColor = this.getResources().getColor(R.color.black_20);
        style.textSize = 32;
        style.selectedTextSize = 32;
        //温度滚轮上管配置 30-230
        wramTop.setWheelAdapter(new MyWheelAdapter(this));
        wramTop.setWheelData(createWram(30, 230));
        wramTop.setStyle(style);
        wramTop.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
            }
        });
        //温度滚轮下管配置 30-230
        wramBottom.setWheelAdapter(new MyWheelAdapter(this));
        wramBottom.setWheelData(createWram(30, 230));
        wramBottom.setStyle(style);
        wramBottom.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
            }
        });
        //时间滚轮小时配置 0-4
        wramHour.setWheelAdapter(new MyWheelAdapter(this));
        wramHour.setWheelData(createHours());
        //文字大小
        Paint mPaintText = new Paint();
        // Measures the width of the glyph "1" at 32dp and uses it as a negative offset for the
        // hour and minute unit labels.
        mPaintText.setTextSize(Utils.dipToPx(this, 32f));
        Rect bounds = new Rect();
        mPaintText.getTextBounds("1", 0, 1, bounds);
        wramHour.setExtraText("小时", colorful,10, -bounds.width(), 80);
        wramHour.setStyle(style);
        wramHour.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // Each hour change rebuilds the minute list to match, because the allowed minutes
                // depend on the hour.
                setMinValue(wramMin,position,true);
            }
        });
        //时间滚轮分钟配置 0-60
        wramMin.setWheelAdapter(new MyWheelAdapter(this));
        // createMin excludes its end value, so this gives 00 to 59.
        wramMin.setWheelData(createMin(0,60));
        wramMin.setExtraText("分钟", colorful,10, -bounds.width(), 80);
        wramMin.setStyle(style);
        wramMin.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
            }
        });
        //风暖温度滚轮配置 30-210
        windTemp.setWheelAdapter(new MyWheelAdapter(this));
        windTemp.setWheelData(createWram(30, 210));
        windTemp.setStyle(style);
        windTemp.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
            }
        });
        //风暖小时滚轮配置
        windHour.setWheelAdapter(new MyWheelAdapter(this));
        windHour.setWheelData(createHours());
        windHour.setExtraText("小时", colorful,10, -bounds.width(), 80);
        windHour.setStyle(style);
        windHour.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                setMinValue(windMin,position,false);
            }
        });
        //风暖分钟滚轮配置
        windMin.setWheelAdapter(new MyWheelAdapter(this));
        windMin.setWheelData(createMin(0,60));
        windMin.setExtraText("分钟", colorful,10, -bounds.width(), 80);
        windMin.setStyle(style);
        // Draws the mode icons and chooses the visible wheel panel for the default step before any
        // edit data arrives.
        customState(ovenFunctionStep);
        customWindState(ovenFunctionStep);
        windMin.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
            }
        });

    }

    private void initEditData(){
        // May be null when the Intent has no extra; the branches below then turn it into "add" or
        // "add-null".
        TAG  = getIntent().getStringExtra("TAG");
        findViewById(R.id.ll_custom_top).setVisibility(View.VISIBLE);
        OvenFunctionStep ovenFunctionStep = getIntent().getParcelableExtra("data");
        // With data but no TAG, the else branch sets "add" and the supplied step is kept but not
        // shown on the wheels.
        if(ovenFunctionStep != null || TAG != null){
            if (ovenFunctionStep != null){
                this.ovenFunctionStep = ovenFunctionStep;
            }
            // setWarmValue must run before setEditValue so the temperature wheels hold the list
            // for the step's mode before indexes are chosen.
            if ("edit".equals(TAG)) {
                customState(this.ovenFunctionStep);
                customWindState(this.ovenFunctionStep);
                setWarmValue();
                setEditValue(ovenFunctionStep);
            } else if ("func".equals(TAG)) {
                customState(this.ovenFunctionStep);
                customWindState(this.ovenFunctionStep);
                setWarmValue();
                // Func mode hides the top bar; setMargin also adds 0.04 to the wheel margin for
                // this mode.
                findViewById(R.id.ll_custom_top).setVisibility(View.INVISIBLE);
                setEditValue(ovenFunctionStep);
            } else {
                TAG ="add";
            }
        }else {
            // "add-null" makes getCustomValue open CustomInfoActivity instead of returning a
            // result.
            TAG ="add-null";
        }
    }

    /**
     * Turns stored values back into wheel indexes. A temperature maps to temp−30, and only values
     * of at least 30 are applied. Duration is split into hours and minutes, e.g. 125 becomes hour
     * 2, minute index 5 ("05").
     */
    private void setEditValue(final OvenFunctionStep ovenFunctionStep){
        if (ovenFunctionStep.topTubeTemp >=30){
            wramTop.setSelection(ovenFunctionStep.topTubeTemp-30);
        }
        if (ovenFunctionStep.bottomTubeTemp >=30){
            wramBottom.setSelection(ovenFunctionStep.bottomTubeTemp-30);
        }
        if (ovenFunctionStep.windTemp >=30){
            windTemp.setSelection(ovenFunctionStep.windTemp-30);
        }
        int minute = 0;
        if (ovenFunctionStep.duration > 0){
            int hour = ovenFunctionStep.duration / 60;
            minute = ovenFunctionStep.duration % 60;
            // When the hour is 0 the minute list starts at 01, so the index is one less: 45
            // minutes becomes index 44.
            if (minute > 0 && hour == 0){
                minute--;
            }
            wramHour.setSelection(hour);
            windHour.setSelection(hour);
        }
        final int finalMinute = minute;
        // Minute selection is deferred by 20 ms so it runs after the hour selection, whose
        // listener may replace the minute list through setMinValue; the index assumes that
        // replaced list.
        wramHour.postDelayed(new Runnable() {
            @Override
            public void run() {
                wramMin.setSelection(finalMinute);
                windMin.setSelection(finalMinute);
            }
        },20);

    }

    /**
     * Limits the total duration to between 1 minute and 4 hours. Hour 0 offers minutes 01–59, hour
     * 4 offers only 00, and any other hour offers 00–59. The two indicator TextViews for the wheel
     * are shown or hidden to match; isWram chooses the heating-panel pair (_2) or the fan pair.
     */
    private void setMinValue(WheelView wheelView,int position,boolean isWram){
        if (position == 0) {
            if (isWram) {
                tv_sp_top_2.setVisibility(View.INVISIBLE);
                tv_sp_bottom_2.setVisibility(View.VISIBLE);
            } else {
                tv_sp_top.setVisibility(View.INVISIBLE);
                tv_sp_bottom.setVisibility(View.VISIBLE);
            }
            wheelView.setWheelData(createMin(1, 60));
        } else if (position == 4){
            if (isWram) {
                tv_sp_top_2.setVisibility(View.VISIBLE);
                tv_sp_bottom_2.setVisibility(View.INVISIBLE);
            } else {
                tv_sp_bottom.setVisibility(View.INVISIBLE);
                tv_sp_top.setVisibility(View.VISIBLE);
            }
            wheelView.setWheelData(createMin(0, 1));
        } else {
            if (isWram) {
                tv_sp_top_2.setVisibility(View.VISIBLE);
                tv_sp_bottom_2.setVisibility(View.VISIBLE);
            } else {
                tv_sp_top.setVisibility(View.VISIBLE);
                tv_sp_bottom.setVisibility(View.VISIBLE);
            }
            wheelView.setWheelData(createMin(0, 60));
        }
    }

    /**
     * Sets the three heating icons for the step's mode. An unknown code matches no case and leaves
     * the icons as they are.
     */
    private void customState(OvenFunctionStep ovenFunctionStep){
        switch (ovenFunctionStep.warmMode){
            case WARM_ALL:
                warmHeatPicState(R.mipmap.oven_warm_heat_all, R.mipmap.oven_warm_heat_down_none, R.mipmap.oven_warm_heat_top_none);
                break;
            case WARM_TOP:
                warmHeatPicState(R.mipmap.oven_warm_heat_all_none, R.mipmap.oven_warm_heat_down_none, R.mipmap.oven_warm_heat_top);
                break;
            case WARM_BOTTOM:
                warmHeatPicState(R.mipmap.oven_warm_heat_all_none, R.mipmap.oven_warm_heat_down, R.mipmap.oven_warm_heat_top_none);
                break;
            case WARM_NONE:
                warmHeatPicState(R.mipmap.oven_warm_heat_all_none, R.mipmap.oven_warm_heat_down_none, R.mipmap.oven_warm_heat_top_none);
                break;
        }
    }

    /**
     * Arguments are background resource ids for the all, bottom and top icons, in that order.
     */
    private void warmHeatPicState(int warmAll,int down,int top){
        wramHeatAll.setBackgroundResource(warmAll);
        warmHeatDown.setBackgroundResource(down);
        warmHeatTop.setBackgroundResource(top);
    }

    /**
     * Builds an inclusive list of zero-padded numbers; 30 to 230 gives 201 entries.
     */
    private ArrayList<String> createWram(int start, int end) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            if (i < 10) {
                list.add("0" + i);
            } else {
                list.add("" + i);
            }
        }
        return list;
    }

    /**
     * A single "--" entry shown on a tube wheel that the current mode does not use; it is never
     * parsed.
     */
    private ArrayList<String> createDetail() {
        ArrayList<String> list = new ArrayList<>();
        list.add("--");
        return list;
    }

    /**
     * Hours 00 to 04 inclusive, so the hour index equals the hour value.
     */
    private ArrayList<String> createHours() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i <= 4; i++) {
            if (i < 10) {
                list.add("0" + i);
            } else {
                list.add("" + i);
            }
        }
        return list;
    }

    /**
     * The end value is excluded: (0,60) gives 00–59, (1,60) gives 01–59 and (0,1) gives only 00.
     */
    private ArrayList<String> createMin(int start,int end) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = start; i < end; i++) {
            if (i < 10) {
                list.add("0" + i);
            } else {
                list.add("" + i);
            }
        }
        return list;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_warm_heat_all) {
            setWarmMode(WARM_ALL);
            customState(ovenFunctionStep);
        } else if (id == R.id.iv_warm_heat_down) {
            setWarmMode(WARM_BOTTOM);
            customState(ovenFunctionStep);
        } else if (id == R.id.iv_warm_heat_top) {
            setWarmMode(WARM_TOP);
            customState(ovenFunctionStep);
        } else if (id == R.id.iv_fan_heat) {
            // Cycles the fan hot → cold → off → hot, using the codes as ints.
            int winMode = Integer.parseInt(ovenFunctionStep.windMode);
            winMode++;
            if (winMode > 2) {
                winMode = 0;
            }
            //三色加热没有风暖后
            if (WARM_NONE.equals(ovenFunctionStep.warmMode) && WIND_NONE.equals(winMode+"")){
                winMode =0;
            }
            ovenFunctionStep.windMode = winMode + "";
            customWindState(ovenFunctionStep);
        } else if (id == R.id.iv_custom_cancle) {
            onBackPressed();
        } else if (id == R.id.iv_custom_comfirm) {
            getCustomValue();
        }
    }

    /**
     * Temperatures are zeroed first so that values for parts the current mode does not use do not
     * carry over from an edited step.
     */
    private void getCustomValue() {
        ovenFunctionStep.topTubeTemp = 0;
        ovenFunctionStep.bottomTubeTemp = 0;
        ovenFunctionStep.windTemp = 0;
        // Each case reads only the wheels that setWarmValue filled with numbers; parsing a "--"
        // wheel would throw NumberFormatException.
        switch (ovenFunctionStep.warmMode) {
            case WARM_ALL:
                setTubeTemp(Integer.parseInt((String) wramTop.getSelectionItem())
                        ,Integer.parseInt((String) wramBottom.getSelectionItem()));
                break;
            case WARM_TOP:
                setTubeTemp(Integer.parseInt((String) wramTop.getSelectionItem())
                        ,0);
                break;
            case WARM_BOTTOM:
                setTubeTemp(0
                        ,Integer.parseInt((String) wramBottom.getSelectionItem()));
                break;
            case WARM_NONE:
                // Cold fan with no tube takes its duration from the heating panel, which
                // customWindView keeps visible in this case.
                if (WIND_COLD.equals(ovenFunctionStep.windMode)) {
                    setTubeTemp(0, 0);
                    break;
                }
                //风暖设定
                setWindTemp();
                break;
        }
        Intent intent = new Intent();
        intent.putExtra("data", ovenFunctionStep);
        intent.putExtra("TAG",TAG);
        // These TAGs came from a caller expecting a result; only "add-null" starts
        // CustomInfoActivity and relabels the extra as "add".
        if ("add".equals(TAG) || "edit".equals(TAG) || "func".equals(TAG)){
            setResult(RESULT_OK, intent);
        }else {
            intent.putExtra("TAG","add");
            intent.setClass(EditCustomActivity.this, CustomInfoActivity.class);
            startActivity(intent);
        }
        finish();
    }



    private void setWindTemp() {
        // Duration is hour*60 + minute, e.g. "02" and "05" give 125.
        ovenFunctionStep.windTemp = Integer.parseInt((String) windTemp.getSelectionItem());
        int hour = Integer.parseInt((String) windHour.getSelectionItem());
        String minute = (String) windMin.getSelectionItem();
        // Removes any ": " from the minute text before parsing; the generated entries are plain
        // digits.
        minute = minute.replace(": ","");
        int min = Integer.parseInt(minute);
        ovenFunctionStep.duration = (hour * 60) + min;
    }

    /**
     * The arguments are the already-parsed tube temperatures (0 for an unused tube); the duration
     * always comes from the heating-panel hour and minute wheels.
     */
    private void setTubeTemp(int wramTop, int wramBottom) {
        ovenFunctionStep.topTubeTemp = wramTop;
        ovenFunctionStep.bottomTubeTemp = wramBottom;
        int hour = Integer.parseInt((String) wramHour.getSelectionItem());
        String minute = (String) wramMin.getSelectionItem();
        minute = minute.replace(": ","");
        int min = Integer.parseInt(minute);
        ovenFunctionStep.duration = (hour * 60) + min;
    }

    /**
     * Clicking the mode that is already selected clears heating to WARM_NONE, but only when the
     * fan is on, so a step never has no heat source. Otherwise the clicked mode replaces the
     * current one.
     */
    private void setWarmMode(String mode) {
        if (mode.equals(ovenFunctionStep.warmMode)) {

            //没有风扇模式时至少保留一个加热管
            if (WIND_NONE.equals(ovenFunctionStep.windMode)) {
                // Returns before refreshing, so the wheels and panels stay as they were.
                return;
            }
            ovenFunctionStep.warmMode = WARM_NONE;
        } else {
            ovenFunctionStep.warmMode = mode;
        }

        setWarmValue();
        customWindView(ovenFunctionStep);
    }

    /**
     * Fills each tube wheel with numbers or the "--" placeholder to match the mode; getCustomValue
     * depends on this mapping.
     */
    private void setWarmValue() {
        switch (ovenFunctionStep.warmMode) {
            case WARM_ALL:
                wramTop.setWheelData(createWram(30,230));
                wramBottom.setWheelData(createWram(30,230));
                break;
            case WARM_TOP:
                wramTop.setWheelData(createWram(30,230));
                wramBottom.setWheelData(createDetail());
                break;
            case WARM_BOTTOM:
                // In bottom-only mode the bottom wheel runs 30–210 instead of 30–230.
                wramBottom.setWheelData(createWram(30,210));
                wramTop.setWheelData(createDetail());
                break;
            case WARM_NONE:
                wramTop.setWheelData(createDetail());
                wramBottom.setWheelData(createDetail());
                break;
        }
    }

    /**
     * The fan panel replaces the heating panel only when no tube is chosen and the fan is not
     * cold. Because a tube-less step cannot have the fan off, this means hot air.
     */
    private void customWindView(OvenFunctionStep ovenFunctionStep) {
        //如果风暖启动则不使用任何温度管
        if (WARM_NONE.equals(ovenFunctionStep.warmMode) && !WIND_COLD.equals(ovenFunctionStep.windMode)) {
            windLayout.setVisibility(View.VISIBLE);
            warmLayout.setVisibility(View.INVISIBLE);
        } else {
            windLayout.setVisibility(View.INVISIBLE);
            warmLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the panel visibility first, then the fan icon; an unknown code leaves the icon as
     * it is.
     */
    private void customWindState(OvenFunctionStep ovenFunctionStep) {
        customWindView(ovenFunctionStep);
        switch (ovenFunctionStep.windMode) {
            //热风
            case WIND_HEAD:
                fanHeat.setBackgroundResource(R.mipmap.oven_fan_heat);
                break;
            //冷风
            case WIND_COLD:
                fanHeat.setBackgroundResource(R.mipmap.oven_fan_cold);
                break;
            //未启动
            case WIND_NONE:
                fanHeat.setBackgroundResource(R.mipmap.oven_fan_none);
                break;
        }
    }

}
