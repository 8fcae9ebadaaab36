package com.tencent.ysdk.module.pay;

/**
 * A good to buy: its id, name, description, unit price (in the game currency's cents) and count.
 */
public class PayItem {
    public String id = "";
    public String name = "";
    public String desc = "";
    public int price;
    /**
     * num starts at 1 and price at 0.
     */
    public int num = 1;
}
