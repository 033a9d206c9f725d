/*
 * Supplies one shared mapping with no entries, so wrappersTo returns null for every sender. The
 * private constructor leaves INSTANCE as the only object.
 */
package io.adev.stabun.core.mapping;

import io.adev.stabun.core.send.StabunSender;
import io.adev.stabun.core.wrapper.StatisticsWrapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StabunMappingStub extends StabunMapping {

    public static final StabunMapping INSTANCE = new StabunMappingStub();

    private StabunMappingStub() {
        //no instance
    }

    @Override
    protected Map<StabunSender, List<StatisticsWrapper>> createMapping() {
        return Collections.emptyMap();
    }
}
