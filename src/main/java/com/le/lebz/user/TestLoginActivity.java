/*
 * Test screen for logging in by ticket. It requests a ticket list, shows it in a single-choice
 * list, and logs in with a tapped entry or with a ticket typed into the input field. It also shows
 * the ticket already saved by UserManager and offers a logout button. The fetched entries live in
 * the list field, which is filled in this activity's onSuccess and then read by the adapter and
 * the click handler.
 */
package com.le.lebz.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.le.lebz.R;
import com.le.lebz.api.LbzApi;
import com.le.lebz.base.BaseActivity;
import com.le.lebz.servers.entity.HttpRequestBaseEntity;
import com.le.lebz.servers.entity.HttpResponseBaseEntity;
import com.le.lebz.servers.entity.HttpResponseGetAccessTokenEntity;
import com.le.lebz.servers.http.HttpHelper;
import com.le.lebz.servers.interfaces.IHttpResponseCallback;

import java.util.List;

public class TestLoginActivity extends BaseActivity implements IHttpResponseCallback {
	private ListView listView;
	private List list;
	private int pos;
	private EditText input;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_login);
		input = (EditText) findViewById(R.id.input);
		listView = (ListView) findViewById(R.id.lv_ticket);
		// This activity is the callback, so the token response reaches onSuccess below, which
		// builds the list.
		HttpHelper.getAccessToken(this, this);
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String ticket = input.getText().toString();
				// The typed text is passed on unchecked, so an empty field still triggers the
				// login and game launch.
				LbzApi.authSuccessCallback(ticket);
				LbzApi.playGame("https://portal.example/game/fruit/");
			}
		});
		TextView tv = (TextView) findViewById(R.id.tv);
		// Binds UserManager's static preferences to this context; until some caller has done this,
		// getTicket returns null and the label shows "null".
		UserManager.getUserManager(mContext);
		tv.setText("当前登录的账号为：" + UserManager.getTicket());
		findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpHelper.logout(mContext, new IHttpResponseCallback() {
					@Override
					public void onSuccess(HttpResponseBaseEntity h) {
						// Local data is cleared only after the server logout succeeds; the empty
						// onFail leaves the saved ticket and preferences untouched.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UserManager.getUserManager(mContext);
								UserManager.logout();
								LbzApi.lbzLogout();
							}
						});

					}

					@Override
					public void onFail(HttpRequestBaseEntity requestObj, int errorNo, String errorMsg) {

					}
				});
			}
		});

	}


	@Override
	public void onSuccess(HttpResponseBaseEntity h) {
		// The cast holds because only the getAccessToken request uses this activity as its
		// callback; the logout request has its own anonymous callback.
		final HttpResponseGetAccessTokenEntity accessTokenEntity = (HttpResponseGetAccessTokenEntity) h;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				list = accessTokenEntity.list;
				listView.setAdapter(new BaseAdapter() {
					@Override
					public int getCount() {
						return list.size();
					}

					@Override
					public Object getItem(int i) {
						return null;
					}

					@Override
					public long getItemId(int i) {
						return 0;
					}

					@Override
					public View getView(int i, View view, ViewGroup viewGroup) {
						// A row is inflated fresh on every call and the recycled view argument is
						// ignored, so a holder is created per row.
						ViewHolder viewHolder = new ViewHolder();
						View v = LayoutInflater.from(mContext).inflate(R.layout.activity_item_list, null);
						viewHolder.textView = (CheckedTextView) v.findViewById(R.id.tv_item);
						v.setTag(viewHolder);
						viewHolder.textView.setText(list.get(i).toString());
						return v;
					}
				});

				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						pos = i;
						if (list.get(pos).toString() != null) {
							// The ticket is the text after ":==", so an entry "name:==abc" gives
							// "abc"; an entry without that separator throws
							// ArrayIndexOutOfBoundsException.
							String ticket = list.get(pos).toString().split(":==")[1];
							LbzApi.authSuccessCallback(ticket);
							LbzApi.playGame("https://portal.example/game/fruit/");
						}
					}
				});
			}
		});

	}

	@Override
	public void onFail(HttpRequestBaseEntity requestObj, int errorNo, String errorMsg) {

	}

	/**
	 * Holds a row's text view and is stored as the row's tag.
	 */
	class ViewHolder {
		CheckedTextView textView;
	}

}
