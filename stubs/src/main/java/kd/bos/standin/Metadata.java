// Stand-in for the business platform: reads the project's metadata (metadata.properties on the class path).
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public final class Metadata {

    private static final Properties PROPERTIES = new Properties();

    static {
        try (InputStream in = Metadata.class.getResourceAsStream("/metadata.properties")) {
            if (in != null) {
                PROPERTIES.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Metadata() {
    }

    public static String get(String key) {
        return PROPERTIES.getProperty(key);
    }

    /** The comma separated values of a key, empty when there is none. */
    public static List<String> list(String key) {
        String value = PROPERTIES.getProperty(key);
        if (value == null || value.trim().isEmpty()) {
            return Collections.emptyList();
        }
        List<String> items = new ArrayList<>();
        Arrays.stream(value.split(",")).map(String::trim).filter(s -> !s.isEmpty()).forEach(items::add);
        return items;
    }

    /** The last parts of the keys that start with the prefix. */
    public static List<String> keysUnder(String prefix) {
        List<String> keys = new ArrayList<>();
        for (String key : PROPERTIES.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                keys.add(key.substring(prefix.length()));
            }
        }
        Collections.sort(keys);
        return keys;
    }
}
