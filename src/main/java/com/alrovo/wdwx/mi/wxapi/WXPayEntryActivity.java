/*
 * Handles WeChat replies the same way as WXEntryActivity, forwarding login and pay results to the
 * Unity GameLaunch object and closing after each response. It has no mini program branch, so such
 * a response falls to default and nothing reaches Unity.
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
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, MyActivity.APP_ID);
        // handleIntent calls back onReq or onResp on this instance for the intent that started it.
        api.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest delivery before dispatching it.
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
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                onSendAuthResp(baseResp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                Log.i("unity", "onResp: " + baseResp.errCode + baseResp.errStr + baseResp.transaction);
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                // Same OnWxPayCallBack payload as WXEntryActivity: errCode as text, for example
                // "0".
                UnityPlayer.UnitySendMessage("GameLaunch", "OnWxPayCallBack", baseResp.errCode + "");
                Log.i("unity", "onResp: " + baseResp.errCode);
                break;
            default:
                break;
        }
        finish();
    }

    public void onSendAuthResp(BaseResp baseResp) {
        // The cast to SendAuth.Resp relies on onResp calling this only for COMMAND_SENDAUTH.
        UnityPlayer.UnitySendMessage("GameLaunch", "OnWxLoginCallBack", baseResp.errCode + ";" + ((SendAuth.Resp) baseResp).code);
        finish();
    }
}
