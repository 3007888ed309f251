/*
 * Serves the rows and column metadata of an amortised cost analysis view, keyed by the page id of
 * the form that opened it. getMeta must run first for a page. It reads the Base64-serialized query
 * parameter and columns from that page's cache, runs FaCostListQuery and caches the resulting
 * dataset. It then stores the cache id and the built QingMeta in the "fa" app cache under keys
 * suffixed with the page id. getData reads those back, takes one window of the cached rows and
 * overlays per-row amounts from FaAmortisedCostRptHelper. Field names are matched in lower case
 * throughout.
 */
package kd.fi.fa.report.qing;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.PersistedArrayRow;
import kd.bos.algo.datatype.BooleanType;
import kd.bos.algo.datatype.DateType;
import kd.bos.algo.datatype.FractionalType;
import kd.bos.algo.datatype.IntegralType;
import kd.bos.algo.datatype.NullType;
import kd.bos.algo.datatype.TimestampType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.IQingDataProvider;
import kd.bos.entity.qing.QingData;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingMeta;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fa.business.lease.rpt.FaAmortisedCostRptHelper;
import kd.fi.fa.common.util.Fa;
import kd.fi.fa.report.query.FaCostListQuery;

/**
 * @description 摊余成本分析表
 */
public class AmortisedCostQingDataProvider implements IQingDataProvider {

    public static final String QING_PAGE = "fa_qing_amortised_cost";
    /**
     * Page cache keys for the serialized ReportQueryParam and column list; getMeta also writes the
     * adjusted column list back under COLUMNS.
     */
    public static final String CACHE_QUERY_PARAM = "queryparam";
    public static final String COLUMNS = "columns";
    /**
     * 缓存id
     */
    private static final String CACHE_ID = "AmortisedCostQingDataProvider_cacheID";
    /**
     * Prefix for the app-cache key of the serialized QingMeta; both methods append the pageId to
     * it, as they do to CACHE_ID.
     */
    private static final String QING_META = "AmortisedCostQingDataProvider_qingMeta";
    private static final Log logger = LogFactory.getLog(AmortisedCostQingDataProvider.class);


    @Override
    public QingData getData(String pageId, int startRow, int limit) {
        //缓存对象
        IAppCache appCache = AppCache.get("fa");
        // 取前端缓存，pageId有唯一性，每个前段页面不同的pageId
        IPageCache pageCache = this.getPageCache(pageId);
        // Both values were stored by getMeta for this same pageId, so getMeta must have run on
        // this page first.
        QingMeta qingMeta = SerializationUtils.deSerializeFromBase64(appCache.get(QING_META + pageId, String.class));
        String cacheId = SerializationUtils.deSerializeFromBase64(appCache.get(CACHE_ID + pageId, String.class));
        String filterStr = pageCache.get(CACHE_QUERY_PARAM);
        ReportQueryParam queryParam = SerializationUtils.deSerializeFromBase64(filterStr);
        FilterInfo filterInfo = queryParam.getFilter();
        //核算期间
        DynamicObject queryPeriod = filterInfo.getDynamicObject("q_period_select");
        // Reloads the selected period by id so that begindate, enddate, periodtype, periodnumber
        // and periodyear are present on the object passed to the helper queries.
        queryPeriod = BusinessDataServiceHelper.loadSingle("bd_period",
                "begindate,enddate,periodtype,periodnumber,periodyear", new QFilter("id", "=", queryPeriod.getLong("id")).toArray());
        DynamicObjectCollection filterOrg = filterInfo.getDynamicObjectCollection("q_org");
        // Here org ids are read from "id" of each selected org in the filter.
        List<Long> orgIds = filterOrg.stream().map(v -> v.getLong("id")).collect(Collectors.toList());
        QingData qingData = new QingData();
        Map<String, Integer> fieldMap = buildQingDataIndexMap(qingMeta);
        List<Object[]> rowList = new ArrayList<>();
        // Without a cache id the result still carries the column index map, but no rows.
        if (cacheId != null) {
            //缓存数据集
            CachedDataSet cacheDataSet = Algo.getCacheDataSet(cacheId);
            int rowCount = cacheDataSet.getRowCount();
            List<Row> list;
            // startRow is 1-based: with 50 cached rows, startRow 51 gives 50 >= 50 and an empty
            // page, while startRow 1 reads from index 0.
            if (startRow - 1 >= rowCount) {
                // 按照当前参数无法查询到数据
                list = new ArrayList<>(0);
            } else {
                list = cacheDataSet.getList(startRow - 1, limit);
            }
            Set<Map.Entry<String, Integer>> entrySet = fieldMap.entrySet();
            int size = entrySet.size();
            // Lease contract and master ids are gathered from the current page only, so the helper
            // queries below cover just these rows.
            Set<Long> leaseIdSet = new HashSet<>(list.size());
            Set<Long> masterIds = new HashSet<>(list.size());
            for (Row row : list) {
                leaseIdSet.add(row.getLong("leasecontract"));
                masterIds.add(row.getLong("masterid"));
            }
            //主账簿
            Map<Long, DynamicObject> mainBookMap = getMainBook(orgIds);
            Map<String, Map<String, Object>> useRightMap = FaAmortisedCostRptHelper.queryUseRightData(orgIds, masterIds, mainBookMap, queryPeriod);
            //用算法公式计算的数据
            Map<String, Object> formCalData = FaAmortisedCostRptHelper.getFormCalData(orgIds, queryPeriod, new ArrayList<>(list), Boolean.TRUE);
            //筛选的区间
            @SuppressWarnings("unchecked")
            List<String> overduerange = (List<String>) filterInfo.getFilterItem("OVERDUERANGE").getValue();
            // Range amounts are returned under the same "<masterid>_split_<field>" keys that the
            // loop below looks up.
            Map<String, BigDecimal> rangeValues = FaAmortisedCostRptHelper.getRangeData(orgIds, leaseIdSet, queryPeriod, overduerange);
            for (Row row : list) {
                Object[] data = new Object[size];
                // Each row's own metadata supplies the field type, which decides whether the value
                // is converted to epoch milliseconds.
                RowMeta rowMeta = ((PersistedArrayRow) row).getRowMeta();
                String masterId = row.getString("masterid");
                Map<String, Object> useRight = useRightMap.get(masterId);
                // 起初使用权资产账面 月折旧额 期末使用权资产账面 累计年度折旧额  累计折旧
                BigDecimal startnetamount = BigDecimal.ZERO;
                BigDecimal monthdepre = BigDecimal.ZERO;
                BigDecimal endnetamount = BigDecimal.ZERO;
                BigDecimal addupyeardepre = BigDecimal.ZERO;
                BigDecimal accumdepre = BigDecimal.ZERO;
                if (useRight != null) {
                    startnetamount = (BigDecimal) useRight.get("startnetamount");
                    monthdepre = (BigDecimal) useRight.get("monthdepre");
                    endnetamount = (BigDecimal) useRight.get("endnetamount");
                    addupyeardepre = (BigDecimal) useRight.get("addupyeardepre");
                    accumdepre = (BigDecimal) useRight.get("accumdepre");
                }
                for (Map.Entry<String, Integer> entry : entrySet) {
                    String fieldName = entry.getKey();
                    int columnIndex = entry.getValue();
                    Object fieldValue = null;
                    DataType dataType = rowMeta.getField(fieldName).getDataType();
                    // Date and timestamp values are sent as milliseconds since the epoch; a null
                    // date stays null.
                    if (DataType.DateType.equals(dataType) || DataType.TimestampType.equals(dataType)) {
                        Date date = row.getDate(fieldName);
                        if (date != null) {
                            fieldValue = date.getTime();
                        }
                    } else {
                        fieldValue = row.get(fieldName);
                    }
                    // These five columns always take the use-right figure or zero instead of the
                    // dataset value; getMeta adds them to the dataset as empty fields.
                    if (fieldName.equals("startnetamount")) {
                        fieldValue = startnetamount;
                    } else if (fieldName.equals("monthdepre")) {
                        fieldValue = monthdepre;
                    } else if (fieldName.equals("endnetamount")) {
                        fieldValue = endnetamount;
                    } else if (fieldName.equals("addupyeardepre")) {
                        fieldValue = addupyeardepre;
                    } else if (fieldName.equals("accumdepre")) {
                        fieldValue = accumdepre;
                    }
                    // Precedence is range value, then formula value, then the value set above;
                    // e.g. master id 1001 and field accumrent give the key "1001_split_accumrent".
                    String key = masterId + "_split_" + fieldName;
                    if (rangeValues.containsKey(key)) {
                        fieldValue = rangeValues.get(key);
                        // A range entry that is present but null becomes zero, while a null
                        // formula value is kept and only zeroed below when the field is decimal.
                        fieldValue = fieldValue == null ? BigDecimal.ZERO : fieldValue;
                    } else if (formCalData.containsKey(key)) {
                        fieldValue = formCalData.get(key);
                    }
                    if (fieldValue == null && DataType.BigDecimalType.equals(dataType)) {
                        fieldValue = BigDecimal.ZERO;
                    }
                    // Each value is placed at the column's position in the QingMeta, so the row
                    // array lines up with the index map set on the result.
                    data[columnIndex] = fieldValue;
                }
                rowList.add(data);
            }
        }
        qingData.setDataindex(fieldMap);
        qingData.setRows(rowList);
        return qingData;
    }

    private Map<String, Integer> buildQingDataIndexMap(QingMeta qingMeta) {
        // 需要保持顺序
        Map<String, Integer> qingDataIndexMap = new LinkedHashMap<>(qingMeta.getColumns().size());
        int columnSeqNo = 0;
        for (Field col : qingMeta.getColumns()) {
            qingDataIndexMap.put(col.getKey().toLowerCase(), columnSeqNo++);
        }
        return qingDataIndexMap;
    }

    @Override
    public QingMeta getMeta(String pageId) {
        //缓存对象
        IAppCache appCache = AppCache.get("fa");
        // 取前端缓存，pageId有唯一性，每个前端页面有不同的pageId
        IPageCache pageCache = this.getPageCache(pageId);
        String filterStr = pageCache.get(CACHE_QUERY_PARAM);
        String columns = pageCache.get(COLUMNS);
        ReportQueryParam queryParam = SerializationUtils.deSerializeFromBase64(filterStr);
        List<AbstractReportColumn> columnLst = SerializationUtils.deSerializeFromBase64(columns);
        // Maps lower-cased field keys to their report columns; only dataset fields found here
        // become view columns.
        Map<String, ReportColumn> columnMap = new HashMap<>(columnLst.size());
        List<String> otherRealFields = new ArrayList<>(15);
        for (AbstractReportColumn abstractColumn : columnLst) {
            // The children of a column group are flattened, and each child caption is prefixed
            // with the group caption in every locale, e.g. group "Undue" and child "1 year" give
            // "Undue-1 year".
            if (abstractColumn instanceof ReportColumnGroup) {
                for (AbstractReportColumn abstractChildrenColumn : ((ReportColumnGroup) abstractColumn).getChildren()) {
                    ReportColumn columnChildren = (ReportColumn) abstractChildrenColumn;
                    LocaleString groupLs = abstractColumn.getCaption();
                    LocaleString childrenLs = columnChildren.getCaption();
                    for (Map.Entry<String, String> entry : childrenLs.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        String groupValue = groupLs.get(key);
                        childrenLs.setItem(key, groupValue + "-" + value);
                    }
                    columnOp(columnChildren, columnMap, otherRealFields);
                }
                continue;
            }
            columnOp(abstractColumn, columnMap, otherRealFields);
        }
        // These fields are always queried, whatever columns are shown, so the helpers and the
        // "number" mapping in columnOp have data.
        otherRealFields.add("number");
        otherRealFields.add("sysswitchdate");
        otherRealFields.add("settlesharesrcid");
        otherRealFields.add("addupyearrent");
        otherRealFields.add("addupyearinterest");
        otherRealFields.add("accumrent");
        otherRealFields.add("accuminterest");
        //查列表数据
        FaCostListQuery faCostListQuery = new FaCostListQuery();
        DataSet dataSet = faCostListQuery.query(queryParam, otherRealFields);
        try {
            // The query may return an adjusted column list; it replaces the page-cache copy, and
            // any failure is logged and rethrown as a business exception.
            columnLst = faCostListQuery.getColumns(columnLst, queryParam);
            String columnJson = SerializationUtils.serializeToBase64(columnLst);
            pageCache.put(COLUMNS, columnJson);
        } catch (Throwable e) {
            logger.error("调用报表查询插件时出现异常", e);
            throw new KDBizException(ResManager.loadKDString("调用报表查询插件时出现异常，请在monitor查看详细信息。", "AmortisedCostQingDataProvider_0", "fi-fa-report"));
        }
        // Placeholders for amounts that getData fills from the helpers, so that they still get
        // view columns.
        dataSet = dataSet.addNullField(new String[] {"startleaseliab", "leaseamountchg", "startnetamount", "monthdepre", "endnetamount", "addupyeardepre", "accumdepre"});
        for (AbstractReportColumn column : columnLst) {
            if (!(column instanceof ReportColumnGroup)) {
                continue;
            }
            ReportColumnGroup columnGroup = (ReportColumnGroup) column;
            String columnGroupFieldKey = columnGroup.getFieldKey();
            // Only the "undue_group" group of the adjusted list is handled here; for each locale
            // entry of a child caption, a null field named by that caption text is added and the
            // caption gets its group prefix.
            if (!"undue_group".equals(columnGroupFieldKey)) {
                continue;
            }
            for (AbstractReportColumn abstractChildrenCol : columnGroup.getChildren()) {
                ReportColumn childrenCol = (ReportColumn) abstractChildrenCol;
                LocaleString groupLs = columnGroup.getCaption();
                LocaleString childrenLs = childrenCol.getCaption();
                for (Map.Entry<String, String> entry : childrenLs.entrySet()) {
                    String key = entry.getKey();
                    String value = childrenLs.get(key);
                    String groupValue = groupLs.get(key);
                    childrenLs.setItem(key, groupValue + "-" + value);
                    dataSet = dataSet.addNullField(value);
                }
                columnOp(childrenCol, columnMap, otherRealFields);
            }
        }
        // The dataset is cached so that later getData calls can page through it without querying
        // again; its id is stored per pageId.
        CachedDataSet cachedDataSet = dataSet.cache(CacheHint.getDefault());
        String cacheId = cachedDataSet.getCacheId();
        appCache.put(CACHE_ID + pageId, SerializationUtils.serializeToBase64(cacheId));
        RowMeta rowMeta = dataSet.getRowMeta();
        kd.bos.algo.Field[] fields = rowMeta.getFields();
        QingMeta qingMeta = new QingMeta();
        // Dataset fields without a matching report column are skipped, and the leasecontract
        // column is always hidden.
        for (kd.bos.algo.Field field : fields) {
            String fieldName = field.getName().toLowerCase();
            ReportColumn reportColumn = columnMap.get(fieldName);
            if (reportColumn != null) {
                Field qingField = new Field();
                qingField.setKey(fieldName);
                qingField.setName(reportColumn.getCaption());
                qingField.setHide(reportColumn.isHide());
                if ("leasecontract".equals(fieldName)) {
                    qingField.setHide(true);
                }
                DataType dataType = field.getDataType();
                //dataType 为nulltype转换为BigDecimal
                if (dataType instanceof NullType) {
                    dataType = DataType.BigDecimalType;
                }
                qingField.setFieldType(this.getQingTypeByAlgoType(dataType).toNumber());
                qingMeta.addColumn(qingField);
            }
        }
        appCache.put(QING_META + pageId, SerializationUtils.serializeToBase64(qingMeta));
        return qingMeta;
    }

    /**
     * A column that displays a property of the leasecontract base data is keyed by that display
     * property, and the property is added to the extra query fields. The leasecontract column
     * itself is also registered under "number", so the "number" field queried in getMeta shows
     * with its caption.
     */
    private void columnOp(AbstractReportColumn abstractColumn, Map<String, ReportColumn> columnMap, List<String> otherRealFields) {
        ReportColumn column = (ReportColumn) abstractColumn;
        if (column.getRefBasedataProp() != null && "leasecontract".equals(column.getRefBasedataProp())) {
            String realRefField = column.getDisplayProp();
            realRefField = realRefField.toLowerCase();
            otherRealFields.add(realRefField);
            columnMap.put(realRefField, column);
        } else {
            columnMap.put(column.getFieldKey().toLowerCase(), column);
            if (column.getFieldKey().equals("leasecontract")) {
                columnMap.put("number", column);
            }
        }
    }

    /**
     * 查询主账簿
     */
    private Map<Long, DynamicObject> getMainBook(List<Long> orgIds) {
        // Loads the main asset book of each given org, keyed by org; if an org returns several
        // main books, the last one wins.
        String selectFields = Fa.comma(
                "org", "depreuse", "startperiod.periodyear", "periodtype", "curperiod");
        QFilter[] filters = {
                new QFilter("org", "in", orgIds),
                new QFilter("ismainbook", "=", Boolean.TRUE)
        };
        DynamicObjectCollection books = QueryServiceHelper.query("fa_assetbook", selectFields, filters);
        return books.stream().collect(Collectors.toMap(v -> v.getLong("org"), v -> v, (v1, v2) -> v2));
    }

    private IPageCache getPageCache(String pageId) {
        // The pageId identifies a form view in the current session, and its page cache holds the
        // query parameter and columns.
        IFormView view = SessionManager.getCurrent().getView(pageId);
        return view.getService(IPageCache.class);
    }

    private QingFieldType getQingTypeByAlgoType(DataType algoType) {
        // Fractional types map to Number, integral types to Int, dates to Date, timestamps to
        // DateTime and booleans to Boolean; any other type becomes String.
        if (algoType instanceof FractionalType) {
            return QingFieldType.Number;
        } else if (algoType instanceof IntegralType) {
            return QingFieldType.Int;
        } else if (algoType instanceof DateType) {
            return QingFieldType.Date;
        } else if (algoType instanceof TimestampType) {
            return QingFieldType.DateTime;
        } else if (algoType instanceof BooleanType) {
            return QingFieldType.Boolean;
        } else {
            return QingFieldType.String;
        }
    }


}
