/*
 * Runs the game activity under Robolectric and checks what each entry point makes Unity hear. Each
 * test launches MyActivity from the manifest's launcher intent and calls the methods Unity scripts
 * call. It then reads back the "Unity"-tagged log lines that UnityPlayer.UnitySendMessage writes.
 * The ad stubs report on the main looper, so heard() idles it before reading. WeChat tests first
 * install WeChatStandIn, which decodes the requests the SDK sends and answers through the app's
 * entry activities.
 */
package com.alrovo.wdwx.mi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.alrovo.wdwx.mi.wxapi.WXEntryActivity;
import com.alrovo.wdwx.mi.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MyActivity game;

    @Before
    public void launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MyActivity.class, launcher).setup();
        // setup() takes the activity through creation, after which UnityPlayer.currentActivity
        // holds it, so the test drives the same object Unity scripts reach.
        game = (MyActivity) UnityPlayer.currentActivity;
    }

    /** The lines Unity has heard, after the main thread has run what was posted to it. */
    static List<String> heard() {
        // The ad stubs post their callbacks to a main-looper handler, so without idling here none
        // of them would have run and their lines would be missing.
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowLog keeps every line of the current test, so each call returns all lines so far,
        // not only new ones: in rewardVideoLoadsShowsOnceThenErrs the second call still begins
        // with RewardVideoLoaded(true).
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void startsMyApplicationThenLaunchesMyActivity() {
        assertTrue(app instanceof MyApplication);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MyActivity.class.getName(), launcher.getComponent().getClassName());
    }

    @Test
    public void backDownGoesToUnityOtherKeysDoNot() {
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Only a back press is consumed; the A key returns false and, as the next check shows,
        // sends nothing to Unity.
        assertFalse(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(List.of("GameLaunch.OnPresseReturn()"), heard());
    }

    @Test
    public void scanFileBroadcastsTheFileUri() {
        game.scanFile("/sdcard/shot.png");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is taken, so broadcasts sent earlier in the test do not matter.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.parse("file:///sdcard/shot.png"), scan.getData());
    }

    @Test
    public void rewardVideoLoadsShowsOnceThenErrs() {
        game.MiMoInit(false);
        game.OnRequestAd("user", "coins", 10);
        assertEquals(List.of("GameLaunch.RewardVideoLoaded(true)"), heard());
        game.ShowRewardAd();
        // The stub ad marks itself shown on the first call, so this second call on the same ad
        // posts onAdError with code -200 instead of playing.
        game.ShowRewardAd();
        assertEquals(List.of("GameLaunch.RewardVideoLoaded(true)", "GameLaunch.onAdShown()",
                "GameLaunch.onAdVideoComplete()", "GameLaunch.onAdReward()", "GameLaunch.onAdClosed()",
                "GameLaunch.onAdError(MMAdError{errorCode=-200, errorMessage=ad already shown})"), heard());
    }

    @Test
    public void nullAdAndLoadErrorReachUnity() {
        game.MiMoInit(true);
        // The stub reads nextLoad once per load and resets it to null, so it must be set again
        // before each load that should not succeed.
        MMAdRewardVideo.nextLoad = "null";
        game.OnRequestAd("user", "coins", 10);
        // Runs the first load's callback before the second load is requested, keeping the two
        // lines in that order.
        heard();
        MMAdRewardVideo.nextLoad = "error";
        game.OnRequestAd("user", "coins", 10);
        assertEquals(List.of("GameLaunch.RewardVideoLoaded(false)",
                "GameLaunch.RewardVideoLoadError(MMAdError{errorCode=-100, errorMessage=no ad for YOUR_REWARD_VIDEO_TAG_ID})"),
                heard());
    }

    private List<Intent> registrations() {
        // Keeps only the app registrations the OpenSDK broadcasts to WeChat.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(i.getAction()))
                .collect(Collectors.toList());
    }

    @Test
    public void regToWxRegistersAgainWhenWeChatRefreshes() throws Exception {
        // Installing first puts com.tencent.mm, with the signature the SDK checks, in the package
        // manager before regToWx runs.
        WeChatStandIn.install(app);
        game.regToWx();
        assertEquals("weixin://registerapp?appid=" + MyActivity.APP_ID,
                registrations().get(0).getStringExtra("_mmessage_content"));
        // Idling in heard() lets the refresh broadcast reach the app, which then registers once
        // more, giving the count of 2.
        app.sendBroadcast(new Intent(ConstantsAPI.ACTION_REFRESH_WXAPP));
        heard();
        assertEquals(2, registrations().size());
    }

    @Test
    public void wxLoginAnswerReachesUnity() throws Exception {
        WeChatStandIn weChat = WeChatStandIn.install(app);
        game.regToWx();
        game.WXLogin();
        // Decoding here consumes the first login request, so answerNext below reads the second
        // one.
        SendAuth.Req req = (SendAuth.Req) weChat.nextRequest();
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("wechat_sdk_demo_test", req.state);
        game.WXLogin();
        // answerNext answers with a fresh code made from a UUID with its dashes removed, so the
        // check below matches any word characters rather than a fixed value.
        Activity entry = weChat.answerNext();
        assertTrue(entry.isFinishing());
        SendAuth.Resp refused = new SendAuth.Resp();
        // A denied login carries no code, which Unity hears as -4 followed by null.
        refused.errCode = SendAuth.Resp.ErrCode.ERR_AUTH_DENIED;
        weChat.answer(refused, WXEntryActivity.class);
        List<String> heard = heard();
        assertTrue(heard.get(0), heard.get(0).matches("GameLaunch\\.OnWxLoginCallBack\\(0;\\w+\\)"));
        assertEquals("GameLaunch.OnWxLoginCallBack(-4;null)", heard.get(1));
    }

    @Test
    public void wxShareImgPicksTheSceneByType() throws Exception {
        WeChatStandIn weChat = WeChatStandIn.install(app);
        game.regToWx();
        byte[] image = {1, 2, 3};
        int[] scenes = new int[4];
        // Types 1, 2 and 3 give the session, timeline and favorite scenes; type 4 leaves the scene
        // a new request defaults to.
        for (int type = 1; type <= 4; type++) {
            game.WXShareImg(type, image);
            SendMessageToWX.Req req = (SendMessageToWX.Req) weChat.nextRequest();
            assertArrayEquals(image, ((WXImageObject) req.message.mediaObject).imageData);
            scenes[type - 1] = req.scene;
        }
        assertArrayEquals(new int[] {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline,
                SendMessageToWX.Req.WXSceneFavorite, new SendMessageToWX.Req().scene}, scenes);
        // A share answer finishes WXEntryActivity but sends nothing to Unity.
        game.WXShareImg(1, image);
        assertTrue(weChat.answerNext().isFinishing());
        assertEquals(List.of(), heard());
    }

    @Test
    public void wxPayUnpaidAnswerReachesUnity() throws Exception {
        WeChatStandIn weChat = WeChatStandIn.install(app);
        game.regToWx();
        game.WXPay("other", "partner", "prepay", "Sign=WXPay", "nonce", "1700000000", "sign");
        PayReq req = (PayReq) weChat.nextRequest();
        // The first argument does not reach the request: its app id is MyActivity.APP_ID, while
        // the other six arguments are copied in order.
        assertEquals(Arrays.asList(MyActivity.APP_ID, "partner", "prepay", "Sign=WXPay", "nonce", "1700000000", "sign"),
                Arrays.asList(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
        game.WXPay("other", "partner", "prepay", "Sign=WXPay", "nonce", "1700000000", "sign");
        // answerNext answers a pay request with ERR_USER_CANCEL through WXPayEntryActivity, which
        // Unity hears as -2.
        Activity entry = weChat.answerNext();
        assertTrue(entry instanceof WXPayEntryActivity && entry.isFinishing());
        assertEquals(List.of("GameLaunch.OnWxPayCallBack(-2)"), heard());
    }

    @Test
    public void wxLaunchMiniProgramAnswerReachesUnity() throws Exception {
        WeChatStandIn weChat = WeChatStandIn.install(app);
        game.regToWx();
        game.WXLaunchMiniProgram("gh_game", "pages/index", 2);
        // The provider keeps the query's selection args; the first four are the app id, user name,
        // path and type, the type as the string "2".
        assertEquals(Arrays.asList(MyActivity.APP_ID, "gh_game", "pages/index", "2"),
                Arrays.asList(weChat.miniProgramQuery()).subList(0, 4));
        weChat.answerMiniProgram("back");
        assertEquals(List.of("GameLaunch.OnWXLaunchMiniProgramCallBack(back)"), heard());
    }

    @Test
    public void eachEntryActivityAlsoHandlesTheOthersAnswer() throws Exception {
        WeChatStandIn weChat = WeChatStandIn.install(app);
        // Each answer is routed to the other entry activity, and both still reach Unity: the
        // payment as 0 and the login as 0 with its code.
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        assertTrue(weChat.answer(paid, WXEntryActivity.class).isFinishing());
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "abc";
        assertTrue(weChat.answer(login, WXPayEntryActivity.class).isFinishing());
        assertEquals(List.of("GameLaunch.OnWxPayCallBack(0)", "GameLaunch.OnWxLoginCallBack(0;abc)"), heard());
    }

    @Test
    public void otherAnswersAreOnlyLoggedAndFinish() throws Exception {
        WeChatStandIn weChat = WeChatStandIn.install(app);
        // An answer of any other type finishes either activity and sends Unity nothing.
        assertTrue(weChat.answer(new OpenWebview.Resp(), WXEntryActivity.class).isFinishing());
        assertTrue(weChat.answer(new OpenWebview.Resp(), WXPayEntryActivity.class).isFinishing());
        assertEquals(List.of(), heard());
    }
}
