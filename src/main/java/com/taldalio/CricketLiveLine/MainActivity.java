package com.taldalio.CricketLiveLine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.DigitalIndiaApps.CricketLiveLine.R;
import com.DigitalIndiaApps.CricketLiveLine.xmpp.RoosterConnectionService;

/** The launcher: the recent series, upcoming and completed matches, and the chat connection's service. */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startService(new Intent(this, RoosterConnectionService.class));
    }
}
