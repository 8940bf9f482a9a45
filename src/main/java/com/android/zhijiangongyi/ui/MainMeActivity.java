/*
 * Shows the signed-in user's profile and settings page and opens the other personal screens. Each
 * resume posts the stored userID to the user-info URL; result stores the returned user in
 * UserControler.u and in SharedPreferences, then init copies it onto the views. The push switch
 * works in two steps: clickSwitch works out the new value into isPush and posts it, and only a
 * Code 1 answer writes it back into the user and the switch image. clickShare, clickSwitch and
 * setPush read UserControler.u, so they need a user to have been loaded.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.User;
import com.android.zhijiangongyi.model.UserControler;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;
import com.android.zhijiangongyi.view.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
*
* 我的界面
*
*/
@ContentView(R.layout.me_center)
public class MainMeActivity extends Activity implements MyhttpUtil.HttpCallBack {

    /**
     * Push value sent by setPush; init copies it from the user, and clickSwitch overwrites it with
     * the flipped value.
     */
    private int isPush = 0;
    
    @ViewInject(R.id.avater)
    private CircleImageView viewAvater;
    @ViewInject(R.id.sing)
    private ImageView viewApproved;
    @ViewInject(R.id.name)
    private TextView username;
    @ViewInject(R.id.renzheng_tag)
    private TextView tag;
    @ViewInject(R.id.my_donation)
    private TextView donation;
    @ViewInject(R.id.my_score)
    private TextView score;
    @ViewInject(R.id.switchs)
    private ImageView switcher;
    
    @ViewInject(R.id.messge)
    private ImageView viewMessage;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        ViewUtils.inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getInfo();
    }
    public void init(){
       // With no user loaded, init changes nothing and the views keep what they already show.
       User u=UserControler.u;
       if(u!=null){
           username.setText(u.getUsernick());
           donation.setText(u.getUsermoney()+"");
           score.setText(u.getIntegral() + "");
           if(StringUtil.isNotBlank(u.getHeadpic())){
               Common.displayImage(viewAvater, this, u.getHeadpic());
           }
           // States 0 to 3 map to not verified, under review, approved and rejected; any other
           // state leaves the tag text unchanged.
           switch (u.getState()) {
           case 0:
               tag.setText("未认证！");
               break;
           case 1:
               tag.setText("审核中");
               break;
           case 2:
               tag.setText("审核成功");
               break;
           case 3:
               tag.setText("审核失败");
               break;
           default:
               break;
           }
           isPush=u.getPush();
           // A push value of 0 shows the switch_on image and any other value shows switch_off;
           // result applies the same rule after a change.
           if(u.getPush() == 0){
               switcher.setBackgroundResource(R.drawable.switch_on);
           }else{
               switcher.setBackgroundResource(R.drawable.switch_off);
           }
           // The new-message icon follows the read flag.
           if(u.getRead()==1){
        	   viewMessage.setImageResource(R.drawable.newsnew);
           }else{
        	   viewMessage.setImageResource(R.drawable.news);
           }
           // The approved badge appears only for state 2, the same state the tag shows as
           // approved.
           if(u.getState() == 2 ){
        	   viewApproved.setVisibility(View.VISIBLE);
           }else {
        	   viewApproved.setVisibility(View.GONE);
           }
       }
    }
    
    @OnClick(R.id.avater)
    public void clcikAvater(View v){
        startActivity(new Intent(this, UpdateInfoActivity.class));
    }
    
    @OnClick(R.id.month_message)
    public void clickMessage(View v){
        startActivity(new Intent(this, NewsActivity.class));
    }
    
    @OnClick(R.id.my_score_lin)
    public void clickScore(View v){
        startActivity(new Intent(this, MyScoreListActivity.class));
    }
    
    @OnClick(R.id.user_approve)
    public void clickApprove(View v){
        startActivity(new Intent(this, UserApproveActivity.class));
    }
    
    @OnClick({R.id.my_donation_lin,R.id.my_donation})
    public void clickDonation(View v){
        startActivity(new Intent(this, DonationListActivity.class));
    }
    
    @OnClick(R.id.my_public_project)
    public void clickPush(View v){
        // flage is a static field on MyPushActivity, so it has to be set before startActivity: 0
        // here, 1 in clickTake.
        MyPushActivity.flage = 0;
        startActivity(new Intent(this, MyPushActivity.class));
    }
    
    @OnClick(R.id.my_take_project)
    public void clickTake(View v){
        MyPushActivity.flage = 1;
        startActivity(new Intent(this, MyPushActivity.class));
    }
    
    @OnClick(R.id.my_exchange_order)
    public void clickConvert(View v){
        startActivity(new Intent(this, MyChangeActivity.class));
    }
    
    @OnClick(R.id.me_login_out)
    public void clickLoginOut(View v){
        // Logout clears both the in-memory user and the stored id, profile and phone, and closes the
        // open screens, which need a user.
        UserControler.u = null;
        SharedPreferencesUtils.setParam(this, "userID", "");
        SharedPreferencesUtils.setParam(this, "user", "");
        SharedPreferencesUtils.setParam(this, "phone", "");
        ExitManager.getInstance().exit();
        startActivity(new Intent(this,LoginActivity.class));
    }
    
    @OnClick(R.id.share)
    public void clickShare(View v){
        OnekeyShare oks = new OnekeyShare();
        // The share link ends with the user's id, e.g. id 42 gives base +
        // /Share/register/userid/42; UserControler.u must be set, or this call throws a
        // NullPointerException.
        String url=UrlUtil.base+"/Share/register/userid/"+UserControler.u.getUserid();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.app_name));
        oks.setUrl(url);
        oks.setTitleUrl(url);
        oks.setText("“指间公益” ,我们一起快乐做公益");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.setImageUrl(UrlUtil.base+"/statics/admin/images/180.png");
        // 启动分享GUI
        oks.show(this);
    }
    
    @OnClick(R.id.switchs)
    public void clickSwitch(View v){
        // isPush flips from the user's confirmed flag before the request. The switch image and
        // UserControler change only when the server answers with Code 1.
        isPush = UserControler.u.getPush();
        if(isPush == 1){
            isPush = 0;
        }else{
            isPush = 1;
        }
        setPush();
    }
    
    @OnClick(R.id.account_setting)
    public void clickAccount(View v){
        startActivity(new Intent(this,UpdatePwdActivity.class));
    }
    @OnClick(R.id.user_bind)
    public void clickBind(View v){
    	
        startActivity(new Intent(this,UserBindActivity.class));
    }
    
    @OnClick(R.id.about_zhijian)
    public void clickAbout(View v){
        startActivity(new Intent(this,AboutActivity.class));
    }
    
    @OnClick(R.id.feed_book)
    public void clickFeed(View v){
        startActivity(new Intent(this,FeedBookActivity.class));
    }
    //推送
    public void setPush() {
        RequestParams params = new RequestParams();
        // userid comes from the loaded user here, not from SharedPreferences as in getInfo.
        params.addBodyParameter("userid", UserControler.u.getUserid() + "");
        params.addBodyParameter("push", isPush + "");
        // Posted with the loading flag true; the answer comes back through result with
        // UrlUtil.push as url.
        MyhttpUtil.getIntance().post(this, params, UrlUtil.push, this, true);
    }
    
    public void getInfo() {
        // An empty string is the default when no id is stored, and the request is still sent with
        // it.
        String uid = (String) SharedPreferencesUtils.getParam(this, "userID", "");
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", uid);
        MyhttpUtil.getIntance().post(this, params, UrlUtil.userinfo, this, true);
    }

    @Override
    public void result(String result, String url) {
        // Both requests answer here and are told apart by url; an answer whose code is not 1
        // changes nothing.
        JSONObject json=JSONObject.parseObject(result);
        int code=json.getIntValue("Code");
        if(code==1){
            if(url.equals(UrlUtil.push)){
                // The value that was sent is written into the user only now, so a refused change
                // leaves both the user's push flag and the switch image as before.
                UserControler.u.setPush(isPush);
                if(isPush == 0){
                    switcher.setBackgroundResource(R.drawable.switch_on);
                }else{
                    switcher.setBackgroundResource(R.drawable.switch_off);

                }
            }else if(url.equals(UrlUtil.userinfo)){
                User u=JSONObject.parseObject(json.getString("userInfo"), User.class);
                // The parsed user replaces the shared one, and the raw userInfo JSON is stored as
                // it came under user, together with the id and phone.
                UserControler.u=u;
                SharedPreferencesUtils.setParam(this, "userID", u.getUserid() + "");
                SharedPreferencesUtils.setParam(this, "user", json.getString("userInfo"));
                SharedPreferencesUtils.setParam(this, "phone", u.getPhone());
                // init runs last so the views read the user that was just stored.
                init();
            }
        }
    }
}
