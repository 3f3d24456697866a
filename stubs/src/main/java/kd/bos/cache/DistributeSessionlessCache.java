// Stand-in for the business platform: a shared cache over the platform's cache map.
package kd.bos.cache;

import kd.bos.standin.Platform;

public class DistributeSessionlessCache {

    public void remove(String key) {
        synchronized (Platform.class) {
            Platform.CACHE.remove(key);
        }
    }
}
