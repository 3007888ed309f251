// Stand-in for the host platform's data set join: on(...) pairs rows by equal keys, select(...)
// picks the fields of each side, finish() gives the joined data set.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.InMemoryStore;

public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private String leftKey;
    private String rightKey;
    private String[] leftFields;
    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftKey, String rightKey) {
        this.leftKey = leftKey;
        this.rightKey = rightKey;
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public DataSet finish() {
        List<Field> fields = new ArrayList<>();
        for (String name : leftFields) {
            fields.add(left.getRowMeta().getField(name));
        }
        for (String name : rightFields) {
            fields.add(right.getRowMeta().getField(name));
        }
        List<Object[]> rows = new ArrayList<>();
        for (Row l : left) {
            boolean matched = false;
            for (Row r : right) {
                if (InMemoryStore.same(l.get(leftKey), r.get(rightKey))) {
                    matched = true;
                    rows.add(joined(l, r));
                }
            }
            if (!matched && type == JoinType.LEFT) {
                rows.add(joined(l, null));
            }
        }
        return new DataSet(new RowMeta(fields.toArray(new Field[0])), rows);
    }

    private Object[] joined(Row l, Row r) {
        Object[] row = new Object[leftFields.length + rightFields.length];
        for (int i = 0; i < leftFields.length; i++) {
            row[i] = l.get(leftFields[i]);
        }
        for (int i = 0; r != null && i < rightFields.length; i++) {
            row[leftFields.length + i] = r.get(rightFields[i]);
        }
        return row;
    }
}
