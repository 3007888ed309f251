/*
 * Helpers shared by the fixed-asset pivot-analysis data providers.
 */
package kd.fi.fa.report.qing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fa.report.util.FaReportUtils;

/**
 * Static helpers. getAssetLevelDs rebuilds the dataset with extra category level fields and
 * registers their report columns in the caller's columnMap.
 */
public class FaReportQingUtils {

    /**
     * Adds the fields "<catField>_level1" up to the deepest category level in levelField. Each
     * holds the name of the row's category (catField) or of its ancestor at that level, read from
     * the categories that the rows' orgs (orgField) may use. Each new field is mapped in columnMap
     * to a column captioned from the catField column, e.g. "Asset category-1".
     */
    public static DataSet getAssetLevelDs(DataSet dataSet, String algoKey, String catField, String levelField,
                                          String orgField, List<AbstractReportColumn> columns,
                                          Map<String, ReportColumn> columnMap) {
        // The rows are kept in a list because they are read a second time, after the categories
        // are loaded and the widened row layout is known.
        List<Row> rows = new ArrayList<>();
        Set<Long> orgIds = new HashSet<>();
        int maxLevel = 0;
        for (Row row : dataSet) {
            rows.add(row);
            orgIds.add(row.getLong(orgField));
            Long level = row.getLong(levelField);
            // Rows with no level leave maxLevel unchanged. If no row has one, maxLevel stays 0, no
            // fields are added and the rows are copied as they are.
            maxLevel = level == null ? maxLevel : Math.max(maxLevel, level.intValue());
        }
        Map<Long, DynamicObject> categories = new HashMap<>();
        QFilter cateFilter = FaReportUtils.getAssetCateFilter(new ArrayList<>(orgIds));
        for (DynamicObject category : QueryServiceHelper.query("fa_assetcategory", "id,name,parent,level",
                new QFilter[] {cateFilter})) {
            categories.put(category.getLong("id"), category);
        }
        // With no column for catField, the level fields are still added to the data, but no
        // columns for them are put in columnMap.
        AbstractReportColumn catColumn = columns.stream().filter(c -> catField.equals(c.getFieldKey()))
                .findFirst().orElse(null);
        Field[] oldFields = dataSet.getRowMeta().getFields();
        // Arrays.copyOf keeps the old fields in front and leaves maxLevel null slots. The loop
        // fills them in level order.
        Field[] fields = Arrays.copyOf(oldFields, oldFields.length + maxLevel);
        for (int level = 1; level <= maxLevel; level++) {
            String fieldKey = catField + "_level" + level;
            fields[oldFields.length + level - 1] = new Field(fieldKey, DataType.StringType);
            if (catColumn != null) {
                // Each language's caption gets the level suffix as well as the default one, so a
                // caption "Asset category" gives "Asset category-1" at level 1.
                LocaleString caption = new LocaleString(catColumn.getCaption() + "-" + level);
                for (Map.Entry<String, String> entry : catColumn.getCaption().entrySet()) {
                    caption.setItem(entry.getKey(), entry.getValue() + "-" + level);
                }
                ReportColumn levelColumn = new ReportColumn();
                levelColumn.setFieldKey(fieldKey);
                levelColumn.setCaption(caption);
                // columnMap is keyed by the lower-cased field key.
                columnMap.put(fieldKey.toLowerCase(), levelColumn);
            }
        }
        DataSetBuilder builder = Algo.create(algoKey).createDataSetBuilder(new RowMeta(fields));
        for (Row row : rows) {
            Object[] values = new Object[fields.length];
            for (int i = 0; i < oldFields.length; i++) {
                values[i] = row.get(oldFields[i].getName());
            }
            // Walks from the row's category up through its parents. Each category writes its name
            // into its own level's slot. If a level 2 category's parent is at level 1, both level
            // fields are filled. The walk stops at a parent not among the loaded categories. Slots
            // that no ancestor fills stay null.
            DynamicObject category = categories.get(row.getLong(catField));
            for (; category != null; category = categories.get(category.getLong("parent"))) {
                long level = category.getLong("level");
                // Levels below 1 or above maxLevel have no field, so they are skipped.
                if (level >= 1 && level <= maxLevel) {
                    values[oldFields.length + (int) level - 1] = category.getString("name");
                }
            }
            builder.append(values);
        }
        return builder.build();
    }
}
