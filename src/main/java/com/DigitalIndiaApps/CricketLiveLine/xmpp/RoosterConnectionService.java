/*
 * Starts the chat connection once per service instance: the first start command builds a
 * ChatConnectionManager and connects it on a new thread, and later commands find the field set and
 * start nothing more. connectionState is static, starts as DISCONNECTED and is shared by every
 * instance; ChatConnectionTest in this package reads both it and the package-private connection
 * field.
 */
package com.DigitalIndiaApps.CricketLiveLine.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.taldalio.CricketLiveLine.ChatConnectionManager;

/** Keeps the chat connection: connects it on its own thread when the service first starts. */
public class RoosterConnectionService extends Service {
    public static ChatConnectionManager.ConnectionState connectionState = ChatConnectionManager.ConnectionState.DISCONNECTED;
    ChatConnectionManager connection;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (connection == null) {
            connection = new ChatConnectionManager(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        connection.connect();
                    } catch (Exception e) {
                        Log.e("RoosterConnectionService", "connect: " + e);
                    }
                }
            }).start();
        }
        // START_STICKY asks Android to recreate the service if the system kills it.
        return START_STICKY;
    }
}
