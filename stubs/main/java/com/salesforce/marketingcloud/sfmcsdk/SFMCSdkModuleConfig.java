package com.salesforce.marketingcloud.sfmcsdk;

import com.salesforce.marketingcloud.MarketingCloudConfig;

/**
 * Stand-in for the push SDK, which no registry serves: the set of module settings handed to
 * SFMCSdk.configure. Only the push module exists.
 */
public final class SFMCSdkModuleConfig {
    /** Fills the builder; its return value is not used (callers return null). */
    public interface BuilderBlock {
        Object invoke(Builder builder);
    }

    public static final class Builder {
        private MarketingCloudConfig pushConfig;

        public void setPushModuleConfig(MarketingCloudConfig config) {
            this.pushConfig = config;
        }
    }

    final MarketingCloudConfig pushConfig;

    private SFMCSdkModuleConfig(MarketingCloudConfig pushConfig) {
        this.pushConfig = pushConfig;
    }

    public static SFMCSdkModuleConfig build(BuilderBlock block) {
        Builder builder = new Builder();
        block.invoke(builder);
        return new SFMCSdkModuleConfig(builder.pushConfig);
    }
}
