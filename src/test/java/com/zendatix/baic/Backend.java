package com.zendatix.baic;

import android.os.Looper;

import com.zendatix.baic.config.AppConfig;
import com.zendatix.baic.models.UserModel;

import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the stub server in-process with the app pointed at it, and waiting for answers. */
public class Backend {

    public static StubServer start() throws Exception {
        StubServer server = new StubServer().start();
        AppConfig.apiServer = server.baseUrl();
        return server;
    }

    /** A user of the stub server, logged in on this device as Login leaves it. */
    public static Store.User loggedIn(StubServer server, String tel) {
        Store.User user = server.store.newUser(tel);
        user.secret = "secret-" + tel;
        UserModel.getInstance().setmAppId(user.appId);
        UserModel.getInstance().setSecretKey(user.secret);
        UserModel.getInstance().save();
        return user;
    }

    /** Runs the main looper until the condition holds (answers arrive there), for up to 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
