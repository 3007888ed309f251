// Stand-in for the host platform's cached data set, read back by id in pages of rows.
package kd.bos.algo;

import java.util.List;

public class CachedDataSet {
    private final String cacheId;
    private final DataSet dataSet;

    CachedDataSet(String cacheId, DataSet dataSet) {
        this.cacheId = cacheId;
        this.dataSet = dataSet;
    }

    public String getCacheId() {
        return cacheId;
    }

    public int getRowCount() {
        return dataSet.size();
    }

    /** Up to limit rows from the 0-based start. */
    public List<Row> getList(int start, int limit) {
        return dataSet.getRows(start, limit);
    }
}
