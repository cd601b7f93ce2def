/*
 * Shows the rice list from the server in a two-column grid and lets the user pick, delete or add
 * entries. onResume calls getData, which fills the adapter and caches the result in riceList.
 * setNavView switches between browse and edit mode, and leaving edit mode puts the cached list
 * back into the adapter. A tap in browse mode stores the chosen id in preferences and returns its
 * name and id as the activity result. A scanned barcode comes back under request code 1234 and
 * goes to getBarCodeData, which either reloads the list or opens the add screen.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.ChooseRiceAdapter;
import com.fenlalia.app.bean.Rice;
import com.fenlalia.app.utils.NetWork;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.app.widget.qrcode.QrCodeActivity;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.http.GsonUtils;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseRiceActivity extends BaseActivity implements View.OnClickListener {
    private ChooseRiceAdapter adapter;
    private RecyclerView dataView;
    private LoadingDialog loadingDialog;
    /**
     * Last list loaded successfully; setNavView(false) pushes it back into the adapter.
     */
    private List<Rice> riceList = new ArrayList<>();
    /**
     * Read from the "isCookRoom" extra; when true, taps on items never select or return anything.
     */
    private boolean isCookRoom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_activity_chose_rice);
        upScreen("/米种库", "米种库", "");
        loadingDialog = new LoadingDialog(getContext());
        dataView = findViewById(R.id.data_view);
        adapter = new ChooseRiceAdapter();
        dataView.setLayoutManager(new GridLayoutManager(this, 2));
        dataView.setAdapter(adapter);
        TextView title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.kc_choose_rice));
        setNavView(false);
        isCookRoom = getIntent().getBooleanExtra("isCookRoom", false);
        adapter.setItemClickListener(new BaseAdapter.onClickListener<Rice>() {
            @Override
            public void onClick(View v, Rice obj) {
                // Taps do not select while the adapter is in edit mode or when the screen was
                // opened with isCookRoom.
                if (adapter.isEdit() || isCookRoom) {
                    return;
                }
                // The choice is persisted before returning, so the next launch highlights it
                // through getAccountChooseRiceId.
                SPUtils.getInstance().putAccountChooseRiceId(obj.getId());
                Intent intent = new Intent();
                intent.putExtra("name", obj.getName());
                // The id goes back as a String, matching the String "riceId" extra this screen
                // reads on entry.
                intent.putExtra("id", String.valueOf(obj.getId()));
                setResult(RESULT_OK, intent);
                adapter.setChooseId(obj.getId());
                finish();
            }
        });

        // Initial highlight comes from the stored choice; a "riceId" extra, when present, replaces
        // it below.
        adapter.setChooseId(SPUtils.getInstance().getAccountChooseRiceId());

        String riceId = getIntent().getStringExtra("riceId");
        if (riceId != null) {
            adapter.setChooseId(CookUtils.strToInt(riceId));
        }
    }

    /**
     * In edit mode rl_tv_nav is shown and the back, title, edit, add and scan views are hidden;
     * browse mode is the reverse.
     */
    private void setNavView(boolean isEdit) {
        getView(R.id.rl_tv_nav).setVisibility(isEdit ? View.VISIBLE : View.GONE);
        getView(R.id.iv_edit).setVisibility(isEdit ? View.GONE : View.VISIBLE);
        getView(R.id.iv_add).setVisibility(isEdit ? View.GONE : View.VISIBLE);
        getView(R.id.iv_scan).setVisibility(isEdit ? View.GONE : View.VISIBLE);
        getView(R.id.iv_back).setVisibility(isEdit ? View.GONE : View.VISIBLE);
        getView(R.id.tv_title).setVisibility(isEdit ? View.GONE : View.VISIBLE);
        adapter.setEdit(isEdit);
        if (!isEdit) {
            adapter.setNewData(riceList);
        }
    }

    /**
     * Shows the loading dialog until onFinish; on success both the adapter and the riceList cache
     * take the new list, while on failure the old data stays and the server message is toasted.
     */
    private void getData() {
        loadingDialog.show();
        NetWork.get("product-service/api/rice/list", null, new HttpCallback<List<Rice>>() {
            @Override
            public void onSuccess(List<Rice> result) {
                adapter.setNewData(result);
                riceList = result;
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), msg);
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * On success the list is reloaded; failure code 100 opens the add screen, and any other code
     * shows a generic failure toast.
     */
    private void getBarCodeData(final String barcode) {
        Map<String, String> params = new HashMap<>();
        params.put("barCode", barcode);
        NetWork.get("product-service/api/rice/scanBarcode", params, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                getData();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 100) {
                    openAddRice(barcode);
                } else {
                    ToastUtils.showToast(getContext(), "添加失败");
                }
            }
        });
    }

    /**
     * Edit mode is left before the request, and an empty delete list sends nothing; the adapter's
     * delete list is posted as JSON, and on failure the message is toasted and the list reloaded.
     */
    private void saveEdit() {
        setNavView(false);
        List<Rice> delRices = adapter.getDelList();
        if (delRices.size() == 0) {
            return;
        }
        NetWork.post("product-service/api/rice/delete", GsonUtils.toJson(delRices), new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), msg);
                getData();
            }
        });
    }

    private void openAddRice(String barcode) {
        Intent intent = new Intent();
        intent.setClass(this, AddRiceActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_cancel:
                // Reload first so cancelled edits are replaced by server data, then leave edit
                // mode.
                getData();
                setNavView(false);
                break;
            case R.id.iv_scan:
                upEvent("米种库", "米种添加", "米种库-米种添加-扫码添加米", "");
                // Request code 1234 must match the check in onActivityResult.
                QrCodeActivity.openBarCode(this, 1234);
                break;
            case R.id.iv_add:
                upEvent("米种库", "米种添加", "米种库-米种添加-手动添加米", "");
                openAddRice("");
                break;
            case R.id.iv_edit:
                setNavView(true);
                break;
            case R.id.tv_save:
                saveEdit();
                break;
        }
    }


    @Override
    protected void onResume() {
        // Runs on every return to this screen, so entries added in AddRiceActivity appear without
        // extra calls.
        super.onResume();
        getData();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            // The scanner returns the barcode in the "data" extra, and only a RESULT_OK for
            // request 1234 reaches this line.
            String barcode = data.getStringExtra("data");
            getBarCodeData(barcode);
        }
    }
}
