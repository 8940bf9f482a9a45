/*
 * Screen that shows the current user's approval state, using names from the util_approve_states
 * string array. xUtils ViewUtils.inject binds the layout, the state TextView and the back click.
 * The activity registers with ExitManager and calls JPush onResume and onPause as a pair. The text
 * is refreshed in every onResume, so a state that changed elsewhere shows when the user returns to
 * this screen.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.model.User;
import com.android.zhijiangongyi.model.UserControler;
import com.android.zhijiangongyi.util.ExitManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.real_user)
public class UserApproveActivity extends Activity {

	@ViewInject(R.id.approve_state)
	private TextView viewState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
	}

	@OnClick({ R.id.back })
	public void clickBack(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		User u = UserControler.u;
		// A null UserControler.u counts as state 0.
		int state = u == null ? 0 : u.getState();
		String[] names = getResources().getStringArray(R.array.util_approve_states);
		// A state outside the array falls back to the first entry. For example, state 5 with three
		// names shows names[0].
		viewState.setText(names[state >= 0 && state < names.length ? state : 0]);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
