// Stand-in for the host platform's data set: rows of values under a row layout, held in memory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import kd.bos.algo.dataset.PersistedArrayRow;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final RowMeta rowMeta;
    private final List<Object[]> rows;
    private int cursor;

    public DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    List<Row> getRows(int start, int limit) {
        List<Row> result = new ArrayList<>();
        for (int i = start; i < Math.min(rows.size(), start + limit); i++) {
            result.add(new PersistedArrayRow(rowMeta, rows.get(i)));
        }
        return result;
    }

    int size() {
        return rows.size();
    }

    /**
     * Each call starts again from the first row, so in this stub the data set can be walked any
     * number of times. The platform's data set can be iterated only once.
     */
    @Override
    public Iterator<Row> iterator() {
        return getRows(0, rows.size()).iterator();
    }

    @Override
    public boolean hasNext() {
        return cursor < rows.size();
    }

    @Override
    public Row next() {
        return new PersistedArrayRow(rowMeta, rows.get(cursor++));
    }

    public DataSet removeFields(String[] names) {
        List<String> kept = new ArrayList<>(Arrays.asList(rowMeta.getFieldNames()));
        kept.removeIf(f -> Arrays.stream(names).anyMatch(f::equalsIgnoreCase));
        return select(kept.toArray(new String[0]));
    }

    /** The named fields, in the given order. */
    private DataSet select(String[] names) {
        Field[] fields = Arrays.stream(names).map(rowMeta::getField).toArray(Field[]::new);
        int[] index = Arrays.stream(names).mapToInt(rowMeta::getFieldIndex).toArray();
        List<Object[]> result = new ArrayList<>();
        for (Object[] row : rows) {
            result.add(Arrays.stream(index).mapToObj(i -> row[i]).toArray());
        }
        return new DataSet(new RowMeta(fields), result);
    }

    public DataSet addNullField(String... names) {
        List<Field> fields = new ArrayList<>(Arrays.asList(rowMeta.getFields()));
        Arrays.stream(names).forEach(n -> fields.add(new Field(n, DataType.NullType)));
        List<Object[]> result = new ArrayList<>();
        rows.forEach(row -> result.add(Arrays.copyOf(row, fields.size())));
        return new DataSet(new RowMeta(fields.toArray(new Field[0])), result);
    }

    /** The rows of this data set followed by those of another with the same fields in order. */
    public DataSet union(DataSet other) {
        List<Object[]> result = new ArrayList<>(rows);
        result.addAll(other.rows);
        return new DataSet(rowMeta, result);
    }

    public JoinDataSet join(DataSet right, JoinType type) {
        return new JoinDataSet(this, right, type);
    }

    public CachedDataSet cache(CacheHint hint) {
        String cacheId = UUID.randomUUID().toString();
        CachedDataSet cached = new CachedDataSet(cacheId, this);
        Algo.CACHE.put(cacheId, cached);
        return cached;
    }

    @Override
    public void close() {
        cursor = rows.size();
    }
}
