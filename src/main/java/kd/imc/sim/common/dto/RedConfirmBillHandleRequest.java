package kd.imc.sim.common.dto;

/**
 * A batch operation on red confirm bills, handed to the background job (it goes through JSON).
 */
public class RedConfirmBillHandleRequest {

    /** Ids of the red confirm bills. */
    private Object[] pks;

    /** Key of the operation run on each bill. */
    private String opKey;

    /** Description of the operation in progress, such as "提交中". */
    private String opDescription;

    /** Account handed to the operation as its "account" variable. */
    private String account;

    public Object[] getPks() {
        return pks;
    }

    public void setPks(Object[] pks) {
        this.pks = pks;
    }

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public String getOpDescription() {
        return opDescription;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
