/*
 * Checks a selection of bills before they are confirmed for issuing. Each bill must have at least
 * one line that is invoicable and not yet pushed. Its lines must share one organization, and all
 * selected bills must share one header organization. Failures are recorded as error messages on
 * the bill concerned rather than thrown.
 */
package kd.imc.sim.formplugin.billcenter.op;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.imc.bdm.common.util.DynamicObjectUtil;

public class BillCenterConfirmIssueOp extends AbstractOperationServicePlugIn {

    /**
     * Adds the header and line fields that the validator reads, so they are loaded with the bills
     * for this operation.
     */
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("org");
        e.getFieldKeys().add("sim_isomerism_item_data.orgid");
        e.getFieldKeys().add("sim_isomerism_item_data.rowpushstatus");
        e.getFieldKeys().add("sim_isomerism_item_data.invoicable_switch");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.dataEntities;
                // Collects header organization ids across the whole selection; each bill adds at
                // most one, so the bill count is a safe initial size.
                Set<Long> orgIdSet = new HashSet<>(dataEntities.length);
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject bill = dataEntity.getDataEntity();
                    DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_isomerism_item_data");
                    // 没有《行下推状态》不为"1"且《可开票开关》为"1"的明细行时，无法开票
                    boolean result = items.stream()
                            .noneMatch(i -> !"1".equals(i.getString("rowpushstatus"))
                                    && "1".equals(i.getString("invoicable_switch")));
                    // noneMatch also returns true for an empty line list, so a bill with no lines
                    // gets this error too.
                    if (result) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("单据编号[%s]的账单没有商品明细信息，无法开票。",
                                "BillCenterConfirmIssueOp_0", "imc-sim-formplugin", bill.getString("billno")));
                    }
                    // Counts distinct line organization ids: lines with orgs 5, 5 and 7 give 2 and
                    // fail, while an empty line list gives 0 and passes this particular check.
                    long orgCount = items.stream().map(i -> DynamicObjectUtil.getDynamicObjectLongValue(i.get("orgid"))).distinct().count();
                    if (orgCount > 1L) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("单据编号[%s]存在多个组织，不允许进入工作台处理。",
                                "BillCenterConfirmIssueOp_1", "imc-sim-formplugin", bill.getString("billno")));
                    }
                    orgIdSet.add(DynamicObjectUtil.getDynamicObjectLongValue(bill.get("org")));
                }
                if (orgIdSet.size() > 1) {
                    // This error concerns the selection as a whole, so it is attached to the first
                    // selected bill only.
                    addErrorMessage(dataEntities[0], ResManager.loadKDString("当前所选账单存在多个组织，不允许进入工作台处理。", "BillCenterConfirmIssueOp_2", "imc-sim-formplugin"));
                }
            }
        });
    }
}
