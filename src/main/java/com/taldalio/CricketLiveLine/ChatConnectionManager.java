/*
 * Manages one XMPP client session over Smack for the app. connect() builds a TCP configuration
 * from the credentials kept in the "userinfo" preferences, logs in, and then sets up a broadcast
 * receiver for outgoing text and two listeners for incoming messages. Outgoing text arrives as an
 * app-internal broadcast and goes through sendMessage to one fixed partner JID. Incoming bodies
 * are saved to the "messages" preferences and rebroadcast as a "newmessage" intent with "b_from"
 * and "b_body" extras. Connection callbacks write the shared static
 * RoosterConnectionService.connectionState. disconnect() tears the session down and schedules a
 * fresh connect() after a delay, and a failed attempt schedules the next one the same way.
 */
package com.taldalio.CricketLiveLine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.DigitalIndiaApps.CricketLiveLine.xmpp.RoosterConnectionService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.chat2.OutgoingChatMessageListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromTypeFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.NotFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Registered as the connection and ping listener on each connection that connect() creates, so
 * every lifecycle callback below runs for the connection currently held in the connection field.
 */
public class ChatConnectionManager implements ConnectionListener, PingFailedListener {
    private final Context context;
    private final String username;
    private final String host;
    /**
     * Replaced on every connect() and set to null by disconnect(), so code running between a
     * disconnect and the delayed reconnect sees null here.
     */
    private XMPPTCPConnection connection;
    /**
     * Non-null only while registered with the application context; disconnect() checks it before
     * unregistering so a second call does not unregister twice.
     */
    private BroadcastReceiver receiver;
    XMPPTCPConnectionConfiguration.Builder configBuilder;
    private ChatMessageListener chatListener;
    ChatManager chatManager;
    /**
     * The single bare JID that every outgoing message goes to; it is set in connect() after login.
     */
    EntityBareJid chatPartner;
    /**
     * Created once per manager and handed to the ChatManager after each send.
     */
    private final OutgoingMessageListener outgoingListener = new OutgoingMessageListener();
    // the chat and normal messages from a full JID, which ChatManager hands to IncomingMessageListener
    private static final StanzaFilter CHAT_MESSAGES = new AndFilter(MessageTypeFilter.NORMAL_OR_CHAT,
            FromTypeFilter.ENTITY_FULL_JID);

    /**
     * The callbacks below set only CONNECTED, CONNECTING and DISCONNECTED; authenticated() also
     * writes CONNECTED.
     */
    public enum ConnectionState {
        CONNECTED, AUTHENTICATED, CONNECTING, DISCONNECTING, DISCONNECTED;
    }

    /**
     * Keeps the application context so the receiver and preferences outlive any single Activity.
     * The username is the part of a stored "xmpp_jid" before the first '@' (for example
     * "fan42@host" gives "fan42"), or empty when none is stored. The host is the same in both
     * branches.
     */
    public ChatConnectionManager(Context context) {
        this.context = context.getApplicationContext();
        String jid = PreferenceManager.getDefaultSharedPreferences(this.context).getString("xmpp_jid", null);
        if (jid != null) {
            this.username = jid.split("@")[0];
            this.host = "openfire.scores.example";
        } else {
            this.username = "";
            this.host = "openfire.scores.example";
        }
    }

    /**
     * Rebuilds the configuration on every call from the credentials currently in "userinfo", so a
     * call made after saveCredentials logs in as the new user. connect() and login() block. If
     * either one throws, the receiver and the chat listeners are not set up for this attempt.
     */
    public void connect() throws XmppStringprepException, SmackException.AlreadyLoggedInException,
            SmackException, IOException, XMPPException, InterruptedException {
        configBuilder = XMPPTCPConnectionConfiguration.builder();
        configBuilder.setHost(this.host);
        configBuilder.setXmppDomain(JidCreate.domainBareFrom("openfire.scores.example"));
        configBuilder.setSendPresence(true);
        configBuilder.setDebuggerEnabled(true);
        configBuilder.setPort(5222);
        configBuilder.setUsernameAndPassword(getUsername(), getPassword());
        configBuilder.setResource("Rooster");
        configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        // Closing the previous connection fires its connectionClosed callback, which sets the
        // state to DISCONNECTED before the new connection starts.
        if (connection != null && connection.isConnected()) {
            connection.disconnect();
        }
        connection = new XMPPTCPConnection(configBuilder.build());
        connection.addConnectionListener(this);
        // Smack's PingManager reports failed server pings to pingFailed(), which has an empty body
        // here.
        PingManager pinger = PingManager.getInstanceFor(connection);
        pinger.registerPingFailedListener(this);

        // Reply timeout of 100000 ms (100 seconds) for each request sent over this connection,
        // including login.
        connection.setPacketReplyTimeout(100000l);
        // Blocking network calls, so this method must run off the main thread; ReconnectRunnable
        // calls it on its own worker thread.
        connection.connect();
        connection.login();
        // The receiver is registered only after login succeeds, so send broadcasts are accepted
        // only from that point.
        registerReceiver();
        chatListener = new ChatListener();

        chatManager = ChatManager.getInstanceFor(connection);
        chatPartner = JidCreate.entityBareFrom("operator@openfire.scores.example");
        chatManager.addIncomingListener(new IncomingMessageListener());
        // Because of the NotFilter, this listener gets every stanza that CHAT_MESSAGES rejects,
        // such as messages of other types or from bare JIDs, and any non-message stanza.
        // processStanza then narrows these down further.
        connection.addPacketListener(new MessageStanzaListener(), new NotFilter(CHAT_MESSAGES));
    }

    /**
     * Registers a new in-band account named after the device's ANDROID_ID with a random UUID
     * password, stores those credentials, and reconnects with them. If the server does not support
     * account creation, nothing happens. If anything throws, the device id is still stored as the
     * username together with the same password string that getPassword returns by default, and a
     * reconnect is attempted.
     */
    private void createAccount() {
        AccountManager accountManager = AccountManager.getInstance(connection);
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // set up the parameters
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("name", "android");
        try {
            // Localpart.from validates the id as an XMPP localpart and throws
            // XmppStringprepException when it cannot be one; that exception lands in the catch
            // below.
            Localpart user = Localpart.from(android_id);
            if (accountManager.supportsAccountCreation()) {
                String password = UUID.randomUUID().toString();
                accountManager.createAccount(user, password, attributes);
                // user is registered

                saveCredentials(android_id, password);
                connection.disconnect();
                // The new credentials take effect here because connect() reads them again through
                // getUsername and getPassword.
                connect();
            }
        } catch (Exception ex) {
            // store the device id credentials anyway and reconnect
            saveCredentials(android_id, "YOUR_XMPP_PASSWORD");
            try {
                connect();
            } catch (Exception e) {
                Log.e("CreateUserException", e.toString());

            }
        }

    }

    private void registerReceiver() {
        receiver = new SendMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SendMessageReceiver.ACTION_SEND_NEW_MESSAGE);
        // Passing a broadcast permission of the form "<package>.permission.SEND_MESSAGE" means
        // only senders that hold it can trigger onReceive.
        context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.SEND_MESSAGE", null);
    }

    // the recipient argument is not used; messages always go to the fixed chat partner
    private void sendMessage(String message, String to) {
        // If the send fails, the exception is only printed and the message is dropped, with no
        // retry.
        try {
            chatManager.chatWith(chatPartner).send(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        chatManager.addOutgoingListener(outgoingListener);
    }

    /**
     * Always posts ReconnectRunnable, so every call here leads to another connect() attempt about
     * 16 seconds later. The post goes to the main looper so the CountDownTimer inside it runs on a
     * thread that has a Looper.
     */
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
        // Setting the field to null lets the next connect() skip its own disconnect step.
        connection = null;
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ReconnectRunnable());
    }

    @Override
    public void connected(XMPPConnection connection) {
        RoosterConnectionService.connectionState = ConnectionState.CONNECTED;
        // the default username means no account has been registered yet
        if (getUsername().trim().equalsIgnoreCase("admin")) {
            createAccount();
        }
    }

    /**
     * Runs after login. With the default username it first tries to register a device account,
     * then marks the state and tells this app's UI that the session is usable.
     */
    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        if (getUsername().trim().equalsIgnoreCase("admin")) {
            createAccount();
        }
        RoosterConnectionService.connectionState = ConnectionState.CONNECTED;
        sendAuthenticatedBroadcast();
    }

    @Override
    public void connectionClosed() {
        RoosterConnectionService.connectionState = ConnectionState.DISCONNECTED;
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        RoosterConnectionService.connectionState = ConnectionState.DISCONNECTED;
        // Errors go through disconnect(), which schedules the delayed reconnect; connectionClosed
        // above does not reconnect.
        disconnect();
    }

    @Override
    public void reconnectingIn(int seconds) {
        RoosterConnectionService.connectionState = ConnectionState.CONNECTING;
    }

    @Override
    public void reconnectionSuccessful() {
        // Smack's automatic reconnection restores the socket. Login is retried here only while the
        // socket is connected, and any exception is ignored, so the state stays CONNECTED.
        RoosterConnectionService.connectionState = ConnectionState.CONNECTED;
        try {
            if (connection.isConnected()) {
                connection.login();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void reconnectionFailed(Exception e) {
        // Falls back to a full connect() with the stored credentials read again. If that fails,
        // the exception is swallowed and the state stays DISCONNECTED.
        RoosterConnectionService.connectionState = ConnectionState.DISCONNECTED;
        try {
            connect();
        } catch (Exception e1) {
        }
    }

    private void sendAuthenticatedBroadcast() {
        Intent intent = new Intent("com.cricketfastlive.uiauthenticated");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void saveCredentials(String username, String password) {
        SharedPreferences settings = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("username", username);
        editor.putString("password", password);
        // commit() writes synchronously, so a connect() that follows right away reads the new
        // values.
        editor.commit();
    }

    private String getUsername() {
        SharedPreferences settings = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Returns "admin" when nothing is saved; connected() and authenticated() test for that
        // value.
        return settings.getString("username", "admin");
    }

    private String getPassword() {
        SharedPreferences settings = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        return settings.getString("password", "YOUR_XMPP_PASSWORD");
    }

    private void saveMessage(String message) {
        SharedPreferences settings = context.getSharedPreferences("messages", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Only the latest body is kept under "msg"; each new message overwrites the previous one.
        editor.putString("msg", message);
        editor.commit();
    }

    @Override
    public void pingFailed() {

    }

    class SendMessageReceiver extends BroadcastReceiver {
        public static final String ACTION_SEND_NEW_MESSAGE = "com.cricketfastlive.sendmessage";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The text to send comes from the "b_body" extra.
            if (intent.getAction().equals(ACTION_SEND_NEW_MESSAGE)) {
                sendMessage(intent.getStringExtra("b_body"), intent.getStringExtra("b_to"));
            }
        }
    }

    class IncomingMessageListener implements IncomingChatMessageListener {
        @Override
        public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
            System.out.println("Received message: " + message);
            String partner = chat.getXmppAddressOfChatPartner().toString();


            if (message.getBody() != null) {
                saveMessage(message.getBody());
            }
            Intent intent = new Intent("com.cricketfastlive.newmessage");
            intent.setPackage(context.getPackageName());
            intent.putExtra("b_from", partner);
            intent.putExtra("b_body", message.getBody());
            context.sendBroadcast(intent);

        }

    }
    class AcceptAllFilter implements StanzaFilter {
        @Override
        public boolean accept(Stanza stanza) {
            return true;
        }
    }

    class OutgoingMessageListener implements OutgoingChatMessageListener {
        @Override
        public void newOutgoingMessage(EntityBareJid to,
                                       Message message, Chat chat) {
        }
    }

    class MessageStanzaListener implements StanzaListener {

        @Override
        public void processStanza(Stanza packet) {
            // only message stanzas addressed to this client are forwarded; CHAT_MESSAGES go to IncomingMessageListener
            if (packet.toXML().toString().trim().contains("<message to=")) {
                Message msg = (Message) packet;
                if (msg.getBody() != null) {
                    msg.getFrom().toString();
                    if (msg.getBody() != null) {
                        saveMessage(msg.getBody());
                    }
                    Intent intent = new Intent("com.cricketfastlive.newmessage");
                    intent.setPackage(context.getPackageName());
                    // Concatenating with "" turns a missing sender into the text "null" instead of
                    // throwing.
                    intent.putExtra("b_from", "" + msg.getFrom());
                    intent.putExtra("b_body", msg.getBody());
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    class ChatListener implements ChatMessageListener {

        @Override
        public void processMessage(org.jivesoftware.smack.chat.Chat chat, Message message) {
            Jid from = message.getFrom();
            // In both branches fromName ends up as the sender's localpart. The one exception is a
            // localpart that is exactly "/": then the sender's full text up to its first '/' is
            // used instead.
            String fromName = from.getLocalpartOrNull().asUnescapedString();
            if (fromName.equalsIgnoreCase("/")) {
                fromName = from.asUnescapedString().split("/")[0];
            } else {
                fromName = from.getLocalpartOrNull().asUnescapedString();
            }
            if (message.getBody() != null) {
                saveMessage(message.getBody());
            }
            Intent intent = new Intent("com.cricketfastlive.newmessage");
            intent.setPackage(context.getPackageName());
            intent.putExtra("b_from", fromName);
            intent.putExtra("b_body", message.getBody());
            context.sendBroadcast(intent);
        }


    }

    /**
     * Waits 16 seconds (16000 ms; the 1000 ms ticks do nothing) and then runs connect() on a new
     * background thread. On failure, disconnect() posts another ReconnectRunnable, so attempts
     * repeat about every 16 seconds until one succeeds.
     */
    class ReconnectRunnable implements Runnable {
        @Override
        public void run() {
            new CountDownTimer(16000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // permitAll on this worker thread lifts StrictMode restrictions
                                // for the network calls made by connect().
                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                StrictMode.setThreadPolicy(policy);
                                connect();
                            } catch (Exception e) {
                                disconnect();
                            }
                        }
                    }).start();
                }
            }.start();
        }
    }
}
