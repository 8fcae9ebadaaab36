/*
 * Turns a game's purchase call into an order map for BillingService.order and reports billing's
 * answer to the PayListener as a PayRet. The item-based calls encode the item into a product id
 * and charge price times count. The metaData and recharge calls use SdkContext's offer id and
 * amount 0. Every order takes its openid, pf and pfkey from the current login record.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.stub.billing.BillingService;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds orders from the game's arguments and the login record (the buyer) and hands them to
 * billing; the PayListener hears billing's answer.
 */
public class PayManager {
    private static final PayManager instance = new PayManager();

    public static PayManager getInstance() {
        return instance;
    }

    /**
     * The product id carries the logged-in user's open id, while the amount comes from the item.
     */
    public void buyGoods(PayBuyGoodsPara para, PayListener listener) {
        String productId = getPayProductId(para.isCanChange, para.payItem, buyer().open_id, para.zoneId);
        order(para.offerId, productId, amount(para.payItem), para.zoneId, para.metaData, "", listener);
    }

    public void buyGoods(String offerId, PayItem payItem, String openId, byte[] businessData, boolean isCanChange,
            String zoneId, String metaData, PayListener listener) {
        String productId = getPayProductId(isCanChange, payItem, openId, zoneId);
        order(offerId, productId, amount(payItem), zoneId, metaData, "", listener);
    }

    /**
     * Buys the goods the game's server put in metaData.
     */
    public void buyGoods(String openId, String openKey, boolean isCanChange, byte[] metaData, String zoneId,
            PayListener listener) {
        order(SdkContext.getInstance().getOfferId(), new String(metaData), 0, zoneId, "", openKey, listener);
    }

    /**
     * Recharges game currency; the amount is left to the user.
     */
    public void recharge(String openId, String openKey, boolean isCanChange, byte[] metaData, String zoneId,
            PayListener listener) {
        order(SdkContext.getInstance().getOfferId(), "recharge", 0, zoneId, new String(metaData), openKey, listener);
    }

    /**
     * Joins the fields with "*". For example, id "gem", price 10, num 3, zone "1", changeable,
     * open id "u1" gives "gem*10*3*1*1*u1".
     */
    public String getPayProductId(boolean isCanChange, PayItem payItem, String openId, String zoneId) {
        return payItem.id + "*" + payItem.price + "*" + payItem.num + "*" + zoneId + "*" + (isCanChange ? 1 : 0)
                + "*" + openId;
    }

    /**
     * Computes price times count in int arithmetic, so 10 and 3 give 30.
     */
    private static int amount(PayItem payItem) {
        return payItem.price * payItem.num;
    }

    /**
     * The logged-in record; without a login its open id is empty, so the order has no buyer.
     */
    private static UserLoginRet buyer() {
        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        // A record whose ret is not 0 is swapped for a fresh UserLoginRet, so a failed login's
        // fields never reach the order.
        if (record.ret != 0) {
            record = new UserLoginRet();
        }
        return record;
    }

    private void order(String offerId, String productId, int amount, String zoneId, String metaData, String openKey,
            PayListener listener) {
        UserLoginRet buyer = buyer();
        Map<String, String> order = new HashMap<>();
        order.put("offerid", offerId);
        order.put("productid", productId);
        order.put("amount", String.valueOf(amount));
        order.put("zoneid", zoneId);
        order.put("metadata", metaData);
        order.put("openid", buyer.open_id);
        order.put("openkey", openKey);
        order.put("pf", buyer.pf);
        order.put("pfkey", buyer.pf_key);
        // NO_BUYER becomes ret 1 with flag 4001. PAID becomes payState paid, and any other answer
        // becomes unpaid, with ret left at the new PayRet's default.
        int answer = BillingService.order(order);
        PayRet ret = new PayRet();
        ret.productId = productId;
        if (answer == BillingService.NO_BUYER) {
            ret.ret = 1;
            ret.flag = 4001;
            ret.msg = "no buyer: the user is not logged in";
        } else {
            ret.payState = answer == BillingService.PAID ? PayRet.PAYSTATE_PAID : PayRet.PAYSTATE_UNPAID;
            ret.msg = answer == BillingService.PAID ? "paid" : "unpaid";
        }
        YsdkLogger.info("YSDK_PAY", ret);
        // The listener is called on the caller's thread before order returns, so every buy and
        // recharge call has already reported by the time it returns.
        listener.OnPayNotify(ret);
    }
}
