/*
 * Lifecycle hooks that mirror an Activity's callbacks, including back presses and activity
 * results.
 */
package com.teltarix.sdk.listener;

import android.content.Intent;

public interface IActivityListener {
    void onResume();
    void onPause();
    void onRestart();
    void onStart();
    void onNewIntent(Intent intent);
    void onStop();
    void onBackPressed();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onDestroy();
}
