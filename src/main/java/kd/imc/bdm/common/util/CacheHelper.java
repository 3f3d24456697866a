package kd.imc.bdm.common.util;

import kd.bos.cache.CacheFactory;

/**
 * The application's shared cache.
 */
public class CacheHelper {

    private static final String REGION = "imc";

    /**
     * Removes a key from the shared cache.
     */
    public static void remove(String key) {
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION).remove(key);
    }
}
