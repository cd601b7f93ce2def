/*
 * Shows a closeable popup holding a four-column grid of device functions, backed by a
 * FunctionReplaceAdapter that owns the list. Data goes in and comes out only through that adapter,
 * via setData and getData. Taps from the adapter, either on an existing function or on an add-new
 * slot at a position, are passed on to one registered OnFunctionReplacePopupWindowListener with
 * this popup as the source. If no listener is registered, those taps are dropped.
 */
package tokit.epcooker.widget;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.fenlalia.core.base.BasePopupWindow;

import java.util.List;

import tokit.epcooker.R;
import tokit.epcooker.adapter.FunctionReplaceAdapter;
import tokit.net.bean.DeviceFunction;

public class FunctionReplacePopupWindow extends BasePopupWindow {

    private FunctionReplaceAdapter functionReplaceAdapter;
    private RecyclerView rvData;
    private OnFunctionReplacePopupWindowListener mListener;
    private static final int SPAN_COUNT = 4;

    public FunctionReplacePopupWindow(Activity activity) {
        super(activity, R.layout.epc_layout_function_replace);
        // The adapter must exist before initView runs, because initView attaches it to the grid
        // and hooks its listener; reversing these two lines would hand the grid a null adapter and
        // fail on the listener call.
        functionReplaceAdapter = new FunctionReplaceAdapter(activity);
        initView();
    }

    private void initView() {
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        rvData = (RecyclerView) view.findViewById(R.id.rv_data);
        rvData.setLayoutManager(new GridLayoutManager(activity, SPAN_COUNT));

        rvData.setAdapter(functionReplaceAdapter);
        functionReplaceAdapter.setOnFunctionReplaceAdapterListener(onFunctionReplaceAdapterListener);

        ivClose.setOnClickListener(onClickListener);
    }

    /**
     * Field initializers run after the base constructor but before this constructor's body, so
     * this listener is already assigned when initView hands it to the adapter.
     */
    private FunctionReplaceAdapter.OnFunctionReplaceAdapterListener onFunctionReplaceAdapterListener = new FunctionReplaceAdapter.OnFunctionReplaceAdapterListener() {
        @Override
        public void onAddNewClick(FunctionReplaceAdapter adapter, int position) {
            if (mListener != null) {
                mListener.onAddNewClick(FunctionReplacePopupWindow.this, position);
            }
        }

        @Override
        public void onReplaceClick(FunctionReplaceAdapter adapter, DeviceFunction deviceFunction) {
            if (mListener != null) {
                mListener.onReplaceClick(FunctionReplacePopupWindow.this, deviceFunction);
            }
        }
    };

    /**
     * Also set during field initialization, so it is non-null by the time initView attaches it to
     * the close button.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_close) {
                dismiss();
            }
        }
    };

    /**
     * The popup keeps no list of its own, so getData returns whatever the adapter currently holds.
     */
    public void setData(List<DeviceFunction> deviceFunctionList) {
        functionReplaceAdapter.setData(deviceFunctionList);
    }

    public List<DeviceFunction> getData() {
        return functionReplaceAdapter.getData();
    }

    /**
     * Only one listener is kept; a later call replaces it, and null silences both callbacks.
     */
    public void setOnFunctionReplacePopupWindowListener(OnFunctionReplacePopupWindowListener listener) {
        mListener = listener;
    }

    /**
     * Each callback receives the popup that raised it along with either the chosen function or the
     * add-new position.
     */
    public interface OnFunctionReplacePopupWindowListener {
        void onReplaceClick(FunctionReplacePopupWindow popupWindow, DeviceFunction deviceFunction);
        void onAddNewClick(FunctionReplacePopupWindow popupWindow, int position);
    }
}
