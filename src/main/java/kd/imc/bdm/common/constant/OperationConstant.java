package kd.imc.bdm.common.constant;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;

/**
 * Helpers over operation results.
 */
public class OperationConstant {

    /**
     * The error messages of an operation joined by ";": each row's error, then the operation's own message.
     */
    public static String getErrorMsg(OperationResult result) {
        List<String> messages = new ArrayList<>();
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            messages.add(info.getMessage());
        }
        if (result.getMessage() != null) {
            messages.add(result.getMessage());
        }
        return String.join(";", messages);
    }
}
