// Stand-in for the business platform: a saved filter condition, rows of field, compare and value.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {

    public List<Row> rows = new ArrayList<>();

    /** One condition: a field path, a compare type of QFilter ("=", "like", "in", ...) and a value. */
    public static class Row {

        public String field;

        public String compare;

        public Object value;
    }
}
