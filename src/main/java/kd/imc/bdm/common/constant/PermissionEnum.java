package kd.imc.bdm.common.constant;

/**
 * Invoice services an enterprise may be authorised for (bdm_invoice_permission.servergroup).
 */
public enum PermissionEnum {
    ISSUE_INVOICE_SERVICE("1");

    private final String permissionNo;

    PermissionEnum(String permissionNo) {
        this.permissionNo = permissionNo;
    }

    public String getPermissionNo() {
        return permissionNo;
    }
}
