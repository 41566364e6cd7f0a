/*
 * Helpers for lists of MediaFile. attachCreative rebuilds every file with the given LinearCreative
 * set and drops those whose build returns null. Builder gathers MediaFileBuilders from a
 * MediaFiles element or from an existing list. setSelector must supply a Duration before build,
 * which sets it as the source of every file and returns only the files that build.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class MediaFiles {

  @NonNull
  static List<MediaFile> attachCreative(@NonNull List<MediaFile> items,
                                        @NonNull LinearCreative creative) {
    final List<MediaFile> result = new ArrayList<>(items.size());

    for (MediaFile c : items) {
      // The result can be shorter than items; for example, three items where one fails to build
      // give a list of two.
      final MediaFile copy = c.newBuilder().setCreative(creative).build();
      if (copy != null) {
        result.add(copy);
      }
    }

    return result;
  }

  public interface Picker {
    @Nullable
    MediaFile pickMediaFile(@NonNull List<MediaFile> items);
  }

  static class Builder {
    @Nullable
    private Duration selector;
    @Nullable
    private List<MediaFile.MediaFileBuilder> mediaFiles;

    /**
     * Copy path: each existing file is turned back into its builder so build can apply a selector
     * again.
     */
    Builder(@NonNull List<MediaFile> mediaFiles) {
      this.mediaFiles = new ArrayList<>(mediaFiles.size());

      for (MediaFile p : mediaFiles) {
        this.mediaFiles.add(p.newBuilder());
      }
    }

    Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "MediaFiles");

      while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }

        final String name = parser.getName();
        if ("MediaFile".equalsIgnoreCase(name)) {
          if (mediaFiles == null) {
            mediaFiles = new ArrayList<>();
          }
          mediaFiles.add(new MediaFile.MediaFileBuilder(parser));
        } else {
          XmlParsers.skipElement(parser);
        }
      }
    }

    @NonNull
    Builder setSelector(@Nullable Duration selector) {
      this.selector = selector;

      return this;
    }

    @Nullable
    List<MediaFile> build() {

      if (mediaFiles == null || mediaFiles.isEmpty()) {
        return null;
      }

      // Without a setSelector call, the builder yields null even when files were parsed.
      if (selector == null) {
        return null;
      }

      final List<MediaFile> result = new ArrayList<>(mediaFiles.size());
      for (MediaFile.MediaFileBuilder b : mediaFiles) {
        final MediaFile mediaFile = b.setSource(selector).build();

        if (mediaFile != null) {
          result.add(mediaFile);
        }
      }

      // An empty result becomes null, so callers check a single value for the case of no usable
      // file.
      if (result.isEmpty()) {
        return null;
      }

      return result;
    }
  }
}
