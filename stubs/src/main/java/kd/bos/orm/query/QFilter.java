// Stand-in for the business platform: a query filter, evaluated in memory against the stand-in's rows.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Platform;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    /** The filters joined to this one, each with "and" or "or", combined left to right. */
    private final List<Object[]> joined = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        joined.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        joined.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the row passes every filter of the array (null filters are passed over). */
    public static boolean matchesAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.matches(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean matches(DynamicObject row) {
        boolean result = matchesSelf(row);
        for (Object[] join : joined) {
            QFilter filter = (QFilter) join[1];
            result = "and".equals(join[0]) ? result && filter.matches(row) : result || filter.matches(row);
        }
        return result;
    }

    private boolean matchesSelf(DynamicObject row) {
        List<Object> found = new ArrayList<>();
        if (property.matches("-?\\d+")) {
            found.add(Long.parseLong(property));
        } else {
            collect(row, property.split("\\."), 0, found);
        }
        for (Object candidate : found) {
            if (test(candidate)) {
                return true;
            }
        }
        return false;
    }

    /** Every value that a dotted path reaches: through references, and through each row of an entry. */
    public static void collect(Object current, String[] parts, int index, List<Object> found) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) current) {
                collect(row, parts, index, found);
            }
            return;
        }
        if (index == parts.length) {
            found.add(current);
            return;
        }
        if (current instanceof DynamicObject) {
            collect(((DynamicObject) current).get(parts[index]), parts, index + 1, found);
        } else if (current == null) {
            found.add(null);
        }
    }

    private boolean test(Object candidate) {
        switch (cp) {
            case "=":
                return Platform.same(candidate, value);
            case "!=":
            case "<>":
                return !Platform.same(candidate, value);
            case ">":
                return Platform.compare(candidate, value) > 0;
            case ">=":
                return Platform.compare(candidate, value) >= 0;
            case "<":
                return Platform.compare(candidate, value) < 0;
            case "<=":
                return Platform.compare(candidate, value) <= 0;
            case "in":
                return in(candidate);
            case "not in":
                return !in(candidate);
            case "like":
                return candidate != null && likePattern().matcher(candidate.toString()).matches();
            default:
                throw new IllegalArgumentException("compare type not supported: " + cp);
        }
    }

    private boolean in(Object candidate) {
        Collection<?> values = Platform.many(value);
        return values.stream().anyMatch(v -> Platform.same(candidate, v));
    }

    /**
     * Only % is a wildcard here, whereas SQL LIKE, which the platform's filters become, also takes
     * _ for any one character.
     */
    private Pattern likePattern() {
        List<String> parts = new ArrayList<>();
        for (String part : String.valueOf(value).split("%", -1)) {
            parts.add(Pattern.quote(part));
        }
        return Pattern.compile(String.join(".*", parts), Pattern.DOTALL);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(property).append(' ').append(cp).append(' ');
        Object shown = value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value;
        text.append(shown instanceof String ? "'" + shown + "'" : String.valueOf(shown));
        for (Object[] join : joined) {
            text.insert(0, '(').append(") ").append(join[0].toString().toUpperCase()).append(" (").append(join[1]).append(')');
        }
        return text.toString();
    }
}
