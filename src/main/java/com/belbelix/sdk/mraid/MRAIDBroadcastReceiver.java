/*
 * Carries the interstitial events show, hide, click and error from the MRAID activity to whoever
 * created a receiver, using app-local broadcasts. The static send methods post an Intent with the
 * matching action. Each receiver instance registers itself for all four actions when constructed,
 * and onReceive maps each action back to one Listener call. A receiver stays registered until
 * unregister is called.
 */
package com.belbelix.sdk.mraid;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

@SuppressLint("Registered")
public class MRAIDBroadcastReceiver extends BroadcastReceiver {

    @Nullable
    private final MRAIDBroadcastReceiver.Listener listener;

    @Nullable
    private Context context;


    /**
     * Registration happens here, so a receiver is live as soon as it exists; the caller owns
     * calling unregister to stop deliveries.
     */
    public MRAIDBroadcastReceiver(@NonNull Context context, @Nullable Listener listener) {
        this.context = context;
        this.listener = listener;

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.belbelix.action.interstitial.show");
        filter.addAction("com.belbelix.action.interstitial.hide");
        filter.addAction("com.belbelix.action.interstitial.click");
        filter.addAction("com.belbelix.action.interstitial.error");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    static void sendShowBroadcast(@NonNull Context context) {
        sendBroadcast(context, "com.belbelix.action.interstitial.show");
    }

    static void sendHideBroadcast(@NonNull Context context) {
        sendBroadcast(context, "com.belbelix.action.interstitial.hide");
    }

    static void sendClickBroadcast(@NonNull Context context) {
        sendBroadcast(context, "com.belbelix.action.interstitial.click");
    }

    static void sendErrorBroadcast(@NonNull Context context) {
        sendBroadcast(context, "com.belbelix.action.interstitial.error");
    }

    /**
     * LocalBroadcastManager delivers only within this app's process, never to other apps.
     */
    private static void sendBroadcast(@NonNull Context context, @NonNull String action) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(action));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener every event is dropped, though the receiver stays registered.
        if (listener == null) {
            return;
        }

        // Actions other than the four registered ones fall through without any call.
        final String action = intent.getAction();
        if ("com.belbelix.action.interstitial.show".equals(action)) {
            listener.mraidInterstitialShow();
        } else if ("com.belbelix.action.interstitial.hide".equals(action)) {
            listener.mraidInterstitialHide();
        } else if ("com.belbelix.action.interstitial.click".equals(action)) {
            listener.mraidInterstitialClick();
        } else if ("com.belbelix.action.interstitial.error".equals(action)) {
            listener.mraidInterstitialError();
        }
    }

    /**
     * Clearing context makes a second call do nothing instead of unregistering twice.
     */
    public void unregister() {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            context = null;
        }
    }

    public interface Listener {
        void mraidInterstitialShow();

        void mraidInterstitialHide();

        void mraidInterstitialClick();

        void mraidInterstitialError();
    }
}
