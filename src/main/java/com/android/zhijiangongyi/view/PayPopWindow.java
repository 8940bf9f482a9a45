/*
 * Bottom sheet for entering a donation or payment amount and choosing how to pay. The constructor
 * sets up the popup window and then calls init, which fills the amount field and attaches six
 * click targets to one Myclick class, keyed by an integer flag. The chosen payment method (pay)
 * and the agreement state (isCheck) are shared fields: the click handlers change them and the
 * confirm button reads them. Confirming passes the amount text and pay to the MyLister callback,
 * then closes the window.
 */
package com.android.zhijiangongyi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.ui.XieYiActivity;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.StringUtil;

/**
 * 支付的popupwindow
 */
public class PayPopWindow extends PopupWindow {

    /**
     * Callback that receives the amount text and the payment method, which is 0 or 1 depending on
     * which icon was tapped last.
     */
    public interface MyLister {
        public void click(String money,int pay);
    }

    private Context ctx;
    private MyLister lister;


    private View contentView;


    private EditText text;
    private String money;
    /**
     * When false, init makes the amount field non-focusable, so the preset amount cannot be typed
     * over.
     */
    private boolean isEditor;
    private ImageView viewChat, viewApliy;
    /**
     * Payment method: 0 (the default) after tapping pay_apliy, 1 after tapping pay_chat; it is
     * passed unchanged to MyLister.click.
     */
    private int pay = 0;
    private TextView check,xieyi,close,err;
    /**
     * Starts true, so a donation can go through without the user ever touching the checkbox.
     */
    private boolean isCheck = true;
    private RelativeLayout ok;
    /**
     * Sets the header text and the starting amount in init: 1 shows money as it is, 2 shows a
     * tenth of it, and any other value leaves the field empty.
     */
    private int type=0;
    /**
     * The fields must be assigned before anything else, because init runs at the end of this
     * constructor and reads isEditor, type and money.
     */
    public PayPopWindow(Activity context, MyLister lister, String money, boolean isEditor,int type) {
        this.ctx = context;
        this.lister = lister;
        this.money = money;
        this.isEditor = isEditor;
        this.type=type;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_pay, null);

        // 获取屏幕的宽度和高度
        int height = context.getWindowManager().getDefaultDisplay().getHeight();
        int width = context.getWindowManager().getDefaultDisplay().getWidth();

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Being focusable lets the sheet take keyboard input for the amount; outside touches let a
        // tap outside close it.
        this.setOutsideTouchable(true);
        this.update();
        // 内容背景设为半透明
        contentView.getBackground().setAlpha(100);

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);

        // 设置软键盘弹出模式
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.update();
        // Must come last, because init looks up its views inside contentView, which is inflated
        // above.
        init();
    }



    public void init() {
        text = (EditText) contentView.findViewById(R.id.money);
        Common.linmitDecimal(text);
        text.setFocusable(isEditor);
        viewApliy = (ImageView) contentView.findViewById(R.id.pay_apliy);
        viewChat = (ImageView) contentView.findViewById(R.id.pay_chat);
        check = (TextView) contentView.findViewById(R.id.check);
        close = (TextView) contentView.findViewById(R.id.close);
        if(type==1){
            close.setText("请您为爱助力捐赠善款");
            text.setText(money);
        }else if(type==2){
            close.setText("您需要支付金额是");
            // Integer.valueOf requires a whole-number string: "250" gives 25.0 before
            // Common.round, while "12.5" or null throws NumberFormatException.
            double num=Integer.valueOf(money)*0.1;
            text.setText(Common.round(num)+"");
        }else{
            close.setText("请输入捐赠金额");
        }
        xieyi = (TextView) contentView.findViewById(R.id.xieyi);
        ok = (RelativeLayout) contentView.findViewById(R.id.ok);
        // Flags 0 to 5 each pick one branch of Myclick.onClick; close is the header text, so
        // tapping the header closes the sheet.
        viewApliy.setOnClickListener(new Myclick(0));
        viewChat.setOnClickListener(new Myclick(1));
        check.setOnClickListener(new Myclick(2));
        xieyi.setOnClickListener(new Myclick(3));
        ok.setOnClickListener(new Myclick(4));
        close.setOnClickListener(new Myclick(5));
    }

    private class Myclick implements View.OnClickListener {

        int flag = 0;

        public Myclick(int flag) {
            this.flag = flag;
        }

        @Override
        public void onClick(View v) {
            switch (flag) {
                case 0:
                    pay = 0;
                    // Both icons are swapped, so only the chosen method is shown as on.
                    viewApliy.setImageResource(R.drawable.pay_zhi);
                    viewChat.setImageResource(R.drawable.pay_wen_off);
                    break;
                case 1:
                    pay = 1;
                    viewApliy.setImageResource(R.drawable.pay_zhi_off);
                    viewChat.setImageResource(R.drawable.pay_wen);
                    break;
                case 2:
                    // Flips isCheck and switches check's drawable between 0 and red_check, so the
                    // mark follows the state.
                    if(isCheck){
                        Common.setDrawable(check,0,ctx,0);
                        isCheck=false;
                    }else{
                        Common.setDrawable(check,R.drawable.red_check,ctx,0);
                        isCheck=true;
                    }
                    break;
                case 3://点击了协议
                    ctx.startActivity(new Intent(ctx,XieYiActivity.class));
                    break;
                case 4://点击了捐款
                    // Checks run in order: agreement first, then a blank amount, then the exact
                    // text "0".
                    if(!isCheck){
                        Common.showToast(ctx,"请先同意《捐赠协议》！",false);
                        return;
                    }
                    String t=text.getText().toString();
                    if(StringUtil.isBlank(t)){
                        Common.showToast(ctx,"请输入捐赠金额！",false);
                        return;
                    }
                    // Only the exact string "0" is rejected here; text such as "0.0" or "00"
                    // reaches the callback.
                    if("0".equals(t)){
                        Common.showToast(ctx,"请输入捐赠金额！",false);
                        return;
                    }
                    // The callback runs before dismiss, so it sees the window still open.
                    lister.click(t,pay);
                    PayPopWindow.this.dismiss();
                    break;
                case 5://关闭
                    PayPopWindow.this.dismiss();
                    break;
                default:
                    break;
            }
        }

    }
}
