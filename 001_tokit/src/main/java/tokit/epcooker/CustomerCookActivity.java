/*
 * Guides the user through three choices in order: a material, then a practice for it, then a taste
 * for both, each picked from a grid page in a ViewPager. Pages are added only once their
 * prerequisites are chosen, and choosing an earlier item clears the later ones, so the selections
 * always form a prefix. Each time a page is shown, its list is fetched again from ProductService.
 * Confirm asks the server for the cook profile of the chosen trio and, when one comes back, hands
 * all of it to CustomerCookEditActivity and finishes this screen.
 */
package tokit.epcooker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import tokit.epcooker.adapter.CustomerCookMaterialAdapter;
import tokit.epcooker.adapter.CustomerCookPagerAdapter;
import tokit.epcooker.adapter.CustomerCookPracticeAdapter;
import tokit.epcooker.adapter.CustomerCookTasteAdapter;
import tokit.epcooker.adapter.OnCustomerCookMaterialAdapterListener;
import tokit.epcooker.adapter.OnCustomerCookPracticeAdapterListener;
import tokit.epcooker.adapter.OnCustomerCookTasteAdapterListener;
import tokit.net.api.ProductService;
import tokit.net.bean.epc.Material;
import tokit.net.bean.epc.Practice;
import tokit.net.bean.epc.Taste;

public class CustomerCookActivity extends BaseActivity {

    private static final String TAG = "CustomerCookActivity";
    /**
     * Page indices double as positions in the pager, which holds because updateViewPager adds the
     * pages in this same order.
     */
    private static final int PAGE_MATERIAL = 0;
    private static final int PAGE_PRACTICE = 1;
    private static final int PAGE_TASTE = 2;

    /**
     * Pages handed to the pager adapter, rebuilt by updateViewPager from the current selections.
     */
    private List<RecyclerView> mRecyclerViewList;
    private CustomerCookPagerAdapter customerCookPagerAdapter;
    private CustomerCookMaterialAdapter customerCookMaterialAdapter;
    private CustomerCookPracticeAdapter customerCookPracticeAdapter;
    private CustomerCookTasteAdapter customerCookTasteAdapter;
    private ImageView ivConfirm;
    private LinearLayout llMaterial;
    private LinearLayout llPractice;
    private LinearLayout llTaste;
    private RecyclerView rvMaterial;
    private RecyclerView rvPractice;
    private RecyclerView rvTaste;
    private ViewPager vpData;
    private TextView tvStep;
    /**
     * Current choices; a later one is only non-null when every earlier one is.
     */
    private Material mMaterial;
    private Practice mPractice;
    private Taste mTaste;


    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateView(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    private OnCustomerCookMaterialAdapterListener onCustomerCookMaterialAdapterListener = new OnCustomerCookMaterialAdapterListener() {
        @Override
        public void onItemClick(CustomerCookMaterialAdapter adapter, Material material) {
            mMaterial = material;
            mPractice = null;
            mTaste = null;
            updateViewPager();
            vpData.setCurrentItem(PAGE_PRACTICE);
        }
    };

    private OnCustomerCookPracticeAdapterListener onCustomerCookPracticeAdapterListener = new OnCustomerCookPracticeAdapterListener() {
        @Override
        public void onItemClick(CustomerCookPracticeAdapter adapter, Practice practice) {
            mPractice = practice;
            mTaste = null;
            updateViewPager();
            vpData.setCurrentItem(PAGE_TASTE);
        }
    };

    private OnCustomerCookTasteAdapterListener onCustomerCookTasteAdapterListener = new OnCustomerCookTasteAdapterListener() {
        @Override
        public void onItemClick(CustomerCookTasteAdapter adapter, Taste taste) {
            mTaste = taste;
            updateViewPager();
            updateView(PAGE_TASTE);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Tabs jump straight to their page. updateView disables tabs whose prerequisites are
            // missing, so they cannot target a page the pager does not yet hold.
            if (viewId == R.id.ll_material) {
                vpData.setCurrentItem(PAGE_MATERIAL);
            } else if (viewId == R.id.ll_practice) {
                vpData.setCurrentItem(PAGE_PRACTICE);
            } else if (viewId == R.id.ll_taste) {
                vpData.setCurrentItem(PAGE_TASTE);
            } else if (viewId == R.id.iv_cancel) {

                // Cancel behaves like the back key and leaves with no choice kept.
                onBackPressed();

            } else if (viewId == R.id.iv_confirm) {

                // The checks run in selection order, so only the first missing choice is reported;
                // the confirm button stays clickable even while dimmed.
                if (mMaterial == null) {
                    ToastUtils.showToast(getContext(), getString(R.string.epc_toast_please_select_material));
                } else if (mPractice == null) {
                    ToastUtils.showToast(getContext(), getString(R.string.epc_toast_please_select_practice));
                } else if (mTaste == null) {
                    ToastUtils.showToast(getContext(), getString(R.string.epc_toast_please_select_taste));
                } else {
                    ProductService.getCustomerCookProfile(mMaterial.getId(), mPractice.getId(), mTaste.getId(), new HttpCallback<Practice>() {
                        @Override
                        public void onSuccess(Practice practice) {
                            // A null result or null profile leaves the screen unchanged, as does a
                            // failed request.
                            if (practice != null && practice.getCookProfile() != null) {
                                // 自定义菜谱
                                Intent intent = new Intent(getContext(), CustomerCookEditActivity.class);
                                // The three selections travel as parcelables along with the
                                // profile string. finish removes this screen, so going back from
                                // the editor skips it.
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("material", mMaterial);
                                bundle.putParcelable("practice", mPractice);
                                bundle.putParcelable("taste", mTaste);
                                bundle.putString("cookProfile", practice.getCookProfile());
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMessage) {

                        }
                    });
                }

            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.epc_activity_customer_cook);

        mRecyclerViewList = new ArrayList<>();

        // Adapters are created before initView, which attaches them to the views and registers the
        // item listeners.
        customerCookPagerAdapter = new CustomerCookPagerAdapter();
        customerCookMaterialAdapter =  new CustomerCookMaterialAdapter(getContext());
        customerCookPracticeAdapter =  new CustomerCookPracticeAdapter(getContext());
        customerCookTasteAdapter = new CustomerCookTasteAdapter(getContext());

        initView();
        // Starts with only the material page. updateView is called explicitly because the initial
        // page is displayed without an onPageSelected event, and this call triggers the first
        // material fetch.
        updateViewPager();
        updateView(PAGE_MATERIAL);
    }


    private void initView() {
        llMaterial = (LinearLayout) findViewById(R.id.ll_material);
        llPractice = (LinearLayout) findViewById(R.id.ll_practice);
        llTaste = (LinearLayout) findViewById(R.id.ll_taste);
        tvStep = (TextView) findViewById(R.id.tv_step);
        vpData = (ViewPager) findViewById(R.id.vp_data);
        final ImageView ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        ivConfirm = (ImageView) findViewById(R.id.iv_confirm);

        // The page views are built in code rather than inflated: each is a three-column grid with
        // 99 px horizontal and 15 px vertical padding.
        rvMaterial = new RecyclerView(getContext());
        rvMaterial.setPadding(99, 15, 99, 15);
        rvMaterial.setLayoutManager(new GridLayoutManager(this, 3));

        rvPractice = new RecyclerView(getContext());
        rvPractice.setPadding(99, 15, 99, 15);
        rvPractice.setLayoutManager(new GridLayoutManager(this, 3));

        rvTaste = new RecyclerView(getContext());
        rvTaste.setPadding(99, 15, 99, 15);
        rvTaste.setLayoutManager(new GridLayoutManager(this, 3));

        rvMaterial.setAdapter(customerCookMaterialAdapter);
        rvPractice.setAdapter(customerCookPracticeAdapter);
        rvTaste.setAdapter(customerCookTasteAdapter);
        vpData.setAdapter(customerCookPagerAdapter);
        vpData.addOnPageChangeListener(onPageChangeListener);

        llMaterial.setOnClickListener(onClickListener);
        llPractice.setOnClickListener(onClickListener);
        llTaste.setOnClickListener(onClickListener);
        ivCancel.setOnClickListener(onClickListener);
        ivConfirm.setOnClickListener(onClickListener);

        customerCookMaterialAdapter.setOnCustomerCookMaterialAdapterListener(onCustomerCookMaterialAdapterListener);
        customerCookPracticeAdapter.setOnCustomerCookPracticeAdapterListener(onCustomerCookPracticeAdapterListener);
        customerCookTasteAdapter.setOnCustomerCookTasteAdapterListener(onCustomerCookTasteAdapterListener);
    }

    /**
     * Example: with a material chosen and no practice, the list is [rvMaterial, rvPractice],
     * giving two pages. mTaste never affects the count; the taste page appears as soon as a
     * practice is chosen.
     */
    private void updateViewPager() {
        mRecyclerViewList.clear();
        mRecyclerViewList.add(rvMaterial);
        if (mMaterial != null) mRecyclerViewList.add(rvPractice);
        if (mPractice != null) mRecyclerViewList.add(rvTaste);

        customerCookPagerAdapter.setData(mRecyclerViewList);
    }

    /**
     * Highlights the given page's tab and disables it, enables the other tabs only when their
     * prerequisites are set, sets the step title, then loads the page's data. Example: on
     * PAGE_PRACTICE with a material but no practice, the taste tab is disabled. Any other page
     * value does nothing.
     */
    private void updateView(int page) {
        switch (page) {
            case PAGE_MATERIAL: {
                llMaterial.setBackground(getResources().getDrawable(R.drawable.epc_customer_cook_circle_bg));
                llMaterial.setEnabled(false);
                llPractice.setBackground(null);
                llPractice.setEnabled(mMaterial != null);
                llTaste.setBackground(null);
                llTaste.setEnabled(mMaterial != null && mPractice != null);
                tvStep.setText(getString(R.string.epc_select_material));
                // Confirm is fully opaque only when all three choices are set; otherwise it is
                // drawn at 0.4 alpha.
                ivConfirm.setAlpha((mMaterial != null && mPractice != null && mTaste != null) ? 1f : 0.4f);

                updateViewData(page);
                break;
            }
            case PAGE_PRACTICE: {
                llMaterial.setBackground(null);
                llMaterial.setEnabled(true);
                llPractice.setBackground(getResources().getDrawable(R.drawable.epc_customer_cook_circle_bg));
                llPractice.setEnabled(false);
                llTaste.setBackground(null);
                llTaste.setEnabled(mMaterial != null && mPractice != null);
                tvStep.setText(getString(R.string.epc_select_practice));
                ivConfirm.setAlpha((mMaterial != null && mPractice != null && mTaste != null) ? 1f : 0.4f);

                updateViewData(page);
                break;
            }
            case PAGE_TASTE: {
                llMaterial.setBackground(null);
                // Both earlier tabs are enabled unconditionally here, since reaching this page
                // requires a material and a practice.
                llMaterial.setEnabled(true);
                llPractice.setBackground(null);
                llPractice.setEnabled(true);
                llTaste.setBackground(getResources().getDrawable(R.drawable.epc_customer_cook_circle_bg));
                llTaste.setEnabled(false);
                tvStep.setText(getString(R.string.epc_select_taste));
                ivConfirm.setAlpha((mMaterial != null && mPractice != null && mTaste != null) ? 1f : 0.4f);

                updateViewData(page);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Each call starts a fresh request for the page's list. The selection is handed to the adapter
     * before the data so the chosen item can be marked when rows are bound. A failure leaves the
     * previous list in place.
     */
    private void updateViewData(int page) {
        switch (page) {
            case PAGE_MATERIAL: {
                ProductService.getMaterialList(new HttpCallback<List<Material>>() {
                    @Override
                    public void onSuccess(List<Material> bean) {
                        customerCookMaterialAdapter.setSelectMaterial(mMaterial);
                        customerCookMaterialAdapter.setData(bean);
                    }

                    @Override
                    public void onFailure(int errCode, String errMessage) {

                    }
                });

                break;
            }
            case PAGE_PRACTICE: {
                // mMaterial is non-null here because the practice page and its tab are only
                // available once a material is chosen.
                ProductService.getPracticeList(mMaterial.getId(), new HttpCallback<List<Practice>>() {
                    @Override
                    public void onSuccess(List<Practice> bean) {
                        customerCookPracticeAdapter.setSelectPractice(mPractice);
                        customerCookPracticeAdapter.setData(bean);
                    }

                    @Override
                    public void onFailure(int errCode, String errMessage) {

                    }
                });

                break;
            }
            case PAGE_TASTE: {
                // Needs both the material and practice ids, which the taste page's presence
                // guarantees.
                ProductService.getTasteList(mMaterial.getId(), mPractice.getId(), new HttpCallback<List<Taste>>() {
                    @Override
                    public void onSuccess(List<Taste> bean) {
                        customerCookTasteAdapter.setSelectTaste(mTaste);
                        customerCookTasteAdapter.setData(bean);
                    }

                    @Override
                    public void onFailure(int errCode, String errMessage) {

                    }
                });

                break;
            }

            default:
                break;
        }
    }
}
