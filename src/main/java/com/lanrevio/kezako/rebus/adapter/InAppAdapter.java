/*
 * Renders HintsInAppItem rows for a ListView from a layout resource chosen by the caller. Each row
 * gets an icon, title, subtitle and price; the discount percentage and the undiscounted price
 * appear only when the item has them. getView recycles rows through a ViewHolder kept in the row's
 * tag, and the context must be an Activity for inflation.
 */
package com.lanrevio.kezako.rebus.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.model.inapp.HintsInAppItem;
import com.lanrevio.kezako.rebus.util.AppLog;

import java.util.List;

public class InAppAdapter extends ArrayAdapter<HintsInAppItem> {

	/**
	 * Same list the superclass holds; getPosition scans it directly.
	 */
	private List<HintsInAppItem> mItems;
	/**
	 * Inflated for every new row, so the layout must contain all six ids looked up in getView.
	 */
	private int mLayoutResourceId;

	public InAppAdapter(Context context, int layoutResourceId, List<HintsInAppItem> items) {
		super(context, layoutResourceId, items);
		this.mItems = items;
		this.mLayoutResourceId = layoutResourceId;
	}

	@Override
	public int getPosition(final HintsInAppItem item) {
		// Returns the index of the first equal item, or mItems.size() when none matches, e.g. 2
		// for an absent item in a two-item list.
		int position = 0;
		for (HintsInAppItem listItem : this.mItems) {
			if (listItem.equals(item)) {
				break;
			}
			position++;
		}
		return position;
	}

	static class ViewHolder {
		public ImageView imageViewIcon;
		public TextView textViewTitle;
		public TextView textViewSubtitle;
		public TextView textViewPrice;
		public TextView textViewPercent;
		public TextView textViewPriceWithoutDiscount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		final View view;

		if (convertView == null) {
			// inflate the layout
			final LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();

			// Inflated with no parent, so the row is not attached here; the ListView adds it.
			view = inflater.inflate(this.mLayoutResourceId, null);

			holder = new ViewHolder();
			holder.imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
			holder.textViewPercent = (TextView) view.findViewById(R.id.textViewPercent);
			holder.textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
			holder.textViewSubtitle = (TextView) view.findViewById(R.id.textViewSubtitle);
			holder.textViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
			holder.textViewPriceWithoutDiscount = (TextView) view.findViewById(R.id.textViewPriceWithoutDiscount);

			view.setTag(holder);

		} else {
			view = convertView;

			holder = (ViewHolder) view.getTag();
		}

		// The icon is drawn with a software layer, set again on every bind.
		holder.imageViewIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		holder.imageViewIcon.setImageResource(this.getItem(position).getResourceId());
		holder.textViewTitle.setText(String.valueOf(this.getItem(position).getTitle()));
		holder.textViewSubtitle.setText(String.valueOf(this.getItem(position).getSubTitle()));
		holder.textViewPrice.setText(String.valueOf(this.getItem(position).getPrice()));

		// % in textViewPercent
		if (this.getItem(position).getPercent() != null && !this.getItem(position).getPercent().isEmpty()) {
			// Visibility is reset on every bind because a recycled row keeps the state of its last
			// item.
			if (holder.textViewPercent.getVisibility() != View.VISIBLE){
				holder.textViewPercent.setVisibility(View.VISIBLE);
			}

			holder.textViewPercent.setText(String.valueOf(this.getItem(position).getPercent()));

		} else {
			// GONE removes the badge from the layout when there is no percentage.
			if (holder.textViewPercent.getVisibility() != View.GONE){
				holder.textViewPercent.setVisibility(View.GONE);
			}
		}

		// Price without discount
		AppLog.d("getItem(position).getPriceWithoutDiscount(): " + this.getItem(position).getPriceWithoutDiscount());
		if (this.getItem(position).getPriceWithoutDiscount() != null && !this.getItem(position).getPriceWithoutDiscount().isEmpty()) {
			if (holder.textViewPriceWithoutDiscount.getVisibility() != View.VISIBLE) {
				holder.textViewPriceWithoutDiscount.setVisibility(View.VISIBLE);
			}

			holder.textViewPriceWithoutDiscount.setText(String.valueOf(this.getItem(position).getPriceWithoutDiscount()));

		} else {
			// INVISIBLE, unlike the GONE used for the percentage, keeps the view's space so
			// neighbouring views do not shift.
			if (holder.textViewPriceWithoutDiscount.getVisibility() != View.INVISIBLE) {
				holder.textViewPriceWithoutDiscount.setVisibility(View.INVISIBLE);
			}

		}

		return view;
	}

}
