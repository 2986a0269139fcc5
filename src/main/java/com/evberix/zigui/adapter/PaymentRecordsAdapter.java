/*
 * Lists payment orders with their number, time, amount and status. An order whose state is "0" is
 * shown as unpaid, with a repay button that hands the order to
 * PaymentRecordActivity.goOrderConfirmActivity. Every other state, including null, is shown as
 * paid and the button is hidden. Because rows are recycled, both branches set the status text and
 * the button visibility explicitly.
 */
package com.evberix.zigui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.bean.OrderInfoResult;
import com.evberix.zigui.home.PaymentRecordActivity;

import java.util.ArrayList;

/**
 * 缴费记录：订单号、时间、金额、状态；未支付的订单可继续支付
 */
public class PaymentRecordsAdapter extends BaseAdapter {
	/** 订单状态：未支付 */
	private static final String STATE_UNPAID = "0";
	/**
	 * Typed as the concrete activity because the repay button calls its method.
	 */
	private PaymentRecordActivity activity;
	private ArrayList<OrderInfoResult> list;
	private LayoutInflater inflater;

	public PaymentRecordsAdapter(PaymentRecordActivity activity, ArrayList<OrderInfoResult> list) {
		this.activity = activity;
		this.list = list;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.payment_record_item, parent, false);
			holder = new ViewHolder();
			holder.tv_record_ordernum = (TextView) convertView.findViewById(R.id.tv_record_ordernum);
			holder.tv_record_ordertime = (TextView) convertView.findViewById(R.id.tv_record_ordertime);
			holder.tv_payment_money = (TextView) convertView.findViewById(R.id.tv_payment_money);
			holder.tv_record_orders_status = (TextView) convertView.findViewById(R.id.tv_record_orders_status);
			holder.tv_repayment = (TextView) convertView.findViewById(R.id.tv_repayment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderInfoResult order = list.get(position);
		holder.tv_record_ordernum.setText(order.getOrderNo());
		holder.tv_record_ordertime.setText(order.getOrderTime());
		// The amount is shown as received after the currency sign, with no formatting.
		holder.tv_payment_money.setText("￥" + order.getPayMoney());
		// Comparing from the constant side tolerates a null state, which falls into the paid
		// branch.
		if (STATE_UNPAID.equals(order.getState())) {
			holder.tv_record_orders_status.setText("未支付");
			holder.tv_repayment.setVisibility(View.VISIBLE);
			// A fresh listener captures this row's order. Without it, a recycled row would repay
			// the order it showed before.
			holder.tv_repayment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.goOrderConfirmActivity(order);
				}
			});
		} else {
			holder.tv_record_orders_status.setText("已支付");
			// The button must be hidden here, or a row recycled from an unpaid order would keep
			// showing it.
			holder.tv_repayment.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_record_ordernum, tv_record_ordertime, tv_payment_money, tv_record_orders_status, tv_repayment;
	}
}
