package com.garvofen.flashcode;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the detail screens opened from the tabs; they show the action bar with an up arrow.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
}
