/*
 * Shows the user's shop orders as a paged list with pull-to-refresh, and lets the user pay for,
 * cancel or confirm receipt of an order from its row. onCreateView builds the views, and initData
 * then hands the empty-state layout, recycler and adapter to a ListPresenter. That presenter's
 * onLoadMore requests a page with the session token and its pageIndex. OrderAdapter picks a status
 * text and the visible buttons from each order's success code, and it adds one product section per
 * dede entry, or one section built from the order's own fields. Payment, cancel and receipt
 * results change the adapter's list or an item's success field and redraw rows in place rather
 * than reloading the page.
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

import java.util.List;
import java.util.Locale;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.SearchApi;
import tv.v51.android.api.UserApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.MyOrderBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.PayPresenter;
import tv.v51.android.ui.mine.order.OrderDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.ConfirmDialog;
import tv.v51.android.view.DividerDecoration;

public class OrderListFragment extends LazyFragment {

	private CommonLayout commonLayout;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private OrderAdapter adapter;

	/**
	 * Both initData and the refresh listener drive this loader. Its success and failure overrides
	 * let the base presenter handle the result first and then stop the pull-to-refresh spinner,
	 * which no other code turns off.
	 */
	private ListPresenter<MyOrderBean> orderPresenter = new ListPresenter<MyOrderBean>(Integer.MIN_VALUE) {

		@Override public void onLoadMore() {
			// Requests one page with the session token and the presenter's current pageIndex. The
			// presenter passes itself as the callback, so the reply arrives in onSuccess or
			// onFailure below.
			SearchApi.request("userorderguanli", this, UserSession.getInstance().getToken(OrderListFragment.this.getContext()), pageIndex);
		}


		@Override public void onSuccess(List<MyOrderBean> myOrderBeen) {
			super.onSuccess(myOrderBeen);
			// This relies on onCreateView having assigned refreshLayout before any page reply
			// arrives.
			refreshLayout.setRefreshing(false);
		}


		@Override public void onFailure(ApiError error) {
			super.onFailure(error);
			refreshLayout.setRefreshing(false);
		}
	};

	public static OrderListFragment newInstance() {
		return new OrderListFragment();
	}

	/**
	 * In this layout the SwipeRefreshLayout is found at common_content and the recycler at
	 * recycler_view. The adapter also receives commonLayout so that it can switch to the empty
	 * view once the last order is deleted.
	 */
	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_refreshable_recycle_view, container, false);
		commonLayout = ViewFinder.find(view, R.id.common_layout);
		commonLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_ededed));
		refreshLayout = ViewFinder.find(view, R.id.common_content);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				// Pulling down only resets the presenter's state. The spinner stays on until the
				// next success or failure callback clears it.
				orderPresenter.resetState();
			}
		});

		recyclerView = ViewFinder.find(view, R.id.recycler_view);
		recyclerView.addItemDecoration(new DividerDecoration(getContext(), 8));
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// The adapter gets getActivity() because it builds dialogs and payment presenters on that
		// activity and casts its context to Activity for API callbacks.
		adapter = new OrderAdapter(getActivity(), commonLayout);
		recyclerView.setAdapter(adapter);
		return view;
	}

	/**
	 * Marks the data as initialized first, then starts the first load so the presenter can fill
	 * the adapter and switch commonLayout's states.
	 */
	@Override public void initData() {
		setDataInitialized(true);
		orderPresenter.load(commonLayout, recyclerView, adapter);
	}

	@Override public void cancelInit() {

	}

	/**
	 * Binds one order per row. Each callback and presenter field holds only the most recent
	 * request of its kind, and every new click replaces it.
	 */
	public static class OrderAdapter extends BaseRecyclerAdapter<MyOrderBean> {
		private BaseApiCallback<Void> deleteRequest;
		private ConfirmDialog cancelDialog;
		private BaseApiCallback<Void> confirmRequest;
		private Activity activity;
		private CommonLayout commonLayout;
		private PayPresenter paymentPresenter;

		public OrderAdapter(Activity context, CommonLayout commonLayout) {
			super(context, R.layout.item_order_manage);
			this.activity = context;
			this.commonLayout = commonLayout;
		}

		/**
		 * A null or "0" success code shows pay and cancel, "1" hides both buttons, "2" shows
		 * confirm receipt and "3" hides both. Any other value matches no branch, so a recycled row
		 * keeps the status text and buttons from its previous bind. The detail button and the
		 * product sections are set for every row.
		 */
		@Override protected void bindItem(ViewHolder holder, final MyOrderBean item, final int position) {
			TextView orderName = holder.getView(R.id.tv_order_name);
			TextView orderStatus = holder.getView(R.id.tv_order_status);

			Button itemLeftButton = holder.getView(R.id.btn_left);
			Button itemMiddleButton = holder.getView(R.id.btn_middle);
			Button itemRightButton = holder.getView(R.id.btn_right);

			if (null != item.shop_name) {
				orderName.setText(item.shop_name.shop_name);
			}

			if (item.success == null || "0".equals(item.success)) { // 未支付
				orderStatus.setText(R.string.mine_order_detail_status_unpay);

				itemMiddleButton.setVisibility(View.VISIBLE);
				itemMiddleButton.setText(R.string.mine_order_detail_pay_now);
				itemMiddleButton.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// A null pay field is sent as "0". The ordercode and price go to the
						// payment presenter as they are.
						String payAmount = item.pay == null ? "0" : item.pay;
						paymentPresenter = new PayPresenter(activity, payAmount, item.ordercode, item.price);
						paymentPresenter.setCallback(new PayPresenter.PayCallback() {
							@Override public void onSuccess() {
								// Marks the item paid in place and redraws the row at its
								// bind-time position. The row then rebinds through the "1" branch
								// with both action buttons hidden, and no reload is needed.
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
						// One confirm dialog is created lazily and reused by all rows. Its
						// listener is attached on every click, so a confirm deletes the
						// position and item of the row that opened it.
						if (cancelDialog == null) {
							cancelDialog = new ConfirmDialog(activity, activity.getString(R.string.common_dialog_title), activity.getString(R.string.cancel_order_confirm));
						}
						cancelDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
							@Override public void onConfirm() {
								cancelDialog.dismiss();
								deleteOrder(position, item);
							}


							@Override public void onCancel() {
								cancelDialog.dismiss();
							}
						});
						// Stops a second show while the shared dialog is open. The listener was
						// already replaced above, so a confirm acts on the row tapped last.
						if (!cancelDialog.isShowing()) {
							cancelDialog.show();
						}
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

			// The left button opens the order details whatever the status. This list passes false
			// where the wholesale list passes true.
			itemLeftButton.setText(R.string.mine_order_detail_cat);
			itemLeftButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					OrderDetailActivity.start(context, item.id, false);
				}
			});

			// 添加商品行
			final ViewGroup orderLayout = holder.getView(R.id.ll_product_detail);
			// A recycled row may still hold sections from another order, so they are removed
			// before this order's sections are added.
			orderLayout.removeAllViews();

			if (item.dede != null) {
				for (MyOrderBean.DedeBean dedeBean : item.dede) {
					View orderView = LayoutInflater.from(context).inflate(R.layout.section_order_manage_order, orderLayout, false);
					// Each section is appended after the previous ones, keeping the order of dede.
					orderLayout.addView(orderView);

					ImageView productAvatar = ViewFinder.find(orderView, R.id.iv_product_avatar);
					TextView productName = ViewFinder.find(orderView, R.id.tv_product_name);
					TextView productTotalPrice = ViewFinder.find(orderView, R.id.tv_product_total_price);
					TextView productPrice = ViewFinder.find(orderView, R.id.tv_product_price);
					TextView productCount = ViewFinder.find(orderView, R.id.tv_product_count);
					TextView productPostage = ViewFinder.find(orderView, R.id.tv_product_postage);
					TextView orderTime = ViewFinder.find(orderView, R.id.tv_order_time_content);
					TextView orderNumber = ViewFinder.find(orderView, R.id.tv_order_number_content);

					// 填充订单内容
					ImageLoader.getInstance().loadImage(productAvatar, ImageUrlBuilder.build(dedeBean.proimg));
					productName.setText(dedeBean.proname);
					float pricef = IntUtils.parseFloat(dedeBean.price);
					int numi = dedeBean.num == null ? 1 : IntUtils.parseInt(dedeBean.num);
					// The row total is price times quantity, formatted with two decimals. For
					// price "12.5" and num "3" the result is 37.5, shown as "37.50".
					// Locale.ENGLISH keeps '.' as the decimal separator on any device locale.
					String s = String.format(Locale.ENGLISH, "%.2f", pricef * numi);
					productTotalPrice.setText(context.getString(R.string.common_money, s));
					// Unit price and postage are shown as received, not reformatted.
					productPrice.setText(context.getString(R.string.common_money, dedeBean.price));
					// A null quantity shows as "1" and counts as 1 in the total above.
					String num = dedeBean.num == null ? "1" : dedeBean.num;
					productCount.setText(num);
					productPostage.setText(context.getString(R.string.common_money, dedeBean.postage));

					// 格式化创建时间
					orderTime.setText(IntUtils.formatTime(IntUtils.parseLong(item.creat_time) * 1000L));
					// The creation time set just above treats creat_time as seconds and multiplies
					// it by 1000L in long arithmetic to get milliseconds, so 1500000000 becomes
					// 1500000000000.
					orderNumber.setText(item.ordercode);

					productAvatar.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
						}
					});
				}
			} else {
				View orderView = LayoutInflater.from(context).inflate(R.layout.section_order_manage_order, orderLayout, false);
				// With no dede list, one section is built from the order's own fields. The
				// container was just emptied, so getChildCount() - 1 is -1, and ViewGroup.addView
				// treats -1 as append at the end.
				orderLayout.addView(orderView, orderLayout.getChildCount() - 1);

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
				productName.setText(item.proname);
				float pricef = IntUtils.parseFloat(item.price);
				// The total follows the same rule as the dede sections: the item's price times its
				// num, or times 1 when num is null.
				int numi = item.num == null ? 1 : IntUtils.parseInt(item.num);
				String s = String.format(Locale.ENGLISH, "%.2f", pricef * numi);
				productTotalPrice.setText(context.getString(R.string.common_money, s));
				productPrice.setText(context.getString(R.string.common_money, item.price));
				String num = item.num == null ? "1" : item.num;
				productCount.setText(num);
				productPostage.setText(context.getString(R.string.common_money, item.postage));

				// 格式化创建时间
				orderTime.setText(IntUtils.formatTime(IntUtils.parseLong(item.creat_time) * 1000L));
				orderNumber.setText(item.ordercode);

				productAvatar.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
					}
				});
			}
		}


		// 订单删除
		private void deleteOrder(final int position, final MyOrderBean item) {
			// Sends the delete request with the session token and the order id. The local list
			// changes only in onSuccess.
			deleteRequest = new BaseApiCallback<Void>((Activity) context, "") {
				@Override public void onSuccess(Void data) {
					super.onSuccess(data);
					// Removes by item rather than the bind-time position, so a shifted list still
					// loses the right order.
					OrderAdapter.this.data.remove(item);
					// When the last order goes, the shared commonLayout switches to its empty view
					// instead of redrawing an empty list.
					if (OrderAdapter.this.data.isEmpty()) {
						commonLayout.showEmpty();
					} else {
						notifyDataSetChanged();
					}
				}
			};

			String token = UserSession.getInstance().getToken(context);
			UserApi.request("delinfo", deleteRequest, token, item.id);
		}

		// 订单-确认收货
		private void confirmReceipt(final int position, final MyOrderBean item) {
			// Confirms receipt on the server. On success the item is marked "3" in place and its
			// bind-time row is redrawn, showing the finished status with both action buttons
			// hidden.
			confirmRequest = new BaseApiCallback<Void>((Activity) context, "") {
				@Override public void onSuccess(Void data) {
					super.onSuccess(data);
					item.success = "3";
					notifyItemChanged(position);
				}
			};

			String token = UserSession.getInstance().getToken(context);
			UserApi.request("successok", confirmRequest, token, item.id);
		}
	}
}
