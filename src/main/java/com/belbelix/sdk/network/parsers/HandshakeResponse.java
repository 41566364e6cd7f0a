/*
 * Parses the handshake reply, which adds an endpoint string and an optional settings object to the
 * shared status, message and handshake. Builder reads both from the JSON the base builder already
 * parsed, and Settings.Builder turns each known settings section into its own builder. Those
 * builders are built only when build runs, after the base status checks. create clears the
 * endpoint for any status but OK and keeps the settings. The getters return null when no settings
 * were sent, otherwise the matching section, which may itself be null.
 */
package com.belbelix.sdk.network.parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.belbelix.sdk.base.AdPoolSettings;
import com.belbelix.sdk.base.DoNotDisturb;
import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.base.RemoteLoggerSettings;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativead.StreamAdPositioning;

import org.json.JSONObject;

public class HandshakeResponse extends BaseResponse {

    /**
     * Holds the endpoint only for OK replies. When the key is missing, optString returns an empty
     * string rather than null.
     */
    @Nullable
    private final String endpoint;
    /**
     * Null when the reply has no settings object; unlike the endpoint, settings are kept for every
     * status.
     */
    @Nullable
    public final Settings settings;

    @VisibleForTesting
    HandshakeResponse(@NonNull ResponseStatus status, @Nullable String message,
            @Nullable Handshake handshake, @Nullable String endpoint,
            @Nullable Settings settings) {
        super(status, message, handshake);
        this.endpoint = endpoint;
        this.settings = settings;
    }

    @Nullable
    public String getEndpoint() {
        return endpoint;
    }

    /**
     * As with the other getters below, null means either no settings at all or no such section
     * within them.
     */
    @Nullable
    public DoNotDisturb getDoNotDisturb() {
        if (settings == null) {
            return null;
        } else {
            return settings.doNotDisturb;
        }
    }

    @Nullable
    public StreamAdPositioning getStreamAdPositioning() {
        if (settings == null) {
            return null;
        } else {
            return settings.streamAdPositioning;
        }
    }

    @Nullable
    public AdPoolSettings getAdPoolSettings() {
        if (settings == null) {
            return null;
        } else {
            return settings.adPoolSettings;
        }
    }

    @Nullable
    public InFeedAdPoolSettings getInFeedAdPoolSettings() {
        if (settings == null) {
            return null;
        } else {
            return settings.inFeedAdPoolSettings;
        }
    }

    @Nullable
    public RemoteLoggerSettings getRemoteLoggerSettings() {
        if (settings == null) {
            return null;
        } else {
            return settings.remoteLoggerSettings;
        }
    }

    /**
     * Immutable holder of the parsed settings sections, each null when its section was not sent.
     * coolDown, impressionOptions and the template URL have no getter on the response and are read
     * through the public settings field.
     */
    public static class Settings {

        @Nullable
        public final DoNotDisturb doNotDisturb;
        @Nullable
        public final StreamAdPositioning streamAdPositioning;
        @Nullable
        public final AdPoolSettings adPoolSettings;
        @Nullable
        public final InFeedAdPoolSettings inFeedAdPoolSettings;
        @Nullable
        public final CoolDown coolDown;

        @Nullable
        final RemoteLoggerSettings remoteLoggerSettings;
        @Nullable
        public final String dynamicLayoutTemplateUrl;
        @Nullable
        public final ImpressionOptions impressionOptions;

        /**
         * Argument order differs from field order: loggerSettings comes before impressionOptions,
         * and the template URL comes last, so Settings.Builder.build must pass values in exactly
         * this sequence.
         */
        Settings(@Nullable DoNotDisturb doNotDisturb,
                @Nullable StreamAdPositioning streamAdPositioning,
                @Nullable AdPoolSettings adPoolSettings,
                @Nullable InFeedAdPoolSettings adPoolInFeedSettings,
                @Nullable CoolDown coolDown,
                @Nullable RemoteLoggerSettings loggerSettings,
                @Nullable ImpressionOptions impressionOptions,
                @Nullable String dynamicLayoutTemplateUrl) {
            this.doNotDisturb = doNotDisturb;
            this.streamAdPositioning = streamAdPositioning;
            this.adPoolSettings = adPoolSettings;
            this.inFeedAdPoolSettings = adPoolInFeedSettings;
            this.coolDown = coolDown;
            remoteLoggerSettings = loggerSettings;
            this.dynamicLayoutTemplateUrl = dynamicLayoutTemplateUrl;
            this.impressionOptions = impressionOptions;
        }

        /**
         * Top-level names inside the settings object, as read by Settings.Builder; the response's
         * own keys are in the outer JsonKeys.
         */
        private interface JsonKeys {

            String REMOTE_LOGGER = "REMOTE_LOGGER";
            String DO_NOT_DISTURB = "DO_NOT_DISTURB";
            String IN_FEED = "IN_FEED";
            String AD_POOL = "AD_POOL";
            String AD_POOL_IN_FEED = "AD_POOL_IN_FEED";
            String COOLDOWN = "COOLDOWN";
            String TEMPLATE = "TEMPLATE";
            String DEBUG = "DEBUG";
            String IMPRESSION_CHECKING = "IMPRESSION_CHECKING";
        }

        private static final class Builder {

            @Nullable
            private RemoteLoggerSettings.Builder remoteLoggerSettings;
            @Nullable
            private DoNotDisturb.Builder doNotDisturb;
            @Nullable
            private StreamAdPositioning.Builder streamAdPositioning;
            @Nullable
            private AdPoolSettings.Builder adPoolSettings;
            @Nullable
            private InFeedAdPoolSettings.Builder adPoolInFeedSettings;
            @Nullable
            private CoolDown.Builder coolDown;
            @Nullable
            private Template.Builder template;
            @Nullable
            private ImpressionOptions.Builder impressionOptions;

            /**
             * Each section is parsed only when its value is a JSON object, so a value of the wrong
             * type is treated as if it were missing.
             */
            private Builder(@NonNull final JSONObject json) {
                if (json.optJSONObject(JsonKeys.REMOTE_LOGGER) != null) {
                    remoteLoggerSettings = new RemoteLoggerSettings.Builder(
                            json.optJSONObject(JsonKeys.REMOTE_LOGGER));
                }
                if (json.optJSONObject(JsonKeys.DO_NOT_DISTURB) != null) {
                    doNotDisturb = new DoNotDisturb.Builder(
                            json.optJSONObject(JsonKeys.DO_NOT_DISTURB));
                } else if (json.has(JsonKeys.DO_NOT_DISTURB)) {
                    doNotDisturb = new DoNotDisturb.Builder().setEnabled(true);
                }
                if (json.optJSONObject(JsonKeys.IN_FEED) != null) {
                    streamAdPositioning = new StreamAdPositioning.Builder(
                            json.optJSONObject(JsonKeys.IN_FEED));
                }
                if (json.optJSONObject(JsonKeys.AD_POOL) != null) {
                    adPoolSettings = new AdPoolSettings.Builder(
                            json.optJSONObject(JsonKeys.AD_POOL));
                }
                if (json.optJSONObject(JsonKeys.AD_POOL_IN_FEED) != null) {
                    adPoolInFeedSettings = new InFeedAdPoolSettings.Builder(
                            json.optJSONObject(JsonKeys.AD_POOL_IN_FEED));
                }
                if (json.optJSONObject(JsonKeys.COOLDOWN) != null) {
                    coolDown = new CoolDown.Builder(json.optJSONObject(JsonKeys.COOLDOWN));
                }
                if (json.optJSONObject(JsonKeys.TEMPLATE) != null) {
                    template = new Template.Builder(json.optJSONObject(JsonKeys.TEMPLATE));
                }
                if (json.optJSONObject(JsonKeys.IMPRESSION_CHECKING) != null) {
                    impressionOptions = new ImpressionOptions.Builder(
                            json.optJSONObject(JsonKeys.IMPRESSION_CHECKING));
                }
            }

            /**
             * Sections are built here, only when the outer response is built; the template builder
             * yields its URL string, which is passed last as dynamicLayoutTemplateUrl.
             */
            private Settings build() {
                return new Settings(doNotDisturb == null ? null : doNotDisturb.build(),
                        streamAdPositioning == null ? null : streamAdPositioning.build(),
                        adPoolSettings == null ? null : adPoolSettings.build(),
                        adPoolInFeedSettings == null ? null : adPoolInFeedSettings.build(),
                        coolDown == null ? null : coolDown.build(),
                        remoteLoggerSettings == null ? null : remoteLoggerSettings.build(),
                        impressionOptions == null ? null : impressionOptions.build(),
                        template == null ? null : template.build());
            }
        }

        /**
         * Only the url field of the TEMPLATE section is used, so the section reduces to that one
         * string.
         */
        static class Template {

            private interface JsonKeys {

                String URL = "url";
            }

            static class Builder {

                @Nullable
                private final String url;

                Builder(@NonNull final JSONObject json) {
                    // optString without a fallback gives an empty string when url is missing, so a
                    // TEMPLATE object without url yields an empty template URL, not null.
                    url = json.optString(JsonKeys.URL);
                }

                @Nullable
                String build() {
                    return url;
                }

            }
        }

        /**
         * Cooldown periods in milliseconds, read from whole seconds in the reply; a null field
         * means the value was not sent or was negative. The fields are public and mutable.
         */
        @VisibleForTesting
        public static final class CoolDown {

            @Nullable
            @VisibleForTesting
            public Long impressionMillis;
            @Nullable
            @VisibleForTesting
            public Long clickMillis;
            @Nullable
            @VisibleForTesting
            public Long responseEmptyMillis;
            @Nullable
            @VisibleForTesting
            public Long responseErrorMillis;

            private CoolDown(@Nullable Long impressionMillis, @Nullable Long clickMillis,
                    @Nullable Long responseEmptyMillis, @Nullable Long responseErrorMillis) {
                this.impressionMillis = impressionMillis;
                this.clickMillis = clickMillis;
                this.responseEmptyMillis = responseEmptyMillis;
                this.responseErrorMillis = responseErrorMillis;
            }

            @VisibleForTesting
            interface JsonKeys {

                String IMPRESSION = "impression";
                String CLICK = "click";
                String RESPONSE_EMPTY = "responseEmpty";
                String RESPONSE_ERROR = "responseError";
            }

            @VisibleForTesting
            static final class Builder {

                @Nullable
                private Long impressionMillis;
                @Nullable
                private Long clickMillis;
                @Nullable
                private Long responseEmptyMillis;
                @Nullable
                private Long responseErrorMillis;

                /**
                 * Leaves every period null, so build returns a CoolDown with all fields null.
                 */
                @VisibleForTesting
                Builder() {
                }

                @VisibleForTesting
                Builder(@NonNull JSONObject json) {
                    // -1 is the absence marker for optInt, so a missing key, a non-numeric value
                    // or an explicit -1 all leave the field null. Seconds become milliseconds, so
                    // 30 gives 30000. The long cast comes before the multiplication, so 3000000
                    // seconds gives 3000000000 instead of overflowing int.
                    if (json.optInt(JsonKeys.IMPRESSION, -1) != -1) {
                        this.impressionMillis = (long) json.optInt(JsonKeys.IMPRESSION) * 1000;
                    }
                    if (json.optInt(JsonKeys.CLICK, -1) != -1) {
                        this.clickMillis = (long) json.optInt(JsonKeys.CLICK) * 1000;
                    }
                    if (json.optInt(JsonKeys.RESPONSE_EMPTY, -1) != -1) {
                        this.responseEmptyMillis = (long) json.optInt(JsonKeys.RESPONSE_EMPTY)
                                * 1000;
                    }
                    if (json.optInt(JsonKeys.RESPONSE_ERROR, -1) != -1) {
                        this.responseErrorMillis = (long) json.optInt(JsonKeys.RESPONSE_ERROR)
                                * 1000;
                    }
                }

                @NonNull
                @VisibleForTesting
                CoolDown build() {
                    // Negative values that passed the -1 check, such as -5 stored as -5000, become
                    // null here; zero is kept as a real zero-length period.
                    if (impressionMillis != null && impressionMillis < 0) {
                        impressionMillis = null;
                    }
                    if (clickMillis != null && clickMillis < 0) {
                        clickMillis = null;
                    }
                    if (responseEmptyMillis != null && responseEmptyMillis < 0) {
                        responseEmptyMillis = null;
                    }
                    if (responseErrorMillis != null && responseErrorMillis < 0) {
                        responseErrorMillis = null;
                    }

                    return new CoolDown(impressionMillis, clickMillis, responseEmptyMillis,
                            responseErrorMillis);
                }
            }
        }
    }

    /**
     * Keys at the top level of the handshake reply, beside the status, message and handshake that
     * the base builder reads.
     */
    private interface JsonKeys {

        String SETTINGS = "settings";
        String ENDPOINT = "endpoint";
    }

    /**
     * Reads endpoint and settings from the JSON that the base constructor has already parsed and
     * checked, so this code runs only for replies with a valid status.
     */
    public static class Builder extends BaseResponse.Builder<HandshakeResponse> {

        @Nullable
        private String endpoint;
        @Nullable
        private Settings.Builder settings;

        public Builder(@NonNull String responseContent) throws ResponseParsingException {
            super(responseContent);

            endpoint = json.optString(JsonKeys.ENDPOINT);
            // Settings are parsed only from a JSON object; otherwise the response carries no
            // settings.
            if (json.optJSONObject(HandshakeResponse.JsonKeys.SETTINGS) != null) {
                settings = new Settings.Builder(
                        json.optJSONObject(HandshakeResponse.JsonKeys.SETTINGS));
            }
        }

        @Override
        @NonNull
        protected HandshakeResponse create(@NonNull ResponseStatus status,
                @Nullable String message, @Nullable Handshake handshake) {
            // Runs after the base build, which has already dropped the handshake for ERROR. Any
            // status other than OK, such as EMPTY, also loses the endpoint, while the settings are
            // kept.
            if (status != ResponseStatus.OK) {
                endpoint = null;
            }
            return new HandshakeResponse(status, message, handshake, endpoint,
                    settings != null ? settings.build() : null);
        }
    }

}
