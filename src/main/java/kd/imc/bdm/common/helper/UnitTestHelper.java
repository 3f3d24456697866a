package kd.imc.bdm.common.helper;

/**
 * Tells whether the application runs in unit test mode: off unless the system property imc.unittest is true.
 */
public class UnitTestHelper {

    public static boolean isUnitTest() {
        return Boolean.getBoolean("imc.unittest");
    }
}
