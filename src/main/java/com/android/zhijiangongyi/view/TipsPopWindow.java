package com.android.zhijiangongyi.view;

import android.app.Activity;
import android.content.Context;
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
        public void click(String v);
    }

    private Context ctx;
    private TipsLister lister;
    private TextView info;
    private View v;
    private TextView cancle,ok;
    private String money;
    private int type=0;
    /**
     * type 1 shows money as the amount. Any other type shows a tenth of it.
     */
    public TipsPopWindow(Activity context,TipsLister lister,String money,int type) {
        this.ctx=context;
        this.lister=lister;
        this.money=money;
        this.type=type;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(R.layout.pop_tips, null);

        // 获取屏幕的宽度和高度
        int height = context.getWindowManager().getDefaultDisplay().getHeight();
        int width = context.getWindowManager().getDefaultDisplay().getWidth();

        // 设置弹出窗体的View
        this.setContentView(v);
        // 设置弹出窗体的宽
        this.setWidth(width);
        // 设置弹出窗体的高
        this.setHeight(height);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // 内容背景设为半透明
        v.getBackground().setAlpha(200);

        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);

        this.update();
        init();
    }



    public void init() {

        cancle = (TextView) v.findViewById(R.id.cancle);
        ok = (TextView) v.findViewById(R.id.ok);
        info=(TextView)v.findViewById(R.id.info);
        if(type==1){
            String colour="尊敬的指间公益用户，报名参加此次公益活动，需要为爱助力捐赠";
            String gift="元，感恩有你！";
            // common_red must accept three format arguments: the text before the amount, the
            // amount and the text after it. The result is parsed as HTML so the resource's markup
            // is rendered.
            String order=ctx.getResources().getString(R.string.common_red,colour,money,gift);
            info.setText(Html.fromHtml(order));
        }else{
            String colour="您的公益币不足，可支付";
            String gift="元继续换购！";
            // money must be an integer string, or Integer.valueOf throws NumberFormatException.
            // For example, "120" is shown as 12.0 after rounding.
            double num=Integer.valueOf(money)*0.1;
            String order=ctx.getResources().getString(R.string.common_red,colour,Common.round(num)+"",gift);
            info.setText(Html.fromHtml(order));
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
                    // The listener receives the original money string, not the tenth shown for
                    // types other than 1.
                    lister.click(money);
                    dismiss();
                    break;
                default:
                    break;
            }
        }

    }
}
