package com.teltario.mbsw.vivowatch_2.test.homertest;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Developer test screen for the cloud, opened from MainActivity's test cloud button. The tree
 * holds no body of it, so it opens empty.
 */
public class CloudTestActivity extends AppCompatActivity {
}
