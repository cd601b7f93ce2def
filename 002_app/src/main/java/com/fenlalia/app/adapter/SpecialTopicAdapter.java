/*
 * Shows special topics with a cover image and title, and reports a tapped topic to an
 * OnItemClickListener through its onSuccess method. The list can be replaced with setData or
 * extended with addData, and both redraw every row.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.SpecialTopicInfo;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;

import java.util.ArrayList;
import java.util.List;

public class SpecialTopicAdapter extends RecyclerView.Adapter<SpecialTopicAdapter.SubjectVH> {

	private Context mContext;

	private OnItemClickListener onItemClickListener;

	private List<SpecialTopicInfo> list;

	public SpecialTopicAdapter(Context context) {
		mContext = context;
		list = new ArrayList<>();
	}

	/**
	 * Keeps the given list by reference, so a later addData also grows the caller's list.
	 */
	public void setData(List<SpecialTopicInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void addData(List<SpecialTopicInfo> list) {
		// Appends to the current list, which is either the initial empty one or the one from
		// setData.
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void setItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public SubjectVH onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.recycle_item_more_subject, parent, false);
		return new SubjectVH(view);
	}

	@Override
	public void onBindViewHolder(SubjectVH holder, int position) {
		final SpecialTopicInfo specialTopicInfo = list.get(position);

		// The image loads with the view's context, while inflation uses the constructor's context.
		GlideUtils.showUrl(holder.iv_pic.getContext(), specialTopicInfo.coverImg, holder.iv_pic);
		holder.tv_title.setText(specialTopicInfo.title);

		// The touch-based listener supplies the tap. If no listener has been set, the tap does
		// nothing.
		holder.itemView.setOnTouchListener(new OnTouchAlphaClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onSuccess(specialTopicInfo);
				}

			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * Finds the title and image views once per row, so binding only sets their content.
	 */
	public class SubjectVH extends RecyclerView.ViewHolder {

		private TextView tv_title;
		private ImageView iv_pic;

		public SubjectVH(View itemView) {
			super(itemView);
			tv_title = (TextView) itemView.findViewById(R.id.tv_title);
			iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
		}
	}
}
