/*
 * Builds an IWXAPI for the app id that Util.getAppId returns and hands it both the launching
 * intent and any later intent, so the SDK calls back onReq or onResp on this activity. onReq
 * passes the extInfo of an app-extend message to the static UzWx.miniToApp callback. onResp copies
 * the response fields into extras, adding fields chosen by the response type.
 */
package com.h88172719.xsz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

/**
 * Receives callbacks from the WeChat SDK, forwards each response as a broadcast, and closes itself
 * once a response or request is handled.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";

	/**
	 * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("Dana", "=========onCreate============");
		String appId = Util.getAppId(getApplicationContext());
		api = WXAPIFactory.createWXAPI(this, appId, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("Dana", "=========onNewIntent============");
		// Replaces the stored intent so that later getIntent calls return the new one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e("Dana", "=========onReq============");

		if (req != null) {
			try {
				// A request that is not a ShowMessageFromWX.Req, or whose media object is not a
				// WXAppExtendObject, throws in these casts. The empty catch swallows it, so the
				// activity still finishes.
				ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
				if (showReq!=null) {
					WXAppExtendObject obj = (WXAppExtendObject) showReq.message.mediaObject;

					JSONObject result = new JSONObject();
					result.put("app_params", obj.extInfo);
					// miniToApp is a static callback that may be unset, in which case the extInfo
					// is dropped.
					if (UzWx.miniToApp != null) {
						UzWx.miniToApp.success(result,false);
					}
				}
			} catch (Exception e) {

			}

		}
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("Dana", "=========onResp============");

		Intent intent = new Intent();
		// These three extras are set for every response type, before any type-specific fields.
		intent.putExtra("errCode", resp.errCode);
		intent.putExtra("type", resp.getType());
		intent.putExtra("msg", resp.errStr);
		// Each type code fixes the response class it is cast to.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			intent.putExtra("code", ((SendAuth.Resp) resp).code);
		} else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			intent.putExtra("extMsg", ((WXLaunchMiniProgram.Resp) resp).extMsg);
		} else if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
			SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;

			intent.putExtra("templateId", subscribeMsgResp.templateID);
			intent.putExtra("action", subscribeMsgResp.action);
			intent.putExtra("openId", subscribeMsgResp.openId);
			intent.putExtra("reserved", subscribeMsgResp.reserved);
			intent.putExtra("scene", subscribeMsgResp.scene);

		}
		// The action is derived from the package name, for example "<package>.weixinshare".
		intent.setAction(getPackageName() + ".weixinshare");
		sendBroadcast(intent);

		// The outcome is only logged here; the broadcast has already gone out whatever the error
		// code.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Log.v(TAG, "发送成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.v(TAG, "发送取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.v(TAG, "发送被拒绝");
			break;
		default:
			Log.v(TAG, "发送返回");
			break;
		}
		finish();
	}
}
