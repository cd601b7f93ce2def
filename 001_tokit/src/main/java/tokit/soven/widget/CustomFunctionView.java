package tokit.soven.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenlalia.core.iot.status.SOvenCookStatus;
import com.fenlalia.core.utils.Utils;

import tokit.net.bean.DeviceFunction;
import tokit.soven.listener.OnItemClickListener;

/**
 * Lists the steps of one cooking function vertically, one CustomFunctionStepView for each step.
 * setFunctionInfo builds the step views once. setStatus then pushes each device status to every
 * step, and setStopDownTime cancels all of their countdowns. When a step's countdown finishes, its
 * event is passed on to this view's listener. setStatus must be called before setFunctionInfo,
 * because each new step is drawn straight away with the stored status.
 */
public class CustomFunctionView extends LinearLayout {
    private SOvenCookStatus sOvenCookStatus;
    private OnItemClickListener onItemClickListener;

    public CustomFunctionView(Context context) {
        this(context, null);
    }

    public CustomFunctionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFunctionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
    }

    public void setStatus(SOvenCookStatus sOvenCookStatus) {
        this.sOvenCookStatus = sOvenCookStatus;
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                // Every child must be a CustomFunctionStepView, or the cast fails.
                CustomFunctionStepView customFunctionStepView = (CustomFunctionStepView) getChildAt(i);
                customFunctionStepView.updateStateUI(sOvenCookStatus);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public void setStopDownTime(){
        for (int i = 0; i < getChildCount(); i++) {
            CustomFunctionStepView customFunctionStepView = (CustomFunctionStepView) getChildAt(i);
            customFunctionStepView.setStopDownTime();
        }
    }

    /**
     * 设置菜单数据
     ***/
    public void setFunctionInfo(DeviceFunction result) {
        if (result != null && result.steps != null) {
            // Once the steps have been built, later calls do nothing, even if they bring a
            // different step list.
            if (getChildCount() > 0) {
                return;
            }
            for (int i = 0; i < result.steps.size(); i++) {
                CustomFunctionStepView customFunctionStepView = new CustomFunctionStepView(getContext());
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = Utils.dipToPx(getContext(), 14);
                customFunctionStepView.setLayoutParams(layoutParams);
                //获取内边距
                int top = Utils.dipToPx(getContext(), 24);
                int left = Utils.dipToPx(getContext(), 28);
                // This replaces the 28dp left padding set by the step view itself, and adds 24dp
                // above and below.
                customFunctionStepView.setPadding(left, top, 0, top);
                //设置步骤
                customFunctionStepView.setTag(i + 1);
                customFunctionStepView.setFunctionStep(result.steps.get(i));
                //设置状态
                customFunctionStepView.updateStateUI(sOvenCookStatus);
                // Forwards the step's timer-finished event, an empty string, to whatever listener
                // this view has at that moment.
                customFunctionStepView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        if (onItemClickListener != null) {
                            onItemClickListener.onSuccess(data);
                        }
                    }
                });
                //添加子View
                addView(customFunctionStepView);
            }
        }
    }

}
