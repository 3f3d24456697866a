// Stand-in for the business platform: an entry property of an entity.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
}
