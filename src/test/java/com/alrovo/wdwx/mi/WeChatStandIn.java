// Stand-in for the WeChat app (package com.tencent.mm), a host that is absent here. It installs
// itself in Robolectric's package manager with the signature the OpenSDK checks, reads the requests
// the SDK sends it, and answers the app's entry activities the way WeChat does.
package com.alrovo.wdwx.mi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.alrovo.wdwx.mi.wxapi.WXEntryActivity;
import com.alrovo.wdwx.mi.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;

import java.util.UUID;

public class WeChatStandIn {
    private static final String PACKAGE = "com.tencent.mm";

    private final Application app;
    private final Provider provider;

    private WeChatStandIn(Application app, Provider provider) {
        this.app = app;
        this.provider = provider;
    }

    public static WeChatStandIn install(Application app) throws ReflectiveOperationException {
        java.lang.reflect.Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                PACKAGE + ".PayEntryActivity");
        shadowOf(app.getPackageManager()).installPackage(info);
        return new WeChatStandIn(app, Robolectric.setupContentProvider(Provider.class, "com.tencent.mm.sdk.comm.provider"));
    }

    /** Decodes the request the SDK last sent to WeChat by starting one of its activities. */
    public BaseReq nextRequest() {
        Bundle extras = shadowOf(app).getNextStartedActivity().getExtras();
        BaseReq req;
        switch (extras.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                req = new SendAuth.Req();
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                req = new PayReq();
                break;
            default:
                req = new SendMessageToWX.Req();
        }
        req.fromBundle(extras);
        return req;
    }

    /** The selection args of the last mini program query: app id, user name, path, type, ext data. */
    public String[] miniProgramQuery() {
        return provider.miniProgram;
    }

    /** Reads the next request and answers it: a login with a new code, a sent share, pay unpaid. */
    public Activity answerNext() {
        BaseReq req = nextRequest();
        BaseResp resp;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = UUID.randomUUID().toString().replace("-", "");
            auth.state = ((SendAuth.Req) req).state;
            resp = auth;
        } else if (req instanceof PayReq) {
            PayResp pay = new PayResp();
            pay.prepayId = ((PayReq) req).prepayId;
            pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            return answer(pay, WXPayEntryActivity.class);
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.transaction = req.transaction;
        return answer(resp, WXEntryActivity.class);
    }

    /** Answers the last mini program launch with the message the mini program hands back. */
    public Activity answerMiniProgram(String extMsg) {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = extMsg;
        return answer(resp, WXEntryActivity.class);
    }

    /** Sends resp to the app's entry activity as WeChat does, and starts it with that intent. */
    public <T extends Activity> T answer(BaseResp resp, Class<T> entry) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=" + MyActivity.APP_ID;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        };
        MMessageActV2.send(weChat, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    /** WeChat's provider: it keeps the mini program launches it is asked for. */
    public static class Provider extends ContentProvider {
        String[] miniProgram;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if ("launchWXMiniprogram".equals(uri.getLastPathSegment())) {
                miniProgram = args;
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
