// Stand-in for the business platform: an error of an operation, for one row.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    Object getPkValue();

    String getMessage();
}
