// Stand-in for the auto-layout library's activity: a plain AppCompatActivity base.
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

/**
 * Unlike the library's, this swaps no inflated layouts for auto ones.
 */
public class AutoLayoutActivity extends AppCompatActivity {
}
