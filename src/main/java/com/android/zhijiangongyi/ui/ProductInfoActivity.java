/*
 * Shows one goods item, chosen by the productID preference, and lets the user exchange score
 * points for it, paying any shortfall with money first. onResume calls init, which requests the
 * goods info and, after a payment, may send the purchase again. clickChange buys at once with
 * money "0" when the balance covers the price; otherwise it opens a TipsPopWindow, whose click
 * opens a PayPopWindow. The route picked in click(String, int) runs ApiyPay or WxPay, and
 * paySuccess then calls buy with the saved money. result handles both the goods info reply and the
 * purchase reply, telling them apart by URL.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.apliy.ApiyPay;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.UserControler;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.LG;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;
import com.android.zhijiangongyi.view.PayPopWindow;
import com.android.zhijiangongyi.view.SquareImageViewConer2;
import com.android.zhijiangongyi.view.TipsPopWindow;
import com.android.zhijiangongyi.wxpay.WxPay;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;

@ContentView(R.layout.product_info)
public class ProductInfoActivity extends Activity implements MyhttpUtil.HttpCallBack,
        TipsPopWindow.TipsLister, PayPopWindow.MyLister, ApiyPay.PayCallBack {

    @ViewInject(R.id.view)
    private RelativeLayout views;
    private PayPopWindow pay;
    private TipsPopWindow tips;
    @ViewInject(R.id.image)
    private SquareImageViewConer2 viewImage;
    @ViewInject(R.id.title)
    private TextView viewName;
    @ViewInject(R.id.content)
    private TextView viewInfo;
    @ViewInject(R.id.core)
    private TextView viewCore;
    /**
     * Goods JSON from the last goodsinfo reply; share and buy read goodsid, goodsName and other
     * fields from it, so they depend on that reply having arrived.
     */
    private JSONObject product;
    /**
     * Holds first the shortfall in points worked out by clickChange, then the amount chosen in the
     * pay window; buy sends it as money after payment.
     */
    private String money;
    /**
     * Payment route chosen in click(String, int): 0 for ApiyPay, any other value for WxPay.
     */
    private int tag;
    /**
     * Set while a points-only purchase is in flight, so clickChange ignores further taps; the buy
     * reply clears it.
     */
    private boolean isRequest = false;

    // 储存上次点击的时间
    private long lastClickTime = 0;
    /**
     * Minimum gap in milliseconds between accepted taps on the exchange button.
     */
    public static final int MIN_CLICK_DELAY_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        ViewUtils.inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    public void init() {

        String id = (String) SharedPreferencesUtils.getParam(this, "productID",
                "");

        if (!StringUtil.isBlank(id)) {

            RequestParams params = new RequestParams();
            params.addBodyParameter("goodsid", id);

            MyhttpUtil.getIntance().get(this, params, UrlUtil.goodsinfo, this,
                    true);

            // payCode reads as 1000 when unset. A stored 0 with a nonzero tag (the WxPay route)
            // sends the purchase again with the saved money; a successful buy writes -1, so the
            // next init does not repeat it.
            int code = (Integer) SharedPreferencesUtils.getParam(this,
                    "payCode", 1000);

            if (code == 0) {
                if(tag!=0){
                    buy(money);
                }


            }

        }

    }

    @OnClick(R.id.view)
    public void clickBack(View v) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 返回按钮
    @OnClick(R.id.view)
    public void cliclBack(View v) {
        finish();
    }

    // 分享
    @OnClick(R.id.share)
    public void cliclShare(View v) {
        // Uses the goods item from the last goodsinfo reply; the same share link, built from
        // UrlUtil.base and goodsid, serves as the title URL, the URL and the site URL.
        String id = product.getString("goodsid");

        OnekeyShare oks = new OnekeyShare();
        oks.setImageUrl(product.getString("goodsImg"));
        oks.setTitleUrl(UrlUtil.base + "/Share/goodsinfo/goodsid/" + id);
        oks.setText(product.getString("goodsName"));
        oks.setUrl(UrlUtil.base + "/Share/goodsinfo/goodsid/" + id);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(UrlUtil.base + "/Share/goodsinfo/goodsid/" + id);
        oks.show(this);
    }

    // 点击兑换
    @OnClick(R.id.button)
    public void clickChange(View v) {

        // 重复点击

        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Taps within 2000 ms of the last accepted one are dropped: a tap at 10000 ms followed by
        // one at 11500 ms gives a gap of 1500, which is not above 2000, so the second tap is
        // ignored; a tap at 12100 ms would be accepted.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
        } else {
            return;
        }

        if (!isRequest) {

            int core = product.getIntValue("score");
            int count = product.getIntValue("count");

            // Exchange needs a stored address and stock above zero; when stock is zero the stock
            // message wins, otherwise the missing-address message is shown.
            if (StringUtil.isNotBlank(UserControler.u.getAddress()) && count > 0) {
                int score = UserControler.u.getIntegral();

                // When the balance covers the price, the purchase is made with money "0";
                // otherwise the shortfall is offered for payment, so a price of 800 with a balance
                // of 500 gives money "300".
                if ((score - core) >= 0) {
                    isRequest = true;
                    buy("0");
                } else {
                    money = (core - UserControler.u.getIntegral()) + "";

                    tips = new TipsPopWindow(this, this, money + "", 2);
                    tips.showAtLocation(views, Gravity.CENTER, 0, 0);
                }

            } else if (count <= 0) {
                Common.showToast(this, "商品库存为0，暂时不能兑换", false);
            } else {
                Common.showToast(this, "请先前往个人中心填写地址", false);
            }
        }

    }

    // 去购买
    public void buy(String money) {
        String uid = (String) SharedPreferencesUtils
                .getParam(this, "userID", "");

        if (!StringUtil.isBlank(uid)) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("goodsid", product.getString("goodsid"));
            params.addBodyParameter("money", money);
            params.addBodyParameter("userid", uid);

            MyhttpUtil.getIntance().post(this, params, UrlUtil.buy, this, true);
        }

    }

    @Override
    public void click(String money) {
        // Opens the pay window with the stored shortfall, not the argument passed in.
        pay = new PayPopWindow(this, this, this.money, false, 2);
        pay.showAtLocation(views, Gravity.CENTER, 0, 0);

    }

    @Override
    public void click(String money, int pay) {
        tag = pay;
        this.money = money;
        // 0 selects ApiyPay, whose success arrives in paySuccess; any other value starts WxPay
        // with the goods name and amount.
        if (pay == 0) {
            new ApiyPay(this, this).pay(product.getString("goodsName"),
                    product.getString("goodsContent"), this.money);

        } else {
            WxPay wxPay = new WxPay(this);
            wxPay.getPay(product.getString("goodsName"), money);
        }
    }

    @Override
    public void result(String result, String url) {
        LG.d(ProductInfoActivity.class, result);
        JSONObject json = JSONObject.parseObject(result);
        try {

            int code = json.getIntValue("Code");

            if (code == 1) {
                if (url.equals(UrlUtil.goodsinfo)) {

                    // Storing the goods object here is what makes share and buy usable.
                    product = json.getJSONObject("goodsinfo");

                    Common.displayImage(viewImage, this,
                            json.getJSONObject("goodsinfo").getString(
                                    "goodsImg"));

                    viewInfo.setText(json.getJSONObject("goodsinfo").getString(
                            "goodsContent"));

                    // Fills the common_red format string with 需, the score and 公益币, and renders
                    // the result as HTML.
                    String scoreText = getResources().getString(
                            R.string.common_red,
                            "需",
                            json.getJSONObject("goodsinfo").getString("score"),
                            "公益币");
                    viewCore.setText(Html.fromHtml(scoreText));

                } else if (url.equals(UrlUtil.buy)) {

                // The server's new balance replaces the local one, so the next exchange check uses
                // it.
                int score = json.getIntValue("integral");
                UserControler.u.setIntegral(score);

                Common.showHintDialog(this, "兑换成功！");
                SharedPreferencesUtils.setParam(this, "payCode", -1);

                // Reloading the goods refreshes the stock count, and clearing isRequest afterwards
                // allows another exchange.
                init();

                isRequest = false;

                }
            } else if (url.equals(UrlUtil.buy)) {
                // A failed purchase clears isRequest so the button works again and shows the
                // server's msg; a failed goodsinfo reply changes nothing.
                isRequest = false;
                Common.showToast(this, json.getString("msg"), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void paySuccess() {
        Common.showToast(this, "支付支付成功", false);
        // Completes the purchase with the amount that was paid.
        buy(money);
    }

}
