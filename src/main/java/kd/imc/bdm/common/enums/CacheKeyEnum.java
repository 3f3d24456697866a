package kd.imc.bdm.common.enums;

/**
 * Cached configurations, each with the type of its configuration rows.
 */
public enum CacheKeyEnum {
    BDM_AUTO_TASK_CLASS("bdm_auto_task_class");

    private final String configType;

    CacheKeyEnum(String configType) {
        this.configType = configType;
    }

    public String getConfigType() {
        return configType;
    }
}
