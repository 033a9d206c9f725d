/*
 * Maps each sender to the list of wrappers its events go to. Subclasses supply the map in
 * createMapping, which runs on the first wrappersTo call, and the result is then cached. toMap and
 * toList help build that map from Pair entries and wrapper arguments.
 */
package io.adev.stabun.core.mapping;

import io.adev.stabun.core.send.StabunSender;
import io.adev.stabun.core.wrapper.StatisticsWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StabunMapping {

    private Map<StabunSender, List<StatisticsWrapper>> mMapping;

    private Map<StabunSender, List<StatisticsWrapper>> mapping() {
        if (mMapping == null) {
            mMapping = createMapping();
        }
        return mMapping;
    }

    public final List<StatisticsWrapper> wrappersTo(StabunSender sender) {
        // Returns null for a sender that has no entry.
        return mapping().get(sender);
    }

    protected final Map<StabunSender, List<StatisticsWrapper>> toMap(Pair... pairs) {
        Map<StabunSender, List<StatisticsWrapper>> map = new HashMap<StabunSender, List<StatisticsWrapper>>();
        for (Pair pair : pairs) {
            // A later pair with an equal sender replaces an earlier one, since HashMap keys are
            // compared with StabunSender's equals and hashCode.
            map.put(pair.first, pair.second);
        }
        return map;
    }

    protected final List<StatisticsWrapper> toList(StatisticsWrapper... array) {
        List<StatisticsWrapper> list = new ArrayList<StatisticsWrapper>();
        Collections.addAll(list, array);
        return list;
    }

    protected abstract Map<StabunSender, List<StatisticsWrapper>> createMapping();

    public static class Pair {
        public Pair(StabunSender first, List<StatisticsWrapper> second) {
            this.first = first;
            this.second = second;
        }

        private final StabunSender first;
        private final List<StatisticsWrapper> second;
    }
}
