/*
 * Drives a dialog that collects customs declaration bills for one organisation and
 * declaration-date range. The form opens with a fixed tip text and the current request's org.
 * Pressing btnok validates the inputs, checks the org-level collect permission, builds a
 * BgdCollectDTO from the form fields and passes it to the service the factory returns. On a
 * success code the whole response is serialised to JSON and returned to the parent view, and this
 * dialog closes. Otherwise the error message is shown and the dialog stays open.
 */
package kd.imc.sim.formplugin.decalaration;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.constant.table.BgdBillConstant;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.helper.UnitTestHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.sim.common.dto.bgd.response.BgdCollectResponse;
import kd.imc.sim.common.dto.bgd.service.BgdCollectDTO;
import kd.imc.sim.declarationbill.service.BgdCollectService;
import kd.imc.sim.declarationbill.service.BgdServiceFactory;

/**
 * 报关单采集插件
 */
public class CollectDeclarationFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * 采集操作
     */
    private static final String BTN_COLLECT = "btnok";

    @Override
    public void afterCreateNewData(EventObject e) {
        String tip = "1、当前采集预录入报关单数据，可获取数据为申报日期T+1" + System.lineSeparator()
                + "2、未结关数据可能无出口日期，如使用出口日期作为基准汇率，请手动" + System.lineSeparator()
                + "补充出口日期。" + System.lineSeparator()
                + "3、报关单如存在变更，请重新采集。重新采集后，未下推开票申请单的" + System.lineSeparator()
                + "报关单将被更新为最新数据。在采集完成前，请保持电子口岸卡处于登录" + System.lineSeparator()
                + "状态。";
        getModel().setValue("tips", tip);

        // The org field defaults to the org of the current request context, and the user may pick
        // another through the org selector.
        long orgid = RequestContext.get().getOrgId();
        getModel().setValue("org", orgid);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTN_COLLECT);

        BasedataEdit basedataEdit = this.getView().getControl("org");
        // This plugin is registered as the F7 listener for org, and its beforeF7Select hook
        // applies no filter.
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (BTN_COLLECT.equals(key)) {
            // checkParam throws before anything else runs, so org is known to be non-null when its
            // id is read below.
            this.checkParam();
            DynamicObject org = (DynamicObject) this.getModel().getValue("org");
            if (!PermissionHelper.checkOrgPermission(this, ImcPermItemEnum.IMC_BGD_COLLECT
                    , "sim_declaration_bill", org.getLong("id"))) {
                throw new KDBizException("无“报关单”的“报关单采集”权限，请联系管理员");
            }
            BgdCollectDTO bgdCollectDTO = new BgdCollectDTO();
            Date startTime = (Date) this.getModel().getValue("starttime");
            Date endTime = (Date) this.getModel().getValue("endtime");
            String completeStatus = (String) this.getModel().getValue("completestatus");
            //单元测试
            if (UnitTestHelper.isUnitTest()) {
                startTime = new Date();
                endTime = new Date();
            }
            String entryid = (String) this.getModel().getValue("entryid");

            bgdCollectDTO.setStart(startTime);
            bgdCollectDTO.setEnd(endTime);
            bgdCollectDTO.setOrg(org);
            bgdCollectDTO.setBgdSource(BgdBillConstant.BgdSource.XU_NUO);
            bgdCollectDTO.setCompleteStatusCode(completeStatus);
            bgdCollectDTO.setEntryid(entryid);
            // The factory chooses the collect service from the DTO, so every field must be set
            // before this call.
            BgdCollectService collectService = BgdServiceFactory.getCollectService(bgdCollectDTO);
            BgdCollectResponse response = collectService.collect(bgdCollectDTO);

            // Both dates are cleared whatever the outcome, so after an error the user must enter
            // the range again before retrying.
            this.getModel().setValue("starttime", null);
            this.getModel().setValue("endtime", null);
            if (ErrorType.SUCCESS.getCode().equals(response.getErrorCode())) {
                // The parent receives the serialised BgdCollectResponse as its return data.
                this.getView().returnDataToParent(JSONObject.toJSONString(response));
                this.getView().close();
            } else {
                this.getView().showErrorNotification(response.getErrorMsg());
            }
        }
    }

    /**
     * 必录项校验
     */
    private void checkParam() {
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (null == org) {
            throw new KDBizException("组织必填");
        }
        Date startTime = (Date) this.getModel().getValue("starttime");
        Date endTime = (Date) this.getModel().getValue("endtime");
        //单元测试
        if (UnitTestHelper.isUnitTest()) {
            return;
        }
        if (null != startTime && null != endTime) {
            int i = DateUtils.timeDifferenceDay(startTime, endTime);
            // A day difference of 31 still passes, and 32 is rejected.
            if (i > 31) {
                throw new KDBizException("申报日期范围需要小于31天");
            }
        } else {
            throw new KDBizException("申报日期起止必填");
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    }
}
