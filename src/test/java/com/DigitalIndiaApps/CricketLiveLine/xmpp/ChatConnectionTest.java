/*
 * Drives the real app against a live XMPP server and watches it from outside. Each test gets a
 * fresh random device id, so the app meets a new account. The app's broadcasts are recorded
 * through a receiver, and its connections through a Smack creation listener that tells them apart
 * from the test's own. startAppAndAwaitLogin builds MainActivity, runs the service it asked for
 * and waits for the authenticated broadcast; login and registerDevice open the test's own
 * connections, which stop closes along with the app's.
 */
package com.DigitalIndiaApps.CricketLiveLine.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.taldalio.CricketLiveLine.ChatConnectionManager.ConnectionState;
import com.taldalio.CricketLiveLine.MainActivity;
import com.taldalio.CricketLiveLine.StartApp;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Registering, logging in, sending, receiving and reconnecting, from the app's start, against the XMPP server that
 * stubs/xmpp-server starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatConnectionTest {
    /**
     * Serves both as the XMPP domain and as the host that every test connection dials on port
     * 5222.
     */
    static final String DOMAIN = "openfire.scores.example";
    /**
     * The password registerDevice creates accounts with; the first-start test expects the app to
     * save a different one.
     */
    static final String APP_PASSWORD = "YOUR_XMPP_PASSWORD";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Sixteen hex characters from a random UUID without hyphens, set as ANDROID_ID; JUnit makes a
     * new instance per test, so no account exists for it yet.
     */
    final String deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    /**
     * Both broadcast actions in arrival order; the first is expected to be the authenticated one.
     */
    final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    final List<XMPPTCPConnection> ownConnections = new CopyOnWriteArrayList<>();
    final List<XMPPConnection> appConnections = new CopyOnWriteArrayList<>();
    final List<Thread> appConnectThreads = new CopyOnWriteArrayList<>();
    /**
     * Attached to every connection Smack creates while the test runs; on connect it records the
     * connections not in ownConnections, together with the connecting thread. The check holds
     * because connection() lists a test connection before that connection connects.
     */
    final ConnectionCreationListener created = new ConnectionCreationListener() {
        @Override
        public void connectionCreated(XMPPConnection created) {
            created.addConnectionListener(new AbstractConnectionListener() {
                @Override
                public void connected(XMPPConnection connection) {
                    if (!ownConnections.contains(connection)) {
                        appConnections.add(connection);
                        appConnectThreads.add(Thread.currentThread());
                    }
                }
            });
        }
    };
    RoosterConnectionService service;

    @Before
    public void device() {
        // The first-start test expects this id as the saved username.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        IntentFilter filter = new IntentFilter("com.cricketfastlive.uiauthenticated");
        filter.addAction("com.cricketfastlive.newmessage");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // Registered before any start, so the app's first connection is seen.
        XMPPConnectionRegistry.addConnectionCreationListener(created);
    }

    @After
    public void stop() {
        // Removed first, so that connections made by later tests are not recorded into this
        // instance.
        XMPPConnectionRegistry.removeConnectionCreationListener(created);
        if (service != null && service.connection != null) {
            // service stays null in tests that never start the app.
            service.connection.disconnect();
        }
        for (XMPPTCPConnection connection : ownConnections) {
            connection.disconnect();
        }
    }

    @Test
    public void firstStartRegistersTheDeviceAndLogsIn() throws Exception {
        startAppAndAwaitLogin();
        assertEquals(deviceId, app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("username", null));
        assertEquals(ConnectionState.CONNECTED, RoosterConnectionService.connectionState);
        // A distinct password, which the following login proves the server accepts for the
        // device's account.
        assertNotEquals(APP_PASSWORD, savedPassword());
        login(deviceId, savedPassword(), "check");
    }

    @Test
    public void laterStartLogsInWithTheSavedAccount() throws Exception {
        registerDevice();
        // commit() writes synchronously, so the preferences hold the account before the app
        // starts.
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("username", deviceId)
                .putString("password", APP_PASSWORD).commit();
        startAppAndAwaitLogin();
        assertEquals(ConnectionState.CONNECTED, RoosterConnectionService.connectionState);
    }

    @Test
    public void startWithAnAccountThatIsNotSavedLeavesOneConnectionOpen() throws Exception {
        registerDevice(); // as an earlier install did, with the password of its time
        startAppAndAwaitLogin();
        // Counts the connections the app opened that are still connected; any extra attempt must
        // have been closed.
        int open = 0;
        for (XMPPConnection connection : appConnections) {
            open += connection.isConnected() ? 1 : 0;
        }
        assertEquals(1, open);
    }

    @Test
    public void sentMessageReachesTheOperator() throws Exception {
        final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        // The operator's listener is in place before the app starts, so no message can arrive
        // unseen.
        ChatManager.getInstanceFor(login("operator", "operator", "desk")).addIncomingListener(
                (from, message, chat) -> received.add(message));
        startAppAndAwaitLogin();
        // another installed app's broadcast sends nothing
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(
                new Intent("com.cricketfastlive.sendmessage").putExtra("b_body", "Not from the app"));
        // Only this broadcast, sent from the app's own context, is expected to become a message.
        app.sendBroadcast(new Intent("com.cricketfastlive.sendmessage").putExtra("b_body", "Is the match on?"));
        await(() -> !received.isEmpty());
        // A further second lets any extra message arrive before the count is checked.
        StartApp.idle(1000);
        assertEquals(1, received.size());
        Message message = received.poll();
        assertEquals("Is the match on?", message.getBody());
        // The sender's local part is the device id the app logged in as.
        assertEquals(deviceId, message.getFrom().getLocalpartOrNull().toString());
    }

    @Test
    public void messageFromTheOperatorIsSavedAndBroadcast() throws Exception {
        XMPPTCPConnection operator = login("operator", "operator", "desk");
        startAppAndAwaitLogin();
        ChatManager.getInstanceFor(operator).chatWith(JidCreate.entityBareFrom(deviceId + "@" + DOMAIN))
                .send("Rain delay, 30 minutes");
        // The first broadcast is the login's, so a second one means the message arrived.
        await(() -> broadcasts.size() > 1);
        StartApp.idle(1000);
        // After another second there are still exactly two, so the message was broadcast once.
        assertEquals(2, broadcasts.size());
        Intent message = broadcasts.get(1);
        assertEquals("com.cricketfastlive.newmessage", message.getAction());
        assertEquals("Rain delay, 30 minutes", message.getStringExtra("b_body"));
        // startsWith, as the sender address may carry the operator's resource after the bare
        // address.
        assertTrue(message.getStringExtra("b_from").startsWith("operator@" + DOMAIN));
        assertEquals("Rain delay, 30 minutes",
                app.getSharedPreferences("messages", Context.MODE_PRIVATE).getString("msg", null));
    }

    @Test
    public void connectionClosedOnErrorReconnectsAfterTheCountdown() throws Exception {
        startAppAndAwaitLogin();
        // a second login with the app's resource makes the server close the app's stream with a conflict error
        login(deviceId, savedPassword(), "Rooster");
        // the app's receiver of messages to send is gone, beside the test's own
        await(() -> RoosterConnectionService.connectionState == ConnectionState.DISCONNECTED
                && shadowOf(app).getRegisteredReceivers().size() == 1);
        StartApp.idle(100); // the countdown starts on the main thread
        // After 15 s of main-looper time the app is still disconnected; 1.1 s more, 16.1 s in all,
        // brings the reconnect, so the countdown ends between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(ConnectionState.DISCONNECTED, RoosterConnectionService.connectionState);
        assertEquals(1, broadcasts.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The new login is awaited as a second broadcast.
        await(() -> broadcasts.size() == 2);
        assertEquals(ConnectionState.CONNECTED, RoosterConnectionService.connectionState);
        // The app's connect must have run off the main thread, as the service's own thread does.
        assertFalse("connected on the main thread", appConnectThreads.contains(Looper.getMainLooper().getThread()));
    }

    private void registerDevice() throws Exception {
        // No credentials: this connection is used only to create the account in band.
        XMPPTCPConnection registrar = connection(null, null, null);
        registrar.connect();
        AccountManager.getInstance(registrar).createAccount(Localpart.from(deviceId), APP_PASSWORD);
    }

    private String savedPassword() {
        return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("password", null);
    }

    private void startAppAndAwaitLogin() throws InterruptedException {
        // setup() runs onCreate, whose startService call Robolectric only records; the next line
        // performs it.
        Robolectric.buildActivity(MainActivity.class).setup();
        service = StartApp.startService(app);
        await(() -> !broadcasts.isEmpty());
        // The first broadcast must be the login's, which the other tests rely on when counting.
        assertEquals("com.cricketfastlive.uiauthenticated", broadcasts.get(0).getAction());
    }

    private XMPPTCPConnection login(String user, String password, String resource) throws Exception {
        XMPPTCPConnection connection = connection(user, password, resource);
        // Connects and logs in synchronously; connection() has already listed it for closing.
        connection.connect().login();
        return connection;
    }

    private XMPPTCPConnection connection(String user, String password, String resource) throws Exception {
        XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(DOMAIN).setHost(DOMAIN).setPort(5222);
        // Without a user, neither credentials nor a resource are set, as registering needs.
        if (user != null) {
            config.setUsernameAndPassword(user, password).setResource(resource);
        }
        XMPPTCPConnection connection = new XMPPTCPConnection(config.build());
        // Listed before connecting, so the creation listener never counts it as the app's.
        ownConnections.add(connection);
        return connection;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails with "timed out" when the condition is not met within StartApp.await's 30 s.
        assertTrue("timed out", StartApp.await(condition));
    }
}
