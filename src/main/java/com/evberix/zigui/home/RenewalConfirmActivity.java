/*
 * Shows a renewal order handed over by the previous screen so the user can confirm it before
 * ordering. initDatas reads child and orderInfo from the extras, fills in the order number,
 * months, description and total, and shows at most two product rows; if either object is missing
 * it toasts and closes. Confirming forwards the same two objects to OrderConfirmActivity, closes
 * this screen and also closes PackageSelectActivity if an instance is still open.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.bean.ChildMember;
import com.evberix.zigui.bean.OrderResult;
import com.evberix.zigui.bean.ProductResult;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.utils.DataUtil;

import java.util.List;

/**
 * 续费确认页面
 */
public class RenewalConfirmActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Not displayed here; it is only required to be present and is then forwarded.
	 */
	private ChildMember child;
	private OrderResult orderInfo;
	private Button backButton;

	private TextView tv_renew_ordernum;// 订单号
	private TextView tv_renew_duration;// 续费时长
	private TextView tv_renew_duration_content;// 续费时间
	private TextView tv_pay_sum;// 支付总额
	private View ll_renew_project1;// 续费项目
	private View ll_renew_project2;// 续费项目
	private TextView tv_renew_project_name1;// 续费内容名称
	private TextView tv_renew_project_name2;// 续费内容名称
	private TextView tv_renew_project_price1;// 续费内容价格
	private TextView tv_renew_project_price2;// 续费内容价格
	private Button bt_renew_ok;// 确认续费

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renewal_confirm);
		initView();
		initDatas();
		initEvents();
	}

	private void initEvents() {
		backButton.setOnClickListener(this);
		bt_renew_ok.setOnClickListener(this);
	}

	private void initDatas() {
		// If the extras are absent, both objects stay null and the screen closes with an error
		// toast.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			child = (ChildMember) bundle.getSerializable("child");
			orderInfo = (OrderResult) bundle.getSerializable("orderInfo");
		}
		if (child != null && orderInfo != null) {
			tv_renew_ordernum.setText(orderInfo.getOrderNo());// 订单号
			// A rechargeTime of 3 shows as "3个月".
			tv_renew_duration.setText(orderInfo.getRechargeTime() + "个月");// 续费时长/月
			tv_renew_duration_content.setText(orderInfo.getDescription());// 续费时间
			tv_pay_sum.setText("￥" + orderInfo.getPayMoney());// 支付总额
			List<ProductResult> productList = orderInfo.getProductList();
			if (productList != null) {
				// Row one takes its label from the order's card and its price from the first
				// product. Row two uses the second product's own name and price, e.g. a price of
				// 20 shows "20元/月". Products beyond the second are not shown.
				if (productList.size() >= 1) {
					ll_renew_project1.setVisibility(View.VISIBLE);
					tv_renew_project_name1.setText(orderInfo.getCard());// 续费内容名称
					tv_renew_project_price1.setText(productList.get(0)// 续费价格/月
							.getPrice()
							+ "元/月");
					if (productList.size() >= 2) {
						ll_renew_project2.setVisibility(View.VISIBLE);
						tv_renew_project_name2.setText(productList.get(1)// 续费内容名称
								.getName());
						tv_renew_project_price2.setText(productList.get(1)// 续费价格/月
								.getPrice()
								+ "元/月");
					} else {
						// With exactly one product, only row one is visible.
						ll_renew_project2.setVisibility(View.GONE);
					}
				} else {
					ll_renew_project1.setVisibility(View.GONE);
					ll_renew_project2.setVisibility(View.GONE);
				}
			} else {
				ll_renew_project1.setVisibility(View.GONE);
				ll_renew_project2.setVisibility(View.GONE);
			}
		} else {
			DataUtil.getToast("信息错误");
			finish();
		}
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.title_btn);
		backButton.setText(R.string.title_renew_confirm);
		tv_renew_ordernum = (TextView) findViewById(R.id.tv_renew_ordernum);
		tv_renew_duration = (TextView) findViewById(R.id.tv_renew_duration);
		tv_renew_duration_content = (TextView) findViewById(R.id.tv_renew_duration_content);
		tv_pay_sum = (TextView) findViewById(R.id.tv_pay_sum);
		ll_renew_project1 = findViewById(R.id.ll_renew_project1);
		ll_renew_project2 = findViewById(R.id.ll_renew_project2);
		tv_renew_project_name1 = (TextView) findViewById(R.id.tv_renew_project_name1);
		tv_renew_project_name2 = (TextView) findViewById(R.id.tv_renew_project_name2);
		tv_renew_project_price1 = (TextView) findViewById(R.id.tv_renew_project_price1);
		tv_renew_project_price2 = (TextView) findViewById(R.id.tv_renew_project_price2);
		bt_renew_ok = (Button) findViewById(R.id.bt_renew_ok);

	}

	/**
	 * This screen makes no requests, so there are no replies to parse.
	 */
	@Override
	protected void getMessage(String data) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:
			finish();
			break;
		case R.id.bt_renew_ok:
			goOrderConfirmActivity();
			break;
		}

	}

	/**
	 * 进入订单确认页面
	 */
	private void goOrderConfirmActivity() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("child", child);
		bundle.putSerializable("orderInfo", orderInfo);
		newActivity(OrderConfirmActivity.class, bundle);
		// This screen closes first. The getInstance checks then skip PackageSelectActivity when it
		// has no instance or is already finishing.
		finish();
		if (PackageSelectActivity.getInstance() != null
				&& !PackageSelectActivity.getInstance().isFinishing()) {
			PackageSelectActivity.getInstance().finish();
		}
	}
}
