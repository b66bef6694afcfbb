/*
 * Implements every IActivityListener method as a no-op, so a subclass only needs to override the
 * lifecycle events it cares about and can ignore the rest.
 */
package com.teltarix.sdk.listener;

import android.content.Intent;

/**
 * IActivityListener的空实现, 按需覆写
 */
public class ActivityCallbackAdapter implements IActivityListener {
    @Override public void onResume() {}
    @Override public void onPause() {}
    @Override public void onRestart() {}
    @Override public void onStart() {}
    @Override public void onNewIntent(Intent intent) {}
    @Override public void onStop() {}
    @Override public void onBackPressed() {}
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    @Override public void onDestroy() {}
}
