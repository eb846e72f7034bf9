/*
 * Shows the "msg" extra of an intent in a popup with Dismiss and Open App buttons. pushIntent
 * holds the most recent intent: onCreate sets it and onNewIntent replaces it. The text is read
 * from it on every onResume, so a message delivered to an open popup appears on the resume that
 * follows. Open App starts SplashActivity only when isOnlyActivityInStack finds the popup at the
 * base of a running task; otherwise it just finishes.
 */
package com.selnenia.iktissadevents;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the "msg" extra of the launching intent with buttons to dismiss or
 * open the app.
 */
public class PopupActivity extends Activity
{
    // Message TextView
    TextView txtMessage;
    // Intent carrying the message to show
    Intent pushIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.popup_main);
        // Btn Setup
        setupButtons();
        // Message
        txtMessage = (TextView) findViewById(R.id.popup_message);

        // GetIntent
        pushIntent = getIntent();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Android calls onNewIntent before onResume, so the newly delivered message is the one
        // shown here.
        setupPopup();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        pushIntent = intent;
    }

    protected void setupButtons()
    {
        View btnDismiss, btnOpenApp;
        btnDismiss = findViewById(R.id.popup_dismiss_btn);
        btnOpenApp = findViewById(R.id.popup_open_app_btn);
        btnDismiss.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
        btnOpenApp.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (isOnlyActivityInStack())
                {
                    Intent openApp = new Intent(PopupActivity.this,
                            SplashActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing SplashActivity
                    // instance in the task instead of stacking a new one on them.
                    openApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(openApp);
                } else
                    finish();
            }
        });
    }

    protected void setupPopup()
    {
        Handler handler = new Handler();
        // The text is set 200 ms after resume, on a Handler bound to the main thread's looper.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Extract data included in the Intent
                String msg = pushIntent.getStringExtra("msg");
                // A missing extra gives null, which leaves the TextView empty.
                txtMessage.setText(msg);
            }
        }, 200);
    }

    /**
     * Returns true when a running task's base activity is this class in this package, meaning the
     * popup opened a task of its own. On newer Android versions getRunningTasks returns only the
     * caller's own tasks.
     */
    private boolean isOnlyActivityInStack()
    {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean top_of_stack = false;
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : tasks)
        {
            if (task.baseActivity.getPackageName().equals(getPackageName())
                    && (task.baseActivity.getClassName().equals(getClass()
                    .getName())))
            {
                top_of_stack = true;
                break;
            }
        }
        return top_of_stack;
    }

}
