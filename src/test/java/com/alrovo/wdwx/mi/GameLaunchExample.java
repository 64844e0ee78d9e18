package com.alrovo.wdwx.mi;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric launches MyActivity from the manifest, this class plays Unity's GameLaunch
 * object and the WeChat stand-in answers, and every line Unity hears is printed.
 * Run it with: mvn -B test -Dtest=GameLaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameLaunchExample {
    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeChatStandIn weChat = WeChatStandIn.install(app);
        Robolectric.buildActivity(MyActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        MyActivity game = (MyActivity) UnityPlayer.currentActivity;

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.scanFile(app.getFilesDir() + "/screenshot.png");
        game.MiMoInit(false);
        game.OnRequestAd("player1", "coins", 100);
        if (MyActivityTest.heard().contains("GameLaunch.RewardVideoLoaded(true)")) {
            game.ShowRewardAd();
            MyActivityTest.heard(); // lets the ad play through
        }

        game.regToWx();
        game.WXLogin();
        weChat.answerNext();
        game.WXShareImg(1, new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        weChat.answerNext();
        game.WXPay("wx_app", "partner1", "prepay1", "Sign=WXPay", "nonce1", "1700000000", "sign1");
        weChat.answerNext();
        game.WXLaunchMiniProgram("gh_game", "pages/index", 0);
        weChat.answerMiniProgram("{\"result\":\"ok\"}");

        MyActivityTest.heard().forEach(line -> System.out.println("Unity heard: " + line));
    }
}
