/*
 * Full-screen menu of three publish actions. The constructor sizes the popup to the display,
 * inflates pop_send and calls init, which attaches the three entries and the backdrop to one
 * Myclick class keyed by flag. Each entry reads the current user when tapped. It opens its publish
 * screen and closes the menu only when the user's state is 2; otherwise it shows a hint dialog and
 * the menu stays open. Tapping the backdrop closes the window.
 */
package com.android.zhijiangongyi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.model.User;
import com.android.zhijiangongyi.model.UserControler;
import com.android.zhijiangongyi.ui.SendActiveActivity;
import com.android.zhijiangongyi.ui.SendDonationActivity;
import com.android.zhijiangongyi.ui.SendloveActivity;
import com.android.zhijiangongyi.util.Common;

/**
 * 发布信息的弹出框
 */
public class SendPopWindow extends PopupWindow {

    private Context ctx;

    private View conentView;

    private TextView donation,active,love;
    public SendPopWindow(Activity context) {
        this.ctx=context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.pop_send, null);

        // 获取屏幕的宽度和高度
        int height = context.getWindowManager().getDefaultDisplay().getHeight();
        // The display size is read once, here, and set as the popup's fixed width and height.
        int width = context.getWindowManager().getDefaultDisplay().getWidth();

        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(width);
        // 设置弹出窗体的高
        this.setHeight(height);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // 内容背景设为半透明
        conentView.getBackground().setAlpha(200);

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);

        this.update();
        init();
    }

    public void init(){
        donation=(TextView)conentView.findViewById(R.id.donation);
        active=(TextView)conentView.findViewById(R.id.active);
        love=(TextView)conentView.findViewById(R.id.love);
        donation.setOnClickListener(new Myclick(0));
        active.setOnClickListener(new Myclick(1));
        love.setOnClickListener(new Myclick(2));
        // The listener is on the root view, so a tap that misses the three entries goes to flag 3
        // and closes the menu.
        conentView.setOnClickListener(new Myclick(3));
    }

    private class Myclick implements View.OnClickListener{

        int flag=0;
        public Myclick(int flag){
            this.flag=flag;
        }

        @Override
        public void onClick(View v) {
            // The user is fetched on every click, so a state change made after the menu opened is
            // still seen; all three entries use the same state == 2 test.
            User u=UserControler.getUser(ctx);
            switch (flag){
                case 0://爱心捐赠
                    if(u.getState()==2){
                        ctx.startActivity(new Intent(ctx,SendDonationActivity.class));
                        // The menu closes only after a screen has been started, so a refused user
                        // is left on the menu after the hint.
                        dismiss();
                    }else{
                        Common.showHintDialog(ctx,"您尚未进行实名认证，不能发起募捐");
                    }

                    break;
                case 1:
                    if(u.getState()==2){
                        ctx.startActivity(new Intent(ctx,SendActiveActivity.class));
                        dismiss();
                    }else{
                        Common.showHintDialog(ctx,"您尚未进行实名认证，不能发起公益活动");
                    }


                    break;
                case 2:
                    if(u.getState()==2){
                        ctx.startActivity(new Intent(ctx,SendloveActivity.class));
                        dismiss();
                    }else{
                        Common.showHintDialog(ctx,"您尚未进行实名认证，不能发布爱心消息");
                    }

                    break;
                case 3:
                    // Flag 3 has no break and falls into default, which only breaks.
                    dismiss();
                default:
                    break;
            }
        }
    }
}
