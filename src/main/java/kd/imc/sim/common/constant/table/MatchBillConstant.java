package kd.imc.sim.common.constant.table;

/**
 * Constants of the match bill (sim_match_bill).
 */
public class MatchBillConstant {

    /**
     * Match status of a match bill, its entry rows and its original bills ("0" is not matched).
     */
    public enum MatchStatusEnum {
        MATCH_PART_SUCCESS("2"),
        MATCH_FAIL("3");

        private final String code;

        MatchStatusEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
