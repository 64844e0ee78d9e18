/*
 * Receives WeChat's replies to requests sent from MyActivity, forwards the useful parts to the
 * Unity GameLaunch object, then closes itself. onCreate and onNewIntent both hand the delivering
 * intent to IWXAPI.handleIntent, which calls onReq or onResp on this instance; onResp picks a
 * branch by response type.
 */
package com.alrovo.wdwx.mi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alrovo.wdwx.mi.MyActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, MyActivity.APP_ID);
        api.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current when the activity is reused, and the new intent is
        // then dispatched the same way as in onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i("unity", "onReq: " + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("unity", "onResp_type: " + baseResp.getType());
        // Only the login and mini program answers are cast to their subclass. errCode, errStr and
        // transaction are fields of BaseResp.
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                onSendAuthResp(baseResp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                // Share results only go to the log; Unity is not told.
                Log.i("unity", "onResp: " + baseResp.errCode + baseResp.errStr + baseResp.transaction);
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                // errCode + "" turns the code into text, so Unity receives for example "0" or
                // "-2".
                UnityPlayer.UnitySendMessage("GameLaunch", "OnWxPayCallBack", baseResp.errCode + "");
                Log.i("unity", "onResp: " + baseResp.errCode);
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                UnityPlayer.UnitySendMessage("GameLaunch", "OnWXLaunchMiniProgramCallBack", ((WXLaunchMiniProgram.Resp) baseResp).extMsg);
                break;
            default:
                break;
        }
        // Every response type, unknown ones included, ends with finish().
        finish();
    }

    public void onSendAuthResp(BaseResp baseResp) {
        // The payload joins errCode and the auth code with ';', so errCode 0 with code "abc" gives
        // "0;abc"; the cast relies on onResp calling this only for COMMAND_SENDAUTH.
        UnityPlayer.UnitySendMessage("GameLaunch", "OnWxLoginCallBack", baseResp.errCode + ";" + ((SendAuth.Resp) baseResp).code);
        finish();
    }
}
