/*
 * Robolectric tests that launch the PopStar activity through the manifest's launcher intent, then
 * drive it the way the game would: by static calls and by messages through
 * AndroidNDKHelper.RecieveCppMessage, which calls the registered receiver's public method of that
 * name by reflection. Outcomes are read back from Log output. EgamePay.pay logs the requested
 * alias, and SendMessageWithParameters logs what goes to the native side; the helpers below
 * collect both from ShadowLog. Pay answers are posted to the main looper, so tests idle it before
 * checking. The paid flag is static and is cleared after each test.
 */
package com.xxx.xmxxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.egame.terminal.paysdk.EgamePay;

import com.easyndk.classes.AndroidNDKHelper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PopStarTest {

    /**
     * A fresh activity is built by start() before every test.
     */
    private PopStar activity;

    /** Starts the app as Android does: the launcher activity named in the manifest. */
    @Before
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher activity is not PopStar, since every test relies
        // on it.
        assertEquals(PopStar.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(PopStar.class, launch).setup().get();
    }

    @After
    public void unpaid() {
        // EgamePay.paid is static, so a test's setPaid(true) would otherwise carry into later
        // tests that expect purchases to fail.
        EgamePay.setPaid(false);
    }

    /** The messages logged under the tag that start with the prefix, the prefix cut off. */
    private static List<String> logged(String tag, String prefix) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // An empty prefix keeps every message for the tag.
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    /** What the app sent to the native side, as the NDK bridge logged it. */
    private static List<String> sentToNative() {
        // The bridge logs "methodName params", so entries read like "purchaseFailed {...}".
        return logged("AndroidNDKHelper", "");
    }

    /** The pay aliases the pay SDK was asked for. */
    private static List<String> paidAliases() {
        return logged("EgamePay", "pay ");
    }

    private static void idle() {
        // Runs runnables waiting on the main looper, including the pay answer that EgamePay.pay
        // posts instead of calling back at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheEngineViewAndKeepsTheScreenOn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(activity.isResumed());
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertSame(activity, PopStar.getContext());
    }

    @Test
    public void purchaseFromStaticCallFailsUnpaidWithItsCodeAndPrice() {
        PopStar.purchase("3", "600");
        idle();
        // Unpaid by default, so the answer is payFailed; item code "3" is expected to map to alias
        // TOOL3.
        assertEquals(List.of("TOOL3"), paidAliases());
        assertEquals(List.of("purchaseFailed {\"itemCode\":\"3\",\"price\":\"600\"}"), sentToNative());
    }

    @Test
    public void purchaseMessageSucceedsWhenPaidAndOutOfRangeCodePaysTool1() throws Exception {
        EgamePay.setPaid(true);
        // Goes through the bridge's reflection path to a public purchase(JSONObject) on the
        // receiver, as the native side would.
        AndroidNDKHelper.RecieveCppMessage("purchase",
                new JSONObject("{\"itemCode\":\"15\",\"price\":\"200\",\"pointNum\":\"5\"}"));
        idle();
        assertEquals(List.of("TOOL1"), paidAliases());
        // Code "15" is expected to fall back to TOOL1, and the reply echoes only itemCode and
        // price, dropping pointNum.
        assertEquals(List.of("purchaseSuccess {\"itemCode\":\"15\",\"price\":\"200\"}"), sentToNative());
    }

    @Test
    public void secondPurchaseBeforeTheAnswerIsIgnored() {
        PopStar.purchase("2", "400");
        // Issued while the first answer is still queued, so it is expected to be dropped: one
        // alias logged, one native reply.
        PopStar.purchase("4", "800");
        idle();
        assertEquals(List.of("TOOL2"), paidAliases());
        assertEquals(1, sentToNative().size());
        // Once the first answer has been handled, a new purchase goes through again.
        PopStar.purchase("5", "1000");
        idle();
        assertEquals(List.of("TOOL2", "TOOL5"), paidAliases());
    }

    @Test
    public void userIdIsStoredAndAnEmptyOneIsNot() throws Exception {
        SharedPreferences prefs = activity.getSharedPreferences("kxbb", Context.MODE_PRIVATE);
        AndroidNDKHelper.RecieveCppMessage("getUserId", new JSONObject("{\"userid\":\"\"}"));
        // An empty userid must leave the key absent, not stored as "".
        assertNull(prefs.getString("userid", null));
        AndroidNDKHelper.RecieveCppMessage("getUserId", new JSONObject("{\"userid\":\"u42\"}"));
        assertEquals("u42", prefs.getString("userid", null));
    }

    @Test
    public void quitShowsTheExitDialogAndCancelKeepsTheGame() {
        PopStar.quitGame();
        idle();
        // The latest dialog is the one EgamePay.exit built; its negative button calls the
        // listener's cancel().
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void moreGameAsksThePaySdkWithTheActivity() {
        PopStar.moreGame();
        // EgamePay.moreGame logs the activity's toString, so that string identifies which activity
        // was passed.
        assertEquals(List.of(activity.toString()), logged("EgamePay", "moreGame "));
    }

    @Test
    public void infoQueries() {
        // BASIC_ISO_DATE gives digits only, e.g. 20240131 for 31 January 2024.
        assertEquals(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), PopStar.getSystemDate());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), PopStar.getSystemVersion());
        assertEquals(Build.MODEL, PopStar.getDeviceInf());
        assertEquals("3", PopStar.getUserId_2());
        assertEquals("-1.0,-1.0", PopStar.getLocation());
        assertEquals("12_zhiyifu_30", PopStar.getChannelId());
    }

    @Test
    public void readsATextAssetAsUtf8AndAMissingOneAsEmpty() {
        assertEquals("星星消除\n", activity.getFromAssets("hello.txt"));
        // A missing asset is expected to yield an empty string rather than an exception.
        assertEquals("", activity.getFromAssets("missing.txt"));
    }
}
