/*
 * Runs one query against the provider API. For each declaration returned, it looks up a stored
 * record with the same organisation and entryid, then decides whether to add, update or skip it.
 * Six provider values are copied onto each record kept, and all added and updated records are
 * saved in one call at the end. A provider code other than "0" ends the run early, before any
 * record is looked up.
 */
package kd.imc.sim.declarationbill.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import bgd.provider.BgdProviderApi;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.sim.common.dto.bgd.response.BgdCollectResponse;
import kd.imc.sim.common.dto.bgd.service.BgdCollectDTO;
import kd.imc.sim.declarationbill.service.BgdCollectService;

/**
 * Collects from the XU_NUO declaration provider: asks it for the organisation's declarations of the query and
 * stores each as a sim_declaration_bill. One not stored yet is added; one stored and not yet pushed to an invoice
 * request is updated with the provider's values; one already pushed (pushstatus "1") cannot be stored and fails.
 */
public class XuNuoBgdCollectServiceImpl implements BgdCollectService {

    private static final String ENTITY = "sim_declaration_bill";

    @Override
    public BgdCollectResponse collect(BgdCollectDTO dto) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; the dates go
        // out as day only, with the time of day dropped.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        JSONObject query = new JSONObject();
        query.put("orgnumber", dto.getOrg().getString("number"));
        query.put("startdate", day.format(dto.getStart()));
        query.put("enddate", day.format(dto.getEnd()));
        // Both optional values may be null; fastjson's toJSONString leaves null values out by
        // default, so the provider then sees no key for them.
        query.put("completestatus", dto.getCompleteStatusCode());
        query.put("entryid", dto.getEntryid());
        JSONObject answer = JSON.parseObject(BgdProviderApi.query(query.toJSONString()));
        BgdCollectResponse response = new BgdCollectResponse();
        // Any code other than "0" fails the whole run: nothing is saved, and all three counters
        // stay 0.
        if (!"0".equals(answer.getString("code"))) {
            response.setErrorCode(ErrorType.FAIL.getCode());
            response.setErrorMsg(answer.getString("message"));
            return response;
        }
        response.setErrorCode(ErrorType.SUCCESS.getCode());
        List<DynamicObject> bills = new ArrayList<>();
        JSONArray data = answer.getJSONArray("data");
        for (int i = 0; i < data.size(); i++) {
            JSONObject bgd = data.getJSONObject(i);
            // One lookup per declaration; if several stored records share the org and entryid,
            // only the first one returned is used.
            DynamicObject[] stored = BusinessDataServiceHelper.load(ENTITY, "id,pushstatus,entryid,declaredate,exportdate,completestatus,currency,amount",
                    new QFilter("org", "=", dto.getOrg().getPkValue()).and("entryid", "=", bgd.getString("entryid")).toArray());
            DynamicObject bill;
            // Example: three declarations, where one is not stored, one is stored with pushstatus
            // "0" and one with "1", give newBgdNums 1, updateNums 1 and failedBgdNums 1, with two
            // records saved.
            if (stored.length == 0) {
                bill = BusinessDataServiceHelper.newDynamicObject(ENTITY);
                bill.set("org", dto.getOrg());
                bill.set("source", dto.getBgdSource());
                bill.set("pushstatus", "0");
                response.setNewBgdNums(response.getNewBgdNums() + 1);
            } else if ("1".equals(stored[0].getString("pushstatus"))) {
                response.setFailedBgdNums(response.getFailedBgdNums() + 1);
                continue;
            } else {
                bill = stored[0];
                response.setUpdateNums(response.getUpdateNums() + 1);
            }
            // Also written for a loaded record, where the value already equals the one queried.
            bill.set("entryid", bgd.getString("entryid"));
            bill.set("declaredate", bgd.getDate("declaredate"));
            bill.set("exportdate", bgd.getDate("exportdate"));
            bill.set("completestatus", bgd.getString("completestatus"));
            bill.set("currency", bgd.getString("currency"));
            bill.set("amount", bgd.getBigDecimal("amount"));
            bills.add(bill);
        }
        // One save for all added and updated records; when every declaration failed or none came
        // back, save is given an empty list.
        ImcSaveServiceHelper.save(bills);
        return response;
    }
}
