/*
 * Drives every page of the login window through Robolectric, finding pages by fragment tag and
 * views by id name with the helpers of LoginTestBase, while the SDK talks real HTTP to the shared
 * AccountServer. Each test first builds its state: accounts on the server through register,
 * accounts on the device through AccountStore, or a saved token through PrefUtils. Only then does
 * it open the window, because the first page is chosen when the window is created. It then asserts
 * on toasts, page changes and the LoginResultInfo handed to the listener. Names and phones are
 * random, because the server keeps every account in memory for the whole run.
 */
package com.dorvolin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.net.api.response.LoginResponse;
import com.dorvolin.sdk.utils.AccountStore;
import com.dorvolin.sdk.utils.DeviceUtils;
import com.dorvolin.sdk.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The login pages against the stand-in server. */
public class LoginPagesTest extends LoginTestBase {

    @Test
    public void savedLoginLogsInAtOnce() {
        String name = newName();
        // The token is a real one issued by register, so the window is expected to log in and
        // finish with no click at all.
        PrefUtils.saveToken(app(), name, register(name, "pwd123", "").getToken());
        open();
        awaitResult(name);
    }

    @Test
    public void refusedSavedLoginFallsBackToChooseLogin() {
        // The server has never issued this token, so the window is expected to fall back to the
        // choose-login page without calling the listener.
        PrefUtils.saveToken(app(), "nobody", "not_a_token");
        open();
        page("choose_login_tag");
        assertNull(result);
    }

    @Test
    public void chooseLoginOpensGuestPhoneAndAccountPages() {
        open();
        // With the server stopped, the guest click must end in the toast for an unreachable
        // server, and no page may open.
        whileServerDown(() -> {
            click(page("choose_login_tag"), "tv_guest_login");
            awaitToast("网络不可用");
        });
        click(page("choose_login_tag"), "tv_guest_login");
        BaseFragment register = page("account_register_tag");
        // The server makes guest names as "guest" plus six digits, and it always returns a
        // password, so both fields arrive filled.
        assertTrue(text(register, "et_account").startsWith("guest"));
        assertFalse(text(register, "et_pwd").isEmpty());
        // Back returns to choose-login, so each of the three entries is tried from the same page.
        activity.onBackPressed();
        click(page("choose_login_tag"), "tv_phone_login");
        page("phone_login_tag");
        activity.onBackPressed();
        click(page("choose_login_tag"), "tv_account_login");
        page("account_login_tag");
    }

    @Test
    public void registerChecksInputShowsTermsAndCreatesAccount() {
        open();
        click(page("choose_login_tag"), "tv_account_login");
        click(page("account_login_tag"), "tv_register");
        click(page("account_register_tag"), "tv_term");
        WebView web = (WebView) page("webview_tag").findView("wv_content");
        // The terms address is a fixed URL and does not come from the server.
        assertEquals("https://user.example/terms/agreement.html", shadowOf(web).getLastLoadedUrl());
        activity.onBackPressed();
        BaseFragment page = page("account_register_tag");
        // This name is refused by a toast taken from the SDK's own string resource, not by a
        // server message.
        type(page, "et_account", "1abcdef");
        click(page, "btn_register");
        assertToast("com_dorvolin_toast_account_error");
        String name = newName();
        type(page, "et_account", name);
        // A two-character password is refused the same way; the name typed just before is a valid
        // one.
        type(page, "et_pwd", "12");
        click(page, "btn_register");
        assertToast("com_dorvolin_toast_pwd_error");
        type(page, "et_pwd", "pwd123");
        // Ticking the switch is expected to make the password readable, so it loses its password
        // transformation.
        click(page, "cb_pwd_switch");
        assertFalse(((EditText) page.findView("et_pwd")).getTransformationMethod() instanceof PasswordTransformationMethod);
        // The terms box starts ticked. This first click unticks it and brings the reminder toast,
        // and the next click ticks it again.
        click(page, "cb_term");
        click(page, "btn_register");
        assertToast("com_dorvolin_toast_remind_read_term");
        click(page, "cb_term");
        // This name is registered directly on the server first. The server then answers code 1002,
        // whose message is shown verbatim as the toast.
        String used = newName();
        register(used, "pwd123", "");
        type(page, "et_account", used);
        click(page, "btn_register");
        awaitToast("账号已存在");
        type(page, "et_account", name);
        click(page, "btn_register");
        // A successful register logs in, keeps the password on the device and is expected to
        // switch guest login off.
        awaitResult(name);
        assertEquals("pwd123", AccountStore.getAccounts(app()).get(name));
        assertFalse(DeviceUtils.isGuestLoginEnabled(app()));
    }

    @Test
    public void serverRefusesNameInUseAndWrongPassword() {
        String name = newName();
        register(name, "pwd123", "");
        // The server's own refusals: register with a name it already holds gives 1002, and a
        // password that does not match gives 1001.
        assertEquals(1002, call(cb -> LoginManager.getInstance().register(app(), name, "pwd456", "", "0", cb)));
        assertEquals(1001, call(cb -> LoginManager.getInstance().login(app(), name, "pwd456", cb)));
    }

    @Test
    public void accountLoginOffersSavedAccountsAndLogsIn() {
        String name = newName();
        // Starts from quick login, so that exactly one account (name with pwd123) is saved on the
        // device.
        click(openQuickLogin(name, ""), "tv_other_login");
        click(page("choose_login_tag"), "tv_account_login");
        BaseFragment page = page("account_login_tag");
        // An empty account field is refused locally, before any request is sent.
        click(page, "btn_login");
        assertToast("com_dorvolin_toast_account_error");
        type(page, "actv_account", name);
        type(page, "et_pwd", "wrong1");
        click(page, "btn_login");
        // A wrong password reaches the server, and its 1001 message comes back as the toast.
        awaitToast("账号或密码错误");
        AutoCompleteTextView account = (AutoCompleteTextView) page.findView("actv_account");
        ListView list = new ListView(app());
        list.setAdapter(account.getAdapter());
        account.setText(name);
        // Picks dropdown entry 0 without showing the dropdown, by calling the listener with a
        // ListView over the same adapter. The only saved account is name, so its saved password
        // pwd123 must fill the field.
        account.getOnItemClickListener().onItemClick(list, null, 0, 0);
        assertEquals("pwd123", text(page, "et_pwd"));
        click(page, "btn_login");
        awaitResult(name);
    }

    @Test
    public void quickLoginPicksSavedAccountAndLogsIn() {
        String name = newName();
        // A second account is saved before the one that openQuickLogin saves. The quick page
        // therefore opens on this other name, and name sits at position 1 of the list.
        AccountStore.saveAccount(app(), newName(), "pwd000");
        BaseFragment page = openQuickLogin(name, "");
        click(page, "et_account");
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // Clicks position 1 (id 1) in the popup's list. This should close the popup and put name
        // into the account field.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertFalse(popup.isShowing());
        assertEquals(name, text(page, "et_account"));
        click(page, "btn_login");
        awaitResult(name);
    }

    @Test
    public void quickLoginRefusalOpensAccountPageAndNetworkFailureOnlyLogs() {
        String name = newName();
        register(name, "pwd123", "");
        // The password on the device no longer matches the server's, so quick login is refused
        // there with 1001.
        AccountStore.saveAccount(app(), name, "stale1");
        open();
        BaseFragment page = page("quick_login_tag");
        whileServerDown(() -> {
            click(page, "btn_login");
            // Waits for the network failure to be written to the log under the SDK's tag instead
            // of a toast.
            await(() -> ShadowLog.getLogsForTag("DorvolinSdk").stream().anyMatch(log -> log.msg.equals("网络不可用")));
        });
        // After a failure from the network alone, the window must stay on the quick page.
        assertTrue(page.isVisible());
        // Once the server is back, the refusal opens the account page with the name already filled
        // in.
        click(page, "btn_login");
        assertEquals(name, text(page("account_login_tag"), "actv_account"));
    }

    @Test
    public void phoneLoginSendsCodeKeepsCountdownAndLogsIn() {
        open();
        click(page("choose_login_tag"), "tv_phone_login");
        BaseFragment page = page("phone_login_tag");
        // Five digits are refused locally; the server itself wants 1 followed by ten more digits.
        type(page, "et_phone", "12345");
        click(page, "btn_send_vercode");
        assertToast("com_dorvolin_toast_phone_error");
        String phone = newPhone();
        type(page, "et_phone", phone);
        // Login without a code is refused before anything is sent.
        click(page, "btn_login");
        assertToast("com_dorvolin_toast_vercode_error");
        click(page, "btn_send_vercode");
        assertToast("com_dorvolin_toast_send_vercdoe");
        // A send starts a countdown of 60 seconds shown on the button.
        assertEquals("60s", text(page, "btn_send_vercode"));

        activity.onBackPressed();
        click(page("choose_login_tag"), "tv_phone_login");
        page = page("phone_login_tag");
        // A new phone page keeps the number and the running countdown, so the send button stays
        // disabled.
        assertEquals(phone, text(page, "et_phone"));
        assertFalse(page.findView("btn_send_vercode").isEnabled());
        // The server keeps the last code under the phone number, so the test reads it from there
        // instead of from a text message.
        type(page, "et_vercode", SERVER.codes.get(phone));
        click(page, "btn_login");
        // No account holds this phone, so the server creates "p" plus the phone number, for
        // example p13912345678.
        awaitResult("p" + phone);
        // the page left while counting down must not tick on without its window
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void retrievePasswordResetsItAndOpensAccountPage() {
        String name = newName();
        String phone = newPhone();
        // The phone is bound to the account at register, which lets the retrieve code find it.
        click(openQuickLogin(name, phone), "tv_retrieve_pwd");
        BaseFragment page = page("retrieve_pwd_tag");
        type(page, "et_phone", phone);
        click(page, "btn_send_vercode");
        assertToast("com_dorvolin_toast_send_vercdoe");
        // Leaving and reopening the page keeps the phone number. The code sent above is still held
        // by the server.
        activity.onBackPressed();
        click(page("quick_login_tag"), "tv_retrieve_pwd");
        page = page("retrieve_pwd_tag");
        // "0" can never equal a six-digit code, so check_vercode answers 1004 and its message
        // becomes the toast.
        type(page, "et_vercode", "0");
        click(page, "btn_confirm");
        awaitToast("验证码错误");
        type(page, "et_vercode", SERVER.codes.get(phone));
        click(page, "btn_confirm");
        BaseFragment newPassword = page("retrieve_pwd2_tag");
        // The server returned the account name with the code, and the second page is expected to
        // show it in its tips.
        assertTrue(text(newPassword, "tv_tips").contains(name));
        type(newPassword, "et_pwd", "newpwd9");
        // The reset request never reaches the server, so the code is still valid when the button
        // is pressed again once the server is back.
        whileServerDown(() -> {
            click(newPassword, "btn_confirm");
            awaitToast("网络不可用");
        });
        click(newPassword, "btn_confirm");
        assertEquals(name, text(page("account_login_tag"), "actv_account"));
        assertEquals("newpwd9", AccountStore.getAccounts(app()).get(name));
        // An Integer result would be an error code; a LoginResponse proves the server took the new
        // password.
        assertTrue(call(cb -> LoginManager.getInstance().login(app(), name, "newpwd9", cb)) instanceof LoginResponse);
        // Lets the countdown from the code sent above run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void retrieveOnlineServiceOpensServerAddress() {
        open();
        click(page("choose_login_tag"), "tv_account_login");
        click(page("account_login_tag"), "tv_retrieve_pwd");
        click(page("retrieve_pwd_tag"), "tv_online_service");
        WebView web = (WebView) page("webview_tag").findView("wv_content");
        // The server builds the service address from the request's Host header, which carries the
        // port 18080.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(":18080/service"));
    }
}
