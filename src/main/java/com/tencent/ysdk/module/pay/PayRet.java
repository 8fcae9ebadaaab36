package com.tencent.ysdk.module.pay;

/**
 * The result of an order: ret 0 when billing took it, then payState tells whether it was paid.
 */
public class PayRet {
    public static final int PAYSTATE_PAID = 0;
    public static final int PAYSTATE_UNPAID = 1;

    public int ret;
    public int flag;
    public String msg = "";
    /**
     * Starts unpaid, so a result never filled in reads as unpaid. It counts only when ret is 0.
     */
    public int payState = PAYSTATE_UNPAID;
    public String productId = "";

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", msg='" + msg + "', payState=" + payState
                + ", productId='" + productId + "'}";
    }
}
