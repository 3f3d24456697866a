/*
 * A plain result holder that a collect service fills. errorCode and errorMsg report whether the
 * run as a whole failed, and the three counters tally the outcome for each declaration. The
 * counters are ints that start at 0, and their setters overwrite them, so a caller adds one by
 * reading the count and setting it back.
 */
package kd.imc.sim.common.dto.bgd.response;

/**
 * Outcome of a declaration collection: the result code and message, and how many bills were new, updated or failed.
 */
public class BgdCollectResponse {

    private String errorCode;

    private String errorMsg;

    private int newBgdNums;

    private int updateNums;

    private int failedBgdNums;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getNewBgdNums() {
        return newBgdNums;
    }

    public void setNewBgdNums(int newBgdNums) {
        this.newBgdNums = newBgdNums;
    }

    public int getUpdateNums() {
        return updateNums;
    }

    public void setUpdateNums(int updateNums) {
        this.updateNums = updateNums;
    }

    public int getFailedBgdNums() {
        return failedBgdNums;
    }

    public void setFailedBgdNums(int failedBgdNums) {
        this.failedBgdNums = failedBgdNums;
    }
}
