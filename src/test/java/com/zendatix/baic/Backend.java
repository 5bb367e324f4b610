/*
 * Points the app and the trip recorder at an in-process stub server and an in-process FTP server
 * by writing their static address fields. It also saves a logged-in user and lets tests send
 * ApiRequests synchronously. Both send and the tests' waits go through waitFor, which advances the
 * main looper because answers are delivered there. start must run before anything reads the
 * AppConfig or ApiConfig addresses.
 */
package com.zendatix.baic;

import android.os.Looper;

import com.evvirix.journey.http.util.ApiConfig;
import com.zendatix.baic.config.AppConfig;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.utilities.FtpUploader;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the stub server in-process with the app and its trip recorder pointed at it, and waiting for answers. */
public class Backend {

    public static StubServer start() throws Exception {
        StubServer server = new StubServer().start();
        // All three addresses come from the same base URL: the app's API root and the recorder's
        // two endpoints.
        AppConfig.apiServer = server.baseUrl();
        ApiConfig.drivingUrl = server.baseUrl() + "/pjms/driving/";
        ApiConfig.procOffboardTripUrl = server.baseUrl() + "/telemetry/procOffboardTrip";
        return server;
    }

    /** An FTP server on 127.0.0.1 with one writable account in the given folder, and FtpUploader pointed at it. */
    public static FtpServer startFtp(File home) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, which is read back after start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser account = new BaseUser();
        account.setName("sim");
        account.setPassword("sim-secret");
        account.setHomeDirectory(home.getPath());
        account.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        // Saving the account into the server's user manager is what lets FtpUploader log in with
        // the name and password below.
        factory.getUserManager().save(account);
        FtpServer ftp = factory.createServer();
        ftp.start();
        FtpUploader.host = "127.0.0.1";
        // The port is only known after ftp.start(), so FtpUploader is pointed at the server last.
        FtpUploader.port = factory.getListener("default").getPort();
        FtpUploader.user = "sim";
        FtpUploader.password = "sim-secret";
        return ftp;
    }

    /** A user of the stub server, logged in on this device as Login leaves it. */
    public static Store.User loggedIn(StubServer server, String tel) {
        Store.User user = server.store.newUser(tel);
        // The secret is derived from the phone number here, while RecorderRig derives it from the
        // appId.
        user.secret = "secret-" + tel;
        UserModel.getInstance().setmAppId(user.appId);
        UserModel.getInstance().setSecretKey(user.secret);
        // save persists the session, which Login reads on launch.
        UserModel.getInstance().save();
        return user;
    }

    /** Sends the request as the app does and waits for its callback. */
    public static <R extends ApiRequest> R send(R request) throws Exception {
        // A one-element array lets the anonymous callback set a flag that waitFor reads.
        final boolean[] done = {false};
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest r) {
                done[0] = true;
            }
        });
        request.send(org.robolectric.RuntimeEnvironment.getApplication());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        return request;
    }

    /**
     * Runs the main looper, and its clock 20 ms a round (for layout and short delays), until the condition
     * holds (answers arrive there), for up to 10 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s of real time, not of the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The clock advances before each check, so even a condition that is true from the
            // start costs one 20 ms step.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // The real sleep gives the server time to answer off the main looper.
            Thread.sleep(20);
        }
    }
}
