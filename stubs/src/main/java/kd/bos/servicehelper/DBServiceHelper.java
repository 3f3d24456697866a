// Stand-in for the business platform: gives global ids.
package kd.bos.servicehelper;

import kd.bos.standin.Platform;

public class DBServiceHelper {

    public static long genGlobalLongId() {
        return Platform.nextId();
    }
}
