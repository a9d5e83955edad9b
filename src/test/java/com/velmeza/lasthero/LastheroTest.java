/*
 * Robolectric tests that start the Lasthero activity with a fixed Android ID, device ID and SIM
 * serial, then call its static Lua-facing methods and check what reaches Lua. The Lua bridge and
 * YSDK billing here only log, so results are read back from ShadowLog. Values handed to a Lua
 * function id and its release appear under the Cocos2dxLuaJavaBridge tag, and purchase strings
 * appear under info1. A test that needs a particular billing answer queues it with
 * PayApi.answerNextPurchase before calling buy.
 */
package com.velmeza.lasthero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.tencent.ysdk.module.pay.PayApi;
import com.tencent.ysdk.module.pay.PayRet;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LastheroTest {
    private ActivityController<Lasthero> controller;
    private Lasthero activity;

    @Before
    public void launch() {
        Context app = RuntimeEnvironment.getApplication();
        // These three identifiers must be set before setup() creates the activity, because the
        // device-ID test rebuilds the expected UUID from exactly these strings.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber("89860000000000000001");
        // setup() drives the activity through create, start and resume, so the guest login has
        // already run when each test starts.
        controller = Robolectric.buildActivity(Lasthero.class).setup();
        activity = controller.get();
    }

    /** The value handed to Lua function id, which must then be released. */
    private static String lua(int id) {
        List<String> bridge = logs("Cocos2dxLuaJavaBridge");
        // The test fails here unless the id was released, so a value handed without a release does
        // not count.
        assertTrue("lua function " + id + " released", bridge.contains("lua function " + id + " released"));
        String handed = "lua function " + id + " <- ";
        String value = null;
        for (String message : bridge) {
            // The trailing " <- " keeps id 1 from matching the messages of id 10 or 12. If an id
            // is handed several values, the last one wins, and the result is null if it was
            // released without a value.
            if (message.startsWith(handed)) {
                value = message.substring(handed.length());
            }
        }
        return value;
    }

    /**
     * Returns the messages in the order they were logged, and an empty list when nothing was
     * logged under the tag.
     */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static String sha1(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        // "%040x" pads the positive BigInteger to 40 hex digits, so leading zero bytes of the
        // 20-byte digest are not dropped.
        return String.format("%040x", new BigInteger(1, digest));
    }

    @Test
    public void launchKeepsScreenOnLogsInAsGuestAndBuildsDeviceId() {
        assertTrue(activity.getApplication() instanceof CmgameApplication);
        assertSame(activity, Lasthero.s_instance);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        List<String> info = logs("info2");
        // Only the length of the second info2 message is checked: it must be longer than
        // "openid:", so a non-empty open id followed the guest login.
        assertTrue(info.toString(), info.contains("flag:0") && info.get(1).length() > "openid:".length());

        // The Android ID hash forms the high 64 bits. The device ID hash is shifted into the upper
        // half of the low 64 bits and the SIM serial hash is ORed in. Each int hash is
        // sign-extended when widened, so a negative SIM hash sets all 32 upper bits of the low
        // half to ones.
        String deviceId = new UUID("a1b2c3".hashCode(),
                ((long) "860000000000001".hashCode() << 32) | "89860000000000000001".hashCode()).toString();
        Lasthero.getUUID(4);
        assertEquals(deviceId, lua(4));
        // getLocalIpAddress is expected to return the same UUID string, and the later tests build
        // their isLogin answers from it.
        assertEquals(deviceId, Lasthero.getLocalIpAddress());
    }

    @Test
    public void answersVersionNetworkLoginAndTime() {
        Lasthero.getVer(1);
        Lasthero.isNetworkConn(2);
        Lasthero.isLogin(3);
        Lasthero.getTime(5);
        // Advancing the Robolectric clock by 7 seconds makes the two getTime answers differ by
        // exactly 7, so getTime must count in seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(7));
        Lasthero.getTime(6);
        assertEquals("1.0.3", lua(1));
        assertEquals("1", lua(2));
        // Online, isLogin reports channel 1102 together with the device UUID.
        assertEquals("{\"channel\":1102,\"returnvalue\":\"" + Lasthero.getLocalIpAddress() + "\"}", lua(3));
        assertEquals(7, Long.parseLong(lua(6)) - Long.parseLong(lua(5)));
    }

    @Test
    public void withoutNetworkAnswersOfflineAndNeverReachesBilling() {
        // A null active network is how the tests make the device offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Lasthero.isNetworkConn(2);
        Lasthero.isLogin(3);
        Lasthero.buy(1, 7, 42);
        assertEquals("0", lua(2));
        assertEquals("{\"channel\":-1,\"returnvalue\":\"" + Lasthero.getLocalIpAddress() + "\"}", lua(3));
        assertEquals("0", lua(7));
        // An empty info1 log means no product string was built, so buy stopped before billing.
        assertTrue(logs("info1").isEmpty());
    }

    @Test
    public void purchaseSignsTheProductAndIsUnpaidUnlessBillingSaysPaid() throws Exception {
        Lasthero.buy(1, 7, 42);
        String payItem = "3000000coin*250*1";
        String goodsMeta = "3000000金币*3000000金币";
        String[] fields = {payItem, goodsMeta, "midasExt", "YOUR_MIDAS_APP_KEY"};
        // The four strings are sorted in String order (UTF-16 units): "3000000coin*250*1", then
        // "3000000金币…" ('c' comes before 金), then "YOUR_MIDAS_APP_KEY" (capitals sort before lower
        // case), then "midasExt". The signature is the SHA-1 of them joined in that order.
        Arrays.sort(fields);
        String sig = sha1(fields[0] + fields[1] + fields[2] + fields[3]);
        assertEquals(Arrays.asList("sig:" + sig, "producId:payitem=" + payItem + "&goodsmeta=" + goodsMeta
                + "&app_metadata=midasExt&sig=" + sig), logs("info1"));
        // With nothing queued, the PayApi stub answers ret 0 and payState 1, and Lua gets "0" for
        // unpaid.
        assertEquals("0", lua(7));

        byte[] picture = activity.getResData("3000000coin");
        // ISO-8859-1 maps each byte to one char, so the PNG signature bytes 0x89 'P' 'N' 'G'
        // compare as text.
        assertEquals("\u0089PNG", new String(picture, 0, 4, "ISO-8859-1"));

        // A fresh PayRet has every field at 0 (ret 0, payState 0), and buy reports that as paid
        // with "1".
        PayRet paid = new PayRet();
        PayApi.getInstance().answerNextPurchase(paid);
        Lasthero.buy(4, 8, 42);
        assertEquals("1", lua(8));
    }

    @Test
    public void productTableSetsNameAndPriceOfEachGroup() {
        Lasthero.buy(4, 1, 42);
        Lasthero.buy(7, 2, 42);
        Lasthero.buy(10, 3, 42);
        // Each buy logs two info1 messages, sig and then producId, so indices 1, 3 and 5 are the
        // product strings for groups 4, 7 and 10.
        List<String> info = logs("info1");
        assertTrue(info.get(1).startsWith("producId:payitem=500diamond*250*1&goodsmeta=500钻石*500钻石&"));
        assertTrue(info.get(3).startsWith("producId:payitem=putong*300*1&goodsmeta=普通钻石卡*普通钻石卡&"));
        assertTrue(info.get(5).startsWith("producId:payitem=shouchong*60*1&goodsmeta=首充礼包*首充礼包&"));
    }

    @Test
    public void expiredLoginFailsThePurchaseAndLogsInAgain() {
        PayRet expired = new PayRet();
        expired.ret = 1;
        expired.flag = 3100;
        PayApi.getInstance().answerNextPurchase(expired);
        // Clearing the log first means any "flag:0" found afterwards must come from a new login
        // made inside buy, after billing answers ret 1 with flag 3100.
        ShadowLog.clear();
        Lasthero.buy(2, 9, 42);
        assertEquals("0", lua(9));
        assertTrue(logs("info2").contains("flag:0"));
    }

    @Test
    public void backKeyAsksBeforeExitAndCancelDismisses() {
        // onKeyUp must return true, which means the back key is consumed instead of closing the
        // activity at once.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏!", shadowOf(dialog).getTitle().toString());
        assertEquals("你确定要退出游戏么？", shadowOf(dialog).getMessage().toString());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the queued dismissal before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messagesShowToasts() {
        activity.showMessage("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        activity.sendResult("paid");
        assertEquals("paid", ShadowToast.getTextOfLatestToast());
        // sendResult also logs its text under info2, not only as a toast.
        assertTrue(logs("info2").contains("paid"));
    }

    @Test
    public void operatorCodesFollowTheSimOperator() {
        String[] operators = {"46000", "46002", "46007", "46001", "46003", "46020"};
        // Expected mapping: 46000, 46002 and 46007 give 1, 46001 gives 2, 46003 gives 3, and any
        // other operator, such as 46020, gives 0.
        int[] codes = {1, 1, 1, 2, 3, 0};
        for (int i = 0; i < operators.length; i++) {
            shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperator(operators[i]);
            assertEquals(operators[i], codes[i], activity.GetOperator("89860"));
        }
    }

    @Test
    public void lifecycleIsForwardedToYsdk() {
        // Clearing first drops the launch's onCreate and onResume entries, leaving only what the
        // following calls forward.
        ShadowLog.clear();
        controller.pause().stop().restart().start().resume();
        controller.newIntent(new Intent("again"));
        activity.onActivityResult(10001, -1, null);
        controller.pause().stop().destroy();
        // onStart does not appear in this list, so start() forwards nothing to YSDK. The new
        // intent is logged through its toString form.
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onResume",
                "handleIntent Intent { act=again }", "onActivityResult 10001 -1",
                "onPause", "onStop", "onDestroy"), logs("YSDK"));
    }
}
