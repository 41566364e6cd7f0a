package com.belbelix.sdk.base.validators;

import com.belbelix.sdk.base.Ad;

/**
 * Tells whether a cached ad may be handed out again.
 */
public interface AdSourceValidator<T extends Ad> {

    /**
     * Takes any Ad; the source casts it to T only after this returns true.
     */
    boolean isValid(Ad ad);
}
