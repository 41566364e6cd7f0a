/*
 * Bundles the core ad record with an optional VAST tag and offers builders to copy and edit both.
 * The VAST tag holds raw xml and/or a parsed VastModel. AdDataBuilder keeps a core-data builder
 * and an AdVastTagBuilder. On build it first builds the core data, then copies the core record's
 * tag xml into the tag builder, then builds the tag, which may come out null. To edit an existing
 * AdData, call newBuilder, change it, then build; the fields are final, so the source object is
 * not changed.
 */
package com.belbelix.sdk.nativead.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.nativeassets.model.VastTag;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;

/**
 * Model containing information about an ad
 */
public class AdData {

    /**
     * vast tag from {@link #coreAdData}
     */
    @Nullable
    public final AdVastTag vastTag;

    /**
     * Core Ad data - cover info about an ad
     */
    @NonNull
    public final NativeAdData.AdData coreAdData;

    /**
     * Private, so instances come only from AdDataBuilder.build, which passes the already built
     * core data and a tag that may be null.
     */
    private AdData(@NonNull final NativeAdData.AdData coreAdData,
                   @Nullable final AdVastTag vastTag) {

        this.coreAdData = coreAdData;
        this.vastTag = vastTag;
    }

    /**
     * @return media model of the {@link VastTag} if available otherwise null
     */
    @Nullable
    public VastMediaModel getMediaModel() {

        // Goes through getVastModel, so it returns null both when there is no tag and when the tag
        // carries only xml.
        final VastModel vastModel = getVastModel();
        return vastModel != null ? vastModel.mediaModel : null;
    }

    /**
     * @return model of the {@link VastTag} if available otherwise null
     * @deprecated Use {@link #getMediaModel()} instead
     */
    @Deprecated
    @Nullable
    public VastModel getVastModel() {
        return vastTag == null ? null : vastTag.vastModel;
    }

    /**
     * VAST tag kept as raw xml, a parsed model, or both; its builder never produces a tag where
     * both are empty.
     */
    public static class AdVastTag implements VastTag {

        /**
         * Raw xml
         */
        @Nullable
        public final String xml;

        /**
         * Vast model
         */
        @Nullable
        public final VastModel vastModel;

        private AdVastTag(@Nullable final String xml,
                          @Nullable final VastModel vastModel) {

            this.xml = xml;
            this.vastModel = vastModel;
        }


        /**
         * @return {@link #xml}
         */
        @Override
        @Nullable
        public String getXml() {
            return xml;
        }

        @NonNull
        public AdVastTagBuilder newBuilder() {
            return new AdVastTagBuilder(this);
        }

        public static class AdVastTagBuilder {

            @Nullable
            private String xml;
            @Nullable
            private VastModel.Builder vastModelBuilder;

            public AdVastTagBuilder() {
            }

            public AdVastTagBuilder(@NonNull final AdVastTag model) {
                xml = model.xml;
                // Edits go through a builder taken from the existing model, because the source
                // tag's fields are final.
                vastModelBuilder = model.vastModel == null ? null : model.vastModel.newBuilder();
            }

            @NonNull
            public AdVastTagBuilder setXml(@Nullable String xml) {
                this.xml = xml;
                return this;
            }

            @NonNull
            public AdVastTagBuilder setVastModel(@Nullable VastModel vastModel) {
                // Passing null clears the model, so a later build keeps only the xml, or returns
                // null if the xml is empty too.
                vastModelBuilder = vastModel == null ? null : vastModel.newBuilder();
                return this;
            }

            @NonNull
            public AdVastTagBuilder editVastModel(@NonNull VastModel.Setter<VastModel.Builder> setter) {
                // Creates an empty model builder on demand, so the setter always receives a
                // non-null builder; whatever the setter returns becomes the new builder.
                if (vastModelBuilder == null) {
                    vastModelBuilder = new VastModel.Builder();
                }

                vastModelBuilder = setter.set(vastModelBuilder);
                return this;
            }

            @Nullable
            public AdVastTag build() {
                // TextUtils.isEmpty treats null and "" alike, so a builder with no model and an
                // empty xml yields no tag. A builder with non-empty xml and no model yields a tag
                // whose vastModel is null.
                if (vastModelBuilder == null && TextUtils.isEmpty(xml)) {
                    return null;
                }

                return new AdVastTag(
                        xml,
                        vastModelBuilder == null ? null : vastModelBuilder.build()
                );
            }

        }
    }

    @NonNull
    public AdDataBuilder newBuilder() {
        return new AdDataBuilder(this);
    }

    /**
     * Accumulates edits to the core data and the VAST tag separately and joins them only in build.
     */
    public static class AdDataBuilder {

        @NonNull
        private final NativeAdData.AdData.Builder adDataBuilder;
        @NonNull
        private AdVastTag.AdVastTagBuilder vastTagBuilder;

        public AdDataBuilder() {
            adDataBuilder = new NativeAdData.AdData.Builder();
            vastTagBuilder = new AdVastTag.AdVastTagBuilder();
        }

        public AdDataBuilder(@NonNull AdData model) {
            adDataBuilder = model.coreAdData.newBuilder();
            // Starts from an empty tag builder when the source has no tag, so vastTagBuilder is
            // never null and editVastTag can always pass it on.
            vastTagBuilder = model.vastTag == null ? new AdVastTag.AdVastTagBuilder() : model.vastTag.newBuilder();
        }

        public AdDataBuilder(@NonNull NativeAdData.AdData model) {
            adDataBuilder = model.newBuilder();
            vastTagBuilder = new AdVastTag.AdVastTagBuilder();
        }

        @NonNull
        public AdData.AdDataBuilder editVastTag(@NonNull NativeAdData.Setter<AdVastTag.AdVastTagBuilder> setter) {
            // The setter's return value replaces the current tag builder rather than being merged
            // into it.
            vastTagBuilder = setter.set(vastTagBuilder);
            return this;
        }

        @NonNull
        public AdData build() {
            final NativeAdData.AdData adData = this.adDataBuilder.build();
            // When the core record has its own tag, its xml overwrites any xml set through
            // editVastTag, while the model set there is kept.
            if ( (adData.vastTag != null) ) {
                this.vastTagBuilder.setXml(adData.vastTag.xml);
            }

            // The tag may be null here if the tag builder holds neither a model nor non-empty xml.
            return new AdData(
                    adData,
                    vastTagBuilder.build()
            );
        }

    }

}
