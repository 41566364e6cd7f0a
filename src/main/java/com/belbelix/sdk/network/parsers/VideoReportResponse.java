/*
 * Response type for a video report request. The Builder hands the raw text to
 * BaseResponse.Builder, whose constructor can throw ResponseParsingException, and the create
 * override wraps a status, that text and an optional Handshake in a VideoReportResponse. The
 * private constructor keeps the Builder as the only outside route to an instance.
 */
package com.belbelix.sdk.network.parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.Handshake;
import com.belbelix.sdk.mediation.ResponseStatus;

public class VideoReportResponse extends BaseResponse {

  private VideoReportResponse(
      @NonNull ResponseStatus status, @Nullable String stringContent, @Nullable Handshake data) {
    super(status, stringContent, data);
  }

  public static class Builder extends BaseResponse.Builder<VideoReportResponse> {

    public Builder(@NonNull String stringContent) throws ResponseParsingException {
      super(stringContent);
    }

    @Override
    @NonNull
    protected VideoReportResponse create(
        @NonNull ResponseStatus status, @Nullable String stringContent, @Nullable Handshake data) {
      return new VideoReportResponse(status, stringContent, data);
    }
  }
}
