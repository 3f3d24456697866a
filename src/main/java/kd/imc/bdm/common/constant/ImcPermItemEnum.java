/*
 * Each constant pairs a permission item id, which PermissionHelper uses to look up the user's
 * organisations, with the display name it shows when refusing.
 */
package kd.imc.bdm.common.constant;

/**
 * Permission items of the application.
 */
public enum ImcPermItemEnum {
    IMC_BGD_COLLECT("imc_bgd_collect", "报关单采集");

    private final String permItemId;

    private final String name;

    ImcPermItemEnum(String permItemId, String name) {
        this.permItemId = permItemId;
        this.name = name;
    }

    public String getPermItemId() {
        return permItemId;
    }

    public String getName() {
        return name;
    }
}
