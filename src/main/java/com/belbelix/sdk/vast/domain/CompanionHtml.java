/*
 * Builds the HTML shown for a companion from one of three sources, in order of preference: a
 * static resource rendered into markup, a page that frames a URL in an iframe, or the click URL as
 * a last resort. CompanionHtml holds the chosen content together with the inputs it came from.
 * CompanionHtmlBuilder collects those inputs, and build() picks the content. newBuilder() turns a
 * finished instance back into a builder, so values can be changed and the content derived again.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.Locale;

class CompanionHtml {

    /**
     * Markup chosen by build(). It is non-null for instances made by the builder, and it can be
     * the raw click URL rather than HTML when no other source produced content.
     */
    @NonNull
    final String content;
    @Nullable
    final StaticResource resource;
    @Nullable
    final String url;
    @Nullable
    final String clickUrl;

    /**
     * Stores the values as given without deriving content, so a direct caller must keep content
     * consistent with the other fields.
     */
    @VisibleForTesting
    CompanionHtml(@NonNull String content,
                  @Nullable StaticResource resource,
                  @Nullable String url,
                  @Nullable String clickUrl) {
        this.content = content;
        this.resource = resource;
        this.url = url;
        this.clickUrl = clickUrl;
    }

    /**
     * The new builder carries the resource, URL and click URL but not content, which build()
     * derives again from them.
     */
    @NonNull
    CompanionHtmlBuilder newBuilder() {
        return new CompanionHtmlBuilder(this);
    }

    static class CompanionHtmlBuilder {

        @Nullable
        private StaticResource.StaticResourceBuilder resourceBuilder;
        @Nullable
        private String url;
        @Nullable
        private String clickUrl;

        CompanionHtmlBuilder() {
        }

        private CompanionHtmlBuilder(@NonNull CompanionHtml companionHtml) {
            // The resource is turned back into its own builder so that build() can rebuild it and
            // regenerate its HTML.
            resourceBuilder = companionHtml.resource == null ? null : companionHtml.resource.newBuilder();
            url = companionHtml.url;
            clickUrl = companionHtml.clickUrl;
        }

        @NonNull
        CompanionHtmlBuilder setResource(@Nullable StaticResource.StaticResourceBuilder resourceBuilder) {
            this.resourceBuilder = resourceBuilder;
            return this;
        }

        @NonNull
        CompanionHtmlBuilder setUrl(@Nullable String url) {
            this.url = url;
            return this;
        }

        @NonNull
        CompanionHtmlBuilder setClickUrl(@Nullable String clickUrl) {
            this.clickUrl = clickUrl;
            return this;
        }

        @Nullable
        CompanionHtml build() {
            // With no input at all there is nothing to render, so no instance is made.
            if (resourceBuilder == null && url == null && clickUrl == null) {
                return null;
            }

            // A resource builder can still produce null, for example when its content is empty or
            // its creative type is unknown; the URL or click URL is then used instead.
            final StaticResource resource = resourceBuilder == null ? null : resourceBuilder.build();
            final String content;

            if (resource != null) {
                content = resource.toHtml();
            } else {
                content = null;
            }

            String newContent;
            // The iframe page is used only when the resource gave no markup and a URL exists, so a
            // resource wins when both exist. For example, with no resource and url a?x=1&y=2, the
            // URL is HTML-encoded to a?x=1&amp;y=2 and placed in the iframe src. The doubled
            // percent signs keep String.format from reading 100% as a format specifier.
            if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(url)) {
                // The inline script sets an iframe's srcdoc attribute where the browser supports
                // it, and otherwise falls back to loading it through a javascript: URL.
                newContent = String.format(
                        Locale.getDefault(),
                        "<!doctype html><html>"
                                + "<head><title>Ad Unit</title>"
                                + "<style>html,body,.ad-container,.ad-container.ad-frame {background: transparent; }"
                                + "body {margin: 0;"
                                + "padding: 0;"
                                + "}"
                                + ".ad-container {"
                                + "display: block;"
                                + "position: absolute;"
                                + "top: 0;"
                                + "bottom: 0;"
                                + "left: 0;"
                                + "right: 0;"
                                + "overflow: hidden;"
                                + "text-align: center;"
                                + "}"
                                + ".ad-container.ad-frame {"
                                + "display: block;"
                                + "width: 100%%;"
                                + "height: 100%%;"
                                + "}"
                                + "</style>"
                                + "</head>"
                                + "<body>"
                                + "<div class=\"ad-container\">"
                                + "<iframe class=\"ad-frame\""
                                + "frameBorder=\"0\""
                                + "src=\"%s\"></iframe>"
                                + "</div>"
                                + "<script type=\"text/javascript\">"
                                + "!function(a,b){var c=window.srcDoc;\"function\"==typeof define&&define.amd?define"
                                + "([\"exports\"],function(d){b(d,c),a.srcDoc=d}):\"object\"==typeof exports?b"
                                + "(exports,c):(a.srcDoc={},b(a.srcDoc,c))}(this,function(a,b){var c,d,e=!!"
                                + "(\"srcdoc\"in document.createElement(\"iframe\")),f={compliant:function(a,b){b&&a."
                                + "setAttribute(\"srcdoc\",b)},legacy:function(a,b){var c;a&&a.getAttribute&&(b?a."
                                + "setAttribute(\"srcdoc\",b):b=a.getAttribute(\"srcdoc\"),b&&(c=\"javascript: "
                                + "window.frameElement.getAttribute('srcdoc');\",a.setAttribute(\"src\",c),a.contentWindow&&"
                                + "(a.contentWindow.location=c)))}},g=a;if(g.set=f.compliant,g.noConflict=function(){return "
                                + "window.srcDoc=b,g},!e)for(g.set=f.legacy,d=document.getElementsByTagName(\"iframe\"),c="
                                + "d.length;c--;)g.set(d[c])});"
                                + "</script>"
                                + "</body>"
                                + "</html>",
                        new Object[]{
                                TextUtils.htmlEncode(url)
                        }
                );
            } else {
                newContent = content;
            }

            // If neither earlier source gave content, the click URL itself becomes the content; an
            // empty string counts as no content here.
            newContent = TextUtils.isEmpty(newContent) ? clickUrl : newContent;

            // Reached when the resource and URL gave nothing and the click URL is null, for
            // example a builder holding only a resource that cannot be built.
            if (newContent == null) {
                return null;
            }

            return new CompanionHtml(
                    newContent,
                    resource,
                    url,
                    clickUrl
            );
        }
    }
}
