// Stand-in for the host platform's Timestamp data set field type.
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class TimestampType extends DataType {
    private static final long serialVersionUID = 1L;

    public TimestampType() {
        super("Timestamp");
    }
}
