package com.teltario.mbsw.vivowatch_2.test.pangitest;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Developer test screen for the cloud user profile, opened from MainActivity's database button.
 * The tree holds no body of it, so it opens empty.
 */
public class CloudUserProfileTest extends AppCompatActivity {
}
