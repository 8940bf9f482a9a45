/*
 * Receives the outcome of a WeChat payment and shows it. On creation and on each new intent, the
 * SDK handle dispatches the intent back to this screen. For a pay response, onResp stores the
 * error code in shared preferences under payCode. It then picks a success, cancel or fail string,
 * shows it in the pay_result view and as a toast, and closes. When the SDK does not handle the
 * first intent, the screen closes at once.
 */
package com.android.zhijiangongyi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.wxpay.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_results);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		// A false return means the SDK found nothing to deliver, so there is no result to show and
		// the screen just closes.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery while the same instance is
		// reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// The raw errCode is stored whatever the outcome, before the message is chosen.
			SharedPreferencesUtils.setParam(this, "payCode", resp.errCode);
			int result;
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				result = R.string.util_pay_success;
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				result = R.string.util_pay_cancel;
			} else {
				result = R.string.util_pay_fail;
			}
			// The chosen status string is placed into the pay_result_callback_msg format, so one
			// sentence serves all three outcomes.
			String msg = getString(R.string.pay_result_callback_msg, getString(result));
			((TextView) findViewById(R.id.pay_result)).setText(msg);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
		// finish runs for every response type, not only pay responses.
		finish();
	}
}
