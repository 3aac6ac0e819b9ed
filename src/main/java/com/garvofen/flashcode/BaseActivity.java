package com.garvofen.flashcode;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the full-screen entry screens (login, internal ad).
 */
public class BaseActivity extends AppCompatActivity {
}
