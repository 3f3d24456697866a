// Stand-in for the business platform: runs an operation with the plug-ins registered for it in the metadata.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDException;
import kd.bos.standin.Metadata;
import kd.bos.standin.Platform;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] data, OperateOption option) {
        OperationResult result = new OperationResult();
        OperateOption operateOption = option == null ? OperateOption.create() : option;
        List<DynamicObject> rows = new ArrayList<>();
        for (Object item : data) {
            DynamicObject stored = item instanceof DynamicObject ? (DynamicObject) item : Platform.find(entityNumber, item);
            if (stored == null) {
                result.addErrorInfo(new ValidationErrorInfo("", item, 0, 0, operationKey, "",
                        String.format("%s %s does not exist", entityNumber, item), ErrorLevel.Error));
            } else {
                rows.add(stored == item ? stored : Platform.copy(stored));
            }
        }
        try {
            List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
            for (String className : Metadata.list("op." + entityNumber + "." + operationKey)) {
                AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class.forName(className).newInstance();
                plugIn.initialize(operateOption, result);
                plugIns.add(plugIn);
            }
            PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
            AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.onPreparePropertys(prepare);
                plugIn.onAddValidators(validators);
            }
            ExtendedDataEntity[] extended = new ExtendedDataEntity[rows.size()];
            for (int i = 0; i < extended.length; i++) {
                extended[i] = new ExtendedDataEntity(rows.get(i), i);
            }
            Set<DynamicObject> failed = new HashSet<>();
            for (AbstractValidator validator : validators.getValidators()) {
                validator.setDataEntities(extended);
                validator.validate();
                for (ValidationErrorInfo error : validator.getErrors()) {
                    result.addErrorInfo(error);
                    rows.stream().filter(r -> Platform.same(r.getPkValue(), error.getPkValue())).forEach(failed::add);
                }
            }
            rows.removeIf(failed::contains);
            if (rows.isEmpty()) {
                return result;
            }
            DynamicObject[] entities = rows.toArray(new DynamicObject[0]);
            plugIns.forEach(p -> p.beforeExecuteOperationTransaction(new BeforeOperationArgs(entities)));
            plugIns.forEach(p -> p.beginOperationTransaction(new BeginOperationTransactionArgs(entities)));
            // Only the keys save and delete change the store in this stub, so any other operation,
            // such as submit or audit, runs its plug-ins and reports success but stores none of
            // its changes, unlike the platform, which saves the status such operations set.
            if ("save".equals(operationKey)) {
                SaveServiceHelper.save(entities);
            } else if ("delete".equals(operationKey)) {
                rows.forEach(r -> Platform.remove(entityNumber, r.getPkValue()));
            }
            rows.forEach(r -> result.getSuccessPkIds().add(r.getPkValue()));
            plugIns.forEach(p -> p.afterExecuteOperationTransaction(new AfterOperationArgs(entities)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            if (!(e instanceof KDException)) {
                e.printStackTrace();
            }
            result.getSuccessPkIds().clear();
            result.setMessage(e instanceof KDException ? e.getMessage() : e.toString());
        }
        return result;
    }
}
