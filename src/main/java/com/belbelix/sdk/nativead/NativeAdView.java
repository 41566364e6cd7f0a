/*
 * Renders the fields of one native ad into child views that the host layout picks, and applies
 * optional styling defaults to those views. The host first registers its child views through the
 * setters, either directly or by id, then calls one of the renderAdData overloads. Every overload
 * ends in renderAdData(data, boolean), which applies the Attributes styling, fills the icon,
 * cover, body, title, rating, ad-choice icon, call-to-action and attribution views, and hides and
 * empties both containers. The three-argument MediaParams overload then refills the ad-choice and
 * media containers. Attributes come from XML styled attributes in the two- and three-argument
 * constructors or from setAttributes, which merges them field by field. getClickableViews reads
 * the mediaClickable flag stored by the last render.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleableRes;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Printer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbelix.sdk.internal.listeners.OpenUrlClickListener;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.Dumpable;
import com.belbelix.sdk.nativeassets.model.NativeAdData;

import java.util.ArrayList;
import java.util.List;

/**
 * View that renders native ad data into its child views.
 */
public class NativeAdView extends FrameLayout implements Dumpable {

    /**
     * Styling defaults that are applied at the start of every render. The field stays null after
     * the one-argument constructor until setAttributes supplies an object.
     */
    @Nullable
    private Attributes attributes;

    /**
     * The child view fields are only references: the setters assign them and never add views to
     * this layout. Any of them may be null, and each render step skips a null view.
     */
    @Nullable
    private ImageView iconView;
    @Nullable
    private ImageView coverImageView;
    @Nullable
    private ViewGroup mediaContainerView;
    @Nullable
    private TextView titleView;
    @Nullable
    private TextView textView;
    @Nullable
    private RatingBar starRatingView;
    @Nullable
    private TextView callToActionView;
    @Nullable
    private ViewGroup adChoiceContainerView;
    @Nullable
    private ImageView adChoiceIconView;
    @Nullable
    private TextView adAttributionView;
    /**
     * Written by every renderAdData(data, boolean) call and read by getClickableViews, so the
     * clickable list reflects the most recent render only.
     */
    private boolean mediaClickable;
    /**
     * Read here only by toString, and therefore also by dump.
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    public String adId;

    /**
     * Unlike the other constructors, this one reads no XML, so attributes stays null and rendering
     * applies no styling until setAttributes is called.
     */
    public NativeAdView(@NonNull Context context) {
        super(context);
    }

    public NativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Reads the NativeAdView styleable attributes from the XML, and from the theme, into a
        // fresh Attributes object.
        this.attributes = new Attributes(context, attrs);
    }

    public NativeAdView(@NonNull Context context,
                        @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Same as the two-argument constructor. The Attributes read ignores defStyleAttr; only the
        // superclass receives it.
        this.attributes = new Attributes(context,attrs);
    }

    /**
     * Does nothing when the view is null. A non-null image shows the view with the image's
     * drawable. A null image clears the drawable and hides the view, so an image from an earlier
     * ad does not stay on screen.
     */
    protected static void renderImageView(@Nullable ImageView imageView,
                                          @Nullable NativeAdData.AdData.Image image) {
        if (imageView != null) {
            if (image != null) {
                imageView.setVisibility(VISIBLE);
                // The size only caps the view's maximum bounds. When an image carries no size, the
                // max bounds set by an earlier render are left as they are.
                if (image.sizePixels != null) {
                    imageView.setMaxWidth(image.sizePixels.width);
                    imageView.setMaxHeight(image.sizePixels.height);
                }
                imageView.setImageDrawable(image.drawable);
            } else {
                imageView.setImageDrawable(null);
                imageView.setVisibility(GONE);
            }
        }
    }

    /**
     * The text is always written, even when empty, so old text is replaced. The view is hidden
     * when the text is null or has no characters and shown otherwise.
     */
    protected static void renderTextView(@Nullable TextView textView,
                                         @Nullable CharSequence text) {
        if (textView != null) {
            textView.setText(text);
            // TextUtils.isEmpty is true for both null and length zero, so either one gives GONE.
            textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }

    /**
     * Step and indicator mode are set on every call, including when the rating is null. With a
     * step of 0.1 the bar can show a value such as 3.7 as part of a star rather than rounding it
     * to a half.
     */
    public static void renderRatingBarView(RatingBar starRatingView,
                                           @Nullable NativeAdData.AdData.Rating starRating) {
        if (starRatingView != null) {
            starRatingView.setStepSize(0.1f);
            starRatingView.setIsIndicator(true);
            if (starRating != null) {
                // The cast drops any fraction, so a scale of 5.9 gives 5 stars. The rating value
                // is then drawn against that star count.
                starRatingView.setNumStars((int) starRating.scale);
                starRatingView.setRating((float) starRating.value);
                starRatingView.setVisibility(VISIBLE);
            } else {
                starRatingView.setVisibility(GONE);
            }
        }
    }

    /**
     * Returns the view attributes
     */
    @Nullable
    public Attributes getAttributes() {
        // Returns the live object, so changes made through it affect the next render.
        return this.attributes;
    }

    /**
     * View attributes
     */
    public void setAttributes(@Nullable Attributes attributes) {
        // A null argument keeps the current defaults rather than clearing them.
        if (null == attributes) {
            return;
        }
        // On the first call the given object itself is stored, so later changes the caller makes
        // to it still reach this view.
        if (this.attributes == null) {
            this.attributes = attributes;
        } else {
            // Once defaults exist, only the non-null values of the new object are merged into the
            // stored one, and the argument is not kept.
            this.attributes.setAttributes(attributes);
        }
    }

    /**
     * Returns the icon view.
     */
    @Nullable
    public ImageView getIconView() {
        return iconView;
    }

    /**
     * Sets the icon view.
     */
    public void setIconView(@Nullable ImageView iconView) {
        this.iconView = iconView;
    }

    /**
     * Sets the icon view assigned to the res id.
     *
     * @param iconViewId The icon view resource id.
     */
    public void setIconView(@IdRes int iconViewId) {
        // findViewById searches this view and its descendants. When no match exists, for example
        // before the layout is inflated, the field becomes null and that element is skipped at
        // render time.
        this.iconView = findViewById(iconViewId);
    }

    /**
     * Returns the cover image view.
     */
    @Nullable
    public ImageView getCoverImageView() {
        return coverImageView;
    }

    /**
     * Sets the cover image view.
     */
    public void setCoverImageView(@Nullable ImageView coverImageView) {
        this.coverImageView = coverImageView;
    }

    /**
     * Sets the cover image view assigned to the res id.
     *
     * @param coverImageViewId The cover image view resource id.
     */
    public void setCoverImageView(@IdRes int coverImageViewId) {
        this.coverImageView = findViewById(coverImageViewId);
    }

    /**
     * Current media view container
     */
    @Nullable
    public ViewGroup getMediaContainerView() {
        return mediaContainerView;
    }

    /**
     * Sets the media view's container. By default, it is set to {@code null}.
     *
     * @param mediaContainerView The media view's container.
     */
    public void setMediaContainerView(@Nullable ViewGroup mediaContainerView) {
        this.mediaContainerView = mediaContainerView;
    }

    /**
     * Set media view's container which is assigned to the res id.
     *
     * @param mediaContainerViewId The resource id of the view that needs to be the ad's container.
     */
    public void setMediaContainerView(@IdRes int mediaContainerViewId) {
        this.mediaContainerView = findViewById(mediaContainerViewId);
    }

    /**
     * Returns the title text view.
     */
    @Nullable
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Sets the title text view.
     */
    public void setTitleView(@Nullable TextView titleView) {
        this.titleView = titleView;
    }

    /**
     * Sets the title view assigned to the res id.
     *
     * @param titleViewId The title view resource id.
     */
    public void setTitleView(@IdRes int titleViewId) {
        this.titleView = findViewById(titleViewId);
    }

    /**
     * Returns the body text view.
     */
    @Nullable
    public TextView getTextView() {
        return textView;
    }

    /**
     * Sets the body text view.
     */
    public void setTextView(@Nullable TextView textView) {
        this.textView = textView;
    }

    /**
     * Sets the body text view assigned to the res id.
     *
     * @param textViewId The body text view resource id.
     */
    public void setTextView(@IdRes int textViewId) {
        this.textView = findViewById(textViewId);
    }

    /**
     * Returns the star rating ad content view.
     */
    @Nullable
    public RatingBar getStarRatingView() {
        return starRatingView;
    }

    /**
     * Sets the star rating ad content view.
     */
    public void setStarRatingView(@Nullable RatingBar starRatingView) {
        this.starRatingView = starRatingView;
    }

    /**
     * Sets the star rating ad content view assigned to the res id.
     *
     * @param starRatingViewId The star rating view resource id.
     */
    public void setStarRatingView(@IdRes int starRatingViewId) {
        this.starRatingView = findViewById(starRatingViewId);
    }

    /**
     * Returns the call to action text view.
     */
    @Nullable
    public TextView getCallToActionView() {
        return callToActionView;
    }

    /**
     * Sets the call to action text label from ads.
     */
    public void setCallToActionView(@Nullable TextView callToActionView) {
        this.callToActionView = callToActionView;
    }

    /**
     * Sets the call to action text view assigned to the res id.
     *
     * @param callToActionViewId The call to action text view resource id.
     */
    public void setCallToActionView(@IdRes int callToActionViewId) {
        this.callToActionView = findViewById(callToActionViewId);
    }

    /**
     * Returns the current ad choice container view.
     */
    @Nullable
    public ViewGroup getAdChoiceContainerView() {
        return adChoiceContainerView;
    }

    /**
     * Sets the ad choice container view assigned to the res id.
     *
     * @param adChoiceContainerViewId The container view's resource id.
     */
    public void setAdChoiceContainerView(@IdRes int adChoiceContainerViewId) {
        this.adChoiceContainerView = findViewById(adChoiceContainerViewId);
    }

    /**
     * Sets the container that is responsible of holding the ad choice view.
     */
    public void setAdChoiceContainerView(@Nullable ViewGroup adChoiceContainerView) {
        this.adChoiceContainerView = adChoiceContainerView;
    }

    /**
     * Returns the current ad choice view.
     */
    @Nullable
    public ImageView getAdChoiceIconView() {
        return adChoiceIconView;
    }

    /**
     * Sets the ad choice ad content view.
     */
    public void setAdChoiceIconView(@Nullable ImageView adChoiceIconView) {
        this.adChoiceIconView = adChoiceIconView;
    }

    /**
     * Sets the icon that is responsible to hold the ad choice view.
     *
     * @param adChoiceIconViewId The icon views resource id.
     */
    public void setAdChoiceIconView(@IdRes int adChoiceIconViewId) {
        this.adChoiceIconView = findViewById(adChoiceIconViewId);
    }

    /**
     * Returns the current ad attribution view.
     */
    @Nullable
    public TextView getAdAttributionView() {
        return adAttributionView;
    }

    /**
     * Sets the ad attribution view assigned to the res id.
     *
     * @param adAttributionViewId The ad attribution view resource id.
     */
    public void setAdAttributionView(@IdRes int adAttributionViewId) {
        this.adAttributionView = findViewById(adAttributionViewId);
    }

    /**
     * Sets the ad attribution view. If its text is empty, the default text from the
     * {@link NativeAdView} attributes or the default attribution text is shown.
     *
     * @param adAttributionView The ad attribution view.
     */
    public void setAdAttributionView(@Nullable TextView adAttributionView) {
        this.adAttributionView = adAttributionView;
    }

    /**
     * Render component, will automatically set the views with the data
     * provided in the {@link NativeAdData.AdData}.
     *
     * @param data    {@link NativeAdData}
     * @param adChoiceView The AdChoices view instance to add to children of adChoiceContainerView
     * @param mediaParams {@link MediaParams} The native ad's media view.
     */
    public void renderAdData(@NonNull NativeAdData.AdData data,
                             @Nullable View adChoiceView,
                             @Nullable MediaParams mediaParams) {
        // The basic render runs first because it hides and empties both containers. The steps
        // below then refill them, so reversing the order would wipe the ad-choice and media views.
        renderAdData(data, mediaParams == null ? false : mediaParams.clickable);
        if (adChoiceContainerView != null) {
            if (adChoiceView != null) {
                // The old child is removed before the new one is added, so repeated renders never
                // stack views. ViewGroup.addView throws if adChoiceView is still attached to
                // another parent.
                adChoiceContainerView.setVisibility(VISIBLE);
                adChoiceContainerView.removeAllViews();
                adChoiceContainerView.addView(adChoiceView);
                // The supplied ad-choice view takes the place of the icon that the basic render
                // may have just shown.
                if (adChoiceIconView != null) {
                    adChoiceIconView.setVisibility(GONE);
                }
            } else {
                // With no ad-choice view the container stays hidden and empty, and the icon view
                // keeps whatever the basic render gave it.
                adChoiceContainerView.setVisibility(GONE);
                adChoiceContainerView.removeAllViews();
            }
        }
        if (mediaContainerView != null) {
            if (mediaParams != null) {
                mediaContainerView.setVisibility(VISIBLE);
                mediaContainerView.removeAllViews();
                // mediaParams.view is non-null, because MediaParams.Builder returns no object when
                // no media view was set.
                mediaContainerView.addView(mediaParams.view);
                // The media view takes the cover image's place, so the cover is cleared and
                // hidden.
                if (coverImageView != null) {
                    coverImageView.setImageDrawable(null);
                    coverImageView.setVisibility(GONE);
                }
            } else {
                mediaContainerView.setVisibility(GONE);
                mediaContainerView.removeAllViews();
                // Without media, the cover image is rendered again from data.image, giving the
                // same result the basic render produced.
                renderImageView(coverImageView, data.image);
            }
        } else {
            // With no container the media view is not shown anywhere. Only an error is logged, and
            // the cover image stays as the basic render left it.
            if (mediaParams != null) {
                Logger.error("Media for native ad loaded, but layout has no media container to show it!");
            }
        }
    }

    /**
     * For more convenience, {@link #renderAdData(NativeAdData.AdData, View, MediaParams)} can be called.
     */
    public void renderAdData(@NonNull NativeAdData.AdData data,
                             @Nullable View adChoiceView,
                             @Nullable View mediaView) {
        // When mediaView is null, build returns null, and the MediaParams overload takes its
        // no-media path. The builder's clickable flag is never set here, so the media container is
        // never reported as clickable through this overload.
        MediaParams params = new MediaParams.Builder().setMediaView(mediaView).build();
        renderAdData(data, adChoiceView, params);
    }

    /**
     * Render component, will automatically set the views with the data
     * provided in the {@link NativeAdData.AdData}.
     *
     * @param data    {@link NativeAdData}
     * @param adChoiceView The AdChoices view instance to add to children of adChoiceContainerView
     */
    public void renderAdData(@NonNull NativeAdData.AdData data,
                             @Nullable View adChoiceView) {
        // The cast selects the MediaParams overload. A bare null would match both the View and the
        // MediaParams versions and would not compile.
        renderAdData(data, adChoiceView, (MediaParams) null);
    }

    /**
     * Render component, will automatically set the views with the data
     * provided in the {@link NativeAdData.AdData}.
     *
     * @param data {@link NativeAdData}
     */
    public void renderAdData(@NonNull NativeAdData.AdData data) {
        // No media is rendered, so the media container is not reported among the clickable views.
        renderAdData(data, false);
    }

    /**
     * Render component, will automatically set the views with the data
     * provided in the {@link NativeAdData.AdData}.
     *
     * @param data {@link NativeAdData}
     */
    public void renderAdData(@NonNull NativeAdData.AdData data, boolean mediaClickable) {
        // Stored before any view changes, so getClickableViews sees the new value even if a later
        // step throws.
        this.mediaClickable = mediaClickable;

        // Styling runs before content. Default texts set by the call-to-action and attribution
        // styling therefore land in empty views first, and the checks further down then keep that
        // text. For example, a styled call-to-action default fills an empty button before the
        // check against the built-in string runs, so the built-in string is not used.
        if (attributes != null) {
            attributes.apply(this);
        }

        renderImageView(iconView, data.icon);
        // The cover is always rendered here. The MediaParams overload may hide it again afterwards
        // when media is present.
        renderImageView(coverImageView, data.image);

        // When data.text is null or empty, the body view is emptied and hidden, so no text of an
        // earlier render stays.
        if (!TextUtils.isEmpty(data.text)) {
            // The body text is capped at 100 characters plus an ellipsis. For example, 130
            // characters become the first 100 followed by "…", 101 characters in total, while
            // exactly 100 characters pass unchanged.
            String descriptionText = data.text.length() > 100
                    ? data.text.substring(0, 100) + "\u2026"
                    : data.text;
            renderTextView(textView, descriptionText);
        } else {
            renderTextView(textView, data.text);
        }
        // The title is not truncated here. Any limit comes from the maxEms styling or from the
        // layout.
        renderTextView(titleView, data.title);
        renderRatingBarView(starRatingView, data.starRating);

        // data.adChoice is expected to carry a non-null icon, since its drawable is read without a
        // check. A click on the icon opens the ad-choice URL through OpenUrlClickListener.
        if (adChoiceIconView != null) {
            if (data.adChoice != null) {
                adChoiceIconView.setImageDrawable(data.adChoice.icon.drawable);
                adChoiceIconView.setOnClickListener(new OpenUrlClickListener(data.adChoice.clickUrl));
                adChoiceIconView.setVisibility(VISIBLE);
            } else {
                // The listener is removed together with the image, so a hidden icon keeps no
                // handler from a previous ad.
                adChoiceIconView.setImageDrawable(null);
                adChoiceIconView.setOnClickListener(null);
                adChoiceIconView.setVisibility(GONE);
            }
        }
        // Both containers are hidden and emptied on every basic render. Calling this overload
        // directly after a full render therefore removes the ad-choice and media views that were
        // shown.
        if (adChoiceContainerView != null) {
            adChoiceContainerView.setVisibility(GONE);
            adChoiceContainerView.removeAllViews();
        }
        if (mediaContainerView != null) {
            mediaContainerView.setVisibility(GONE);
            mediaContainerView.removeAllViews();
        }
        if (callToActionView != null) {
            if (!TextUtils.isEmpty(data.callToAction)) {
                // The call-to-action text is capped at 25 characters plus an ellipsis. For
                // example, a 30-character text becomes 25 characters followed by "…".
                String callToActionText = data.callToAction.length() > 25
                        ? data.callToAction.substring(0, 25) + "\u2026"
                        : data.callToAction;
                callToActionView.setText(callToActionText);
            } else if (TextUtils.isEmpty(callToActionView.getText())) {
                callToActionView.setText(R.string.avo_nativead_default_call_to_action_text);
            }
            // These limits are reapplied on every render and override any earlier maxEms styling.
            // Text wider than 25 ems on one line ends with an ellipsis.
            callToActionView.setEllipsize(TextUtils.TruncateAt.END);
            callToActionView.setMaxLines(1);
            callToActionView.setMaxEms(25);
        }
        if (adAttributionView != null) {
            // Attribution text already in the view, from the layout or the styling, is kept. The
            // built-in string fills an empty view only.
            if (TextUtils.isEmpty(adAttributionView.getText())) {
                adAttributionView.setText(R.string.avo_nativead_default_ad_attribution_text);
            }
            // Any compound drawables on the attribution view are removed on every render.
            adAttributionView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * @return list of views that can be clicked within this {@link NativeAdView}.
     */
    @NonNull
    public List<View> getClickableViews() {
        List<View> clickableViews = new ArrayList<>();
        if (iconView != null) {
            clickableViews.add(iconView);
        }
        if (coverImageView != null) {
            clickableViews.add(coverImageView);
        }
        if (titleView != null) {
            clickableViews.add(titleView);
        }
        if (callToActionView != null) {
            clickableViews.add(callToActionView);
        }
        // The media container counts only when the last render marked the media as clickable.
        if (mediaClickable && mediaContainerView != null) {
            clickableViews.add(mediaContainerView);
        }
        return clickableViews;
    }

    @Override
    public void dump(@NonNull Printer p, @NonNull String prefix) {
        // Prints one line: the class name, toString (which shows adId) and the identity hash in
        // hex, which tells instances apart when adId repeats.
        p.println(prefix + NativeAdView.class.getSimpleName() + " (" + this +
                ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
    }

    @NonNull
    @Override
    public String toString() {
        // Gives "adId: null" when no id was assigned.
        return "adId: " + this.adId;
    }

    /**
     * Pairs a media view with whether its container should receive clicks. Instances come only
     * from Builder, which guarantees a non-null view.
     */
    public static class MediaParams {
        @NonNull
        final View view;

        final boolean clickable;

        private MediaParams(@NonNull View view, boolean clickable) {
            this.view = view;
            this.clickable = clickable;
        }

        /**
         * Each build call creates a new object, so one builder can produce several instances.
         */
        public static class Builder {
            @Nullable
            View mediaView;
            boolean clickable;

            /**
             * If {@code true}, the media container is reported among the clickable views.
             */
            @NonNull
            public Builder setClickable(boolean clickable) {
                this.clickable = clickable;
                return this;
            }

            /**
             * Sets the ad's media view.
             */
            @NonNull
            public Builder setMediaView(@Nullable View mediaView) {
                this.mediaView = mediaView;
                return this;
            }

            /**
             * Creates the media params. If no media view is set, {@code null} will be returned.
             */
            @Nullable
            public MediaParams build() {
                // A missing media view yields null instead of an object, and renderAdData reads
                // null as "no media".
                if (mediaView == null) {
                    return null;
                }
                return new MediaParams(mediaView, clickable);
            }
        }
    }

    /**
     * Holds styling defaults for each ad element. Any group may be null, and apply skips a group
     * when it or its view is missing.
     */
    public static class Attributes {

        @Nullable
        @VisibleForTesting
        Icon icon;

        @Nullable
        @VisibleForTesting
        CoverImage coverImage;

        @Nullable
        @VisibleForTesting
        AdAttribution adAttribution;

        @Nullable
        @VisibleForTesting
        StarRating starRating;

        @Nullable
        @VisibleForTesting
        Title title;

        @Nullable
        @VisibleForTesting
        Description description;

        @Nullable
        @VisibleForTesting
        CallToAction callToAction;

        /**
         * Every group starts null. The Setter-based methods create a group the first time it is
         * configured.
         */
        public Attributes() {
        }

        public Attributes(@NonNull Context context,
                          @Nullable AttributeSet attrs) {
            // obtainStyledAttributes returns a TypedArray that must be recycled after use. The
            // finally block recycles it even when reading a group throws.
            StyledAttributes styledAttributes = new StyledAttributes(context.obtainStyledAttributes(
                    attrs, R.styleable.NativeAdView));
            try {
                this.starRating = new StarRating(styledAttributes);
                this.icon = new Icon(styledAttributes);
                this.coverImage = new CoverImage(styledAttributes);
                this.adAttribution = new AdAttribution(styledAttributes);
                this.title = new Title(styledAttributes);
                this.description = new Description(styledAttributes);
                this.callToAction = new CallToAction(styledAttributes);
            } finally {
                styledAttributes.recycle();
            }
        }

        /**
         * Sets the star rating default attributes
         */
        @NonNull
        public Attributes setStarRating(@NonNull Setter<StarRating> setter) {
            // Creates the group on first use, then passes it to the callback to change in place.
            // The callback's return value is ignored, so returning a different object has no
            // effect.
            if (starRating == null) {
                starRating = new StarRating();
            }
            setter.set(starRating);
            return this;
        }

        /**
         * Sets the ad attribution default attributes
         */
        @NonNull
        public Attributes setAdAttribution(@NonNull Setter<AdAttribution> setter) {
            if (adAttribution == null) {
                adAttribution = new AdAttribution();
            }
            setter.set(adAttribution);
            return this;
        }

        /**
         * Sets the title default attributes
         */
        @NonNull
        public Attributes setTitle(@NonNull Setter<Title> setter) {
            if (title == null) {
                title = new Title();
            }
            setter.set(title);
            return this;
        }

        /**
         * Sets the icon default attributes
         */
        @NonNull
        public Attributes setIcon(@NonNull Setter<Icon> setter) {
            if (icon == null) {
                icon = new Icon();
            }
            setter.set(icon);
            return this;
        }

        /**
         * Sets the cover image default attributes
         */
        @NonNull
        public Attributes setCoverImage(@NonNull Setter<CoverImage> setter) {
            if (coverImage == null) {
                coverImage = new CoverImage();
            }
            setter.set(coverImage);
            return this;
        }

        /**
         * Sets the description default attributes
         */
        @NonNull
        public Attributes setDescription(@NonNull Setter<Description> setter) {
            if (description == null) {
                description = new Description();
            }
            setter.set(description);
            return this;
        }

        /**
         * Sets the call to action default attributes
         */
        @NonNull
        public Attributes setCallToAction(@NonNull Setter<CallToAction> setter) {
            if (callToAction == null) {
                callToAction = new CallToAction();
            }
            setter.set(callToAction);
            return this;
        }

        /**
         * Applies each group to its view. Icon and cover use applyTo, which sets margins and
         * layout params, while the text groups use apply.
         */
        public void apply(@NonNull NativeAdView nativeAdView) {
            if (nativeAdView.getStarRatingView() != null && starRating != null) {
                starRating.apply(nativeAdView.getStarRatingView());
            }
            if (nativeAdView.getAdAttributionView() != null && adAttribution != null) {
                adAttribution.apply(nativeAdView.getAdAttributionView());
            }
            if (nativeAdView.getTitleView() != null && title != null) {
                title.apply(nativeAdView.getTitleView());
            }
            if (nativeAdView.getIconView() != null && icon != null) {
                icon.applyTo(nativeAdView.getIconView());
            }
            if (nativeAdView.getCoverImageView() != null && coverImage != null) {
                coverImage.applyTo(nativeAdView.getCoverImageView());
            }
            if (nativeAdView.getTextView() != null && description != null) {
                description.apply(nativeAdView.getTextView());
            }
            if (nativeAdView.getCallToActionView() != null && callToAction != null) {
                callToAction.apply(nativeAdView.getCallToActionView());
            }
        }

        /**
         * Merges group by group. A group present in newAttrs is created here if missing, and its
         * non-null fields replace the current ones while its null fields keep the old values. For
         * example, an old title color red merged with a new title that only sets size 20 keeps the
         * red color and takes size 20.
         */
        public void setAttributes(@NonNull Attributes newAttrs) {
            if (newAttrs.icon != null) {
                if (icon == null) {
                    icon = new Icon();
                }
                icon.setFields(newAttrs.icon);
            }
            if (newAttrs.coverImage != null) {
                if (coverImage == null) {
                    coverImage = new CoverImage();
                }
                coverImage.setFields(newAttrs.coverImage);
            }
            if (newAttrs.starRating != null) {
                if (starRating == null) {
                    starRating = new StarRating();
                }
                starRating.setFields(newAttrs.starRating);
            }
            if (newAttrs.adAttribution != null) {
                if (adAttribution == null) {
                    adAttribution = new AdAttribution();
                }
                adAttribution.setFields(newAttrs.adAttribution);
            }
            if (newAttrs.title != null) {
                if (title == null) {
                    title = new Title();
                }
                title.setFields(newAttrs.title);
            }
            if (newAttrs.description != null) {
                if (description == null) {
                    description = new Description();
                }
                description.setFields(newAttrs.description);
            }
            if (newAttrs.callToAction != null) {
                if (callToAction == null) {
                    callToAction = new CallToAction();
                }
                callToAction.setFields(newAttrs.callToAction);
            }
        }

        /**
         * Wraps a TypedArray. Each getter returns null when the attribute is absent or reading it
         * throws, so callers treat null as "not set".
         */
        private static final class StyledAttributes {

            @NonNull
            private final TypedArray typedArray;

            private StyledAttributes(@NonNull TypedArray typedArray) {
                this.typedArray = typedArray;
            }

            @Nullable
            private static Typeface typefaceForStyle(int typeface) {
                switch (typeface) {
                    case 1:
                        return Typeface.DEFAULT_BOLD;
                    case 2:
                        return Typeface.defaultFromStyle(Typeface.ITALIC);
                    case 3:
                        return Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
                    case 4:
                        return Typeface.SANS_SERIF;
                    case 5:
                        return Typeface.SERIF;
                    case 6:
                        return Typeface.MONOSPACE;
                    case 0:
                    default:
                        return Typeface.DEFAULT;
                }
            }

            private void recycle() {
                typedArray.recycle();
            }

            @NonNull
            private Resources getResources() {
                return typedArray.getResources();
            }

            /**
             * Resource id 0 is never a valid resource, so it is treated the same as a missing
             * attribute.
             */
            @Nullable
            private Integer getResourceId(@StyleableRes int attr) {
                if (!typedArray.hasValue(attr)) { // Attribute does not exists
                    return null;
                }
                try {
                    int resId = typedArray.getResourceId(attr, 0);
                    return resId == 0 ? null : resId;
                } catch (Exception ignored) {
                    return null;
                }
            }

            @Nullable
            private Integer getColor(@StyleableRes int attr) {
                if (!typedArray.hasValue(attr)) { // Attribute does not exists
                    return null;
                }
                try {
                    // A color of 0, fully transparent black, is reported as unset. A transparent
                    // color given in XML therefore has no effect.
                    int color = typedArray.getColor(attr, 0);
                    return color == 0 ? null : color;
                } catch (Exception ignored) {
                    return null;
                }
            }

            @Nullable
            private CharSequence getText(@StyleableRes int attr) {
                if (!typedArray.hasValue(attr)) { // Attribute does not exists
                    return null;
                }
                try {
                    return typedArray.getText(attr);
                } catch (Exception ignored) {
                    return null;
                }
            }

            /**
             * Margin.Builder passes null for sides it never set, and those sides stay unset.
             */
            @Nullable
            private Integer getDimensionPixelSize(@StyleableRes @Nullable Integer attr) {
                if (attr == null) {
                    return null;
                }
                if (!typedArray.hasValue(attr)) { // Attribute does not exists
                    return null;
                }
                try {
                    // -1 marks the missing case, so a dimension that resolves to exactly -1 px is
                    // also treated as unset.
                    int dimension = typedArray.getDimensionPixelSize(attr, -1);
                    return dimension == -1 ? null : dimension;
                } catch (Exception ignored) {
                    return null;
                }
            }

            @Nullable
            private Typeface getTypeface(int attr) {
                if (!typedArray.hasValue(attr)) { // Attribute does not exists
                    return null;
                }
                try {
                    // The -1 default leads to the default typeface, not to null, once the
                    // attribute is known to exist.
                    int value = typedArray.getInt(attr, -1);
                    return typefaceForStyle(value);
                } catch (Exception ignored) {
                    return null;
                }
            }

            @Nullable
            private Integer getInt(int attr) {
                if (!typedArray.hasValue(attr)) { // Attribute does not exists
                    return null;
                }
                try {
                    // -1 is the "no value" marker, so an XML value of -1 is indistinguishable from
                    // an absent one.
                    int value = typedArray.getInt(attr, -1);
                    return value == -1 ? null : value;
                } catch (Exception ignored) {
                    return null;
                }
            }
        }

        /**
         * Picks one of three star sizes and builds the progress drawable for a RatingBar from that
         * size's three star images.
         */
        public static class StarRating {

            /**
             * Gives the eight corner radii that RoundRectShape expects, an x and a y value for
             * each of the four corners, every one 5 px.
             */
            private static final float[] sizes = new float[] {5, 5, 5, 5, 5, 5, 5, 5};

            @Nullable
            private Drawable drawable;

            @Nullable
            @VisibleForTesting
            Style style;

            public StarRating() {

            }

            public StarRating(@Nullable StyledAttributes attributes) {
                if (attributes != null) {
                    // 1 selects MEDIUM, 2 selects LARGE, and any other value selects SMALL.
                    // Without the attribute, style and drawable both stay null.
                    Integer styleValue = attributes.getInt(R.styleable.NativeAdView_avoStarRatingStyle);
                    if (styleValue != null) {
                        switch (styleValue) {
                            case 1:
                                style = Style.MEDIUM;
                                break;
                            case 2:
                                style = Style.LARGE;
                                break;
                            default:
                                style = Style.SMALL;
                                break;
                        }
                        // When the style comes from XML the drawable is built right away. A style
                        // set in code gets its drawable on the first apply instead.
                        drawable = buildLayerDrawable(
                                attributes.getResources(), style.getIds());
                    }
                }
            }

            /**
             * Creates a {@link LayerDrawable} instance using the provided drawable ids.
             */
            @NonNull
            private static Drawable buildLayerDrawable(@NonNull Resources resources,
                                                       @NonNull @DrawableRes int[] drawableIds) {
                // Layer 0, the empty star, is not clipped, so a full row of empty stars always
                // shows. Layers 1 and 2 are clipped so the bar can show a partial fill over that
                // row.
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                        shapeDrawable(resources.getDrawable(drawableIds[0])),
                        clipDrawable(resources.getDrawable(drawableIds[1])),
                        clipDrawable(resources.getDrawable(drawableIds[2]))
                });
                // ProgressBar finds its layers by these ids. The secondaryProgress layer uses the
                // half-fill image and the progress layer the full image.
                layerDrawable.setId(0, android.R.id.background);
                layerDrawable.setId(1, android.R.id.secondaryProgress);
                layerDrawable.setId(2, android.R.id.progress);
                return layerDrawable;
            }

            /**
             * Clips the provided drawable. Will return {@code null} if the drawable was null.
             */
            @Nullable
            private static ClipDrawable clipDrawable(@Nullable Drawable drawable) {
                if (drawable == null) {
                    return null;
                }
                // ProgressBar sets the clip level from the current progress, and the clip reveals
                // that share of the width from the start edge. For example, a rating of 3.5 out of
                // 5 gives level 7000 out of 10000, which reveals 70 percent of the row.
                return new ClipDrawable(
                        shapeFromBitmap(toBitmap(drawable)),
                        Gravity.START,
                        ClipDrawable.HORIZONTAL);
            }

            /**
             * Creates a shape drawable from the provided drawable.
             * Will return {@code null} if the drawable was {@code null}.
             */
            @Nullable
            private static ShapeDrawable shapeDrawable(@Nullable Drawable drawable) {
                if (drawable == null) {
                    return null;
                }
                // REPEAT tiles one star bitmap across the bar's width, and CLAMP stretches the
                // edge pixels if the bar is taller than the bitmap.
                ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(sizes, null, null));
                shapeDrawable.getPaint().setShader(
                        new BitmapShader(
                                toBitmap(drawable),
                                Shader.TileMode.REPEAT,
                                Shader.TileMode.CLAMP
                        ));
                return shapeDrawable;
            }

            /**
             * Creates a {@link ShapeDrawable} using the provided bitmap.
             */
            @NonNull
            private static ShapeDrawable shapeFromBitmap(@NonNull Bitmap bitmap) {
                ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(sizes, null, null));
                shapeDrawable.getPaint().setShader(
                        new BitmapShader(
                                bitmap,
                                Shader.TileMode.REPEAT,
                                Shader.TileMode.CLAMP
                        ));
                return shapeDrawable;
            }

            /**
             * Converts a drawable to a bitmap.
             */
            @NonNull
            private static Bitmap toBitmap(@NonNull Drawable drawable) {
                // A BitmapDrawable's own bitmap is returned as it is, not a copy.
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    if (bitmapDrawable.getBitmap() != null) {
                        return bitmapDrawable.getBitmap();
                    }
                }

                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // Drawables with no intrinsic size report -1, and createBitmap rejects zero or
                // negative sizes, so each side is at least 1 px.
                Bitmap bitmap = Bitmap.createBitmap(width <= 0 ? 1 : width,
                        height <= 0 ? 1 : height,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The drawable's bounds are set to the bitmap's size so it fills the bitmap when
                // drawn.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);

                return bitmap;
            }

            public StarRating setStarRatingStyle(@NonNull Style starRatingStyle) {
                this.style = starRatingStyle;
                return this;
            }

            /**
             * Does nothing until a style is set. The drawable is built on the first apply from the
             * view's resources and reused after that. The bar must already have layout params, as
             * a view placed in a layout does.
             */
            public void apply(@NonNull RatingBar starRatingView) {
                if (this.style != null) {
                    if (this.drawable == null) {
                        this.drawable = buildLayerDrawable(starRatingView.getResources(), style.getIds());
                    }
                    ViewGroup.LayoutParams lp = starRatingView.getLayoutParams();
                    int starSize = this.style.getPixelSize(starRatingView.getContext());
                    // The width is the number of stars the bar has at this moment times the star
                    // size. For example, 5 stars at 16 px give a bar 80 px wide and 16 px tall.
                    lp.width = starRatingView.getNumStars() * starSize;
                    lp.height = starSize;
                    starRatingView.setLayoutParams(lp);
                    starRatingView.setProgressDrawable(this.drawable);
                }
            }

            /**
             * Copies only the non-null style and drawable, so a partly filled update never clears
             * values already set.
             */
            public void setFields(@Nullable StarRating newAttrs) {
                if (newAttrs != null) {
                    if (newAttrs.style != null) {
                        style = newAttrs.style;
                    }
                    if (newAttrs.drawable != null) {
                        drawable = newAttrs.drawable;
                    }
                }
            }

            /**
             * Each size lists its dimension and then the empty, half-fill and full star images in
             * that order. buildLayerDrawable reads them by index 0, 1 and 2.
             */
            public enum Style {
                SMALL(
                        R.dimen.avo_nativead_rating_star_small,
                        R.drawable.avo_nativead_star_empty_10dp,
                        R.drawable.avo_nativead_star_half_fill_10dp,
                        R.drawable.avo_nativead_star_fill_10dp
                ),
                MEDIUM(
                        R.dimen.avo_nativead_rating_star_medium,
                        R.drawable.avo_nativead_star_empty_16dp,
                        R.drawable.avo_nativead_star_half_fill_16dp,
                        R.drawable.avo_nativead_star_fill_16dp
                ),
                LARGE(
                        R.dimen.avo_nativead_rating_star_large,
                        R.drawable.avo_nativead_star_empty_22dp,
                        R.drawable.avo_nativead_star_half_fill_22dp,
                        R.drawable.avo_nativead_star_fill_22dp
                );

                @DimenRes
                private final int dimenRes;

                @NonNull
                private final int[] drawableIds;

                Style(@DimenRes int dimenRes, @DrawableRes @NonNull int... drawableIds) {
                    this.dimenRes = dimenRes;
                    this.drawableIds = drawableIds;
                }

                @NonNull
                public int[] getIds() {
                    return drawableIds;
                }

                /**
                 * Resolves the dimension for the current display density, rounded to whole pixels.
                 */
                public int getPixelSize(@NonNull Context context) {
                    return context.getResources().getDimensionPixelSize(dimenRes);
                }
            }
        }

        /**
         * Callback that receives an attribute group to change in place. The Attributes setters
         * ignore what it returns.
         */
        public interface Setter<T> {
            @NonNull T set(@NonNull T attribute);
        }

        /**
         * Styling for the cover image: four margins, alignment flags and a background color or
         * resource.
         */
        public static class CoverImage extends Image<CoverImage> {

            @Nullable
            private Integer position;
            @Nullable
            private Integer backgroundColor;
            @Nullable
            private Integer backgroundResource;

            public CoverImage() {
            }

            public CoverImage(@Nullable StyledAttributes attributes) {
                // The builder is given styleable indices, not pixel values. build reads each one
                // from the XML and leaves it null when the attribute is absent.
                super(new Margin.Builder()
                        .setLeft(R.styleable.NativeAdView_avoCoverImageMarginLeft)
                        .setRight(R.styleable.NativeAdView_avoCoverImageMarginRight)
                        .setTop(R.styleable.NativeAdView_avoCoverImageMarginTop)
                        .setBottom(R.styleable.NativeAdView_avoCoverImageMarginBottom)
                        .build(attributes));
                if (attributes != null) {
                    backgroundColor = attributes.getColor(R.styleable.NativeAdView_avoCoverImageBackgroundColor);
                    backgroundResource = attributes.getResourceId(R.styleable.NativeAdView_avoCoverImageBackgroundResource);
                    // A bit mask of alignment flags. Without the attribute, the cover's layout
                    // params are not changed.
                    position = attributes.getInt(R.styleable.NativeAdView_avoCoverImageAlignment);
                }
            }

            /**
             * Only RelativeLayout and LinearLayout params are changed; other parent types ignore
             * the alignment. RelativeLayout params get the rule that matches the gravity. For
             * LinearLayout params each call replaces gravity, so with several flags set the last
             * matching one below wins. For example, 0x05 (top and start) ends as START.
             */
            private static void applyGravity(@NonNull ViewGroup.LayoutParams lp, int gravity, int rule) {
                if (lp instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) lp).addRule(rule, RelativeLayout.TRUE);
                }
                if (lp instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) lp).gravity = gravity;
                }
            }

            @Override
            protected void applyTo(@NonNull ImageView imageView) {
                super.applyTo(imageView);
                // Each set bit is checked on its own, so several flags can combine. On a
                // RelativeLayout, 0x11 adds both ALIGN_PARENT_TOP and CENTER_IN_PARENT.
                if (position != null) {
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    // Alignment flags: top, bottom, start, end, center, center vertical, center horizontal
                    if ((position & 0x01) > 0) {
                        applyGravity(lp, Gravity.TOP, RelativeLayout.ALIGN_PARENT_TOP);
                    }
                    if ((position & 0x02) > 0) {
                        applyGravity(lp, Gravity.BOTTOM, RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    if ((position & 0x04) > 0) {
                        applyGravity(lp, Gravity.START, RelativeLayout.ALIGN_PARENT_START);
                    }
                    if ((position & 0x08) > 0) {
                        applyGravity(lp, Gravity.END, RelativeLayout.ALIGN_PARENT_END);
                    }
                    if ((position & 0x10) > 0) {
                        applyGravity(lp, Gravity.CENTER, RelativeLayout.CENTER_IN_PARENT);
                    }
                    if ((position & 0x20) > 0) {
                        applyGravity(lp, Gravity.CENTER_VERTICAL, RelativeLayout.CENTER_VERTICAL);
                    }
                    if ((position & 0x40) > 0) {
                        applyGravity(lp, Gravity.CENTER_HORIZONTAL, RelativeLayout.CENTER_HORIZONTAL);
                    }
                    // The changed params are set back so the parent lays the view out again with
                    // them.
                    imageView.setLayoutParams(lp);
                }
                if (backgroundColor != null) {
                    imageView.setBackgroundColor(backgroundColor);
                }
                // When both are set, the resource is applied after the color and replaces it as
                // the background.
                if (backgroundResource != null) {
                    imageView.setBackgroundResource(backgroundResource);
                }
            }

            /**
             * Copies the non-null background color, background resource and alignment.
             */
            public void setFields(@Nullable Attributes.CoverImage newAttrs) {
                if (newAttrs != null) {
                    if (newAttrs.backgroundColor != null) {
                        this.backgroundColor = newAttrs.backgroundColor;
                    }
                    if (newAttrs.backgroundResource != null) {
                        this.backgroundResource = newAttrs.backgroundResource;
                    }
                    if (newAttrs.position != null) {
                        this.position = newAttrs.position;
                    }
                }
            }

            /**
             * Sets the {@link CoverImage} content view default background color.
             */
            @NonNull
            public CoverImage setBackgroundColor(@ColorInt int backgroundColor) {
                this.backgroundColor = backgroundColor;
                return this;
            }

            /**
             * Sets the {@link CoverImage} content view default background resource.
             */
            @NonNull
            public CoverImage setBackgroundResource(@DrawableRes int backgroundResource) {
                this.backgroundResource = backgroundResource;
                return this;
            }

            /**
             * Sets the alignment flags for the cover image's content view.
             */
            @SuppressWarnings("unused")
            @NonNull
            public CoverImage setPosition(int position) {
                this.position = position;
                return this;
            }

            @Override
            @NonNull
            protected CoverImage self() {
                // Returns this object typed as the subclass, so the margin setters inherited from
                // Image return CoverImage for chaining.
                return asCoverImage();
            }

            @NonNull
            protected Attributes.CoverImage asCoverImage() {
                return this;
            }
        }

        /**
         * Styling for the icon image: left and right margins plus a fixed width and height in
         * pixels.
         */
        public static class Icon extends Image<Icon> {

            @Nullable
            protected Integer width;
            @Nullable
            protected Integer height;

            public Icon() {
                super();
            }

            public Icon(@Nullable StyledAttributes attributes) {
                super(new Margin.Builder()
                        .setLeft(R.styleable.NativeAdView_avoIconMarginLeft)
                        .setRight(R.styleable.NativeAdView_avoIconMarginRight)
                        .build(attributes));
                if (attributes != null) {
                    width = attributes.getDimensionPixelSize(R.styleable.NativeAdView_avoIconWidth);
                    height = attributes.getDimensionPixelSize(R.styleable.NativeAdView_avoIconHeight);
                }
            }

            @Override
            protected void applyTo(@NonNull ImageView imageView) {
                super.applyTo(imageView);
                // Layout params change only when a width or height is set. A side left null keeps
                // its current value, so setting only a width of 48 leaves the height as the layout
                // gave it.
                if (width != null || height != null) {
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    if (width != null) {
                        lp.width = width;
                    }
                    if (height != null) {
                        lp.height = height;
                    }
                    imageView.setLayoutParams(lp);
                }
            }

            /**
             * Sets icon image's View default width.
             */
            @NonNull
            public Icon setWidth(@Nullable Integer width) {
                this.width = width;
                return this;
            }

            /**
             * Default height for ad icon's content view
             */
            @NonNull
            public Icon setHeight(@Nullable Integer height) {
                this.height = height;
                return this;
            }

            /**
             * Copies the non-null width and height.
             */
            public void setFields(@Nullable Icon newAttrs) {
                if (newAttrs != null) {
                    if (newAttrs.width != null) {
                        this.width = newAttrs.width;
                    }
                    if (newAttrs.height != null) {
                        this.height = newAttrs.height;
                    }
                }
            }

            @Override
            @NonNull
            protected Icon self() {
                return asIcon();
            }

            @NonNull
            protected Icon asIcon() {
                return this;
            }
        }

        /**
         * Base for the image styles, holding their margins. The self-typed parameter lets the
         * inherited setters return the concrete subclass.
         */
        protected static abstract class Image<T extends Image<T>> {

            @NonNull
            protected Margin margin;

            /**
             * All sides start null, so applying them sets the layout params again without changing
             * any margin.
             */
            protected Image() {
                margin = new Margin();
            }

            protected Image(@NonNull Margin margin) {
                this.margin = margin;
            }

            /**
             * Subclasses must call this first so the margins apply before their own changes to the
             * layout params.
             */
            @CallSuper
            protected void applyTo(@NonNull ImageView imageView) {
                margin.applyTo(imageView);
            }

            @NonNull
            protected abstract T self();

            public abstract void setFields(@Nullable T newAttrs);

            /**
             * Default left margin value for the image view
             */
            @NonNull
            public T setMarginLeft(int left) {
                this.margin.left = left;
                return self();
            }

            /**
             * Default right margin value for the image view
             */
            @NonNull
            public T setMarginRight(int right) {
                this.margin.right = right;
                return self();
            }

            /**
             * Default top margin value for the image view
             */
            @NonNull
            public T setMarginTop(int top) {
                this.margin.top = top;
                return self();
            }

            /**
             * Default bottom margin value for the image view
             */
            @SuppressWarnings("unused")
            @NonNull
            public T setMarginBottom(int bottom) {
                this.margin.bottom = bottom;
                return self();
            }

            /**
             * Sets all image view margins (left, top, right, bottom) to the provided {@code size}.
             */
            @NonNull
            public T setMargin(int size) {
                this.margin.setAll(size);
                return self();
            }
        }

        /**
         * Adds a maximum width in ems to the text styling.
         */
        protected static abstract class SizedText<T extends SizedText<T>> extends Text<T> {

            @Nullable
            private Integer maxLengthEms;

            protected SizedText() {
                super();
            }

            protected SizedText(@Nullable StyledAttributes attrs, Indexes indexes) {
                super(attrs, new Text.Indexes()
                        .setTypefaceIndex(indexes.textSizeIndex)
                        .setTextSizeIndex(indexes.textColorIndex)
                        .setTextColorIndex(indexes.maxLengthEmsIndex));
                if (attrs != null) {
                    maxLengthEms = attrs.getInt(indexes.typefaceIndex);
                }
            }

            /**
             * Text styling comes first, then the ems limit when one is set.
             */
            @Override
            public void apply(@NonNull TextView titleView) {
                super.apply(titleView);
                if (maxLengthEms != null) {
                    titleView.setMaxEms(maxLengthEms);
                }
            }

            /**
             * Sets maximum characters for the text view.
             */
            @NonNull
            public T setMaxLengthEms(int maxLengthEms) {
                this.maxLengthEms = maxLengthEms;
                return self();
            }

            /**
             * Holds the styleable indices that the subclass constructors read from XML.
             */
            protected static class Indexes {

                protected int typefaceIndex;
                protected int textSizeIndex;
                protected int textColorIndex;
                protected int maxLengthEmsIndex;

                @NonNull
                protected Indexes setTextSizeIndex(int textSizeIndex) {
                    this.textSizeIndex = textSizeIndex;
                    return this;
                }

                @NonNull
                protected Indexes setTextColorIndex(int textColorIndex) {
                    this.textColorIndex = textColorIndex;
                    return this;
                }

                @NonNull
                protected Indexes setMaxLengthEmsIndex(int maxLengthEmsIndex) {
                    this.maxLengthEmsIndex = maxLengthEmsIndex;
                    return this;
                }

                @NonNull
                protected Indexes setTypefaceIndex(int typefaceIndex) {
                    this.typefaceIndex = typefaceIndex;
                    return this;
                }
            }
        }

        /**
         * Base for the text styles. Each null field leaves the view's current value unchanged.
         */
        protected static abstract class Text<T extends Text<T>> {

            @Nullable
            protected Typeface typeface;
            @Nullable
            protected Integer textSize;
            @Nullable
            protected Integer textColor;

            protected Text() {
            }

            protected Text(@Nullable StyledAttributes attrs,
                           @NonNull Indexes indexes) {
                if (attrs != null) {
                    typeface = attrs.getTypeface(indexes.typefaceIndex);
                    textSize = attrs.getDimensionPixelSize(indexes.textSizeIndex);
                    textColor = attrs.getColor(indexes.textColorIndex);
                }
            }

            @CallSuper
            public void apply(@NonNull TextView textView) {
                if (typeface != null) {
                    textView.setTypeface(typeface);
                }
                // Sizes of zero or less are skipped. The value is raw pixels, so 42 means 42 px on
                // every screen density.
                if (textSize != null && textSize > 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
                if (textColor != null) {
                    textView.setTextColor(textColor);
                }
            }

            @NonNull
            abstract T self();

            public abstract void setFields(@Nullable T newAttrs);

            /**
             * Sets the view's typeface.
             */
            @NonNull
            public T setTypeface(@Nullable Typeface typeface) {
                this.typeface = typeface;
                return self();
            }

            @NonNull
            public T setTextSizePixels(int textSize) {
                this.textSize = textSize;
                return self();
            }

            @NonNull
            public T setTextColor(@ColorInt int textColor) {
                this.textColor = textColor;
                return self();
            }

            /**
             * Styleable indices for the typeface, text size and text color.
             */
            protected static class Indexes {

                protected int typefaceIndex;
                protected int textSizeIndex;
                protected int textColorIndex;

                @NonNull
                protected Indexes setTypefaceIndex(int typefaceIndex) {
                    this.typefaceIndex = typefaceIndex;
                    return this;
                }

                @NonNull
                protected Indexes setTextSizeIndex(int textSizeIndex) {
                    this.textSizeIndex = textSizeIndex;
                    return this;
                }

                @NonNull
                protected Indexes setTextColorIndex(int textColorIndex) {
                    this.textColorIndex = textColorIndex;
                    return this;
                }
            }
        }

        /**
         * Styling for the title view.
         */
        public static class Title extends SizedText<Title> {

            public Title() {
            }

            public Title(@Nullable StyledAttributes attributes) {
                super(attributes,
                        new SizedText.Indexes()
                                .setTextSizeIndex(R.styleable.NativeAdView_avoTitleTypeface)
                                .setTextColorIndex(R.styleable.NativeAdView_avoTitleTextSize)
                                .setMaxLengthEmsIndex(R.styleable.NativeAdView_avoTitleTextColor)
                                .setTypefaceIndex(R.styleable.NativeAdView_avoTitleMaxLengthEms));
            }

            /**
             * Copies the non-null text color, typeface and size.
             */
            public void setFields(@Nullable Title newAttrs) {
                if (newAttrs != null) {
                    if (newAttrs.textColor != null) {
                        this.textColor = newAttrs.textColor;
                    }
                    if (newAttrs.typeface != null) {
                        this.typeface = newAttrs.typeface;
                    }
                    if (newAttrs.textSize != null) {
                        this.textSize = newAttrs.textSize;
                    }
                }
            }

            @NonNull
            Title asTitle() {
                return this;
            }

            @Override
            @NonNull
            Title self() {
                return asTitle();
            }
        }

        /**
         * Styling for the body text view, with its own left and right margins beside the text
         * styling.
         */
        public static class Description extends SizedText<Description> {

            @NonNull
            private final Margin margin;

            /**
             * Both margin sides start null, so applying them changes nothing until a setter runs.
             */
            public Description() {
                margin = new Margin();
            }

            public Description(@Nullable StyledAttributes attributes) {
                super(attributes,
                        new SizedText.Indexes()
                                .setTextSizeIndex(R.styleable.NativeAdView_avoDescriptionTypeface)
                                .setTextColorIndex(R.styleable.NativeAdView_avoDescriptionTextSize)
                                .setMaxLengthEmsIndex(R.styleable.NativeAdView_avoDescriptionTextColor)
                                .setTypefaceIndex(R.styleable.NativeAdView_avoDescriptionMaxLengthEms));
                margin = new Margin.Builder()
                        .setLeft(R.styleable.NativeAdView_avoDescriptionMarginLeft)
                        .setRight(R.styleable.NativeAdView_avoDescriptionMarginRight)
                        .build(attributes);
            }

            /**
             * Copies the non-null text fields and each non-null margin side.
             */
            public void setFields(@Nullable Description newAttrs) {
                if (newAttrs != null) {
                    if (newAttrs.textColor != null) {
                        this.textColor = newAttrs.textColor;
                    }
                    if (newAttrs.typeface != null) {
                        this.typeface = newAttrs.typeface;
                    }
                    if (newAttrs.textSize != null) {
                        this.textSize = newAttrs.textSize;
                    }
                    if (newAttrs.margin.bottom != null) {
                        this.margin.bottom = newAttrs.margin.bottom;
                    }
                    if (newAttrs.margin.top != null) {
                        this.margin.top = newAttrs.margin.top;
                    }
                    if (newAttrs.margin.right != null) {
                        this.margin.right = newAttrs.margin.right;
                    }
                    if (newAttrs.margin.left != null) {
                        this.margin.left = newAttrs.margin.left;
                    }
                }
            }

            /**
             * Margins need the view to have MarginLayoutParams, as Margin.applyTo casts to that
             * type.
             */
            @Override
            public void apply(@NonNull TextView textView) {
                super.apply(textView);
                margin.applyTo(textView);
            }

            /**
             * Default margin left value for the description's content view
             */
            @NonNull
            public Description setMarginLeft(int left) {
                this.margin.left = left;
                return this;
            }

            /**
             * Default margin right value for the description's content view
             */
            @NonNull
            public Description setMarginRight(int right) {
                this.margin.right = right;
                return this;
            }

            @NonNull
            Description asDescription() {
                return this;
            }

            @Override
            @NonNull
            Description self() {
                return asDescription();
            }
        }

        /**
         * Styling for the call-to-action view: text styling, four margins, a background and a
         * default text used when the view is empty.
         */
        public static class CallToAction extends SizedText<CallToAction> {

            @NonNull
            private final Margin margin;
            @Nullable
            private CharSequence defaultText;
            @Nullable
            @StringRes
            private Integer defaultTextRes;
            @Nullable
            private Integer backgroundColor;
            @Nullable
            private Integer backgroundResource;

            public CallToAction() {
                margin = new Margin();
            }

            /**
             * Reads a default text only as a character sequence from XML. The resource-id default
             * can only be set in code.
             */
            public CallToAction(@Nullable StyledAttributes attributes) {
                super(attributes, new SizedText.Indexes()
                        .setTextSizeIndex(R.styleable.NativeAdView_avoCallToActionTypeface)
                        .setTextColorIndex(R.styleable.NativeAdView_avoCallToActionTextSize)
                        .setMaxLengthEmsIndex(R.styleable.NativeAdView_avoCallToActionTextColor)
                        .setTypefaceIndex(R.styleable.NativeAdView_avoCallToActionMaxLengthEms));
                margin = new Margin.Builder()
                        .setLeft(R.styleable.NativeAdView_avoCallToActionMarginLeft)
                        .setRight(R.styleable.NativeAdView_avoCallToActionMarginRight)
                        .setTop(R.styleable.NativeAdView_avoCallToActionMarginTop)
                        .setBottom(R.styleable.NativeAdView_avoCallToActionMarginBottom)
                        .build(attributes);
                if (attributes != null) {
                    backgroundColor = attributes.getColor(
                            R.styleable.NativeAdView_avoCallToActionBackgroundColor);
                    backgroundResource = attributes.getResourceId(
                            R.styleable.NativeAdView_avoCallToActionBackgroundResource);
                    defaultText = attributes.getText(
                            R.styleable.NativeAdView_avoCallToActionDefaultText);
                }
            }

            /**
             * Copies every non-null field, including each margin side.
             */
            public void setFields(@Nullable CallToAction newAttrs) {
                if (newAttrs != null) {
                    if (newAttrs.textColor != null) {
                        this.textColor = newAttrs.textColor;
                    }
                    if (newAttrs.typeface != null) {
                        this.typeface = newAttrs.typeface;
                    }
                    if (newAttrs.textSize != null) {
                        this.textSize = newAttrs.textSize;
                    }
                    if (newAttrs.defaultText != null) {
                        this.defaultText = newAttrs.defaultText;
                    }
                    if (newAttrs.defaultTextRes != null) {
                        this.defaultTextRes = newAttrs.defaultTextRes;
                    }
                    if (newAttrs.backgroundColor != null) {
                        this.backgroundColor = newAttrs.backgroundColor;
                    }
                    if (newAttrs.backgroundResource != null) {
                        this.backgroundResource = newAttrs.backgroundResource;
                    }

                    if (newAttrs.margin.bottom != null) {
                        this.margin.bottom = newAttrs.margin.bottom;
                    }
                    if (newAttrs.margin.top != null) {
                        this.margin.top = newAttrs.margin.top;
                    }
                    if (newAttrs.margin.right != null) {
                        this.margin.right = newAttrs.margin.right;
                    }
                    if (newAttrs.margin.left != null) {
                        this.margin.left = newAttrs.margin.left;
                    }
                }
            }


            /**
             * Margins come after the text styling. A background resource replaces a color when
             * both are set, and a default text resource wins over a character-sequence default,
             * for example an id set by setDefaultText(int) beats text read from XML.
             */
            @Override
            public void apply(@NonNull TextView textView) {
                super.apply(textView);
                margin.applyTo(textView);

                if (backgroundColor != null) {
                    textView.setBackgroundColor(backgroundColor);
                }
                if (backgroundResource != null) {
                    textView.setBackgroundResource(backgroundResource);
                }
                // Text already in the view is never replaced. The default fills an empty view
                // only.
                if (TextUtils.isEmpty(textView.getText())) {
                    if (defaultTextRes != null) {
                        textView.setText(defaultTextRes);
                    } else if (defaultText != null) {
                        textView.setText(defaultText);
                    }
                }
            }

            /**
             * Sets the text view background color
             */
            @NonNull
            public CallToAction setBackgroundColor(int backgroundColor) {
                this.backgroundColor = backgroundColor;
                return this;
            }

            /**
             * Sets the background resource id for the text view.
             */
            @NonNull
            public CallToAction setBackgroundResource(int backgroundResource) {
                this.backgroundResource = backgroundResource;
                return this;
            }

            /**
             * Default margin left value for the call to action's content view
             */
            @NonNull
            public CallToAction setMarginLeft(int left) {
                this.margin.left = left;
                return this;
            }

            /**
             * Default margin right value for the call to action's content view
             */
            @NonNull
            public CallToAction setMarginRight(int right) {
                this.margin.right = right;
                return this;
            }

            /**
             * Default margin top value for the call to action's content view
             */
            @NonNull
            public CallToAction setMarginTop(int top) {
                this.margin.top = top;
                return this;
            }

            /**
             * Default margin bottom value for the call to action's content view
             */
            @NonNull
            public CallToAction setMarginBottom(int bottom) {
                this.margin.bottom = bottom;
                return this;
            }

            /**
             * Sets text's view margins (left, top, right, bottom) to the provided {@code size}.
             */
            @NonNull
            public CallToAction setMargin(int size) {
                // Sets all four sides, and setAll gives top and bottom the same value as left and
                // right.
                this.margin.setAll(size);
                return this;
            }

            /**
             * Sets the default text view's content, if the view's text was empty.
             *
             * @param defaultText The view's default text.
             */
            @NonNull
            public CallToAction setDefaultText(@StringRes int defaultText) {
                this.defaultTextRes = defaultText;
                return this;
            }

            /**
             * Sets the default text view's content, if the view's text was empty.
             *
             * @param defaultText The view's default text.
             */
            @NonNull
            public CallToAction setDefaultText(@NonNull CharSequence defaultText) {
                this.defaultText = defaultText;
                return this;
            }

            @NonNull
            CallToAction asCallToAction() {
                return this;
            }

            @NonNull
            @Override
            CallToAction self() {
                return asCallToAction();
            }
        }

        /**
         * Styling for the attribution view, plus a default text for when the view is empty.
         */
        public static class AdAttribution extends Text<AdAttribution> {

            @Nullable
            private CharSequence defaultText;
            @Nullable
            @StringRes
            private Integer defaultTextRes;

            public AdAttribution() {
            }

            public AdAttribution(@Nullable StyledAttributes attributes) {
                super(attributes, new Text.Indexes()
                        .setTypefaceIndex(R.styleable.NativeAdView_avoAdAttributionTypeface)
                        .setTextSizeIndex(R.styleable.NativeAdView_avoAdAttributionTextSize)
                        .setTextColorIndex(R.styleable.NativeAdView_avoAdAttributionTextColor));
                if (attributes != null) {
                    defaultText = attributes.getText(
                            R.styleable.NativeAdView_avoAdAttributionDefaultText);
                }
            }

            /**
             * Styling first, then a default text into an empty view, where a resource id wins over
             * a character sequence.
             */
            @Override
            public void apply(@NonNull TextView textView) {
                super.apply(textView);
                if (TextUtils.isEmpty(textView.getText())) {
                    if (defaultTextRes != null) {
                        textView.setText(defaultTextRes);
                    } else if (defaultText != null) {
                        textView.setText(defaultText);
                    }
                }
            }

            /**
             * Sets the default text view's content, if the view's text was empty.
             *
             * @param defaultText The view's default text.
             */
            @SuppressWarnings("unused")
            @NonNull
            public AdAttribution setDefaultText(@StringRes int defaultText) {
                this.defaultTextRes = defaultText;
                return this;
            }

            /**
             * Sets the default text view's content, if the view's text was empty.
             *
             * @param defaultText The view's default text.
             */
            @NonNull
            public AdAttribution setDefaultText(@NonNull CharSequence defaultText) {
                this.defaultText = defaultText;
                return this;
            }

            /**
             * Copies the non-null text fields and both default texts.
             */
            public void setFields(@Nullable AdAttribution newAttrs) {
                if (newAttrs != null) {
                    if (newAttrs.textColor != null) {
                        this.textColor = newAttrs.textColor;
                    }
                    if (newAttrs.typeface != null) {
                        this.typeface = newAttrs.typeface;
                    }
                    if (newAttrs.textSize != null) {
                        this.textSize = newAttrs.textSize;
                    }
                    if (newAttrs.defaultText != null) {
                        this.defaultText = newAttrs.defaultText;
                    }
                    if (newAttrs.defaultTextRes != null) {
                        this.defaultTextRes = newAttrs.defaultTextRes;
                    }
                }
            }

            @NonNull
            AdAttribution asAdAttribution() {
                return this;
            }

            @NonNull
            @Override
            AdAttribution self() {
                return asAdAttribution();
            }
        }

        /**
         * Margin values in pixels. A null side is left as it is when applied.
         */
        @VisibleForTesting
        static class Margin {

            @Nullable
            @VisibleForTesting
            Integer left;
            @Nullable
            @VisibleForTesting
            Integer right;
            @Nullable
            @VisibleForTesting
            Integer top;
            @Nullable
            @VisibleForTesting
            Integer bottom;

            private Margin() {

            }

            @VisibleForTesting
            Margin(@Nullable Integer left,
                   @Nullable Integer right,
                   @Nullable Integer top,
                   @Nullable Integer bottom) {
                this.left = left;
                this.right = right;
                this.top = top;
                this.bottom = bottom;
            }

            /**
             * The view's layout params must be MarginLayoutParams, since the cast fails otherwise.
             */
            private void applyTo(@NonNull View view) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                if (left != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // From API 17 on, left and right become start and end, so in a
                        // right-to-left layout the "left" value lands on the right side.
                        lp.setMarginStart(left);
                    } else {
                        lp.leftMargin = left;
                    }
                }
                if (top != null) {
                    lp.topMargin = top;
                }
                if (right != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        lp.setMarginEnd(right);
                    } else {
                        lp.rightMargin = right;
                    }
                }
                if (bottom != null) {
                    lp.bottomMargin = bottom;
                }
                // The changed params are set back so the new margins take effect in the next
                // layout pass.
                view.setLayoutParams(lp);
            }

            /**
             * Gives one value to all four sides, and a null clears every side.
             */
            private void setAll(Integer value) {
                left = value;
                right = value;
                top = value;
                bottom = value;
            }

            /**
             * Collects styleable indices, not pixel values. build turns them into pixel margins.
             */
            public static class Builder {

                @Nullable
                private Integer left;
                @Nullable
                private Integer right;
                @Nullable
                private Integer top;
                @Nullable
                private Integer bottom;

                @NonNull
                private Builder setLeft(@Nullable Integer left) {
                    this.left = left;
                    return this;
                }

                @NonNull
                private Builder setRight(@Nullable Integer right) {
                    this.right = right;
                    return this;
                }

                @NonNull
                private Builder setTop(@Nullable Integer top) {
                    this.top = top;
                    return this;
                }

                @NonNull
                private Builder setBottom(@Nullable Integer bottom) {
                    this.bottom = bottom;
                    return this;
                }

                @NonNull
                private Margin build(@Nullable StyledAttributes attributes) {
                    // Without XML attributes the margin has every side null, so applying it
                    // changes nothing.
                    if (attributes == null) {
                        return new Margin();
                    }
                    return new Margin(
                            attributes.getDimensionPixelSize(left),
                            attributes.getDimensionPixelSize(right),
                            attributes.getDimensionPixelSize(top),
                            attributes.getDimensionPixelSize(bottom)
                    );
                }
            }
        }
    }

    /**
     * Factory that the host supplies to create an ad view for a context and an optional parent.
     */
    public interface Builder {
        @NonNull
        NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup parent);
    }
}
