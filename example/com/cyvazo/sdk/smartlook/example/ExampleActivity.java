package com.cyvazo.sdk.smartlook.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvazo.sdk.smartlook.Smartlook;

/**
 * The example app: one screen with a text field and a button, its views built in code. It sets
 * the SDK up as it starts; its button tracks a custom event and names the user.
 */
public class ExampleActivity extends Activity {
    /**
     * The stand-in recording server on this machine (see README), unless sdk.server.0 names another.
     */
    static final String SERVER = "localhost:8080";

    /**
     * Package-private so ExampleRun, in the same package, can reach the views to tap and type
     * into.
     */
    EditText name;
    Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only when absent, so a server given on the command line with -Dsdk.server.0 wins
        // over the default.
        if (System.getProperty("sdk.server.0") == null) {
            System.setProperty("sdk.server.0", SERVER);
        }
        Smartlook.setupAndStartRecording("example-key");

        name = new EditText(this);
        name.setHint("Your name");
        send = new Button(this);
        send.setText("Send");
        // A tap first tracks the event, then names the user, both on the main thread.
        send.setOnClickListener(view -> {
            Smartlook.trackCustomEvent("send_tapped", "screen", "example");
            Smartlook.setUserIdentifier("example-user");
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(name);
        layout.addView(send);
        setContentView(layout);
    }
}
