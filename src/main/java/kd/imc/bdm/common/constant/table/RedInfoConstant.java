package kd.imc.bdm.common.constant.table;

/**
 * Constants of the red info record (sim_red_info).
 */
public class RedInfoConstant {

    /**
     * Who applies for the red info.
     */
    public enum ApplicantEnum {
        SALER("1");

        private final String code;

        ApplicantEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
