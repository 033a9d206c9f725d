/*
 * Holds one process-wide StabunConfig in a static field. It starts as StabunConfig.DEFAULT until
 * setConfig replaces it, and the class cannot be instantiated.
 */
package io.adev.stabun.core;

import io.adev.stabun.core.config.StabunConfig;

public class Stabun {

    private static StabunConfig sConfig = StabunConfig.DEFAULT;

    private Stabun() {
        //no instance
    }

    public static void setConfig(StabunConfig config) {
        sConfig = config;
    }

    public static StabunConfig getConfig(){
        return sConfig;
    }
}
