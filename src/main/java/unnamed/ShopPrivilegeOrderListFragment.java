/*
 * Shows a paged, read-only list of orders in which each row states the type, order number, amount,
 * time, payment method and whether payment succeeded. initData hands the layout, recycler and
 * adapter to a PagedListPresenter, whose onLoadMore requests a page with the session token and
 * pageIndex. The adapter fills each line from a formatted string resource and colours only the
 * part after its last colon.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.UserApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.ShopPrivilegeOrderBean;
import tv.v51.android.model.ShopPrivilegeOrderListBean;
import tv.v51.android.presenter.PagedListPresenter;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

public class ShopPrivilegeOrderListFragment extends LazyFragment {

	private CommonLayout commonLayout;
	private RecyclerView recyclerView;
	private ShopPrivilegeOrderAdapter adapter;

	/**
	 * This presenter overrides only onLoadMore, so results go straight to the base class. This
	 * screen has no refresh spinner to stop.
	 */
	private PagedListPresenter<ShopPrivilegeOrderListBean, ShopPrivilegeOrderBean> orderPresenter = new PagedListPresenter<ShopPrivilegeOrderListBean, ShopPrivilegeOrderBean>() {

		@Override public void onLoadMore() {
			// The presenter passes itself as the callback, with the session token and its current
			// pageIndex.
			UserApi.request("recharge", this, UserSession.getInstance().getToken(ShopPrivilegeOrderListFragment.this.getContext()), pageIndex);
		}
	};

	public static ShopPrivilegeOrderListFragment newInstance() {
		return new ShopPrivilegeOrderListFragment();
	}

	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// This uses the plain recycle layout, where the RecyclerView itself is found at
		// common_content. In the refreshable layouts that id holds a SwipeRefreshLayout.
		View view = inflater.inflate(R.layout.common_recycle_view, container, false);
		commonLayout = ViewFinder.find(view, R.id.common_layout);
		commonLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_ededed));

		recyclerView = ViewFinder.find(view, R.id.common_content);
		recyclerView.addItemDecoration(new DividerDecoration(getContext(), 8));
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new ShopPrivilegeOrderAdapter(getActivity());
		recyclerView.setAdapter(adapter);
		return view;
	}

	@Override public void initData() {
		setDataInitialized(true);
		// Marks the data as initialized before the presenter's first load fills the adapter.
		orderPresenter.load(commonLayout, recyclerView, adapter);
	}

	@Override public void cancelInit() {

	}

	private static class ShopPrivilegeOrderAdapter extends BaseRecyclerAdapter<ShopPrivilegeOrderBean> {

		/**
		 * Both colours are resolved once in the constructor. The type line uses the highlight
		 * colour and every other line the grey normal colour.
		 */
		private int highlightColor, normalColor;

		public ShopPrivilegeOrderAdapter(Context context) {
			super(context, R.layout.item_order_manage_shop_privilege);
			highlightColor = ContextCompat.getColor(context, R.color.red_e84064);
			normalColor = ContextCompat.getColor(context, R.color.grey_999999);
		}

		@Override protected void bindItem(ViewHolder holder, ShopPrivilegeOrderBean item, int position) {
			TextView orderType = holder.getView(R.id.tv_order_type);
			TextView orderNumber = holder.getView(R.id.tv_order_number);
			TextView orderMoney = holder.getView(R.id.tv_order_money);
			TextView orderTime = holder.getView(R.id.tv_order_time);
			TextView orderPayWay = holder.getView(R.id.tv_order_pay_way);
			TextView orderPayState = holder.getView(R.id.tv_order_status);

			setColoredText(orderType, context.getString(R.string.mine_order_manage_shop_type, item.type), highlightColor);
			setColoredText(orderNumber, context.getString(R.string.mine_order_manage_shop_number, item.ordercode), normalColor);
			setColoredText(orderMoney, context.getString(R.string.mine_order_manage_shop_money, item.jine), normalColor);
			setColoredText(orderTime, context.getString(R.string.mine_order_manage_shop_time, item.st_time), normalColor);
			setColoredText(orderPayWay, context.getString(R.string.mine_order_manage_shop_pay_way, item.payment), normalColor);

			// "1" shows the success word. Any other status, null included, shows the failure word,
			// because "1".equals(null) is false.
			if ("1".equals(item.status)) {
				setColoredText(orderPayState, context.getString(R.string.mine_order_manage_shop_pay_status, context.getString(R.string.common_success)), normalColor);
			} else {
				setColoredText(orderPayState, context.getString(R.string.mine_order_manage_shop_pay_status, context.getString(R.string.common_fail)), normalColor);
			}
		}

		// 冒号后的文字着色
		private void setColoredText(TextView textView, String fullText, int color) {
			SpannableString spannableString = new SpannableString(fullText);
			// Only the text after the last ASCII ':' is coloured, so for "Type:VIP" the span
			// covers indices 5 to 8. With no colon, lastIndexOf returns -1, the span starts at 0
			// and the whole line is coloured. A full-width colon does not count as a colon here.
			int index = fullText.lastIndexOf(":");
			spannableString.setSpan(new ForegroundColorSpan(color), index + 1, fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spannableString);
		}
	}
}
