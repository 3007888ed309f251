// Stand-in for the host platform's fractional number data set field types.
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class FractionalType extends DataType {
    private static final long serialVersionUID = 1L;

    public FractionalType(String name) {
        super(name);
    }
}
