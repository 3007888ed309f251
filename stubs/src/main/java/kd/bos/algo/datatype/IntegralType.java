// Stand-in for the host platform's integral number data set field types.
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class IntegralType extends DataType {
    private static final long serialVersionUID = 1L;

    public IntegralType(String name) {
        super(name);
    }
}
