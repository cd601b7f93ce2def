/*
 * Extends BaseAdapter with empty overrides: onCreateView returns null and both bind methods leave
 * the holder unchanged.
 */
package tokit.epcooker.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;

public class MainAdapter extends BaseAdapter {

  @Override public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
    return null;
  }

  @Override public void onBindView(BaseViewHolder holder, int position) {

  }

  @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

  }

}
