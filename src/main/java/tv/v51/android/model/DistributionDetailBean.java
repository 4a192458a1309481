/*
 * Groups one shop bean and one product bean with the fenxiaosuccess string.
 */
package tv.v51.android.model;

/**
 * 分销商店铺和分销商品详情
 */
public class DistributionDetailBean {
    public DistributionShopBean distributorinfo;
    public DistributionProductBean distributorproduct;
    public String fenxiaosuccess;
}
