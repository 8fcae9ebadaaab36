/*
 * Robolectric tests of the platform-choice login dialog, from loginWithUi through to the result
 * that reaches its callback. Each test collects callback results in results, while heard receives
 * every login notice that TestHost records, so a test can wait on heard and then check whether the
 * callback also fired. The tests cover a button click, a wrong and then a right SMS code,
 * cancelling, a config with no usable platform, and a missing activity.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ysdk.TestHost;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKInnerApi;
import com.tencent.ysdk.shell.libware.ui.view.LoginButtonView;
import com.tencent.ysdk.shell.libware.ui.view.LoginMarginView;
import com.tencent.ysdk.stub.backend.PhoneRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginUiTest {
    /**
     * Results handed to the callback passed to loginWithUi.
     */
    private final List<UserLoginRet> results = new ArrayList<>();
    /**
     * Notices recorded through TestHost; these arrive even when the callback stays silent, as
     * after a wrong SMS code.
     */
    private final List<UserLoginRet> heard = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestHost.start();
        TestHost.recordLogins(heard);
    }

    /**
     * Opens the dialog, idles the main looper so it is shown, checks that the window has no title
     * bar, and returns the first child of the content view, which holds the platform buttons.
     */
    private ViewGroup showDialog(ePlatform... platforms) {
        YSDKInnerApi.loginWithUi(new YsdkLoginConfig(platforms), activity, results::add);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void dialogOffersTheKnownPlatformsAndAClickLogsIn() throws Exception {
        ViewGroup root = showDialog(ePlatform.WX, ePlatform.Guest, ePlatform.QQ);
        // Three platforms give three children: Guest becomes a LoginMarginView spacer between the
        // WX and QQ buttons instead of a button.
        assertEquals(3, root.getChildCount());
        assertTrue(root.getChildAt(1) instanceof LoginMarginView);
        // Index 1 is the spacer, so its empty name is never read; the loop only visits indices 0
        // and 2.
        String[] names = {"WX", "", "QQ"};
        for (int i = 0; i < 3; i += 2) {
            LoginButtonView button = (LoginButtonView) root.getChildAt(i);
            assertNotNull(button.getBackground());
            assertNotNull(((ImageView) button.getChildAt(0)).getDrawable());
            assertEquals(names[i], ((TextView) button.getChildAt(1)).getText().toString());
        }

        // The click closes the dialog at once, but the login completes later, so the test waits on
        // heard before it reads results.
        root.getChildAt(0).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestHost.await(() -> !heard.isEmpty());
        UserLoginRet ret = results.get(0);
        assertEquals(0, ret.ret);
        assertEquals(ePlatform.WX.val(), ret.platform);
        assertFalse(ret.open_id.isEmpty());
        assertEquals(ret.open_id, heard.get(0).open_id);
    }

    @Test
    public void aWrongSmsCodeLeavesTheCallbackWaitingForTheLogin() throws Exception {
        // Picking Phone swaps the platform dialog for the phone dialog, which becomes the latest
        // dialog once the looper is idled.
        showDialog(ePlatform.Phone).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Dialog phone = ShadowDialog.getLatestDialog();
        TextView tip = phone.findViewById(ResUtil.getId("com_tencent_ysdk_phone_tip"));
        TextView code = phone.findViewById(ResUtil.getId("com_tencent_ysdk_phone_code"));
        ((TextView) phone.findViewById(ResUtil.getId("com_tencent_ysdk_phone_number"))).setText("13900000000");
        phone.findViewById(ResUtil.getId("com_tencent_ysdk_phone_send")).performClick();
        TestHost.await(() -> tip.getText().toString().startsWith("验证码已发送"));
        String right = PhoneRoutes.inbox("13900000000");
        // Picks a code that is sure to differ from the one sent: if the inbox holds 000000 the
        // wrong code is 000001, otherwise it is 000000.
        code.setText(right.equals("000000") ? "000001" : "000000");
        phone.findViewById(ResUtil.getId("com_tencent_ysdk_phone_login_button")).performClick();
        TestHost.await(() -> !heard.isEmpty());
        // A failed code produces a notice but leaves the callback pending, so the same dialog can
        // still retry.
        assertTrue(results.isEmpty());

        code.setText(right);
        phone.findViewById(ResUtil.getId("com_tencent_ysdk_phone_login_button")).performClick();
        // The second notice is the successful one, and it is the only result the callback
        // receives.
        TestHost.await(() -> heard.size() == 2);
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).ret);
    }

    @Test
    public void closingTheDialogCancels() {
        showDialog(ePlatform.QQ, ePlatform.Phone);
        // Cancelling the dialog itself, without clicking any button, must still answer the
        // callback.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, results.size());
        assertEquals(1001, results.get(0).flag);
    }

    @Test
    public void aConfigWithNoKnownPlatformFailsWithoutADialog() {
        // Guest alone leaves no button to offer, so the call fails with ret 1 and flag 8004 and
        // never shows a dialog.
        YSDKInnerApi.loginWithUi(new YsdkLoginConfig(ePlatform.Guest), activity, results::add);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, results.get(0).ret);
        assertEquals(8004, results.get(0).flag);
    }

    @Test
    public void withoutAnActivityTheUiClosesAndTheCallbackHearsCancel() {
        // No looper idle is needed: with a null activity the callback is answered during the call
        // itself.
        YSDKInnerApi.loginWithUi(new YsdkLoginConfig(ePlatform.QQ), null, results::add);
        assertEquals(1001, results.get(0).flag);
    }
}
