/*
 * Quick-login page for accounts saved on the device. restoreSavedState loads the name-to-password
 * map from AccountStore and builds a ListView of the names, and initViews fills in the first name.
 * Tapping the account field toggles a drop-down PopupWindow that holds that list. The login button
 * looks up the stored password for the typed name and calls LoginManager.quickLogin. On success
 * the activity handles the response; on any non-network failure the page switches to account login
 * with the name filled in. The two links lead to the choose-login and retrieve-password pages, and
 * each first closes an open drop-down.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.LoginCallback;
import com.dorvolin.sdk.net.api.response.BaseResponse;
import com.dorvolin.sdk.net.api.response.LoginResponse;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.utils.ResourceUtils;
import com.dorvolin.sdk.utils.ToastUtils;
import com.dorvolin.sdk.utils.LogUtils;
import com.dorvolin.sdk.utils.AccountStore;

import java.util.Map;

public class QuickLoginFragment extends BaseFragment {

	private TextView retrievePwdLink;
	private Button   loginButton;
	private TextView otherLoginLink;
	private EditText accountEdit;
	/**
	 * Created on the first tap of the account field and reused after that. It stays null when no
	 * accounts are saved.
	 */
	private PopupWindow											accountPopup;
	/**
	 * Non-null only when at least one saved account exists, and every drop-down branch tests it.
	 * accountNames holds the names in the map's key order, and index 0 is the one filled in.
	 */
	private ListView 											accountListView;
	private String[]											accountNames;
	/**
	 * Maps each saved account name to its password. The login button reads the password from here,
	 * never from user input.
	 */
	private Map<String, String> savedAccounts;

	@Override
	protected int getLayoutId() {
		return ResourceUtils.getLayoutId(getContext(), "com_dorvolin_fragment_quick_login");
	}

	@Override
	protected void initViews() {
		retrievePwdLink = (TextView) findView("tv_retrieve_pwd");
		otherLoginLink = (TextView) findView("tv_other_login");
		accountEdit = (EditText) findView("et_account");
		accountEdit.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(getContext(), "com_dorvolin_login_edittext_account_icon"), 0,
				ResourceUtils.getDrawableId(getContext(), "com_dorvolin_login_edittext_drop"), 0);
		loginButton = (Button) findView("btn_login");
		// 如果已经保存过账号，则自动填充第一个账号
		if (accountNames != null && accountNames.length > 0) {
			accountEdit.setText(accountNames[0]);	
		}
	}

	@Override
	protected void restoreSavedState() {
		// 加载已登录过的账号信息
		savedAccounts = AccountStore.getAccounts(getContext());
		// With no saved accounts, nothing is built and the list fields stay null, so tapping the
		// field opens no drop-down.
		if (savedAccounts.size() > 0) {
			// 创建账号列表
			accountListView = new ListView(getContext());
			accountNames = new String[savedAccounts.size()];
			int i = 0;
			// Copies the keys into an array for the ArrayAdapter. For example, two saved accounts
			// give a two-element array in the map's iteration order.
			for (String accountName : savedAccounts.keySet()) {
				accountNames[i] = accountName;
				i++;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
					ResourceUtils.getLayoutId(getContext(),"com_dorvolin_layout_listview_item"), accountNames);
			accountListView.setAdapter(adapter);
		}
	}

	@Override
	protected void initListeners() {
		otherLoginLink.setOnClickListener(this);
		retrievePwdLink.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		accountEdit.setOnClickListener(this);

		// 选择账号的监听器
		if (accountListView != null) {
			accountListView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(),"com_dorvolin_edittext_bg"));
			accountListView.setSelector(getContext().getResources().getDrawable(ResourceUtils.getDrawableId(getContext(), "com_dorvolin_selected_bg")));
			accountListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// The row view is cast to TextView. The chosen name is trimmed and written
					// into the field, the right icon is reset to the drop arrow, and the popup is
					// closed.
					TextView tv = (TextView) view;
					accountEdit.setText(tv.getText().toString().trim());
					accountEdit.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(getContext(), "com_dorvolin_login_edittext_account_icon"),0,
							ResourceUtils.getDrawableId(getContext(), "com_dorvolin_login_edittext_drop"), 0);
					accountPopup.dismiss();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
	     if (v == otherLoginLink) {
			if(accountPopup!=null&&accountPopup.isShowing()) {
				accountPopup.dismiss();
			}
			// 进入选择登录方式页面
			switchFragment(new ChooseLoginFragment(),"choose_login_tag");
		} else if (v == retrievePwdLink) {
			if(accountPopup!=null&&accountPopup.isShowing()) {
				accountPopup.dismiss();
			}
			// 进入找回密码页面
			switchFragment(new RetrievePwdFragment(),"retrieve_pwd_tag");
		} else if (v == loginButton) {
             if(accountPopup!=null&&accountPopup.isShowing()) {
				accountPopup.dismiss();
			}
			// 发起快速登录
			String accountName = accountEdit.getText().toString();
			// The password is looked up with the exact, untrimmed field text, so any name that is
			// not a saved key gives null.
			final String password = savedAccounts.get(accountName);
			// Null, empty and all-whitespace passwords are all rejected with a toast, and no
			// request is sent.
			if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(password.trim())) {

				LoginManager.getInstance().quickLogin(getContext(),accountName, password, new LoginCallback() {

					@Override
					public void onSuccess(BaseResponse response) {
						LoginResponse loginResponse = (LoginResponse) response;
						// Activity可能已被销毁
						if (getActivity() != null && !getActivity().isFinishing()) {
							((PageContainerActivity) getActivity()).handleLoginResponse(loginResponse, accountName, password,false);
						}

					}

					@Override
					public void onFailure(int errorCode, String message) {
						// 如果是网络错误
						if (LoginManager.NETWORK_ERROR == errorCode) {
							LogUtils.e("网络不可用");
						} else {
							// 其他错误时跳转至账号登录页面，并填充用户名
							AccountLoginFragment accountLoginFragment = new AccountLoginFragment();
							Bundle bundle = new Bundle();
							bundle.putString(AccountLoginFragment.USER_NAME_KEY, accountName);
							accountLoginFragment.setArguments(bundle);
							switchFragment(accountLoginFragment, "account_login_tag");
						}

					}
				});
			} else {
				ToastUtils.show(getContext(), ResourceUtils.getString(getContext(), "com_dorvolin_quick_login_pwd_empty"));
			}

		} else if (v == accountEdit) {
            // 如果PopupWindow已经显示，则隐藏PopupWindow
            if (accountPopup != null && accountPopup.isShowing()) {
                accountPopup.dismiss();
                accountEdit.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(getContext(), "com_dorvolin_login_edittext_account_icon"), 0,
                        ResourceUtils.getDrawableId(getContext(), "com_dorvolin_login_edittext_drop"), 0);
                // 如果账号列表已经加载，但PopupWindow未显示
            } else if (accountListView != null) {
                // 初始化PopupWindow
                if (accountPopup == null) {
                    // The popup width is taken from the field's measured width when the popup is
                    // first created and is kept for later showings.
                    accountPopup = new PopupWindow();
                    accountPopup.setWidth(accountEdit.getMeasuredWidth());
                    accountPopup.setHeight(LayoutParams.WRAP_CONTENT);
                    accountPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    accountPopup.setContentView(accountListView);
                }
                // While the list is open, the right icon shows the up arrow. Closing it through
                // this branch or by picking an item restores the drop arrow.
                accountEdit.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(getContext(), "com_dorvolin_login_edittext_account_icon"), 0,
                        ResourceUtils.getDrawableId(getContext(), "com_dorvolin_login_edittext_up"), 0);
                // 弹出PopupWindow，从控件下方弹出
                accountPopup.showAsDropDown(accountEdit);
            }
		}
	}

	@Override
	public boolean showsTitleBar() {
		return false;
	}

	@Override
	public String getTitle() {
		return "快速登录";
	}
}
