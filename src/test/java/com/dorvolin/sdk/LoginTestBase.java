package com.dorvolin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.LoginCallback;
import com.dorvolin.sdk.callback.LoginListenerHolder;
import com.dorvolin.sdk.model.bean.LoginResultInfo;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.net.api.response.BaseResponse;
import com.dorvolin.sdk.net.api.response.LoginResponse;
import com.dorvolin.sdk.utils.AccountStore;
import com.dorvolin.sdk.utils.ResourceUtils;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.AccountServer;

/** Runs the login window as a game starts it, against the stand-in account server at the default address. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginTestBase {

    /**
     * Password logins to this account name make the server send a dynamic code and answer
     * verifyType "1".
     */
    protected static final String DYNAMIC_USER = "dynamic_user";
    protected static final AccountServer SERVER = startServer();
    /**
     * The generator has no seed, so names and phones differ from run to run and never collide with
     * accounts kept from earlier tests.
     */
    private static final Random RANDOM = new Random();

    protected PageContainerActivity activity;
    /**
     * Stays null until the login listener set in open receives a result.
     */
    protected LoginResultInfo result;

    private static AccountServer startServer() {
        AccountServer server = new AccountServer(18080, DYNAMIC_USER);
        try {
            server.start();
        } catch (IOException e) {
            // Thrown from a static initializer, this fails the loading of every test class, for
            // example when the port is already taken.
            throw new IllegalStateException(e);
        }
        return server;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String newName() {
        // Masking with Long.MAX_VALUE keeps the number non-negative, so there is no minus sign; in
        // base 36 it gives "user" plus up to 13 characters.
        return "user" + Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
    }

    protected static String newPhone() {
        // Gives "139" plus eight digits between 10000000 and 99999999: eleven digits starting with
        // 1, which the server's phone check accepts.
        return "139" + (10000000 + RANDOM.nextInt(90000000));
    }

    protected void open() {
        // The listener field is static, so every open replaces the one left behind by the previous
        // test.
        LoginListenerHolder.loginListener = info -> result = info;
        activity = Robolectric.setupActivity(PageContainerActivity.class);
        idle();
    }

    /** Registers an account on the server, saves it on the device and opens the window on the quick-login page. */
    protected BaseFragment openQuickLogin(String name, String phone) {
        register(name, "pwd123", phone);
        // Saved on the device before open, because the first page is chosen from the saved
        // accounts when the window is created.
        AccountStore.saveAccount(app(), name, "pwd123");
        open();
        return page("quick_login_tag");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until a server answer has done its part. */
    protected static void await(BooleanSupplier done) {
        // Up to 1000 rounds of 10 ms, about ten seconds. If the condition is still false, the
        // final assert fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The server's answer to a LoginManager call: the response, or the error code. */
    protected static Object call(Consumer<LoginCallback> request) {
        // A one-element array lets the anonymous callback store the answer. It holds either the
        // response or the error code as an Integer, and stays null until one of them arrives.
        Object[] answer = new Object[1];
        request.accept(new LoginCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(int errorCode, String message) {
                answer[0] = errorCode;
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** Takes these steps while the server can't be reached. */
    protected static void whileServerDown(Runnable steps) {
        // Stopping and starting again binds a new HttpServer on the same port. The finally block
        // restarts it even when the steps fail, so later tests still reach it.
        SERVER.stop();
        try {
            steps.run();
        } finally {
            try {
                SERVER.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static LoginResponse register(String name, String password, String phone) {
        // If the server answers an error, such as 1002 for a name already in use, the cast throws.
        return (LoginResponse) call(cb -> LoginManager.getInstance().register(app(), name, password, phone, "0", cb));
    }

    /** The page shown under this tag, once it shows. */
    protected BaseFragment page(String tag) {
        // Being found is not enough: the fragment must also be visible, because a page left behind
        // on the back stack is still registered under its tag.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
        return (BaseFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static String text(BaseFragment page, String id) {
        // Works only for views that are TextViews, including EditText and AutoCompleteTextView.
        return ((TextView) page.findView(id)).getText().toString();
    }

    /**
     * Does not idle the looper. The text only matters at the next click, which does.
     */
    protected static void type(BaseFragment page, String id, String text) {
        ((TextView) page.findView(id)).setText(text);
    }

    protected static void click(BaseFragment page, String id) {
        page.findView(id).performClick();
        // Idling after the click lets local checks, toasts and page changes finish before the test
        // goes on; server answers still need await.
        idle();
    }

    protected static void assertToast(String stringName) {
        // Looks the text up by resource name, so the test matches whatever text the SDK's strings
        // hold.
        awaitToast(ResourceUtils.getString(app(), stringName));
    }

    protected static void awaitToast(String text) {
        // Only the latest toast is compared, so a toast that is replaced before the check is
        // missed.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void awaitResult(String userName) {
        await(() -> result != null);
        assertEquals(userName, result.getUserName());
        // A successful login is also expected to close the window.
        assertTrue(activity.isFinishing());
    }
}
