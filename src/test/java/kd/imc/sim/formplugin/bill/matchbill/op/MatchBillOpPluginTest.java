/*
 * Runs the save, red and revoke operations of match bills, either with Host.run on the
 * examples/data.json fixture or with OperationServiceHelper after load(), and then reads rows back
 * from Platform to check statuses, amounts and the occupystatus of blue invoices. Tests that call
 * load() reset the data and edit rows before the operation runs. Host.run takes the data path plus
 * step strings. The helpers row, last, occupy and subs wrap the lookups so that each assertion
 * reads one field.
 */
package kd.imc.sim.formplugin.bill.matchbill.op;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.Host;
import kd.bos.standin.Platform;

class MatchBillOpPluginTest {

    /**
     * Fixture path, resolved against the working directory; every test starts from this data.
     */
    private static final String DATA = "examples/data.json";

    /**
     * Looks up the entity row by id; the revoke tests expect null here once the operation has
     * deleted a row.
     */
    private static DynamicObject row(String entity, long id) {
        return Platform.find(entity, id);
    }

    /**
     * Reaches a document that an operation has just made by taking the last stored row; if the
     * entity has no rows, get(-1) throws.
     */
    private static DynamicObject last(String entity) {
        return Platform.rows(entity).get(Platform.rows(entity).size() - 1);
    }

    /**
     * Gives "1" when a match bill holds the blue invoice and "0" when it is free, as the match
     * task sets it.
     */
    private static String occupy(long invoiceId) {
        return row("sim_vatinvoice", invoiceId).getString("occupystatus");
    }

    /**
     * The tests' bills keep their matched invoices under the first original-bill item entry, so
     * only index 0 of the outer collection is read.
     */
    private static DynamicObjectCollection subs(DynamicObject bill) {
        return bill.getDynamicObjectCollection("sim_original_bill_item").get(0).getDynamicObjectCollection("subentryentity");
    }

    /**
     * Rereads the fixture from disk so each test, or each loop pass, starts from untouched data.
     */
    private static void load() throws Exception {
        Host.load(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
    }

    @Test
    void saveSyncsStatusesAndOccupiesInvoices() throws Exception {
        // The changed bill's sub-entries must move the occupy flags: 30102 drops out and is freed,
        // while 30101 and 30105 stay held. Both original bills must reach matchstatus "2".
        Host.run(DATA, "op:sim_match_bill:save:@examples/matchbill-changed.json");
        assertEquals("1", row("sim_match_bill", 30001).getString("pushdownstatus"));
        assertEquals("2", row("sim_original_bill", 30401).getString("matchstatus"));
        assertEquals("2", row("sim_original_bill", 30402).getString("matchstatus"));
        assertEquals("1", occupy(30101));
        assertEquals("0", occupy(30102));
        assertEquals("1", occupy(30105));
    }

    @Test
    void saveReleasesDroppedInvoiceOnlyWhenNoSavedRowHoldsIt() throws Exception {
        // infocode of the saved row on the same invoice, issuestatus of that red confirm bill, occupystatus after
        for (String[] c : new String[][] {{"", "0", "1"}, {"RC1", "1", "1"}, {"RC1", "0", "0"}}) {
            // Reloading per case keeps one pass's save from leaking into the next.
            load();
            // The red confirm bill numbered RC1 carries this case's issuestatus and is reached
            // through the infocode of the saved row.
            DynamicObject confirm = new DynamicObject("sim_red_confirm_bill");
            confirm.set("number", "RC1");
            confirm.set("issuestatus", c[1]);
            Platform.store(confirm);
            DynamicObject bill = Platform.copy(row("sim_match_bill", 30001));
            // After the second sub-entry row is dropped, the remaining row points at 30102. That
            // tells a released invoice apart from one still held by the saved row: no infocode
            // keeps "1", RC1 at issuestatus "1" keeps "1", and RC1 at "0" gives "0".
            subs(bill).remove(1);
            subs(bill).get(0).set("oriinvoiceid", 30102L);
            subs(bill).get(0).set("infocode", c[0]);
            assertTrue(OperationServiceHelper.executeOperate("save", "sim_match_bill", new Object[] {bill}, null).isSuccess());
            // The message joins the case values, for example "RC1/0/0", so a failure names its
            // case.
            assertEquals(c[2], occupy(30102), String.join("/", c));
        }
    }

    @Test
    void saveOfANewBillWithNoRelationRowsOccupiesItsInvoices() throws Exception {
        load();
        DynamicObject bill = Platform.copy(row("sim_match_bill", 30001));
        // The new id 39001 makes a bill with no stored relation rows; the save must still occupy
        // invoice 30105, which its sub-entry names.
        bill.set("id", 39001L);
        subs(bill).get(0).set("oriinvoiceid", 30105L);
        assertTrue(OperationServiceHelper.executeOperate("save", "sim_match_bill", new Object[] {bill}, null).isSuccess());
        assertEquals("1", occupy(30105));
    }

    @Test
    void redMakesDocumentsByInvoiceTypeAndIssues() throws Exception {
        // The variable autoIssue=1 makes the red operation also issue the red invoice; the three
        // bills go through in one run.
        Host.run(DATA, "var:autoIssue=1", "op:sim_match_bill:red:30010,30020,30030");
        DynamicObject confirm = last("sim_red_confirm_bill");
        // Each bill yields a different red document: a red confirm bill totalling -113, a red info
        // whose line tax is -13, and a red invoice of amount -100, consistent with 100 plus 13 tax
        // making 113.
        assertEquals("33000000000000030104", confirm.getString("originalinvoiceno"));
        assertEquals(0, new BigDecimal("-113").compareTo(confirm.getBigDecimal("totalamount")));
        assertEquals(30601L, confirm.getDynamicObjectCollection("items").get(0).getLong("taxratecodeid"));
        DynamicObject redInfo = Platform.rows("sim_red_info").get(0);
        assertEquals("30000103", redInfo.getString("originalinvoiceno"));
        assertEquals(0, new BigDecimal("-13").compareTo(redInfo.getDynamicObjectCollection("items").get(0).getBigDecimal("tax")));
        // The relation row that points at the red info must record sim_red_info as its tbilltype.
        assertEquals("sim_red_info", Platform.rows("sim_match_inv_relation").stream()
                .filter(r -> r.getLong("tbillid") == redInfo.getLong("id")).findFirst().get().getString("tbilltype"));
        // issuetype "1" marks red invoices; exactly one is expected, coming from the bill that
        // needs no confirm document.
        List<DynamicObject> reds = Platform.rows("sim_vatinvoice").stream()
                .filter(i -> "1".equals(i.getString("issuetype"))).collect(Collectors.toList());
        assertEquals(1, reds.size());
        assertEquals("30000106", reds.get(0).getString("originalinvoiceno"));
        // With auto issue on, the red invoice reaches issuestatus "2"; without it, the next test
        // expects "3".
        assertEquals("2", reds.get(0).getString("issuestatus"));
        assertEquals(0, new BigDecimal("-100").compareTo(reds.get(0).getBigDecimal("invoiceamount")));
        assertEquals(1, Platform.PUBLISHED.size());
        // One relation row for each of the three documents made.
        assertEquals(3, Platform.rows("sim_match_inv_relation").size());
        // the sub-entry row whose blue invoice is not found stays unpushed
        assertEquals("1", subs(row("sim_match_bill", 30010)).get(0).getString("pushstatus"));
        assertEquals("-1", subs(row("sim_match_bill", 30010)).get(1).getString("pushstatus"));
        // Bill 30010 stays at pushdownstatus "1" because one of its rows is unpushed, while 30020
        // and 30030 reach "2".
        assertEquals("1", row("sim_match_bill", 30010).getString("pushdownstatus"));
        assertEquals("2", row("sim_match_bill", 30020).getString("pushdownstatus"));
        assertEquals("2", row("sim_match_bill", 30030).getString("pushdownstatus"));
    }

    @Test
    void redLineQuantitiesAndNoIssueWithoutAutoIssue() throws Exception {
        load();
        subs(row("sim_match_bill", 30010)).get(0).set("oriitemnum", 3L);
        row("sim_match_bill", 30030).set("redreason", "4");
        // No autoIssue variable is set in this run, so the red invoice must stop unissued and
        // Platform.PUBLISHED must stay empty.
        OperationServiceHelper.executeOperate("red", "sim_match_bill", new Object[] {30010L, 30030L}, null);
        DynamicObject red = Platform.rows("sim_vatinvoice").stream()
                .filter(i -> "1".equals(i.getString("issuetype"))).findFirst().get();
        // quantity 3 at 50 does not give 100: the quantity follows amount and unit price
        assertEquals(0, new BigDecimal("-2").compareTo(red.getDynamicObjectCollection("items").get(0).getBigDecimal("num")));
        assertEquals("3", red.getString("issuestatus"));
        assertTrue(Platform.PUBLISHED.isEmpty());
        // a sales discount carries amounts only
        DynamicObject confirmItem = last("sim_red_confirm_bill").getDynamicObjectCollection("items").get(0);
        assertEquals(0, BigDecimal.ZERO.compareTo(confirmItem.getBigDecimal("num")));
        assertEquals(0, BigDecimal.ZERO.compareTo(confirmItem.getBigDecimal("unitprice")));
    }

    @Test
    void revokeDeletesUnpushedBillAndTrimsPartlyPushedBill() throws Exception {
        // Bill 30040 has no pushed sub-entry rows, while 30050 is partly pushed, so one revoke
        // covers both paths.
        Host.run(DATA, "op:sim_match_bill:revoke:30040,30050");
        // The unpushed bill and its relation row 30503 disappear. Its original bill 30403 returns
        // to matchstatus and confirmstate "0", with remaining amount -113 and quantity -2
        // restored, and invoice 30107 is freed.
        assertNull(row("sim_match_bill", 30040));
        assertNull(row("sim_matchbill_relation", 30503));
        DynamicObject original = row("sim_original_bill", 30403);
        assertEquals("0", original.getString("matchstatus"));
        assertEquals("0", original.getString("confirmstate"));
        DynamicObject item = original.getDynamicObjectCollection("sim_original_bill_item").get(0);
        assertEquals(0, new BigDecimal("-113").compareTo(item.getBigDecimal("remainvalidamount")));
        assertEquals(0, new BigDecimal("-2").compareTo(item.getBigDecimal("remainvalidnum")));
        assertEquals("0", occupy(30107));
        // The partly pushed bill keeps only its pushed sub-entry, so the totals shrink to that
        // row's -113 and one invoice while the statuses stay "2". The dropped row's invoice 30109
        // is freed and the kept row's 30108 stays held.
        DynamicObject bill = row("sim_match_bill", 30050);
        assertEquals(1, subs(bill).size());
        assertEquals(0, new BigDecimal("-113").compareTo(bill.getBigDecimal("matchtotalamount")));
        assertEquals(1, bill.getInt("matchinvoicenum"));
        assertEquals("2", bill.getString("matchstatus"));
        assertEquals("2", bill.getDynamicObjectCollection("sim_original_bill_item").get(0).getString("itemmatchstatus"));
        assertEquals("2", bill.getString("pushdownstatus"));
        assertEquals("2", row("sim_original_bill", 30404).getString("matchstatus"));
        assertEquals("0", occupy(30109));
        assertEquals("1", occupy(30108));
    }

    @Test
    void revokeOfAnUnpushedBillWithNoRelationRowsStillDeletesAndTrims() throws Exception {
        load();
        // With relation row 30503 removed first, revoke must still delete 30040, free its invoice
        // and trim 30050.
        Platform.remove("sim_matchbill_relation", 30503L);
        OperationServiceHelper.executeOperate("revoke", "sim_match_bill", new Object[] {30040L, 30050L}, null);
        assertNull(row("sim_match_bill", 30040));
        assertEquals("0", occupy(30107));
        assertEquals(1, subs(row("sim_match_bill", 30050)).size());
    }

    @Test
    void revokeOfEveryRowFailsTheEntryRow() throws Exception {
        load();
        // Marking sub-entry 0 as unpushed leaves 30050 with no pushed row. Revoke then sets the
        // entry's itemmatchstatus to "3" and pushdownstatus to "0", and frees 30108.
        subs(row("sim_match_bill", 30050)).get(0).set("pushstatus", "-1");
        OperationServiceHelper.executeOperate("revoke", "sim_match_bill", new Object[] {30050L}, null);
        DynamicObject bill = row("sim_match_bill", 30050);
        assertEquals("3", bill.getDynamicObjectCollection("sim_original_bill_item").get(0).getString("itemmatchstatus"));
        assertEquals("0", bill.getString("pushdownstatus"));
        assertEquals("0", occupy(30108));
    }
}
