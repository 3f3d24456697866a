package kd.imc.bdm.common.constant.table;

/**
 * Constants of the customs declaration bill (sim_declaration_bill).
 */
public class BgdBillConstant {

    /**
     * Where declarations are collected from.
     */
    public static class BgdSource {

        public static final String XU_NUO = "1";
    }
}
