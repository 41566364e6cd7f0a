package com.belbelix.sdk.mediation;

import com.belbelix.sdk.base.GetClientAdCommand;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;

/**
 * Builds the adapter for each kind of command; each format has its own.
 */
public abstract class MediationAdapterFactory {

    /**
     * Each command's buildMediationAdapter passes "this", so the overload is picked by the
     * command's own class.
     */
    public abstract MediationAdapter build(GetClientAdCommand command) throws InvalidConfigurationException;

    public abstract MediationAdapter build(GetServerAdCommand command) throws InvalidConfigurationException;

    public abstract MediationAdapter build(ShowAdCommand command) throws InvalidConfigurationException;
}
