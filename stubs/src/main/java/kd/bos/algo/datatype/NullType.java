// Stand-in for the host platform's Null data set field type.
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class NullType extends DataType {
    private static final long serialVersionUID = 1L;

    public NullType() {
        super("Null");
    }
}
