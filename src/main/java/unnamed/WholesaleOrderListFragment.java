/*
 * Lists orders page by page with pull-to-refresh and lets the user pay for, cancel or confirm
 * receipt of an order from its row. It follows the same path as OrderListFragment, with a
 * PagedListPresenter and its own request names. Each row carries exactly one product section, and
 * that section is reused across binds. Cancelling deletes at once, and results change the
 * adapter's list or an item's success field before redrawing.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.UserApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.WholesaleOrderBean;
import tv.v51.android.model.WholesaleOrderListBean;
import tv.v51.android.presenter.PagedListPresenter;
import tv.v51.android.presenter.PayPresenter;
import tv.v51.android.ui.mine.order.OrderDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

public class WholesaleOrderListFragment extends LazyFragment {

	private CommonLayout commonLayout;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private WholesaleOrderAdapter adapter;

	/**
	 * Its success and failure overrides let the base class handle the reply first and then stop
	 * the refresh spinner, which nothing else turns off.
	 */
	private PagedListPresenter<WholesaleOrderListBean, WholesaleOrderBean> orderPresenter = new PagedListPresenter<WholesaleOrderListBean, WholesaleOrderBean>() {

		@Override public void onLoadMore() {
			// Sends the session token and the current pageIndex, and the presenter is its own
			// callback.
			UserApi.request("userpifaguanli", this, UserSession.getInstance().getToken(WholesaleOrderListFragment.this.getContext()), pageIndex);
		}


		@Override public void onSuccess(WholesaleOrderListBean wholesaleOrderListBean) {
			super.onSuccess(wholesaleOrderListBean);
			refreshLayout.setRefreshing(false);
		}


		@Override public void onFailure(ApiError error) {
			super.onFailure(error);
			refreshLayout.setRefreshing(false);
		}
	};

	public static WholesaleOrderListFragment newInstance() {
		return new WholesaleOrderListFragment();
	}

	/**
	 * This uses the same layout ids as OrderListFragment. The adapter gets no commonLayout, so it
	 * cannot switch to the empty view itself.
	 */
	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_refreshable_recycle_view, container, false);
		commonLayout = ViewFinder.find(view, R.id.common_layout);
		commonLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_ededed));
		refreshLayout = ViewFinder.find(view, R.id.common_content);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				// Only the presenter state is reset. The spinner clears in the success or failure
				// override.
				orderPresenter.resetState();
			}
		});

		recyclerView = ViewFinder.find(view, R.id.recycler_view);
		recyclerView.addItemDecoration(new DividerDecoration(getContext(), 8));
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new WholesaleOrderAdapter(getActivity());
		recyclerView.setAdapter(adapter);
		return view;
	}

	@Override public void initData() {
		setDataInitialized(true);
		// The data is marked initialized first, then the presenter loads into the adapter and
		// drives commonLayout's states.
		orderPresenter.load(commonLayout, recyclerView, adapter);
	}

	@Override public void cancelInit() {

	}

	/**
	 * Binds one order per row. Each callback and payment presenter field holds only the latest
	 * request of its kind, and every click replaces it.
	 */
	private static class WholesaleOrderAdapter extends BaseRecyclerAdapter<WholesaleOrderBean> {
		private BaseApiCallback<Void> deleteRequest;
		private BaseApiCallback<Void> confirmRequest;
		private Activity activity;
		private PayPresenter paymentPresenter;

		public WholesaleOrderAdapter(Activity context) {
			super(context, R.layout.item_order_manage);
			this.activity = context;
		}

		/**
		 * Uses the same four success codes as the shop order list: null or "0", then "1", "2" and
		 * "3". Any other code leaves the recycled row's earlier status and buttons in place. The
		 * title comes from jingxiaoshangname.
		 */
		@Override protected void bindItem(ViewHolder holder, final WholesaleOrderBean item, final int position) {
			TextView orderName = holder.getView(R.id.tv_order_name);
			TextView orderStatus = holder.getView(R.id.tv_order_status);

			Button itemLeftButton = holder.getView(R.id.btn_left);
			Button itemMiddleButton = holder.getView(R.id.btn_middle);
			Button itemRightButton = holder.getView(R.id.btn_right);

			orderName.setText(item.jingxiaoshangname);
			if (item.success == null || "0".equals(item.success)) { // 未支付
				orderStatus.setText(R.string.mine_order_detail_status_unpay);
				itemMiddleButton.setVisibility(View.VISIBLE);
				itemMiddleButton.setText(R.string.mine_order_detail_pay_now);
				itemMiddleButton.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// A null pay field is sent as "0", together with the order code and price.
						String payAmount = item.pay == null ? "0" : item.pay;
						paymentPresenter = new PayPresenter(activity, payAmount, item.ordercode, item.price);
						paymentPresenter.setCallback(new PayPresenter.PayCallback() {
							@Override public void onSuccess() {
								// Marks the item paid in place and redraws its bind-time row, so
								// it rebinds through the "1" branch with both action buttons
								// hidden.
								item.success = "1";
								notifyItemChanged(position);
							}


							@Override public void onCancel2() {

							}


							@Override public void onFailure() {

							}
						});
						paymentPresenter.pay();
					}
				});

				itemRightButton.setVisibility(View.VISIBLE);
				itemRightButton.setText(R.string.mine_order_manage_order_cancel);
				itemRightButton.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// Cancel deletes at once. Unlike the shop order list, there is no confirm
						// dialog.
						deleteOrder(position, item);
					}
				});
			} else if ("1".equals(item.success)) { // 未发货
				orderStatus.setText(R.string.mine_order_detail_status_payed);

				itemMiddleButton.setVisibility(View.GONE);
				itemRightButton.setVisibility(View.GONE);

			} else if ("2".equals(item.success)) { // 未收货
				orderStatus.setText(R.string.mine_order_detail_status_sended);

				itemMiddleButton.setVisibility(View.VISIBLE);
				itemRightButton.setVisibility(View.GONE);

				itemMiddleButton.setText(R.string.mine_order_detail_confirm_receive);
				itemMiddleButton.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// Receipt is confirmed straight to the server, with no dialog.
						confirmReceipt(position, item);
					}
				});

			} else if ("3".equals(item.success)) {
				orderStatus.setText(R.string.mine_order_detail_status_finish);

				itemMiddleButton.setVisibility(View.GONE);
				itemRightButton.setVisibility(View.GONE);
			}

			itemLeftButton.setText(R.string.mine_order_detail_cat);
			itemLeftButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// This list passes true where OrderListFragment passes false.
					OrderDetailActivity.start(context, item.id, true);
				}
			});

			// 添加商品行
			final ViewGroup orderLayout = holder.getView(R.id.ll_product_detail);

			View orderView;
			// The section is built once per holder and refilled on later binds. An empty container
			// gets one inflated section at index -1, which addView treats as append. Otherwise
			// child 0 is reused, so nothing is added on rebind.
			if (orderLayout.getChildCount() <= 0) {
				orderView = LayoutInflater.from(context).inflate(R.layout.section_order_manage_order, orderLayout, false);
				orderLayout.addView(orderView, orderLayout.getChildCount() - 1);
			} else {
				orderView = orderLayout.getChildAt(0);
			}

			ImageView productAvatar = ViewFinder.find(orderView, R.id.iv_product_avatar);
			TextView productName = ViewFinder.find(orderView, R.id.tv_product_name);
			TextView productTotalPrice = ViewFinder.find(orderView, R.id.tv_product_total_price);
			TextView productPrice = ViewFinder.find(orderView, R.id.tv_product_price);
			TextView productCount = ViewFinder.find(orderView, R.id.tv_product_count);
			TextView productPostage = ViewFinder.find(orderView, R.id.tv_product_postage);
			TextView orderTime = ViewFinder.find(orderView, R.id.tv_order_time_content);
			TextView orderNumber = ViewFinder.find(orderView, R.id.tv_order_number_content);

			// 填充订单内容
			ImageLoader.getInstance().loadImage(productAvatar, ImageUrlBuilder.build(item.proimg));
			// The product line shows item.shopname, while the row title above uses
			// jingxiaoshangname.
			productName.setText(item.shopname);
			// The total is shown from item.totalprice as sent, not computed from price and num.
			productTotalPrice.setText(context.getString(R.string.common_money, item.totalprice));
			productPrice.setText(context.getString(R.string.common_money, item.price));
			// A null num is displayed as "1", and no calculation here depends on it.
			String num = item.num == null ? "1" : item.num;
			productCount.setText(num);
			productPostage.setText(context.getString(R.string.common_money, item.postage));
			// creat_time is shown as received, with no seconds-to-milliseconds conversion or
			// formatting.
			orderTime.setText(item.creat_time);
			orderNumber.setText(item.ordercode);

			productAvatar.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
				}
			});
		}


		// 批发订单删除
		private void deleteOrder(final int position, final WholesaleOrderBean item) {
			// Deletes on the server with the session token and the order id. The local list
			// changes only on success.
			deleteRequest = new BaseApiCallback<Void>((Activity) context, "") {
				@Override public void onSuccess(Void data) {
					super.onSuccess(data);
					// Removes by item rather than the bind-time position, and redraws the whole
					// list. The empty view is not switched here.
					WholesaleOrderAdapter.this.data.remove(item);
					notifyDataSetChanged();
				}
			};

			String token = UserSession.getInstance().getToken(context);
			UserApi.request("delpifainfo", deleteRequest, token, item.id);
		}

		// 批发订单-确认收货
		private void confirmReceipt(final int position, final WholesaleOrderBean item) {
			// On success the item is marked "3" in place and its bind-time row is redrawn with the
			// finished status and no action buttons.
			confirmRequest = new BaseApiCallback<Void>((Activity) context, "") {
				@Override public void onSuccess(Void data) {
					super.onSuccess(data);
					item.success = "3";
					notifyItemChanged(position);
				}
			};

			String token = UserSession.getInstance().getToken(context);
			UserApi.request("pifasuccessok", confirmRequest, token, item.id);
		}
	}
}
