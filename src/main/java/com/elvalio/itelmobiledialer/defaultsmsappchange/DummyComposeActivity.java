/*
 * Shows the activity_dummy layout and does nothing else; it has no logic beyond inflating that
 * view.
 */
package com.elvalio.itelmobiledialer.defaultsmsappchange;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elvalio.pbxdialer.R;

public class DummyComposeActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummy);
    }
}
