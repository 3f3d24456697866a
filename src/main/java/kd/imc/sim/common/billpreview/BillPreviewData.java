/*
 * Holds one invoice's preview as plain bean properties: scalar header values plus four row lists,
 * where items and estatesales use the nested row types and freights and travelers use the shared
 * bdm row types. Nothing is computed or checked here. Each setter stores the value or list
 * reference it is given, and each getter returns that same reference, so a caller that edits a
 * returned list edits this preview. Related values, such as totalamount and totalamountbig, or the
 * header estate values and the EstateSale rows, are set independently; only the code that fills
 * the object keeps them consistent. The nested row classes are static, so they can be created
 * without an outer instance, as reflective mappers need.
 */
package kd.imc.sim.common.billpreview;

import java.math.BigDecimal;
import java.util.List;

import kd.imc.bdm.common.dto.BillFreightItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillTravlerInfoVo;

/**
 * One invoice of a bill preview, as the parent view caches it in JSON: header values, item rows and the
 * rows of the special invoice types (estate sales, freights, travelers).
 */
public class BillPreviewData {

    /**
     * An int, so it reads 0 when never set, while the String, BigDecimal and List fields read
     * null.
     */
    private int billSeq;

    private String invoicetype;

    /**
     * Nothing here ties this value to which of the four row lists are filled; any of them may be
     * set or null whatever it holds.
     */
    private String specialtype;

    private String buyername;

    private String buyertaxno;

    /**
     * Text kept beside the numeric totalamount; neither setter updates the other, so the two can
     * disagree.
     */
    private String totalamountbig;

    private BigDecimal totalamount;

    private String salername;

    private String salertaxno;

    private String drawer;

    private String remark;

    /**
     * Header-level estate values; each EstateSale row carries its own areaunit and estateId, set
     * separately from these.
     */
    private String estateid;

    private String areaunit;

    private String buildingname;

    private String simpleaddress;

    private String detailaddress;

    /**
     * Null until setItems is called, so a reader must allow a null list as well as an empty one.
     */
    private List<items> items;

    private List<EstateSale> estatesales;

    /**
     * Row types from the shared bdm dto packages, stored as given with no copy.
     */
    private List<BillFreightItemVo> freights;

    private List<BillTravlerInfoVo> travelers;

    public int getBillSeq() {
        return billSeq;
    }

    public void setBillSeq(int billSeq) {
        this.billSeq = billSeq;
    }

    public String getInvoicetype() {
        return invoicetype;
    }

    public void setInvoicetype(String invoicetype) {
        this.invoicetype = invoicetype;
    }

    public String getSpecialtype() {
        return specialtype;
    }

    public void setSpecialtype(String specialtype) {
        this.specialtype = specialtype;
    }

    public String getBuyername() {
        return buyername;
    }

    public void setBuyername(String buyername) {
        this.buyername = buyername;
    }

    public String getBuyertaxno() {
        return buyertaxno;
    }

    public void setBuyertaxno(String buyertaxno) {
        this.buyertaxno = buyertaxno;
    }

    public String getTotalamountbig() {
        return totalamountbig;
    }

    public void setTotalamountbig(String totalamountbig) {
        this.totalamountbig = totalamountbig;
    }

    public BigDecimal getTotalamount() {
        return totalamount;
    }

    public void setTotalamount(BigDecimal totalamount) {
        this.totalamount = totalamount;
    }

    public String getSalername() {
        return salername;
    }

    public void setSalername(String salername) {
        this.salername = salername;
    }

    public String getSalertaxno() {
        return salertaxno;
    }

    public void setSalertaxno(String salertaxno) {
        this.salertaxno = salertaxno;
    }

    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEstateid() {
        return estateid;
    }

    public void setEstateid(String estateid) {
        this.estateid = estateid;
    }

    public String getAreaunit() {
        return areaunit;
    }

    public void setAreaunit(String areaunit) {
        this.areaunit = areaunit;
    }

    public String getBuildingname() {
        return buildingname;
    }

    public void setBuildingname(String buildingname) {
        this.buildingname = buildingname;
    }

    public String getSimpleaddress() {
        return simpleaddress;
    }

    public void setSimpleaddress(String simpleaddress) {
        this.simpleaddress = simpleaddress;
    }

    public String getDetailaddress() {
        return detailaddress;
    }

    public void setDetailaddress(String detailaddress) {
        this.detailaddress = detailaddress;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<items> getItems() {
        return items;
    }

    public void setItems(List<items> items) {
        this.items = items;
    }

    public List<EstateSale> getEstatesales() {
        return estatesales;
    }

    public void setEstatesales(List<EstateSale> estatesales) {
        this.estatesales = estatesales;
    }

    public List<BillFreightItemVo> getFreights() {
        return freights;
    }

    public void setFreights(List<BillFreightItemVo> freights) {
        this.freights = freights;
    }

    public List<BillTravlerInfoVo> getTravelers() {
        return travelers;
    }

    public void setTravelers(List<BillTravlerInfoVo> travelers) {
        this.travelers = travelers;
    }

    /**
     * An item row of the preview; {@code seq} is its position in the invoice, from 0.
     */
    public static class items {

        /**
         * Kept as a String, unlike the outer int billSeq, so an unset seq is null rather than 0.
         */
        private String seq;

        private String goodsname;

        private String specification;

        private String unit;

        /**
         * num, unitprice and amount are stored as given; nothing here checks that num times
         * unitprice matches amount.
         */
        private BigDecimal num;

        private BigDecimal unitprice;

        private BigDecimal amount;

        /**
         * taxrate and tax are likewise independent, and no tax is derived from the rate.
         */
        private BigDecimal taxrate;

        private BigDecimal tax;

        public String getSeq() {
            return seq;
        }

        public void setSeq(String seq) {
            this.seq = seq;
        }

        public String getGoodsname() {
            return goodsname;
        }

        public void setGoodsname(String goodsname) {
            this.goodsname = goodsname;
        }

        public String getSpecification() {
            return specification;
        }

        public void setSpecification(String specification) {
            this.specification = specification;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public BigDecimal getNum() {
            return num;
        }

        public void setNum(BigDecimal num) {
            this.num = num;
        }

        public BigDecimal getUnitprice() {
            return unitprice;
        }

        public void setUnitprice(BigDecimal unitprice) {
            this.unitprice = unitprice;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public BigDecimal getTaxrate() {
            return taxrate;
        }

        public void setTaxrate(BigDecimal taxrate) {
            this.taxrate = taxrate;
        }

        public BigDecimal getTax() {
            return tax;
        }

        public void setTax(BigDecimal tax) {
            this.tax = tax;
        }
    }

    /**
     * An estate sale row of an estate sale invoice (E05), one per item row.
     */
    public static class EstateSale {

        /**
         * Same name as the header's areaunit but a separate value for each row.
         */
        private String areaunit;

        /**
         * Spelled estateId with a capital I, unlike the header's estateid, so any mapping by
         * property name treats them as two different keys.
         */
        private String estateId;

        public String getAreaunit() {
            return areaunit;
        }

        public void setAreaunit(String areaunit) {
            this.areaunit = areaunit;
        }

        public String getEstateId() {
            return estateId;
        }

        public void setEstateId(String estateId) {
            this.estateId = estateId;
        }
    }
}
