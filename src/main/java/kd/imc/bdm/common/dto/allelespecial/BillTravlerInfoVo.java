/*
 * A plain bean of eight text fields, each null until its setter runs; the class neither checks nor
 * converts any value, so codes and dates are kept exactly as given.
 */
package kd.imc.bdm.common.dto.allelespecial;

/**
 * A traveler row of a passenger transport invoice (E09); the card type and transport type are codes and
 * the travel date is a text {@code yyyy-MM-dd HH:mm:ss}.
 */
public class BillTravlerInfoVo {

    private String traveler;

    private String cardType;

    private String cardNo;

    /**
     * No parsing happens here, so a date in any other pattern is stored unchanged and only fails
     * later wherever it is read.
     */
    private String travelDate;

    private String startPlace;

    private String endPlace;

    /**
     * Passed to DynamicObjectUtil.bean2DynamicObject, every non-static field is set under its name
     * in lower case: travelDate becomes traveldate, cardType cardtype, seatClass seatclass.
     */
    private String transportType;

    private String seatClass;

    public String getTraveler() {
        return traveler;
    }

    public void setTraveler(String traveler) {
        this.traveler = traveler;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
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

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    public String getSeatClass() {
        return seatClass;
    }

    public void setSeatClass(String seatClass) {
        this.seatClass = seatClass;
    }
}
