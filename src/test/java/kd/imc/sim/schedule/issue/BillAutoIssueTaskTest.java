/*
 * Drives the automatic bill issuing task end to end on host data. Original bills in
 * sim_original_bill are picked by auto issue settings, checked against the invoice authorisation
 * of their org, and turned into sim_vatinvoice rows. Each test builds settings and bills with the
 * small JSON helpers, runs the task, then reads the invoices, the bills marked confirmed and what
 * was published. The cases cover which bills are taken, how merge flags group them, which settings
 * apply today and the order settings run in.
 */
package kd.imc.sim.schedule.issue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Host;
import kd.bos.standin.Platform;

class BillAutoIssueTaskTest {

    /** Org 1 has an authorised epinfo, org 2 not; runs the task on the settings and requests. */
    private static List<DynamicObject> run(String settings, String bills) {
        // The helpers write JSON with single quotes; swapping them for double quotes makes it
        // valid JSON.
        Host.load(("{'bdm_org':[{'id':1,'epinfo':{'id':11}},{'id':2,'epinfo':{'id':12}}],'bdm_invoice_permission':["
                + "{'id':21,'epinfo':{'id':11},'authstate':'1','servergroup':'1'},{'id':22,'epinfo':{'id':12},'authstate':'0','servergroup':'1'}],"
                + "'bdm_auto_issue':[" + settings + "],'sim_original_bill':[" + bills + "]}").replace('\'', '"'));
        // The task runs with empty parameters on the current request context; its output is read
        // back from the sim_vatinvoice rows.
        new BillAutoIssueTask().execute(RequestContext.get(), new HashMap<>());
        return Platform.rows("sim_vatinvoice");
    }

    private static String setting(int id, int org, String more) {
        // The window from 0 to 86399 seconds covers the whole day. The more text is appended last,
        // so a test overrides a default by repeating its key. It must never be empty, which is why
        // tests pass fillers such as 'x':0.
        return "{'id':" + id + ",'enable':'1','status':'C','useorg':{'id':" + org + "},'ctrlstrategy':'7',"
                + "'repeatmode':'day','issuetimestart':0,'issuetimeend':86399,'mergeflag':'4','pushtype':'1'," + more + "}";
    }

    private static String filter(String type) {
        // The inner quotes are written \\' so that, after run swaps the quotes, they become
        // escaped double quotes inside the filter_tag string.
        return "'filter_tag':'{\\'rows\\':[{\\'field\\':\\'invoicetype\\',\\'compare\\':\\'=\\',\\'value\\':\\'" + type + "\\'}]}'";
    }

    private static String bill(int id, int org, String more) {
        // Each bill has two identical lines of one unit at 5, so one bill holds 2 units worth 10.
        String item = "{'goodsname':'G','unitprice':5,'taxrate':0.13,'num':1,'amount':5,'tax':0.65}";
        return "{'id':" + id + ",'billno':'B" + id + "','orgid':{'id':" + org + "},'createdate':'today','confirmstate':'0','validstate':'0',"
                + "'billproperties':'1','billstatus':'C','buyername':'X','invoicetype':'026','jqbh':'J','items':[" + item + "," + item + "]," + more + "}";
    }

    private static String taken() {
        // The bills the task took are those whose confirmstate became "1"; their numbers are
        // joined in stored order.
        return Platform.rows("sim_original_bill").stream().filter(b -> "1".equals(b.getString("confirmstate")))
                .map(b -> b.getString("billno")).collect(Collectors.joining(","));
    }

    @Test
    void issuesValidRequestsOfAuthorisedOrgs() {
        // Bill 3 lacks a buyer, bill 4 is type 004 and falls outside setting 41's filter, bill 5
        // is forty days old, and bill 6 belongs to org 2, which is not authorised. So only B1 and
        // B2 are expected.
        List<DynamicObject> invoices = run(setting(41, 1, filter("026")) + "," + setting(42, 2, "'x':0"),
                bill(1, 1, "'n':1") + "," + bill(2, 1, "'n':1") + "," + bill(3, 1, "'buyername':''") + "," + bill(4, 1, "'invoicetype':'004'")
                        + "," + bill(5, 1, "'createdate':'today-40'") + "," + bill(6, 2, "'n':1"));
        assertEquals("B1,B2", taken());
        assertEquals(1, invoices.size());
        DynamicObject item = invoices.get(0).getDynamicObjectCollection("items").get(0);
        // With mergeflag 4 both bills merge into one invoice with one line: 2 bills times 2 lines
        // of 1 unit gives num 4, and at 5 each an amount of 20.00.
        assertEquals("4 20.00", item.getBigDecimal("num") + " " + invoices.get(0).getBigDecimal("invoiceamount").setScale(2));
        // With pushtype 1 the invoice is expected to be submitted, giving issuestatus "2" and one
        // published message. With pushtype 0, as below, it stays "3" and nothing is published.
        assertEquals("2", invoices.get(0).getString("issuestatus"));
        assertEquals(1, Platform.PUBLISHED.size());
    }

    @Test
    void groupsAndMergesByMergeFlag() {
        // mergeflag: invoices, detail lines
        String[][] cases = {{"1", "2", "4"}, {"2", "1", "4"}, {"3", "2", "2"}, {"4", "1", "1"}};
        for (String[] c : cases) {
            List<DynamicObject> invoices = run(setting(43, 1, "'mergeflag':'" + c[0] + "','pushtype':'0'"),
                    bill(1, 1, "'n':1") + "," + bill(2, 1, "'n':1"));
            // All cases use two bills of two lines each. Flag 1 keeps one invoice per bill with
            // all lines; flag 2 merges the bills into one invoice but keeps the lines; flag 3
            // keeps one invoice per bill with its lines merged; flag 4 merges both. The flag
            // serves as the failure message.
            assertEquals(c[1] + "," + c[2], invoices.size() + "," + invoices.stream().mapToInt(i -> i.getDynamicObjectCollection("items").size()).sum(), c[0]);
            assertEquals("3", invoices.get(0).getString("issuestatus"));
            assertEquals(0, Platform.PUBLISHED.size());
        }
        // another issuing point is another group
        assertEquals(2, run(setting(44, 1, "'x':0"), bill(1, 1, "'n':1") + "," + bill(2, 1, "'jqbh':'K'")).size());
    }

    @Test
    void picksSettingsByTimeWindowAndDay() {
        LocalDate today = LocalDate.now();
        // This is the ISO day of week, Monday 1 to Sunday 7. The expression dow % 7 + 1 below
        // gives tomorrow, e.g. Sunday 7 gives Monday 1.
        int dow = today.getDayOfWeek().getValue();
        // Four settings could apply today: 45 runs monthly on today's date, 46 daily, 47 weekly
        // with a day list that holds today beside the unused 9, and 48 weekly. Setting 48 runs
        // only tomorrow, and setting 49's window opens at 86400, past the day's end. So B1 (026),
        // B2 (004) and B3 (028) are taken, while B4, B5 and org 2's B6 are not.
        run(setting(45, 1, "'repeatmode':'month','day':'" + today.getDayOfMonth() + "','ctrlstrategy':'1'," + filter("004"))
                        + "," + setting(46, 1, "'priority':2," + filter("026"))
                        + "," + setting(47, 1, "'repeatmode':'week','day':'9," + dow + "'," + filter("028"))
                        + "," + setting(48, 1, "'repeatmode':'week','day':'" + (dow % 7 + 1) + "'," + filter("007"))
                        + "," + setting(49, 1, "'issuetimestart':86400," + filter("025")),
                bill(1, 1, "'n':1") + "," + bill(2, 1, "'invoicetype':'004'") + "," + bill(3, 1, "'invoicetype':'028'")
                        + "," + bill(4, 1, "'invoicetype':'007'") + "," + bill(5, 1, "'invoicetype':'025'") + "," + bill(6, 2, "'invoicetype':'004'"));
        assertEquals("B1,B2,B3", taken());
    }

    @Test
    void runsSettingsByPriorityWhateverTheStoredOrder() {
        // A (priority 5) merges and does not submit; B (priority 3) submits each request, and runs first
        String a = setting(51, 1, "'priority':5,'pushtype':'0'");
        // Setting B repeats monthly on today's date, so it applies whenever the test runs.
        String b = setting(52, 1, "'priority':3,'mergeflag':'1','repeatmode':'month','day':'" + LocalDate.now().getDayOfMonth() + "'");
        for (String settings : new String[] {a + "," + b, b + "," + a}) {
            List<DynamicObject> invoices = run(settings, bill(1, 1, "'n':1") + "," + bill(2, 1, "'n':1"));
            // If A ran first, it would merge both bills into one unsubmitted invoice with status
            // "3". Two rows at "2" show that B took both bills, whichever order they are stored
            // in.
            assertEquals("2,2", invoices.stream().map(i -> i.getString("issuestatus")).collect(Collectors.joining(",")), settings);
        }
    }
}
