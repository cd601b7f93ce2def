/*
 * Callback for a tap on a Practice in a CustomerCookPracticeAdapter.
 */
package tokit.epcooker.adapter;

import tokit.net.bean.epc.Practice;

public interface OnCustomerCookPracticeAdapterListener {
    void onItemClick(CustomerCookPracticeAdapter adapter, Practice practice);
}
