/*
 * Checks the task that resubmits failed automatic invoices. It reads the sim_fail_auto_issue
 * records of the last seven days and resubmits the matching sim_vatinvoice rows still at
 * issuestatus "1". It then publishes one message for each resubmitted invoice and deletes the
 * records it handled.
 */
package kd.imc.sim.schedule.issue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.standin.Host;
import kd.bos.standin.Platform;

class FailAutoIssueTaskTest {

    @Test
    void resubmitsStillFailedInvoicesOfTheLastSevenDays() {
        Host.load(("{'sim_fail_auto_issue':[{'id':1,'orderno':'A','createdate':'today-1'},{'id':2,'orderno':'B','createdate':'today-2'},"
                + "{'id':3,'orderno':'C','createdate':'today-8'},{'id':4,'orderno':'D','createdate':'today'}],'sim_vatinvoice':["
                + "{'id':11,'orderno':'A','issuestatus':'1','orgid':{'id':1},'invoicetype':'026'},{'id':12,'orderno':'B','issuestatus':'0'},"
                + "{'id':13,'orderno':'C','issuestatus':'1'},{'id':14,'orderno':'D','issuestatus':'1','orgid':{'id':2},'invoicetype':'026'},"
                + "{'id':15,'orderno':'E','issuestatus':'1'}]}").replace('\'', '"'));
        new FailAutoIssueTask().execute(RequestContext.get(), new HashMap<>());
        // A (1 day old) and D (today) are still "1" and go to "2". B's invoice is no longer "1"
        // and stays "0". C is eight days old and stays "1". E has no record and is left untouched.
        assertEquals("A2,B0,C1,D2,E1", Platform.rows("sim_vatinvoice").stream()
                .map(i -> i.getString("orderno") + i.getString("issuestatus")).collect(Collectors.joining(",")));
        // One message for each resubmitted invoice, A and D.
        assertEquals(2, Platform.PUBLISHED.size());
        // the handled records go, so the next run takes the next ones
        assertEquals("C", Platform.rows("sim_fail_auto_issue").stream().map(r -> r.getString("orderno")).collect(Collectors.joining(",")));
    }
}
