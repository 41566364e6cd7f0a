/*
 * Assembles the JSON bodies sent to the ad server and posts them over HTTP. buildRequest joins
 * three parts: an ad unit from one of the buildAdUnit overloads, an inventory and a handshake key.
 * The inventory gathers user data from UserDataStorage, device facts from StaticDeviceData and
 * DeviceUtils, an optional location, SDK details and app package info. post then serializes a body
 * and sends it through the given HttpClient as a POST, returning the reply text. The class only
 * holds static helpers and has a private constructor.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.device.AdvertisingIdInfoRetriever;
import com.belbelix.sdk.device.DeviceId;
import com.belbelix.sdk.device.DeviceUtils;
import com.belbelix.sdk.device.StaticDeviceData;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpMethod;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.user.UserData;
import com.belbelix.sdk.user.UserDataStorage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ApiRequest {

    /**
     * The only feature name sent in the sdk section; buildFeatures wraps it in a one-element array
     * on every request.
     */
    @NonNull
    private static final String FEATURE_CALLBACKS_TRACKING = "CALLBACKS_TRACKING";

    private ApiRequest() {
    }

    /**
     * Minimal ad unit with id and type, used where no size is needed; the enum value is stored as
     * is and written out when the body is serialized.
     */
    @NonNull
    static JSONObject buildAdUnit(@NonNull String adUnitId, @NonNull AdType adType) throws JSONException {
        JSONObject adUnit = new JSONObject();
        adUnit.put("id", adUnitId);
        adUnit.put("type", adType);
        return adUnit;
    }

    /**
     * Same as the two-field overload plus a size object, whose dimensions come from
     * buildBannerSize and so depend on both the banner size and the ad type.
     */
    @NonNull
    static JSONObject buildAdUnit(@NonNull Context context, @NonNull String adUnitId,
            @NonNull BannerSize size, @NonNull AdType adType)
            throws JSONException {
        JSONObject adUnit = new JSONObject();
        adUnit.put("id", adUnitId);
        adUnit.put("type", adType);
        adUnit.put("size", buildBannerSize(context, size, adType));
        return adUnit;
    }

    /**
     * With a null mediator key, org.json removes the mapping instead of storing it, so the
     * handshake goes out as an empty JSON object.
     */
    @NonNull
    static JSONObject buildHandshakeKey(@Nullable String mediatorKey) throws JSONException {
        final JSONObject key = new JSONObject();
        key.put("key", mediatorKey);
        return key;
    }

    /**
     * Sections are added in a fixed order but are independent of each other. The app entry and the
     * sdk clientAdapters entry can be absent because their builders may return null, and org.json
     * drops a key put with a null value.
     */
    @NonNull
    @WorkerThread
    static JSONObject buildInventory(@NonNull Context context, @NonNull Set<String> clientAdapters)
            throws JSONException {
        JSONObject inventory = new JSONObject();
        inventory.put("user", buildUser(UserDataStorage.getInstance().getUserData()));
        inventory.put("device", buildDevice(context));
        // The returned location object is dereferenced directly, so it must not be null itself;
        // only its coordinates may be missing.
        VisitorDetectedLocation visitorDetectedLocation = DeviceUtils.getVisitorDetectedLocation(
                context);
        // Location is sent only when both coordinates are set; for example, lat 10.0 with lon null
        // leaves the whole section out rather than sending half a point.
        if (visitorDetectedLocation.lat != null && visitorDetectedLocation.lon != null) {
            inventory.put("location", buildLocation(visitorDetectedLocation));
        }
        inventory.put("sdk", buildSdk(clientAdapters));
        inventory.put("app", buildApp(context));
        return inventory;
    }

    /**
     * The body every call sends: the ad unit, the inventory and the handshake key.
     */
    @NonNull
    @WorkerThread
    static JSONObject buildRequest(@NonNull Context context, @NonNull JSONObject adUnit,
            @NonNull Set<String> clientAdapters, @Nullable String handshakeKey) throws JSONException {
        final JSONObject request = new JSONObject();
        request.put("adUnit", adUnit);
        request.put("inventory", buildInventory(context, clientAdapters));
        request.put("handshake", buildHandshakeKey(handshakeKey));
        return request;
    }

    /**
     * Posts a JSON body and returns the reply's text.
     */
    @NonNull
    @WorkerThread
    static String post(@NonNull HttpClient httpClient, @NonNull String url, @NonNull JSONObject body)
            throws IOException {
        // The request is built in one chain and executed on the calling thread; an IOException
        // from the client reaches the caller unchanged, and only getContent of the reply is kept.
        return httpClient.execute(new HttpRequest.Builder()
                .setHttpMethod(HttpMethod.POST)
                .setUrl(url)
                .setJsonBody(body.toString())
                .build()).getContent();
    }

    /**
     * Fixed banner sizes take their width and height from the enum, while an interstitial uses the
     * whole display converted from pixels to density-independent units.
     */
    @NonNull
    private static JSONObject buildBannerSize(@NonNull Context context, @NonNull BannerSize bannerSize, @NonNull AdType adType)
            throws JSONException {
        int width;
        int height;
        JSONObject jsonObject = new JSONObject();
        switch (bannerSize) {
            case BANNER_SIZE_INTERSTITIAL:
                final Point sizeOfScreen = DeviceUtils.getDisplaySize(context);
                final float density = context.getResources().getDisplayMetrics().density;
                // Pixels are divided by density and then truncated: a 1080 by 1920 display at
                // density 3.0 gives 360 by 640.
                width = (int) (sizeOfScreen.x / density);
                height = (int) (sizeOfScreen.y / density);
                break;
            default:
                width = bannerSize.width;
                height = bannerSize.height;
        }
        // Video sizes are forced into landscape with the larger side as w, so 360 by 640 becomes w
        // 640, h 360; other ad types keep the orientation they came with.
        if (adType == AdType.VIDEO) {
            jsonObject.put("w", width >= height ? width : height);
            jsonObject.put("h", width >= height ? height : width);
        } else {
            jsonObject.put("w", width);
            jsonObject.put("h", height);
        }
        return jsonObject;
    }

    /**
     * Optional fields are added only when UserData reports them; hasConsent is sent in every case.
     */
    @NonNull
    private static JSONObject buildUser(@NonNull UserData userData) throws JSONException {
        JSONObject user = new JSONObject();
        if (userData.hasBirthday()) {
            // Locale.US keeps the fixed yyyy-MM-dd pattern in ASCII digits whatever the device
            // locale is.
            String birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .format(userData.getBirthday());
            user.put("birthday", birthday);
        }
        if (userData.hasGender()) {
            user.put("gender", userData.getGender());
        }
        if (userData.hasInterests()) {
            JSONArray interests = new JSONArray();
            for (String interest : userData.getInterests()) {
                interests.put(interest);
            }
            user.put("interests", interests);
        }
        user.put("hasConsent", userData.hasConsent());
        return user;
    }

    @NonNull
    private static JSONObject buildDevice(@NonNull Context context) throws JSONException {
        StaticDeviceData deviceData = StaticDeviceData.getInstance(context);
        AdvertisingIdInfoRetriever idInfoRetriever = new AdvertisingIdInfoRetriever(context);
        JSONObject device = new JSONObject();
        DeviceId deviceId = deviceData.getDeviceId();
        device.put("id", deviceId.id);
        device.put("idType", deviceId.type);
        device.put("platform", "ANDROID");
        device.put("vendor", StaticDeviceData.VENDOR);
        device.put("model", StaticDeviceData.MODEL);
        device.put("osVersion", StaticDeviceData.OS_VERSION);
        device.put("userAgent", deviceData.getUserAgent());
        device.put("screenSize", buildScreenSize(deviceData));
        device.put("isTablet", DeviceUtils.isTablet(context));
        device.put("locale", buildLocale(deviceData));
        // When no operator data is available, buildCarrier returns null and the carrier key is
        // left out.
        device.put("carrier", buildCarrier(DeviceUtils.getMobileNetworkOperatorParams(context)));
        device.put("limitTracking", idInfoRetriever.isLimitAdTrackingEnabled());
        device.put("screenOrientation", DeviceUtils.getScreenOrientation(context));
        device.put("connectionType", DeviceUtils.getNetworkType(context));
        return device;
    }

    /**
     * Always reports portrait order with the smaller side as w: a 1920 by 1080 display gives w
     * 1080, h 1920. A square display takes the else branch, and the result is the same.
     */
    @NonNull
    private static JSONObject buildScreenSize(@NonNull StaticDeviceData deviceData)
            throws JSONException {
        int width = deviceData.getDisplaySize().x;
        int height = deviceData.getDisplaySize().y;
        JSONObject screenSize = new JSONObject();
        if (width < height) {
            screenSize.put("w", width);
            screenSize.put("h", height);
        } else {
            screenSize.put("w", height);
            screenSize.put("h", width);
        }
        return screenSize;
    }

    @NonNull
    private static JSONObject buildLocale(@NonNull StaticDeviceData deviceData)
            throws JSONException {
        JSONObject locale = new JSONObject();
        locale.put("country", deviceData.getDeviceLocale().country);
        locale.put("language", deviceData.getDeviceLocale().language);
        return locale;
    }

    /**
     * mcc and mnc are sent as strings through String.valueOf. A null operator yields null, so the
     * caller omits the key.
     */
    @Nullable
    private static JSONObject buildCarrier(@Nullable MobileNetworkOperatorParams mobileNetworkOperator)
            throws JSONException {
        if (mobileNetworkOperator == null) {
            return null;
        }
        JSONObject carrier = new JSONObject();
        carrier.put("mcc", String.valueOf(mobileNetworkOperator.mcc));
        carrier.put("mnc", String.valueOf(mobileNetworkOperator.mnc));
        return carrier;
    }

    @NonNull
    private static JSONObject buildLocation(
            @NonNull VisitorDetectedLocation visitorDetectedLocation) throws JSONException {
        JSONObject location = new JSONObject();
        location.put("lat", visitorDetectedLocation.lat);
        location.put("lon", visitorDetectedLocation.lon);
        return location;
    }

    @NonNull
    @WorkerThread
    private static JSONObject buildSdk(@NonNull Set<String> clientAdapters)
            throws JSONException {
        JSONObject sdk = new JSONObject();
        sdk.put("clientAdapters", buildClientAdapters(clientAdapters));
        sdk.put("version", Belbelix.sdkVersion());
        sdk.put("features", buildFeatures());
        return sdk;
    }

    @NonNull
    private static JSONArray buildFeatures() {
        return new JSONArray(Collections.singletonList(FEATURE_CALLBACKS_TRACKING));
    }

    /**
     * Returns null rather than an empty array for an empty set, so the sdk section then has no
     * clientAdapters key at all; otherwise the names follow the set's iteration order.
     */
    @Nullable
    private static JSONArray buildClientAdapters(@NonNull Set<String> clientAdapters) {
        if (clientAdapters.isEmpty()) {
            return null;
        }
        JSONArray clientAdaptersJSON = new JSONArray();
        for (String adapter : clientAdapters) {
            clientAdaptersJSON.put(adapter);
        }
        return clientAdaptersJSON;
    }

    /**
     * Reads this app's own package. If the package manager cannot find it, null is returned and
     * the inventory has no app entry. versionName may be null, which also drops the version key.
     */
    @Nullable
    private static JSONObject buildApp(@NonNull Context context) throws JSONException {
        final PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        JSONObject app = new JSONObject();
        app.put("bundle", pInfo.packageName);
        app.put("version", pInfo.versionName);
        return app;
    }
}
