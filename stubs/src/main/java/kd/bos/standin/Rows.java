// Stand-in for the business platform: selecting, ordering and flattening stored rows, as the query services do.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Rows {

    private Rows() {
    }

    /** Deep copies of the stored rows of an entity that pass the filters, in order, at most top of them (top below 0: all). */
    public static List<DynamicObject> select(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> found = new ArrayList<>();
        // Filtering, ordering and the top limit all run in memory over the rows Platform holds,
        // unlike the platform's query services, which send the filter, order and limit to the
        // database.
        synchronized (Platform.class) {
            for (DynamicObject row : Platform.rows(entity)) {
                if (QFilter.matchesAll(filters, row)) {
                    found.add(Platform.copy(row));
                }
            }
        }
        sort(found, orderBy, Rows::value);
        return top >= 0 && found.size() > top ? new ArrayList<>(found.subList(0, top)) : found;
    }

    /** Sorts by "f asc, g desc". */
    public static void sort(List<DynamicObject> rows, String orderBy, BiFunction<DynamicObject, String, Object> valueOf) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> next = (a, b) -> Platform.compare(valueOf.apply(a, words[0]), valueOf.apply(b, words[0]));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        rows.sort(order);
    }

    /** The value of a dotted path on a row: a reference gives its id, an empty reference 0. */
    public static Object value(DynamicObject row, String path) {
        String[] parts = path.split("\\.");
        List<Object> found = new ArrayList<>();
        QFilter.collect(row, parts, 0, found);
        Object current = found.isEmpty() ? null : found.get(0);
        if (current instanceof DynamicObject) {
            return ((DynamicObject) current).getPkValue();
        }
        return current == null && parts.length > 1 && "id".equals(parts[parts.length - 1]) ? (Object) 0L : current;
    }

    /** Query rows: the selected paths, one row per innermost entry row, ordered by the order fields whether selected or not. */
    public static List<DynamicObject> query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<String[]> fields = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            if (!field.trim().isEmpty()) {
                String[] words = field.trim().split("(?i)\\s+as\\s+");
                fields.add(new String[] {words[0].trim(), words.length > 1 ? words[1].trim() : words[0].trim()});
            }
        }
        List<String> hidden = new ArrayList<>();
        for (String part : orderBy == null ? new String[0] : orderBy.split(",")) {
            String name = part.trim().split("\\s+")[0];
            if (!name.isEmpty() && fields.stream().noneMatch(field -> field[1].equals(name))) {
                fields.add(new String[] {name, name});
                hidden.add(name);
            }
        }
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : select(entity, filters, null, -1)) {
            for (Map<String, Object> values : flatten(row, fields, 0)) {
                DynamicObject flat = new DynamicObject(entity);
                values.forEach(flat::set);
                result.add(flat);
            }
        }
        sort(result, orderBy, DynamicObject::get);
        result.forEach(flat -> flat.getValues().keySet().removeAll(hidden));
        return top >= 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    private static List<Map<String, Object>> flatten(DynamicObject row, List<String[]> fields, int depth) {
        String entry = null;
        for (String[] field : fields) {
            String[] parts = field[0].split("\\.");
            if (parts.length - depth > 1 && row.get(parts[depth]) instanceof DynamicObjectCollection) {
                entry = parts[depth];
                break;
            }
        }
        Map<String, Object> base = new LinkedHashMap<>();
        List<String[]> inner = new ArrayList<>();
        for (String[] field : fields) {
            String[] parts = field[0].split("\\.");
            if (entry != null && parts.length - depth > 1 && entry.equals(parts[depth])) {
                inner.add(field);
            } else {
                base.put(field[1], value(row, String.join(".", java.util.Arrays.copyOfRange(parts, depth, parts.length))));
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        DynamicObjectCollection entryRows = entry == null ? new DynamicObjectCollection() : row.getDynamicObjectCollection(entry);
        if (entryRows.isEmpty()) {
            for (String[] field : inner) {
                base.put(field[1], field[0].endsWith(".id") ? (Object) 0L : null);
            }
            result.add(base);
            return result;
        }
        for (DynamicObject entryRow : entryRows) {
            for (Map<String, Object> values : flatten(entryRow, inner, depth + 1)) {
                Map<String, Object> merged = new LinkedHashMap<>(base);
                merged.putAll(values);
                result.add(merged);
            }
        }
        return result;
    }
}
