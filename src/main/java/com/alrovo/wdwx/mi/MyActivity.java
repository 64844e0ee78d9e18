/*
 * Bridges a Unity game to WeChat and to a Xiaomi rewarded-video ad SDK: Unity calls the public
 * methods, and results go back through UnityPlayer.UnitySendMessage to the GameLaunch object. The
 * WeChat calls share one IWXAPI that regToWx builds, so regToWx has to run before WXLogin,
 * WXShareImg, WXPay or WXLaunchMiniProgram; their replies land in the wxapi entry activities, not
 * here. Ads follow the order MiMoInit, then OnRequestAd, then ShowRewardAd: init builds the loader
 * and load listener, a load stores the ad in mAd, and showing reads it back. Back-key presses are
 * also forwarded to Unity.
 */
package com.alrovo.wdwx.mi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.lifecycle.MutableLiveData;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import java.io.File;

/**
 * 游戏项目的启动类，一般可以用来初始化聚合SDK
 */
public class MyActivity extends UnityPlayerActivity {


    /**
     * Empty, with getValue() returning null, until the load listener receives a non-null ad; each
     * later successful load overwrites it.
     */
    private MutableLiveData<MMRewardVideoAd> mAd =new MutableLiveData<MMRewardVideoAd>();
    /**
     * Set only in MiMoInit, so OnRequestAd needs MiMoInit to have run first.
     */
    private MMAdRewardVideo mAdHorRewardVideo;

    private static String mimoAppId="YOUR_MIMO_APP_ID";
    private static String AD_HORIZONTAL_TAG_ID="YOUR_REWARD_VIDEO_TAG_ID";
    /**
     * Created in MiMoInit and reused for every load in OnRequestAd.
     */
    private MMAdRewardVideo.RewardVideoAdListener mRewardVideoAdListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /**
     * 通知图库更新
     */
    public void scanFile(String pathname) {
        /* 通知图库更新 */
        Intent scanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(pathname) );
        scanIntent.setData(uri);
        sendBroadcast(scanIntent);
    }

    /**
     * 通知返回点击事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only back-key DOWN is consumed and sent to Unity as OnPresseReturn; the UP of the same
        // press and every other key go to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                UnityPlayer.UnitySendMessage("GameLaunch", "OnPresseReturn", "");
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    ///////////////////////微信登录开始///////////////////////

    private IWXAPI api;

    /**
     * 向微信注册
     */
    public void regToWx() {
        // Each call replaces api and also registers one more broadcast receiver below.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // 将应用的appId注册到微信
        api.registerApp(APP_ID);
        //建议动态监听微信启动广播进行注册到微信
        registerReceiver(new BroadcastReceiver() {
            // Runs on each ACTION_REFRESH_WXAPP broadcast and registers APP_ID again on whatever
            // api holds at that time.
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(APP_ID);
            }
        }, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }

    /**
     * 微信的AppID
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * 微信登录
     */
    public void WXLogin() {
        // 发起登录请求
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // Fails if regToWx has not set api. The reply reaches WXEntryActivity, which sends
        // OnWxLoginCallBack as errCode;code.
        api.sendReq(req);
    }


    /**
     * 微信分享图片，scene： 0是好友，1是朋友圈，2是收藏
     */
    public void WXShareImg(int wxShareToType, byte[] bytes) {
        // bytes.length is read outside the try, so a null array throws here rather than being
        // caught.
        Log.i("unity", "WXShareImg: 调用微信分享"+bytes.length);
        try {
            WXMediaMessage msg = new WXMediaMessage();
            SendMessageToWX.Req req = new SendMessageToWX.Req();

            WXImageObject imgObj = new WXImageObject();
            imgObj.imageData = bytes;
            msg.mediaObject = imgObj;

            req.transaction = "image";
            req.message =msg;

            // 1 picks WXSceneSession, 2 WXSceneTimeline, 3 WXSceneFavorite; any other value, 0
            // included, leaves scene as the new Req set it.
            if (wxShareToType==1) req.scene = SendMessageToWX.Req.WXSceneSession;
            else if (wxShareToType==2) req.scene = SendMessageToWX.Req.WXSceneTimeline;
            else if (wxShareToType==3) req.scene = SendMessageToWX.Req.WXSceneFavorite;


            api.sendReq(req);
        } catch (Exception e) {
            // Any failure is only printed; Unity gets no message from this method.
            e.printStackTrace();
        }
    }

    /**
     * 微信支付
     */
    public void WXPay(String app_id,String partnerid,String prepayid,String wxPackage,String noncestr,String timestamp,String sign)
    {
        Log.i("unity", "WXPay: "+app_id+" "+partnerid+" "+prepayid+" "+wxPackage+" "+noncestr+" "+timestamp+" "+sign);
        PayReq request = new PayReq();
        // appId comes from APP_ID; the app_id argument is only logged above.
        request.appId = APP_ID;
        request.partnerId = partnerid;
        request.prepayId= prepayid;
        request.packageValue = wxPackage;
        request.nonceStr= noncestr;
        request.timeStamp= timestamp;
        request.sign= sign;
        // Both entry activities answer a COMMAND_PAY_BY_WX response by sending errCode to Unity as
        // OnWxPayCallBack.
        api.sendReq(request);
    }

    /**
     * 微信小程序
     */
    public void WXLaunchMiniProgram(String username,String path, int type)
    {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = username;
        req.path = path;
        req.miniprogramType = type;
        // The reply's extMsg is sent to Unity as OnWXLaunchMiniProgramCallBack by WXEntryActivity.
        api.sendReq(req);
    }


    ///////////////////////////////////////////////
    public void MiMoInit(boolean isdebug)
    {

        Context context=getApplicationContext();
        // The init outcome is only logged; the loader below is built right away without waiting
        // for onSuccess or onFailed.
        MiMoNewSdk.init(context, mimoAppId, "我的卫星", new MIMOAdSdkConfig.Builder()
                .setDebug(isdebug)
                .setStaging(false)
                .build(), new IMediationConfigInitListener() {

            @Override
            public void onSuccess() {
                Log.i("unity", "MiMoNewSdk init  onSuccess");
            }

            @Override
            public void onFailed(int code) {
                Log.i("unity", "MiMoNewSdk init  onFailed"+code);
            }
        });


        //创建激励视频
        mAdHorRewardVideo = new MMAdRewardVideo(this.getApplication(),AD_HORIZONTAL_TAG_ID);
        mAdHorRewardVideo.onCreate();
        mRewardVideoAdListener=new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd Ad) {
                Log.i("unity", "啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊 onRewardVideoAdLoaded");
                // A null ad counts as a failed load: Unity gets false and mAd keeps its earlier
                // value.
                if(Ad!=null)
                {
                    Log.i("unity", "啊啊啊啊啊啊啊啊啊 onRewardVideoAdLoaded    truetruetruetrue");
                    // Stored before Unity is told true, so a ShowRewardAd call made in reaction
                    // finds the ad.
                    mAd.setValue(Ad);
                    UnityPlayer.UnitySendMessage("GameLaunch", "RewardVideoLoaded", "true");
                }
                else
                {
                    Log.i("unity", "啊啊啊啊啊啊啊啊啊 onRewardVideoAdLoaded    falsefalsefalsefalsefalse");
                    UnityPlayer.UnitySendMessage("GameLaunch", "RewardVideoLoaded", "false");
                }
            }

            /**
             * @param error
             * 错误信息
             */
            @Override
            public void onRewardVideoAdLoadError(MMAdError error) {
                Log.i("unity", "啊啊啊啊啊啊啊啊啊 onRewardVideoAdLoad    errorerrorerror"+error.toString());
                UnityPlayer.UnitySendMessage("GameLaunch", "RewardVideoLoadError", error.toString());
            }
        };
    }

    /**
     * Starts an asynchronous load whose result arrives through mRewardVideoAdListener, so MiMoInit
     * must run first.
     */
    public void OnRequestAd(String userid,String rewardname,int rewardcount)
    {
        MMAdConfig  config = new MMAdConfig ();
        //视频流是否支持DeepLink
        config.supportDeeplink = true;
        //构造传递给广告方的图片宽高，单位为像素px
        config.imageHeight=1920;
        // Image and view sizes are 1080 by 1920 pixels, a portrait 9:16 frame.
        config.imageWidth=1080;
        config.viewWidth=1080;
        config.viewHeight=1920;
        //设置奖励数量
        config.rewardCount=rewardcount;
        //奖励名称
        config.rewardName=rewardname;
        //用户id
        config.userId=userid;
        //奖励视频广告必须设置其展示时所属Activity
        config.setRewardVideoActivity(this);
        Log.i("unity", "啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊 OnRequestAd");
        mAdHorRewardVideo.load(config,mRewardVideoAdListener);
    }

    public void ShowRewardAd()
    {



        // Needs a loaded ad: before the first successful load getValue() is null and this throws.
        // A new listener is attached on every call; each callback sends its event name to
        // GameLaunch with an empty payload, except onAdError, which passes the error text.
        mAd.getValue().setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            @Override
            public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                UnityPlayer.UnitySendMessage("GameLaunch", "onAdShown", "");
            }

            @Override
            public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                UnityPlayer.UnitySendMessage("GameLaunch", "onAdClicked", "");
            }

            @Override
            public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                UnityPlayer.UnitySendMessage("GameLaunch", "onAdError", mmAdError.toString());
            }

            @Override
            public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                UnityPlayer.UnitySendMessage("GameLaunch", "onAdVideoComplete", "");
            }

            @Override
            public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                UnityPlayer.UnitySendMessage("GameLaunch", "onAdClosed", "");
            }

            @Override
            public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                UnityPlayer.UnitySendMessage("GameLaunch", "onAdReward", "");
            }

            @Override
            public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                UnityPlayer.UnitySendMessage("GameLaunch", "onAdVideoSkipped", "");
            }

        });

        // mAd still holds this ad afterwards; only the next successful load replaces it.
        mAd.getValue().showAd(this);
    }

}
