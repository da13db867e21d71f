/*
 * Runs the login window end to end in a JVM: it starts an AccountServer on port 18080, sets the
 * game's login listener, opens PageContainerActivity and prints the title of the first page shown.
 */
package com.dorvolin.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dorvolin.sdk.callback.LoginListenerHolder;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AccountServer;

/** The game's part: it starts the login window under Robolectric, against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {

    @Test
    public void start() throws Exception {
        AccountServer server = new AccountServer(18080);
        server.start();
        LoginListenerHolder.loginListener = info -> System.out.println("login result: " + info);
        PageContainerActivity activity = Robolectric.setupActivity(PageContainerActivity.class);
        // Runs the pending main-looper tasks, so committed fragment transactions and posted
        // callbacks finish before the title view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(ResourceUtils.getId(activity, "tv_title"));
        System.out.println("page shown: " + title.getText());
        server.stop();
    }
}
