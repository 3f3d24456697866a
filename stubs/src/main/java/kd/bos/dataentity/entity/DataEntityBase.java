// Stand-in for the business platform: the base of a data entity row.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
