// Stand-in for the business platform: builds a saved filter condition on an entity into one QFilter.
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/** The entity type is taken as the platform takes it; the stand-in's filters need only the condition. */
public class FilterBuilder {

    private final FilterCondition condition;

    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.condition = condition;
    }

    /** Joins the condition's rows with "and"; no rows give a filter that every row passes. */
    public void buildFilter() {
        qFilter = new QFilter("1", "=", 1);
        for (FilterCondition.Row row : condition.rows) {
            qFilter.and(row.field, row.compare, row.value);
        }
    }

    public QFilter getQFilter() {
        return qFilter;
    }
}
