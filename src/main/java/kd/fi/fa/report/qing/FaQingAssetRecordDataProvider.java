/*
 * Supplies Qing analysis data for an asset record report in two phases that share state through
 * the "fa" app cache, keyed by page id. getMeta reads the serialized query parameters and report
 * columns from the view's page cache. It runs the asset record query, adds asset category levels
 * and change method names, and caches the resulting dataset. It then stores the cache id and the
 * derived QingMeta for that page. getData reads both entries back and pages through the cached
 * dataset, so getMeta must run for a page before getData.
 */
package kd.fi.fa.report.qing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.BooleanType;
import kd.bos.algo.datatype.DateType;
import kd.bos.algo.datatype.FractionalType;
import kd.bos.algo.datatype.IntegralType;
import kd.bos.algo.datatype.TimestampType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.IQingDataProvider;
import kd.bos.entity.qing.QingData;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingMeta;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fa.report.query.FaAssetRecordListQuery;
import kd.fi.fa.report.util.FaReportUtils;

public class FaQingAssetRecordDataProvider implements IQingDataProvider {
	public final static String QING_PAGE = "fa_asset_record_qing";

	/**
	 * pageCache参数
	 */
	private final static String CACHE_QUERY_PARAM = "queryparam";
	/**
	 * pageCache key under which the report columns are stored as a Base64 serialized list.
	 */
	private final static String COLUMNS = "columns";

	/**
	 * app用pageId+这些字符做key，做隔离
	 */
	private final static String CACHE_ID = "FaQingAssetRecordDataProvider_cacheID";
	/**
	 * App cache key prefix, combined with pageId, for the serialized QingMeta that getMeta builds
	 * and getData reads.
	 */
	private final static String QING_META = "FaQingAssetRecordDataProvider_qingMeta";

	/**
	 * Name passed to Algo.create and to the asset level helper.
	 */
	private final static String ALGOKEY = "FaQingAssetRecordDataProvider";

	/**
	 * 青果取数接口
	 * @param pageId  青果分析的页面ID
	 * @param startRow 需要的结果的起始行，从1开始
	 * @param limit 取的结果行数
	 * @return 数据
	 */
	@Override
	public QingData getData(String pageId, int startRow, int limit) {

		IAppCache appCache = AppCache.get("fa");

		// 从缓存读出最终meta信息
		QingMeta qingMeta = (QingMeta) SerializationUtils
				.deSerializeFromBase64(appCache.get(QING_META + pageId, String.class));
		// When no cache id was stored, the result carries the index map but no rows.
		String cacheId = (String) SerializationUtils
				.deSerializeFromBase64(appCache.get(CACHE_ID + pageId, String.class));

		QingData qingData = new QingData();
		// Keys are lower-cased field keys in QingMeta column order, and values are array
		// positions, so the map size is also the length of each row array.
		Map<String, Integer> fieldMap = buildQingDataIndexMap(qingMeta);
		List<Object[]> rowList = new ArrayList<>();

		if (cacheId != null) {
			CachedDataSet cacheDataSet = Algo.getCacheDataSet(cacheId);
			int rowCount = cacheDataSet.getRowCount();
			List<Row> list;
			// startRow is 1-based. For example, startRow 101 against 100 cached rows gives offset
			// 100 >= 100, so an empty page is returned instead of reading past the end.
			if (startRow - 1 >= rowCount) {
				list = new ArrayList<>(0);
			} else {
				list = cacheDataSet.getList(startRow - 1, limit);
			}

			// 借贷凭证显示为凭证号
			Map<Long, String> vchNumberMap = FaReportUtils.collectVchNumberFromRows("voucherids", list);
			Set<Map.Entry<String, Integer>> entrySet = fieldMap.entrySet();
			int size = entrySet.size();
			for (Row row : list) {
				Object[] data = new Object[size];

				for (Map.Entry<String, Integer> entry : entrySet) {
					String fieldName = entry.getKey();
					Object val = row.get(fieldName);
					int columnIndex = entry.getValue();
					data[columnIndex] = val;
					// A non-empty voucherids value is a comma-separated id list, and the
					// vouchernumber cell is filled with the matching numbers in the same order.
					// For example, "11,12" becomes "N11,N12". This relies on vouchernumber being
					// present in fieldMap.
					if ("voucherids".equals(fieldName)) {
						String voucherIds = row.getString("voucherids");
						if (StringUtils.isNotEmpty(voucherIds)) {
							String[] split = voucherIds.split(",");
							StringBuilder voucherNumber = new StringBuilder();
							for (String id : split) {
								voucherNumber.append(vchNumberMap.get(Long.parseLong(id))).append(",");
							}
							Integer index = fieldMap.get("vouchernumber");
							// Drops the trailing comma added after the last number.
							data[index] = voucherNumber.substring(0, voucherNumber.length() - 1);
						}
					}
				}
				rowList.add(data);
			}
		}

		// The data index tells the consumer which array position holds each field key.
		qingData.setDataindex(fieldMap);
		qingData.setRows(rowList);
		return qingData;
	}

	/**
	 * When keys repeat ignoring case, only the first keeps a position, so positions stay
	 * contiguous. For example, keys "A", "a", "b" give a=0 and b=1.
	 */
	private Map<String, Integer> buildQingDataIndexMap(QingMeta qingMeta) {
		Map<String, Integer> qingDataIndexMap = new LinkedHashMap<>(qingMeta.getColumns().size());
		int columnSeqNo = 0;	// 排序序号
		for (Field col : qingMeta.getColumns()) {
			if (!qingDataIndexMap.containsKey(col.getKey().toLowerCase())) {
				// 字段标识统一按小写保存
				qingDataIndexMap.put(col.getKey().toLowerCase(), columnSeqNo++);
			}
		}

		return qingDataIndexMap;
	}

	/**
	 * Builds and caches the dataset for this page and returns the column metadata. Only dataset
	 * fields that match a report column become Qing columns.
	 */
	@Override
	public QingMeta getMeta(String pageId) {

		IAppCache appCache = AppCache.get("fa");

		IPageCache pageCache = getPageCache(pageId);
		// Both entries must already be in the page cache as Base64 strings, a ReportQueryParam and
		// a list of ReportColumn.
		String filterStr = pageCache.get(CACHE_QUERY_PARAM);
		String columns = pageCache.get(COLUMNS);
		ReportQueryParam queryParam = SerializationUtils.deSerializeFromBase64(filterStr);
		List<AbstractReportColumn> columnLst = SerializationUtils.deSerializeFromBase64(columns);

		// Maps lower-cased dataset field names to the report column that supplies each field's
		// caption and hide flag.
		Map<String, ReportColumn> columnMap = new HashMap<>(16);

		// 处理资产
		Set<String> otherRealFields = new HashSet<>(16);
		// One row per change mode combo item, with typename and typevalue, joined to the records
		// further down.
		DataSet changeTypeDataSet = getCombDs("fa_changemode","type");// 获取变动方式列表
		for (AbstractReportColumn columnField : columnLst) {
			ReportColumn column = (ReportColumn) columnField;

			// A column that references realcard is queried as "realcard.<displayProp>"; for
			// example, displayProp "number" gives "realcard.number". Such fields are also added to
			// the extra fields the query requests.
			if(column.getRefBasedataProp()!=null && "realcard".equals(column.getRefBasedataProp())){
				String realRefField = "realcard." + column.getDisplayProp();
				realRefField = realRefField.toLowerCase();
				otherRealFields.add(realRefField);
				// realRefField 不再区分大小写，不会失败
				columnMap.put(realRefField, column);
			}else if(column.getRefBasedataProp()!=null && "fincardid".equals(column.getRefBasedataProp())) {
				String finRefField = column.getDisplayProp();
				finRefField = finRefField.toLowerCase();
				otherRealFields.add(finRefField);
				// finRefField 不再区分大小写，不会失败
				columnMap.put(finRefField, column);
			}else {
				columnMap.put(column.getFieldKey().toLowerCase(), column);
				// These checks compare the field key in its original case. Each one also maps a
				// derived field to the same column, so that field shows under this column's
				// caption.
				if("assetcat".equals(column.getFieldKey())) {
					// 资产类别，查询实物卡片资产分类的名称，做显示
					columnMap.put("realcard.assetcat.name", column);
				}
				if("addredtype".equals(column.getFieldKey())) {
					//变动后方式
					columnMap.put("typename", column);
				}
				if("addredmethod".equals(column.getFieldKey())) {
					//变动后方式
					columnMap.put("addredmethodname", column);
				}
			}

		}


		// These fields are always requested, because the level handling below uses the category
		// level and the org id.
		otherRealFields.add("realcard.assetname");
		otherRealFields.add("realcard.assetcat.name");
		otherRealFields.add("realcard.assetcat.level");
		otherRealFields.add("realcard.org.name");
		otherRealFields.add("realcard.org.id");
		otherRealFields.add("realcard.originmethod.name");
		otherRealFields.add("realcard.originmethod.type");
		DataSet dataSet = new FaAssetRecordListQuery().query(queryParam, otherRealFields, Boolean.FALSE, Boolean.TRUE);
		dataSet = dataSet.removeFields(new String[] { "currency" });

		// 处理需要分级显示的资产类别
		dataSet = FaReportQingUtils.getAssetLevelDs(dataSet, ALGOKEY, "assetcat", "realcard.assetcat.level",
				"realcard.org.id", columnLst, columnMap);

		// 处理变动方式的地方
		dataSet = dataSet.join(changeTypeDataSet, JoinType.LEFT).on("addredmethodtype", "typevalue").select(dataSet.getRowMeta().getFieldNames(),changeTypeDataSet.getRowMeta().getFieldNames()).finish();

		// Only the cache id is stored in the app cache, and getData reopens the dataset through
		// Algo with it.
		CachedDataSet cachedDataSet = dataSet.cache(CacheHint.getDefault());
		String cacheId = cachedDataSet.getCacheId();
		appCache.put(CACHE_ID + pageId, SerializationUtils.serializeToBase64(cacheId));

		// 只保留报表列中存在的字段作为青果元数据
		RowMeta rowMeta = dataSet.getRowMeta();
		kd.bos.algo.Field[] fields = rowMeta.getFields();
		QingMeta qingMeta = new QingMeta();
		for (kd.bos.algo.Field field : fields) {
			Field qingField = new Field();
			String fieldName = field.getName().toLowerCase();
			if (columnMap.containsKey(fieldName)) {
				ReportColumn reportColumn = columnMap.get(fieldName);
				qingField.setKey(fieldName);
				qingField.setName(reportColumn.getCaption());
				qingField.setHide(reportColumn.isHide());
				// The Qing type follows the algo type, but timestamps are then sent as String.
				qingField.setFieldType(getQingTypeByAlgoType(field.getDataType()).toNumber());

				if (field.getDataType() instanceof TimestampType) {
					qingField.setFieldType(QingFieldType.String.toNumber());
				}
				qingMeta.addColumn(qingField);
			}
		}
		// getData derives its row layout from this stored meta, so column order here fixes the
		// array positions there.
		appCache.put(QING_META + pageId, SerializationUtils.serializeToBase64(qingMeta));

		return qingMeta;
	}

	/**
	 * Finds the page cache through the view that the current session holds for pageId.
	 */
	private IPageCache getPageCache(String pageId) {
		IFormView view = SessionManager.getCurrent().getView(pageId);
		return view.getService(IPageCache.class);
	}

	/**
	 * Types not listed here fall back to String.
	 */
	private QingFieldType getQingTypeByAlgoType(DataType algoType) {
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

	// 获取组合框的内容。
	private DataSet getCombDs(String metaDyName,String combName) {
		// Lists the combo items of the property named combName on entity metaDyName as name and
		// value string rows. If no property matches, the dataset is empty, and the matching
		// property is cast to ComboProp.
		Algo algo = Algo.create(ALGOKEY);
		List<Object[]> comboItemRows = new ArrayList<>();
		kd.bos.algo.Field[] fieldArray = new kd.bos.algo.Field[] {
				new kd.bos.algo.Field("typename", DataType.StringType),
				new kd.bos.algo.Field("typevalue", DataType.StringType) };
		MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(metaDyName);// 获取变动方式大类。

		for (IDataEntityProperty property : dataEntityType.getProperties()) {

			if(combName.equals(property.getName())) {
				List<ValueMapItem> items = ((ComboProp)property).getComboItems();
				for (ValueMapItem item : items) {
					// 名称、值
					comboItemRows.add(new Object[] {
							item.getName().toString(), item.getValue()});
				}
			}

		}
		// The builder's two string columns receive each item's name and value in order.
		DataSetBuilder builder = algo.createDataSetBuilder(new RowMeta(fieldArray));
		for (Object[] row : comboItemRows) {
			builder.append(row);
		}

		return builder.build();

	}

}
