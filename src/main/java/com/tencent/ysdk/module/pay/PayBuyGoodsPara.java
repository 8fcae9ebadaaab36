package com.tencent.ysdk.module.pay;

/**
 * The arguments of one buyGoods call.
 */
public class PayBuyGoodsPara {
    public String offerId = "";
    public String zoneId = "";
    /**
     * Starts null; the strings start empty, not null.
     */
    public PayItem payItem;
    public boolean isCanChange;
    public String metaData = "";
}
