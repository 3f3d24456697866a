// Stand-in for the business platform: the in-memory store and what the platform records while it runs.
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class Platform {

    /** Entity name to its rows. */
    public static final Map<String, List<DynamicObject>> STORE = new LinkedHashMap<>();

    /** Messages published on the queue: each a map of queue and message. */
    public static final List<Map<String, Object>> PUBLISHED = new ArrayList<>();

    /** Feedback of the tasks that ran: each a map of task, progress and custom data. */
    public static final List<Map<String, Object>> TASKS = new ArrayList<>();

    /** The shared cache: key to value. */
    public static final Map<String, String> CACHE = new LinkedHashMap<>();

    /** The views opened, in order. */
    public static final List<kd.bos.form.IFormView> VIEWS = new ArrayList<>();

    private static final AtomicLong IDS = new AtomicLong(900000000000000000L);

    private Platform() {
    }

    public static synchronized void reset() {
        STORE.clear();
        PUBLISHED.clear();
        TASKS.clear();
        VIEWS.clear();
        CACHE.clear();
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    public static synchronized List<DynamicObject> rows(String entity) {
        return STORE.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    public static synchronized DynamicObject find(String entity, Object id) {
        for (DynamicObject row : rows(entity)) {
            if (same(row.getPkValue(), id)) {
                return row;
            }
        }
        return null;
    }

    /** Stores a copy of the row, replacing the stored row of the same id; gives ids to rows that have none. */
    public static synchronized void store(DynamicObject row) {
        giveIds(row);
        String entity = row.getDataEntityType().getName();
        List<DynamicObject> rows = rows(entity);
        DynamicObject copy = copy(row);
        for (int i = 0; i < rows.size(); i++) {
            if (same(rows.get(i).getPkValue(), row.getPkValue())) {
                rows.set(i, copy);
                return;
            }
        }
        rows.add(copy);
    }

    public static synchronized boolean remove(String entity, Object id) {
        return rows(entity).removeIf(row -> same(row.getPkValue(), id));
    }

    private static void giveIds(DynamicObject row) {
        if (row.getPkValue() == null || Long.valueOf(0L).equals(comparable(row.getPkValue()))) {
            row.set("id", nextId());
        }
        for (Object value : row.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(Platform::giveIds);
            }
        }
    }

    /** A deep copy of a row, its entries and references. */
    public static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType().getName());
        row.getValues().forEach((k, v) -> copy.set(k, copyValue(v)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(rows.getEntityName());
            rows.forEach(r -> copy.add(copy(r)));
            return copy;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    /** A value made comparable: a reference gives its id, a number a BigDecimal-backed long or decimal. */
    public static Object comparable(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof BigDecimal) {
            BigDecimal d = ((BigDecimal) value).stripTrailingZeros();
            return d.scale() <= 0 && d.precision() - d.scale() < 19 ? (Object) d.longValue() : d;
        }
        if (value instanceof Number && !(value instanceof Double || value instanceof Float)) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return comparable(BigDecimal.valueOf(((Number) value).doubleValue()));
        }
        return value;
    }

    /** Whether two values are the same: ids and numbers by value whatever their type, a numeric string as its number. */
    public static boolean same(Object a, Object b) {
        return compare(a, b) == 0;
    }

    /** Compares two values; null stands for the empty value of the other's kind (0 or ""). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        Object x = comparable(a);
        Object y = comparable(b);
        if (x == null && y == null) {
            return 0;
        }
        if (x == null) {
            x = y instanceof Number ? (Object) 0L : y instanceof String ? "" : null;
        }
        if (y == null) {
            y = x instanceof Number ? (Object) 0L : x instanceof String ? "" : null;
        }
        if (x == null || y == null) {
            return x == null ? -1 : 1;
        }
        if (x instanceof Number && y instanceof String) {
            y = number((String) y, y);
        } else if (y instanceof Number && x instanceof String) {
            x = number((String) x, x);
        }
        if (x instanceof Number && y instanceof Number) {
            return new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString()));
        }
        if (x instanceof Comparable && x.getClass().isInstance(y)) {
            return ((Comparable) x).compareTo(y);
        }
        if (x instanceof Boolean || y instanceof Boolean) {
            return String.valueOf(x).compareTo(String.valueOf(y));
        }
        return Objects.equals(x, y) ? 0 : x.toString().compareTo(y.toString());
    }

    private static Object number(String text, Object otherwise) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The values of an "in" operand. */
    public static Collection<?> many(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return java.util.Arrays.asList((Object[]) value);
        }
        List<Object> single = new ArrayList<>();
        single.add(value);
        return single;
    }
}
