/*
 * Shows the like-button layout after initializing the Facebook SDK, creates a CallbackManager, and
 * finishes when the close text is tapped. Activity results go to that manager, so Facebook SDK
 * flows started from here can complete.
 */
package com.aldator.odontosmart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

public class LikeButton extends AppCompatActivity {

    private PopupWindow pwindo;
    private TextView tvClose;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_button);

        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        tvClose = findViewById(R.id.tvCloseLikeButton);
        // Tapping the close text ends this activity and returns to the previous screen.
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager dispatches each result to the callback registered for its request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
