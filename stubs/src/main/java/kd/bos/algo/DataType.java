// Stand-in for the host platform's data set field types.
package kd.bos.algo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.bos.algo.datatype.BooleanType;
import kd.bos.algo.datatype.DateType;
import kd.bos.algo.datatype.FractionalType;
import kd.bos.algo.datatype.IntegralType;
import kd.bos.algo.datatype.NullType;
import kd.bos.algo.datatype.TimestampType;

public class DataType implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final DataType StringType = new DataType("String");
    public static final IntegralType LongType = new IntegralType("Long");
    public static final FractionalType BigDecimalType = new FractionalType("BigDecimal");
    public static final BooleanType BooleanType = new BooleanType();
    public static final DateType DateType = new DateType();
    public static final TimestampType TimestampType = new TimestampType();
    public static final NullType NullType = new NullType();

    private final String name;

    protected DataType(String name) {
        this.name = name;
    }

    /** The type of a value as the store holds it; null gives the null type. */
    public static DataType of(Object value) {
        if (value == null) {
            return NullType;
        } else if (value instanceof BigDecimal || value instanceof Double) {
            return BigDecimalType;
        } else if (value instanceof Number) {
            return LongType;
        } else if (value instanceof Boolean) {
            return BooleanType;
        } else if (value instanceof Date) {
            return DateType;
        }
        return StringType;
    }

    @Override
    public String toString() {
        return name;
    }
}
