/*
 * Fills an invoice preview form from data that its parent view left in the page cache.
 * afterCreateNewData reads the current row, the selected invoice index and the JSON list of bills
 * for that row. It finds the bill whose sequence equals the index and passes it to writeEleData
 * when the list's invoice type is 08xdp or 10xdp. writeEleData first sets panel and column
 * visibility from the bill's special type, then fills the header fields and the line, freight or
 * traveler entry grids. The parent must have stored CurrentRow, Bill<row> and invoiceIndex before
 * this form is created.
 */
package kd.imc.sim.formplugin.billpreview;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.dto.BillFreightItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillCoBuyerItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillTravlerInfoVo;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.sim.common.billpreview.BillPreviewData;
import kd.imc.sim.common.enums.TransportTypeEnum;

public class InvoicePreviewElePlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        // The bill list is read from a key built from the row number, so with CurrentRow 3 it
        // comes from Bill3. Integer.parseInt throws if either number key is missing or not
        // numeric.
        int currentRow = Integer.parseInt(this.getView().getParentView().getPageCache().get("CurrentRow"));
        List<BillPreviewData> datasList = JSON.parseArray(this.getView().getParentView().getPageCache().get("Bill" + currentRow), BillPreviewData.class);
        int invoiceIndex = Integer.parseInt(this.getView().getParentView().getPageCache().get("invoiceIndex"));
        // Every bill whose billSeq equals invoiceIndex is written, so duplicate sequences would
        // each be written in turn onto the same form.
        for (BillPreviewData billPreviewData : datasList) {
            if (billPreviewData.getBillSeq() == invoiceIndex) {
                // The invoice type is read from the first bill in the list and applies to
                // whichever bill matched. Types other than the two below leave the form empty.
                switch (datasList.get(0).getInvoicetype()) {
                    case "08xdp":
                        writeEleData(billPreviewData, "数电票（增值税专用发票）", invoiceIndex, datasList.size());
                        break;
                    case "10xdp":
                        writeEleData(billPreviewData, "数电票（普通发票）", invoiceIndex, datasList.size());
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * 数电票字段赋值
     *
     * @param data
     * @param index
     */
    private void writeEleData(BillPreviewData data, String title, int index, int num) {
        // specialtype chooses both which panels show and which grid receives the lines. It must
        // not be null, because switching on a null string throws.
        String specialtype = data.getSpecialtype();
        // E04 bills use the two alternate panels and their own line grid, and every other type
        // uses flexpanelap13. The traveler panel shows only for E09.
        this.getView().setVisible(!"E04".equals(specialtype), "flexpanelap13");
        this.getView().setVisible("E04".equals(specialtype), "flexpanelap131", "flexpanelap132");
        this.getView().setVisible("E09".equals(specialtype), "travelersflex");
        // Estate and building columns start hidden so each case below only reveals what it needs:
        // E03 shows address and building, and E05 and E06 show estate id and area unit.
        this.getView().setVisible(false, "estateid", "areaunit", "address", "buildingname");
        switch (specialtype) {
            case "E01":
                title += " --成品油";
                break;
            case "E03":
                title += " --建筑服务";
                this.getView().setVisible(true, "address", "buildingname");
                // For E03 the quantity and price columns are hidden, leaving name, address,
                // building, amount and tax.
                this.getView().setVisible(false, "specification", "unit", "num", "unitprice");
                break;
            case "E04":
                title += "--货物运输服务";
                break;
            case "E06":
                title += " --不动产租赁服务";
                this.getView().setVisible(true, "estateid", "areaunit");
                this.getView().setVisible(false, "num", "unitprice");
                break;
            case "E05":
                title += " --不动产销售服务";
                this.getView().setVisible(true, "estateid", "areaunit");
                this.getView().setVisible(false, "num", "unitprice");
                break;
            case "02":
                title += "（收购）";
                break;
            case "E09":
                title += " --旅客运输服务";
                break;
            default:
                break;
        }
        this.getModel().setValue("title", title);
        // The index is shown one-based, so an invoiceIndex of 0 appears as 1 of indextotal, and
        // indextotal is the size of the whole bill list.
        this.getModel().setValue("index", index + 1);
        this.getModel().setValue("indextotal", num);
        this.getModel().setValue("buyername", data.getBuyername());
        this.getModel().setValue("buyertaxno", data.getBuyertaxno());
        // totalamountpro takes the bill's totalamountbig value, while totalamount takes the plain
        // total.
        this.getModel().setValue("totalamountpro", data.getTotalamountbig());
        this.getModel().setValue("totalamount", data.getTotalamount());
        this.getModel().setValue("salername", data.getSalername());
        this.getModel().setValue("salertaxno", data.getSalertaxno());
        this.getModel().setValue("drawer", data.getDrawer());
        this.getModel().setValue("remark", data.getRemark());
        // Lines are written in sequence order by scanning all items for each position i. An item's
        // seq must therefore be the decimal string of a number from 0 to size minus 1 for it to
        // appear. For example, in a two-item list with seqs 1 and 2, only the item with seq 1 gets
        // a row.
        for (int i = 0; i < data.getItems().size(); i++) {
            for (BillPreviewData.items item : data.getItems()) {
                if (String.valueOf(i).equals(item.getSeq())) {
                    if ("E04".equals(specialtype)) {
                        // E04 lines go to entryentity1 with the 1-suffixed fields.
                        // createNewEntryRow returns the new row index that each setValue below
                        // targets.
                        IDataModel modelDetail = this.getView().getControl("entryentity1").getModel();
                        int itemIndex = this.getView().getModel().createNewEntryRow("entryentity1");
                        modelDetail.setValue("goodsname1", item.getGoodsname(), itemIndex);
                        modelDetail.setValue("specification1", item.getSpecification(), itemIndex);
                        modelDetail.setValue("unit1", item.getUnit(), itemIndex);
                        modelDetail.setValue("num1", item.getNum(), itemIndex);
                        modelDetail.setValue("unitprice1", item.getUnitprice(), itemIndex);
                        modelDetail.setValue("amount1", item.getAmount(), itemIndex);
                        modelDetail.setValue("taxrate1", item.getTaxrate(), itemIndex);
                        modelDetail.setValue("tax1", item.getTax(), itemIndex);
                    } else {
                        IDataModel modelDetail = this.getView().getControl("entryentity").getModel();
                        int itemIndex = this.getView().getModel().createNewEntryRow("entryentity");
                        modelDetail.setValue("goodsname", item.getGoodsname(), itemIndex);
                        // Estate, area, building and address come from the bill header, so every
                        // line row repeats them. For E05, estate and area are then overwritten per
                        // line.
                        modelDetail.setValue("estateid", data.getEstateid(), itemIndex);
                        modelDetail.setValue("specification", item.getSpecification(), itemIndex);
                        modelDetail.setValue("areaunit", data.getAreaunit(), itemIndex);
                        modelDetail.setValue("unit", item.getUnit(), itemIndex);
                        modelDetail.setValue("num", item.getNum(), itemIndex);
                        modelDetail.setValue("unitprice", item.getUnitprice(), itemIndex);
                        modelDetail.setValue("buildingname", data.getBuildingname(), itemIndex);
                        // The address is the simple address followed directly by the detail
                        // address, with no separator.
                        modelDetail.setValue("address", data.getSimpleaddress() + data.getDetailaddress(), itemIndex);
                        modelDetail.setValue("amount", item.getAmount(), itemIndex);
                        modelDetail.setValue("taxrate", item.getTaxrate(), itemIndex);
                        modelDetail.setValue("tax", item.getTax(), itemIndex);
                        // For E05, the line at position i takes the estate sale at the same index
                        // when estatesales has that many entries. Otherwise the header values set
                        // above remain.
                        if ("E05".equals(specialtype)) {
                            for (int j = 0; j < data.getEstatesales().size(); j++) {
                                if (i == j) {
                                    modelDetail.setValue("areaunit", data.getEstatesales().get(j).getAreaunit(), itemIndex);
                                    modelDetail.setValue("estateid", data.getEstatesales().get(j).getEstateId(), itemIndex);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        }
        // Freight and traveler rows are added after the line loop, one grid row per list element
        // in list order.
        if ("E04".equals(specialtype)) {
            IDataModel modelDetail = this.getView().getControl("entryentity2").getModel();
            for (BillFreightItemVo freight : data.getFreights()) {
                int itemIndex = this.getView().getModel().createNewEntryRow("entryentity2");
                modelDetail.setValue("transporttype", freight.getTransportType(),itemIndex);
                modelDetail.setValue("licenseplate", freight.getLicensePlate(),itemIndex);
                modelDetail.setValue("startplace", freight.getStartPlace(),itemIndex);
                modelDetail.setValue("endplace", freight.getEndPlace(),itemIndex);
                modelDetail.setValue("transportgoods", freight.getTransportGoods(),itemIndex);
            }
        } else if ("E09".equals(specialtype)) {
            IDataModel modelDetail = this.getView().getControl("travelers").getModel();
            for (BillTravlerInfoVo traveler : data.getTravelers()) {
                int itemIndex = this.getView().getModel().createNewEntryRow("travelers");
                modelDetail.setValue("traveler", traveler.getTraveler(), itemIndex);
                // Card type and transport type are stored as display text converted from their
                // codes. The travel date is reformatted from date-time text to the date alone.
                modelDetail.setValue("travelercardtype", BillCoBuyerItemVo.CoBuyerTypeEnum.formatNameByCode(traveler.getCardType()), itemIndex);
                modelDetail.setValue("travelercardno", traveler.getCardNo(), itemIndex);
                modelDetail.setValue("traveldate", DateUtils.dateFormateStringToString(traveler.getTravelDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"), itemIndex);
                modelDetail.setValue("travelerstartplace", traveler.getStartPlace(), itemIndex);
                modelDetail.setValue("travelerendplace", traveler.getEndPlace(), itemIndex);
                modelDetail.setValue("travelertransporttype", TransportTypeEnum.getDescByCode(traveler.getTransportType()), itemIndex);
                modelDetail.setValue("travelerseatclass", traveler.getSeatClass(), itemIndex);
            }
        }
    }
}
