package kd.imc.sim.common.enums;

/**
 * Means of transport of a passenger transport invoice, by code.
 */
public enum TransportTypeEnum {
    PLANE("1", "飞机"),
    TRAIN("2", "火车"),
    COACH("3", "长途汽车"),
    PUBLIC_TRANSPORT("4", "公共交通"),
    TAXI("5", "出租车"),
    CAR("6", "汽车"),
    SHIP("7", "船舶"),
    OTHER("9", "其他");

    private final String code;

    private final String desc;

    TransportTypeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * The description of a transport type code; null for a code that is not one.
     */
    public static String getDescByCode(String code) {
        for (TransportTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type.desc;
            }
        }
        return null;
    }
}
