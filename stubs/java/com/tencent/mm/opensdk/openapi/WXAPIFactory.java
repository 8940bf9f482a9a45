// Stand-in for the WeChat open SDK (billing stand-in: never pays by itself; tests may replace the wallet).
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
	public interface Wallet {
		int pay(PayReq req);
	}

	public static Wallet wallet = new Wallet() {
		public int pay(PayReq req) {
			return BaseResp.ErrCode.ERR_USER_CANCEL;
		}
	};

	private static final String EXTRA_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_STR = "_wxapi_baseresp_errstr";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			// Unlike the WeChat SDK, which hands requests to the WeChat app, this stub settles
			// each PayReq at once through wallet, refuses other requests and opens
			// WXPayEntryActivity itself.
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				int code = wallet.pay((PayReq) req);
				String pkg = context.getPackageName();
				Intent i = new Intent();
				i.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra(EXTRA_CODE, code);
				i.putExtra(EXTRA_STR, code == BaseResp.ErrCode.ERR_OK ? ""
						: code == BaseResp.ErrCode.ERR_USER_CANCEL ? "用户取消" : "支付失败");
				context.startActivity(i);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_CODE, BaseResp.ErrCode.ERR_COMM);
				resp.errStr = intent.getStringExtra(EXTRA_STR);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
