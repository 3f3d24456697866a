package kd.imc.bdm.common.dto.allelespecial;

/**
 * A co-buyer of an invoice.
 */
public class BillCoBuyerItemVo {

    /**
     * Identity document types, by their tax code.
     */
    public enum CoBuyerTypeEnum {
        RESIDENT_ID_CARD("201", "居民身份证"),
        FOREIGN_PASSPORT("208", "外国护照"),
        HONGKONG_MACAO_RESIDENT_PERMIT("210", "港澳居民来往内地通行证"),
        TAIWAN_RESIDENT_PERMIT("213", "台湾居民来往大陆通行证"),
        FOREIGNER_RESIDENCE_PERMIT("215", "外国人居留证"),
        CHINESE_PASSPORT("227", "中国护照"),
        FOREIGNER_PERMANENT_RESIDENCE_CARD("233", "外国人永久居留身份证"),
        HONGKONG_MACAO_RESIDENCE_PERMIT("237", "中华人民共和国港澳居民居住证"),
        TAIWAN_RESIDENCE_PERMIT("238", "中华人民共和国台湾居民居住证"),
        OTHER_PERSONAL("299", "其他个人证件");

        private final String code;

        private final String name;

        CoBuyerTypeEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * The name of a document type code; null for a code that is not one.
         */
        public static String formatNameByCode(String code) {
            for (CoBuyerTypeEnum type : values()) {
                if (type.code.equals(code)) {
                    return type.name;
                }
            }
            return null;
        }
    }
}
