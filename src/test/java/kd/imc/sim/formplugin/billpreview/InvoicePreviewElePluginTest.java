/*
 * Opens the sim_invoice_preview_ele form under a sim_invoice_preview parent whose page cache holds
 * a JSON list of invoices. It checks the title, the entry rows and the hidden controls that the
 * preview derives from invoicetype and specialtype. The first test drives the forms through
 * Host.run with files under examples. The others build the parent cache with open(), and rows()
 * flattens entry rows to one text for comparison.
 */
package kd.imc.sim.formplugin.billpreview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.standin.Host;
import org.junit.jupiter.api.Test;

class InvoicePreviewElePluginTest {

    @Test
    void showsTheCachedInvoiceOfTheIndexWithItemsInSeqOrder() throws Exception {
        // The steps cache row 0, its invoice list and index 1 on the parent before the preview
        // opens; view 1 of the report is the preview.
        JSONObject view = JSON.parseObject(Host.run("examples/data.json", "form:sim_invoice_preview", "cache:CurrentRow=0",
                "cache:Bill0=@examples/preview-ele.json", "cache:invoiceIndex=1", "form:sim_invoice_preview_ele"))
                .getJSONArray("views").getJSONObject(1);
        JSONObject values = view.getJSONObject("values");
        assertEquals("数电票（增值税专用发票） --不动产销售服务", values.getString("title"));
        // The zero-based invoiceIndex 1 shows as index 2 of 2.
        assertEquals("2 2 示例买方", values.get("index") + " " + values.get("indextotal") + " " + values.get("buyername"));
        // rows follow seq, and each E05 row takes the estate sale of its own position
        assertEquals("*不动产*住宅 平方米|*不动产*车位 个|", rows(values.getJSONArray("entryentity"), "goodsname", "areaunit"));
        // For this estate sale the unit price column is hidden and estateid is shown.
        assertTrue(view.getJSONArray("hidden").contains("unitprice") && !view.getJSONArray("hidden").contains("estateid"));
    }

    @Test
    void specialTypes() {
        // With E04, goods go to goodsname1 and freights fill entryentity2, leaving entryentity
        // empty and the freight panels hidden.
        IFormView view = open("10xdp", "{'billSeq':0,'specialtype':'E04','items':[{'seq':'0','goodsname':'g'}],"
                + "'freights':[{'transportType':'2','licensePlate':'粤B1'}]}");
        IDataModel model = view.getModel();
        assertEquals("数电票（普通发票）--货物运输服务", model.getValue("title"));
        assertEquals("g", model.getValue("goodsname1", 0));
        assertEquals("2 粤B1|", rows(model.getDataEntity().getDynamicObjectCollection("entryentity2"), "transporttype", "licenseplate"));
        assertEquals(0, model.getDataEntity().getDynamicObjectCollection("entryentity").size());
        assertTrue(view.getHidden().contains("flexpanelap13") && view.getHidden().contains("travelersflex"));

        // For E09, the travelers' cardType 208 and transportType 2 become names, and the travel
        // time is cut to the day.
        model = open("08xdp", "{'billSeq':0,'specialtype':'E09','items':[],'travelers':[{'cardType':'208','travelDate':'2024-05-01 08:30:00',"
                + "'transportType':'2'}]}").getModel();
        assertEquals("外国护照 2024-05-01 火车|", rows(model.getDataEntity().getDynamicObjectCollection("travelers"),
                "travelercardtype", "traveldate", "travelertransporttype"));

        // For E03, simpleaddress and detailaddress are joined into the row's address, with the
        // unit and estateid columns hidden.
        view = open("08xdp", "{'billSeq':0,'specialtype':'E03','buildingname':'b','simpleaddress':'深圳','detailaddress':'1号',"
                + "'items':[{'seq':'0'}]}");
        assertEquals("深圳1号 b", view.getModel().getValue("address", 0) + " " + view.getModel().getValue("buildingname", 0));
        assertTrue(!view.getHidden().contains("address") && view.getHidden().contains("unit") && view.getHidden().contains("estateid"));

        // Specialtype 02 gets the purchase title, while type 026 with E01 gets no title at all.
        assertEquals("数电票（普通发票）（收购）", open("10xdp", "{'billSeq':0,'specialtype':'02','items':[]}").getModel().getValue("title"));
        assertNull(open("026", "{'billSeq':0,'specialtype':'E01'}").getModel().getValue("title"));
    }

    @Test
    void estateSaleRowsFallBackToTheBillValues() {
        // There are two items but one estatesales entry. Row 0 takes E1 and u1; row 1 has no
        // estate sale of its own and falls back to the bill's estateid and areaunit.
        IDataModel model = open("08xdp", "{'billSeq':0,'specialtype':'E05','estateid':'B0','areaunit':'u0',"
                + "'items':[{'seq':'0'},{'seq':'1'}],'estatesales':[{'estateId':'E1','areaunit':'u1'}]}").getModel();
        assertEquals("E1 u1|B0 u0|", rows(model.getDataEntity().getDynamicObjectCollection("entryentity"), "estateid", "areaunit"));
    }

    /** Opens the preview under a parent view that cached a one-invoice list of the type. */
    private static IFormView open(String type, String invoice) {
        // Loads empty data so nothing from a previous test stays in the store.
        Host.load("{}");
        FormShowParameter parent = new FormShowParameter();
        parent.setFormId("sim_invoice_preview");
        IFormView parentView = IFormView.open(parent, null);
        // CurrentRow "3" makes the preview read the key Bill3, and invoiceIndex "0" picks the only
        // invoice.
        parentView.getPageCache().put("CurrentRow", "3");
        // Puts the invoicetype just ahead of billSeq in the one invoice object, then swaps the
        // quotes to make valid JSON.
        parentView.getPageCache().put("Bill3", ("[" + invoice + "]").replace("{'billSeq'", "{'invoicetype':'" + type + "','billSeq'")
                .replace('\'', '"'));
        parentView.getPageCache().put("invoiceIndex", "0");
        FormShowParameter preview = new FormShowParameter();
        preview.setFormId("sim_invoice_preview_ele");
        return IFormView.open(preview, parentView);
    }

    /**
     * Joins each row's fields with spaces and ends every row with "|". It reads JSONObject rows
     * from a report or DynamicObject rows from a model; any other row type fails the cast.
     */
    private static String rows(Iterable<?> rows, String... fields) {
        StringBuilder text = new StringBuilder();
        for (Object row : rows) {
            for (int i = 0; i < fields.length; i++) {
                Object value = row instanceof JSONObject ? ((JSONObject) row).get(fields[i])
                        : ((kd.bos.dataentity.entity.DynamicObject) row).get(fields[i]);
                text.append(i == 0 ? "" : " ").append(value);
            }
            text.append('|');
        }
        return text.toString();
    }
}
