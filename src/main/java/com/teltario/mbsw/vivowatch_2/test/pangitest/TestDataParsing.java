package com.teltario.mbsw.vivowatch_2.test.pangitest;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Developer test screen for the data parsing, opened from MoreActivity's test row. The tree holds
 * no body of it, so it opens empty.
 */
public class TestDataParsing extends AppCompatActivity {
}
