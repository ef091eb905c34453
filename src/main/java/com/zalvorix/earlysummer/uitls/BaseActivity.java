/*
 * Common parent of the app's screens; adds nothing to AppCompatActivity.
 */
package com.zalvorix.earlysummer.uitls;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
