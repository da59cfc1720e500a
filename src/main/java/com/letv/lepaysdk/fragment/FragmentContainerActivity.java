/*
 * Shows payment fragments full-screen in android.R.id.content. startFragment and
 * startFragmentForResult launch it with a fragment class name plus that fragment's arguments, and
 * onCreate re-instantiates the fragment by name. Without a name, the intent must carry the trade
 * info, pay mode and context key, which are repacked into arguments for a CNhbzfFragment. Any
 * child activity returning RESULT_OK closes this one too.
 */
package com.letv.lepaysdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.letv.lepaysdk.activity.BaseActivity;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.TradeInfo;

/**
 * 用来装载Framgent的页面
 * 
 */
public class FragmentContainerActivity extends BaseActivity {
	private static final String EXTRA_FRAGMENT_NAME = "EXTRA_FRAGMENT";
	private static final String EXTRA_BUNDLE = "EXTRA_BUNDLE";

	private Paymodes paymodes;
	public final static String TradeinfoTAG = "TradeinfoTAG";
	public final static String PaymodesTAG = "PaymodesTAG";
	public final static String PayTypeTAG = "PayTypeTAG";

	public static void startFragment(Activity context, Fragment fragment) {
		Intent intent = new Intent(context, FragmentContainerActivity.class);
		Bundle arg = fragment.getArguments();

		// Only the class name and its arguments travel, so state held in fields of the passed
		// fragment instance is lost.
		intent.putExtra(EXTRA_FRAGMENT_NAME, fragment.getClass().getName());
		if (arg != null) {
			intent.putExtra(EXTRA_BUNDLE, arg);
		}
		context.startActivity(intent);
	}

	public static void startFragmentForResult(Activity context, Fragment fragment, int requestCode) {
		Intent intent = new Intent(context, FragmentContainerActivity.class);
		Bundle arg = fragment.getArguments();

		intent.putExtra(EXTRA_FRAGMENT_NAME, fragment.getClass().getName());
		if (arg != null) {
			intent.putExtra(EXTRA_BUNDLE, arg);
		}
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the fragment manager restores the fragment itself; adding another here
		// would stack a duplicate.
		if (savedInstanceState != null) {
			return;
		}

		String fragmentName = getIntent().getStringExtra(EXTRA_FRAGMENT_NAME);
		if (fragmentName != null) {
			Fragment fragment = Fragment.instantiate(this, fragmentName, getIntent().getBundleExtra(EXTRA_BUNDLE));
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
			return;
		}

		checkData();
		initFragment(getIntent().getStringExtra(PayTypeTAG));

	}

	void checkData() {

		paymodes = (Paymodes) getIntent().getSerializableExtra(PaymodesTAG);

		mTradeInfo = (TradeInfo) getIntent().getSerializableExtra(TradeinfoTAG);
		contextKey = getIntent().getStringExtra("lepay_context");

		if (paymodes == null || mTradeInfo == null) {
			finish();
		}

	}

	public void initFragment(String payType) {
		Bundle b = new Bundle();
		b.putSerializable(FragmentContainerActivity.TradeinfoTAG, mTradeInfo);
		b.putSerializable(FragmentContainerActivity.PaymodesTAG, paymodes);
		b.putString("lepay_context", contextKey);
		com.letv.lepaysdk.fragment.BaseFragment fragment = null;
		// Every value of payType, "4" or not, yields a CNhbzfFragment.
		if ("4".equalsIgnoreCase(payType)) {

			fragment = new CNhbzfFragment();
		} else {

			fragment = new CNhbzfFragment();
		}
		fragment.setArguments(b);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
