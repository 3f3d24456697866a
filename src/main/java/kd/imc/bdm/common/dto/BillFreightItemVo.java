/*
 * A plain bean of five text fields, each null until its setter runs, with one getter and one
 * setter per field.
 */
package kd.imc.bdm.common.dto;

/**
 * A freight row of a goods transport invoice (E04).
 */
public class BillFreightItemVo {

    private String transportType;

    /**
     * Passed to DynamicObjectUtil.bean2DynamicObject, each field goes under its name in lower
     * case, so licensePlate becomes licenseplate and startPlace becomes startplace.
     */
    private String licensePlate;

    private String startPlace;

    private String endPlace;

    private String transportGoods;

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public String getTransportGoods() {
        return transportGoods;
    }

    public void setTransportGoods(String transportGoods) {
        this.transportGoods = transportGoods;
    }
}
