package kd.imc.bdm.common.util;

import java.nio.charset.Charset;

/**
 * Texts measured in GBK bytes.
 */
public class GBKUtils {

    private static final Charset GBK = Charset.forName("GBK");

    /**
     * The longest start of the text that takes at most maxBytes bytes in GBK; a character is never cut.
     */
    public static String cutGBKString(String text, int maxBytes) {
        if (text == null) {
            return null;
        }
        int bytes = 0;
        for (int i = 0; i < text.length(); i++) {
            bytes += String.valueOf(text.charAt(i)).getBytes(GBK).length;
            if (bytes > maxBytes) {
                return text.substring(0, i);
            }
        }
        return text;
    }
}
