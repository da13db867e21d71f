/*
 * Drives PageContainerActivity against SERVER through helpers from LoginTestBase and checks what
 * happens after the server accepts a login. It covers the dynamic-code step, skippable and forced
 * certification, the guest account page, and what a completed login stores and reports. Flags such
 * as login_idcard_check are set in preferences before the login starts.
 */
package com.dorvolin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.net.api.request.AuthSession;
import com.dorvolin.sdk.net.api.response.LoginResponse;
import com.dorvolin.sdk.utils.AccountStore;
import com.dorvolin.sdk.utils.PrefUtils;

import org.junit.Test;

/** The steps after the server's answer, and the completed login. */
public class LoginCompletionTest extends LoginTestBase {

    @Test
    public void dynamicCodeIsPastedCheckedAndCompletesLogin() {
        call(cb -> LoginManager.getInstance().register(app(), DYNAMIC_USER, "pwd123", "", "0", cb));
        AccountStore.saveAccount(app(), DYNAMIC_USER, "pwd123");
        open();
        click(page("quick_login_tag"), "btn_login");
        // Cancelling the dynamic-code page returns to quick login, and logging in again must reach
        // the same page.
        click(page("dynamic_login_tag"), "btn_cancel");
        click(page("quick_login_tag"), "btn_login");
        BaseFragment page = page("dynamic_login_tag");
        // Confirming with an empty code shows the error toast; a wrong code sent directly is
        // refused with 1006.
        click(page, "btn_confirm");
        assertToast("com_dorvolin_dynamic_code_error");
        assertEquals(1006, call(cb -> LoginManager.getInstance().verifyDynamicCode(app(), "abcdef", cb)));

        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("sms", SERVER.codes.get(AuthSession.TOKEN)));
        // Moving focus off the code field and back onto it is expected to fill the field from the
        // clipboard, which holds the code the server issued for the current token.
        page.findView("btn_confirm").requestFocus();
        page.findView("et_dynamic_code").requestFocus();
        assertEquals(SERVER.codes.get(AuthSession.TOKEN), text(page, "et_dynamic_code"));
        click(page, "btn_confirm");
        awaitResult(DYNAMIC_USER);
    }

    @Test
    public void certificationCanBeSkippedWhenNotForced() {
        // Only the check flag is set, not the force flag, so the skip link stays visible.
        PrefUtils.getPrefs(app()).edit().putBoolean("login_idcard_check", true).apply();
        String name = newName();
        click(openQuickLogin(name, ""), "btn_login");
        click(page("certification_tag"), "tv_skip");
        awaitResult(name);
    }

    @Test
    public void forcedCertificationSendsNameAndIdNumber() {
        PrefUtils.getPrefs(app()).edit().putBoolean("login_idcard_check", true).putBoolean("login_idcard_force", true).apply();
        String name = newName();
        click(openQuickLogin(name, ""), "btn_login");
        BaseFragment page = page("certification_tag");
        assertEquals(View.GONE, page.findView("tv_skip").getVisibility());
        click(page, "btn_confirm");
        assertToast("com_dorvolin_toast_certification_empty");
        type(page, "et_real_name", "张三");
        // A short id number is sent and refused with the error toast shown; the full 18-character
        // number then succeeds.
        type(page, "et_id_card", "1101012000");
        click(page, "btn_confirm");
        awaitToast("实名信息错误");
        type(page, "et_id_card", "11010120000101123X");
        click(page, "btn_confirm");
        awaitResult(name);
    }

    @Test
    public void newGuestIsShownItsAccountBeforeCompletion() {
        String name = newName();
        LoginResponse guest = register(name, "pwd123", "");
        open();
        // Handled as a new guest, the response opens the save-account page instead of completing
        // at once, and the password is already stored locally.
        activity.handleLoginResponse(guest, name, "pwd123", true);
        BaseFragment page = page("save_guest_account_tag");
        assertTrue(text(page, "tv_user_name").contains(name));
        assertTrue(text(page, "tv_password").contains("pwd123"));
        assertEquals("pwd123", AccountStore.getAccounts(app()).get(name));
        click(page, "btn_confirm");
        awaitResult(name);
    }

    @Test
    public void completedLoginStoresSessionAndHandsResultToGame() {
        String name = newName();
        // A non-empty phone is expected to set bind_phone in preferences once the login completes.
        click(openQuickLogin(name, newPhone()), "btn_login");
        awaitResult(name);
        SharedPreferences prefs = PrefUtils.getPrefs(app());
        assertEquals(result.getToken(), AuthSession.TOKEN);
        // The saved login follows the format of PrefUtils.saveToken: token, comma, user name.
        assertEquals(AuthSession.TOKEN + "," + name, PrefUtils.getSavedLogin(app()));
        assertTrue(prefs.getBoolean("bind_phone", false));
        assertEquals(0, prefs.getInt("is_verified", -1));
        assertTrue(result.toString().contains("userId=" + prefs.getString("user_id", "")));
    }
}
