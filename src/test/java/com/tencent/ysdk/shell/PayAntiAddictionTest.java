/*
 * Checks payment and anti-addiction calls against the BillingService and AntiAddictionRoutes
 * backends: BillingService keeps the orders it receives, and AntiAddictionRoutes holds the
 * certified users and the executed instructions. Payments use the logged-in user, whose open id,
 * pf and pf key are carried onto the order. Play sessions, visitor state and real-name
 * certification are followed through login, guest login, logout and JS bridge calls. Answers from
 * asynchronous calls land in copy-on-write lists and are awaited through TestHost.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.TestHost;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKInnerApi;
import com.tencent.ysdk.shell.framework.web.jsbridge.JsBridgeProxy;
import com.tencent.ysdk.stub.backend.AntiAddictionRoutes;
import com.tencent.ysdk.stub.billing.BillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayAntiAddictionTest {
    /**
     * Copy-on-write lists let callbacks append from any thread while the test polls them.
     */
    private final List<PayRet> pays = new CopyOnWriteArrayList<>();
    private final List<CertificationRect> certs = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestHost.start();
    }

    /**
     * Logs in with QQ, waits until the stored login record shows ret 0, and returns that record.
     */
    private UserLoginRet login() throws Exception {
        YSDKInnerApi.login(ePlatform.QQ);
        TestHost.await(() -> YSDKInnerApi.getLoginRecord().ret == 0);
        return YSDKInnerApi.getLoginRecord();
    }

    /**
     * A new item on each call: 2 units at price 6, which appears on the order as amount 12.
     */
    private static PayItem item() {
        PayItem item = new PayItem();
        item.id = "gem";
        item.price = 6;
        item.num = 2;
        return item;
    }

    /**
     * The newest order that BillingService has received.
     */
    private static Map<String, String> lastOrder() {
        List<Map<String, String>> orders = BillingService.getOrders();
        return orders.get(orders.size() - 1);
    }

    /**
     * Clears earlier answers first, so the wait is for this query's answer and not an old one.
     */
    private CertificationRect query() throws Exception {
        certs.clear();
        YSDKInnerApi.queryCertification(certs::add);
        TestHost.await(() -> !certs.isEmpty());
        return certs.get(0);
    }

    @Test
    public void payAfterLoginOrdersForTheUserAndHearsUnpaid() throws Exception {
        UserLoginRet user = login();
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.offerId = "offer";
        para.zoneId = "1";
        para.payItem = item();
        // No wait is needed here: buyGoods has already delivered its result by the time the next
        // line reads pays.
        YSDKInnerApi.buyGoods(para, pays::add);
        assertEquals(0, pays.get(0).ret);
        assertEquals(PayRet.PAYSTATE_UNPAID, pays.get(0).payState);
        // The product id equals the one getPayProductId builds from the same item, open id and
        // zone 1.
        assertEquals(YSDKInnerApi.getPayProductId(false, item(), user.open_id, "1"), pays.get(0).productId);
        assertEquals("12", lastOrder().get("amount"));
        assertEquals(user.open_id, lastOrder().get("openid"));
        assertEquals(user.pf, lastOrder().get("pf"));
        assertEquals(user.pf_key, lastOrder().get("pfkey"));

        // The other buyGoods and recharge overloads are checked for what they carry through:
        // metadata onto the order, the goods bytes as the product id, and the fixed recharge
        // product id.
        YSDKInnerApi.buyGoods("offer", item(), user.open_id, null, true, "2", "meta", pays::add);
        assertEquals("meta", lastOrder().get("metadata"));
        YSDKInnerApi.buyGoods(user.open_id, "key", false, "goods-1".getBytes(), "3", pays::add);
        assertEquals("goods-1", pays.get(2).productId);
        YSDKInnerApi.recharge(user.open_id, "key", false, "m".getBytes(), "3", pays::add);
        assertEquals("recharge", lastOrder().get("productid"));
        assertEquals(PayRet.PAYSTATE_UNPAID, pays.get(3).payState);

        // Paid mode is switched back off in finally, so later orders are unpaid again even if this
        // call throws.
        BillingService.setPaid(true);
        try {
            YSDKInnerApi.buyGoods(para, pays::add);
        } finally {
            BillingService.setPaid(false);
        }
        assertEquals(PayRet.PAYSTATE_PAID, pays.get(4).payState);
    }

    @Test
    public void withoutLoginThereIsNoBuyerAndNoPlaySession() throws Exception {
        login();
        // Emptying the certified set makes the current user uncertified, which is why the query
        // reports false and visitor state is on.
        AntiAddictionRoutes.CERTIFIED.clear();
        assertFalse(query().certified);
        assertTrue(YSDKInnerApi.isVisitorState());
        // After a Guest login attempt no play session can start and visitor state is off.
        YSDKInnerApi.login(ePlatform.Guest);
        assertFalse(YSDKInnerApi.setAntiAddictGameStart());
        assertFalse(YSDKInnerApi.isVisitorState());
        login();
        query();
        // After logout, the query still answers, visitor state stays off, and both starting and
        // ending a session return false.
        YSDKInnerApi.logout();
        query();
        assertFalse(YSDKInnerApi.isVisitorState());
        assertFalse(YSDKInnerApi.setAntiAddictGameStart());
        assertFalse(YSDKInnerApi.setAntiAddictGameEnd());
        // Recharging with an empty open id and key fails straight away with ret 1 and flag 4001.
        YSDKInnerApi.recharge("", "", false, "m".getBytes(), "1", pays::add);
        assertEquals(1, pays.get(0).ret);
        assertEquals(4001, pays.get(0).flag);
    }

    @Test
    public void playSessionsBringInstructionsAndRealNameEndsTheVisitorState() throws Exception {
        UserLoginRet user = login();
        List<AntiAddictRet> instructions = new CopyOnWriteArrayList<>();
        List<String> closed = new CopyOnWriteArrayList<>();
        YSDKInnerApi.setAntiAddictLogEnable(true);
        YSDKInnerApi.setAntiAddictListener(instructions::add);
        YSDKInnerApi.setRegisterWindowCloseListener(() -> closed.add("closed"));
        // A zero visitor limit makes the session start produce the visitor time-limit instruction;
        // the limit goes back to 3600 in finally for other tests.
        AntiAddictionRoutes.visitorLimitSeconds = 0;
        try {
            assertTrue(YSDKInnerApi.setAntiAddictGameStart());
            TestHost.await(() -> !instructions.isEmpty());
        } finally {
            AntiAddictionRoutes.visitorLimitSeconds = 3600;
        }
        AntiAddictRet ret = instructions.get(0);
        assertEquals("visitor_time_limit", ret.ruleName);
        assertEquals(1, ret.type);
        assertTrue(YSDKInnerApi.isVisitorState());
        YSDKInnerApi.reportAntiAddictExecute(ret, 77L);
        // AntiAddictionRoutes records each execution as open id, rule name, type and the passed
        // value joined by spaces, here ending in 77.
        String executed = user.open_id + " visitor_time_limit 1 77";
        TestHost.await(() -> AntiAddictionRoutes.EXECUTED.contains(executed));

        CertificationRect rect = query();
        assertEquals(0, rect.ret);
        assertFalse(rect.certified);

        // Calling registerRealName through the JS bridge fires the window-close listener, ends
        // visitor state and makes the next query report certified.
        JsBridgeProxy bridge = new JsBridgeProxy(new WebView(activity), activity, 0);
        bridge.registerRealName(Uri.parse("jsb://registerRealName"), 1, "registerRealName", "cb");
        TestHost.await(() -> !closed.isEmpty());
        assertFalse(YSDKInnerApi.isVisitorState());
        assertTrue(query().certified);
        // visitorLogin closes the window a second time and puts the user back in visitor state,
        // after which the session started above can end.
        bridge.visitorLogin(Uri.parse("jsb://visitorLogin"), 2, "visitorLogin", "cb");
        assertEquals(2, closed.size());
        assertTrue(YSDKInnerApi.isVisitorState());
        assertTrue(YSDKInnerApi.setAntiAddictGameEnd());
    }
}
