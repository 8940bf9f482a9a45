/*
 * Full-screen confirmation popup. The constructor fills the display, inflates pop_tips and calls
 * init. init builds a message by putting an amount into the common_red string resource, renders it
 * through Html.fromHtml, and attaches the cancel and confirm buttons. Type 1 shows money as the
 * donation needed to join an activity; any other type shows a tenth of money as the amount to pay
 * when coins fall short. Confirm passes the original money string to TipsLister and closes the
 * window; cancel only closes it.
 */
package com.android.zhijiangongyi.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.util.Common;

/**
 * 提示的popupwindow
 */
public class TipsPopWindow extends PopupWindow {

    public interface TipsLister{
        public void click(String money);
    }

    private Context ctx;
    private TipsLister lister;
    private TextView info;
    private View contentView;
    private TextView cancle,ok;
    private String money;
    private int type=0;
    /**
     * The fields are set before the layout is built, because init, called last, reads type and
     * money.
     */
    public TipsPopWindow(Activity context,TipsLister lister,String money,int type) {
        this.ctx=context;
        this.lister=lister;
        this.money=money;
        this.type=type;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_tips, null);

        // 获取屏幕的宽度和高度
        int height = context.getWindowManager().getDefaultDisplay().getHeight();
        int width = context.getWindowManager().getDefaultDisplay().getWidth();

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(width);
        // 设置弹出窗体的高
        this.setHeight(height);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // 内容背景设为半透明
        contentView.getBackground().setAlpha(200);

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);

        this.update();
        init();
    }



    public void init() {

        cancle = (TextView) contentView.findViewById(R.id.cancle);
        ok = (TextView) contentView.findViewById(R.id.ok);
        info=(TextView)contentView.findViewById(R.id.info);
        if(type==1){
            String before="尊敬的指间公益用户，报名参加此次公益活动，需要为爱助力捐赠";
            String after="元，感恩有你！";
            // getString puts before, the amount and after into the resource's format arguments in
            // that order, and the result is parsed as HTML so the resource's markup is rendered.
            String html=ctx.getResources().getString(R.string.common_red,before,money,after);
            info.setText(Html.fromHtml(html));
        }else{
            String before="您的公益币不足，可支付";
            String after="元继续换购！";
            // "500" gives 50.0 before Common.round; a string that is not a whole number throws
            // NumberFormatException.
            double num=Integer.valueOf(money)*0.1;
            String html=ctx.getResources().getString(R.string.common_red,before,Common.round(num)+"",after);
            info.setText(Html.fromHtml(html));
        }

        cancle.setOnClickListener(new Myclick(0));
        ok.setOnClickListener(new Myclick(1));
    }

    private class Myclick implements View.OnClickListener {

        int flag = 0;

        public Myclick(int flag) {
            this.flag = flag;
        }

        @Override
        public void onClick(View v) {
            switch (flag) {
                case 0://取消
                    dismiss();
                    break;
                case 1://确定
                    // The callback gets money unchanged, not the tenth shown in the message, and
                    // runs before the window closes.
                    lister.click(money);
                    dismiss();
                    break;
                default:
                    break;
            }
        }

    }
}
