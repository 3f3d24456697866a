/*
 * Drives the declaration bill list: the collectbill item opens a dialog, the test sets its dates
 * and org and clicks btnok, then checks the notifications, whether the dialog closed, and the
 * stored sim_declaration_bill rows against the provider declarations in DATA. openDialog loads
 * DATA and keeps the list view in a field that item() and the tests reuse.
 */
package kd.imc.sim.formplugin.decalaration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.standin.Host;
import kd.bos.standin.Platform;
import kd.imc.bdm.common.util.DateUtils;

class DeclarationBillPluginTest {

    /**
     * Dates like "today-3" count back from the run day. User 1 holds imc_bgd_collect for org 100
     * only. Provider entries A, B and C belong to ORG-100 and D to ORG-61. Bill 1 holds entry B
     * unpushed and bill 2 holds entry C pushed.
     */
    private static final String DATA = "{'context':{'userId':'1','orgId':100},"
            + "'bos_org':[{'id':100,'number':'ORG-100'},{'id':61,'number':'ORG-61'}],"
            + "'perm_userperm':[{'user':1,'org':100,'entity':'sim_declaration_bill','permitem':'imc_bgd_collect'}],"
            + "'bgd_provider_declaration':[{'orgnumber':'ORG-100','entryid':'A','declaredate':'today-3','amount':5},"
            + "{'orgnumber':'ORG-100','entryid':'B','declaredate':'today-5','amount':6},"
            + "{'orgnumber':'ORG-100','entryid':'C','declaredate':'today-6','amount':7},"
            + "{'orgnumber':'ORG-61','entryid':'D','declaredate':'today-3'}],"
            + "'sim_declaration_bill':[{'id':1,'org':{'id':100},'pushstatus':'0','entryid':'B','amount':1},"
            + "{'id':2,'org':{'id':100},'pushstatus':'1','entryid':'C','amount':1}]}";

    private IFormView list;

    /**
     * Returns the most recently opened view; when the click opens nothing, that is the view opened
     * before, which the permission case relies on.
     */
    private IFormView item(String key) {
        list.fire(p -> p.itemClick(new ItemClickEvent(list.getControl(key), key)));
        return Platform.VIEWS.get(Platform.VIEWS.size() - 1);
    }

    private IFormView openDialog() {
        Host.load(DATA);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("sim_declaration_bill");
        list = IFormView.open(parameter, null);
        return item("collectbill");
    }

    private static void collect(IFormView dialog, Integer start, Integer end) {
        // start and end are day offsets from today; null leaves the field empty.
        dialog.getModel().setValue("starttime", start == null ? null : DateUtils.addDay(new Date(), start));
        dialog.getModel().setValue("endtime", end == null ? null : DateUtils.addDay(new Date(), end));
        dialog.fire(p -> p.click(new EventObject(dialog.getControl("btnok"))));
    }

    private static Object message(IFormView view) {
        return view.getNotifications().get(view.getNotifications().size() - 1).get("message");
    }

    @Test
    void collectsNewUpdatesUnpushedAndFailsPushed() {
        IFormView dialog = openDialog();
        assertEquals(100L, dialog.getModel().getDataEntity().getLong("org"));
        // The range -10..0 covers A, B and C. A is stored new, B updates unpushed bill 1 to amount
        // 6, and C fails on pushed bill 2, giving 2 successes and 1 failure.
        collect(dialog, -10, 0);
        assertTrue(dialog.isClosed());
        assertEquals("本次采集成功：2条报关单，采集失败：1条单据", message(list));
        assertEquals("refresh", list.getOperations().get(0));
        assertEquals(3, Platform.rows("sim_declaration_bill").size());
        assertEquals(0, new BigDecimal(6).compareTo(Platform.find("sim_declaration_bill", 1).getBigDecimal("amount")));
        assertEquals(0, BigDecimal.ONE.compareTo(Platform.find("sim_declaration_bill", 2).getBigDecimal("amount")));
        assertEquals(100L, Platform.rows("sim_declaration_bill").get(2).getLong("org"));
    }

    @Test
    void nothingFoundProviderErrorAndRecordPage() {
        IFormView dialog = openDialog();
        // A start after the end is refused inside the dialog. The range -2..0 then misses every
        // declaration, since the nearest is at -3.
        collect(dialog, 0, -3);
        assertFalse(dialog.isClosed());
        assertEquals("申报开始日期不能晚于结束日期", message(dialog));
        collect(dialog, -2, 0);
        assertEquals("所选时间范围未查询到报关单", message(list));
        assertTrue(list.getOperations().isEmpty());
        assertEquals("sim_collect_record_page", item("collectquery").getFormShowParameter().getFormId());
    }

    @Test
    void checkedMistakesKeepTheDialogOpen() {
        IFormView dialog = openDialog();
        // The checks run as missing date, a 40-day range over the 31-day limit, org 61 without
        // permission, and empty org; none of them stores a row.
        collect(dialog, null, 0);
        assertEquals("申报日期起止必填", message(dialog));
        collect(dialog, -40, 0);
        assertEquals("申报日期范围需要小于31天", message(dialog));
        dialog.getModel().setValue("org", 61L);
        collect(dialog, -10, 0);
        assertEquals("无“报关单”的“报关单采集”权限，请联系管理员", message(dialog));
        dialog.getModel().setValue("org", null);
        collect(dialog, -10, 0);
        assertEquals("组织必填", message(dialog));
        assertFalse(dialog.isClosed());
        assertEquals(2, Platform.rows("sim_declaration_bill").size());
        // With permissions cleared, collectbill opens no dialog, so item() hands back the old
        // dialog and the list shows the message.
        Platform.rows("perm_userperm").clear();
        assertTrue(item("collectbill") == dialog);
        assertEquals("无“报关单采集”权限，请联系管理员", message(list));
    }

    @Test
    void collectsTheDeclarationOfTheEnteredEntryIdOnly() throws Exception {
        // Setting entryid narrows the collect to that one declaration of the fixture, leaving two
        // stored rows.
        String report = Host.run("examples/data.json", "form:sim_declaration_bill", "item:collectbill",
                "set:starttime=today-10", "set:endtime=today", "set:entryid=530120250000060012", "click:btnok");
        assertEquals("本次采集成功：1条报关单，采集失败：0条单据", JSON.parseObject(report).getJSONArray("views").getJSONObject(0)
                .getJSONArray("notifications").getJSONObject(0).get("message"));
        assertEquals(2, Platform.rows("sim_declaration_bill").size());
    }
}
