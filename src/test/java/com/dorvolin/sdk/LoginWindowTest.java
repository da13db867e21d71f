/*
 * Checks which page the window opens on, based on the accounts saved on the device. With none
 * saved, it opens choose-login with guest login shown. With two saved, it opens quick login filled
 * with the account saved first.
 */
package com.dorvolin.sdk;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.utils.AccountStore;

import org.junit.Test;

/** The page that the window opens on. */
public class LoginWindowTest extends LoginTestBase {

    @Test
    public void opensChooseLoginWithoutSavedAccounts() {
        open();
        BaseFragment page = page("choose_login_tag");
        assertEquals("选择账号登录", text(page, "tv_title"));
        assertEquals(View.VISIBLE, page.findView("tv_guest_login").getVisibility());
    }

    @Test
    public void opensQuickLoginWithFirstSavedAccount() {
        // Saved in this order; the first one saved is the one expected on the page.
        AccountStore.saveAccount(app(), "first_user", "pwd111");
        AccountStore.saveAccount(app(), "second_user", "pwd222");
        open();
        assertEquals("first_user", text(page("quick_login_tag"), "et_account"));
    }
}
