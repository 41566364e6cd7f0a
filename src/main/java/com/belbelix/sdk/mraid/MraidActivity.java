/*
 * Full-screen Activity that shows one MRAID ad from HTML passed in its Intent and reports the ad's
 * lifecycle as MRAIDBroadcastReceiver broadcasts. onCreate builds an MRAIDView with this activity
 * as both its view listener and its native feature listener. The lifecycle callbacks forward
 * resume, pause and destroy to that view. Expand sends show, close and back send hide, unload
 * sends error, and opening a URL sends click while WebViewPopup handles the link.
 */
package com.belbelix.sdk.mraid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class MraidActivity extends Activity implements MRAIDNativeFeatureListener, MRAIDViewListener {

    @Nullable
    private MRAIDView mraidView;

    @NonNull
    public static Intent buildIntent(@NonNull Context context, @NonNull String html) {
        // FLAG_ACTIVITY_NEW_TASK lets the Intent be started from a non-Activity context such as
        // the application context.
        return new Intent(context, MraidActivity.class)
                .putExtra("html", html)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final Intent intent = getIntent();
        final String html = intent.getStringExtra("html");
        // Without HTML the activity finishes at once but still sends hide, so a listener sees the
        // ad end.
        if (html == null) {
            MRAIDBroadcastReceiver.sendHideBroadcast(this);
            finish();
            return;
        }

        mraidView = new MRAIDView(this, html, this, this, true);
        setContentView(mraidView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mraidView != null) {
            mraidView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mraidView != null) {
            mraidView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mraidView != null) {
            mraidView.destroy();
        }
        // The popup lives in a static field, so it is closed here rather than left tied to this
        // destroyed window.
        WebViewPopup.close();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; hide is then reported just as for a
        // close.
        super.onBackPressed();
        MRAIDBroadcastReceiver.sendHideBroadcast(this);
    }

    @Override
    public void mraidViewLoaded(MRAIDView mraidView) {

    }

    @Override
    public void mraidViewExpand(MRAIDView mraidView) {
        // Events from any other MRAIDView are ignored, so only the view created in onCreate drives
        // broadcasts.
        if (mraidView != this.mraidView) {
            return;
        }
        MRAIDBroadcastReceiver.sendShowBroadcast(this);
    }

    @Override
    public void mraidViewClose(MRAIDView mraidView) {
        if (mraidView != this.mraidView) {
            return;
        }
        MRAIDBroadcastReceiver.sendHideBroadcast(this);
        finish();
    }

    @Override
    public void mraidViewUnload(MRAIDView mraidView) {
        if (mraidView != this.mraidView) {
            return;
        }
        MRAIDBroadcastReceiver.sendErrorBroadcast(this);
        finish();
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        // Dismissing the popup also finishes this activity, ending the ad as a close does.
        WebViewPopup.show(this, url, null, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MRAIDBroadcastReceiver.sendHideBroadcast(MraidActivity.this);
                finish();
            }
        });
        // Click is sent right after the popup is requested, whether or not the popup could be
        // shown.
        MRAIDBroadcastReceiver.sendClickBroadcast(this);
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {

    }

    @Override
    public void mraidNativeFeatureCallTel(String url) {

    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String url) {

    }

    @Override
    public void mraidNativeFeaturePlayVideo(String url) {

    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {

    }
}
