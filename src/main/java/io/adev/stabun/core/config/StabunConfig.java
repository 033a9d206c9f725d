/*
 * Carries the StabunMapping used by the library, built through a nested Builder that fills one
 * private instance. A config built without calling mapping keeps the stub mapping.
 */
package io.adev.stabun.core.config;

import io.adev.stabun.core.mapping.StabunMapping;
import io.adev.stabun.core.mapping.StabunMappingStub;

public class StabunConfig {

    public static final StabunConfig DEFAULT = new Builder().build();

    private StabunMapping mMapping;

    private StabunConfig() {
        mMapping = StabunMappingStub.INSTANCE;
    }

    public StabunMapping getMapping() {
        return mMapping;
    }

    public static class Builder {
        /**
         * build returns this same instance, so calling mapping after build changes a config that
         * was already built.
         */
        private StabunConfig mInstance = new StabunConfig();

        public Builder mapping(StabunMapping mapping) {
            mInstance.mMapping = mapping;
            return this;
        }

        public StabunConfig build(){
            return mInstance;
        }
    }
}
