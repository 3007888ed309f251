/*
 * Static helpers for fixed-asset reports. They serialize report objects to and from Base64
 * strings, pick a default accounting organization, and build an asset-category base-data filter.
 * They also build and clear per-page keys in the "fa" app cache, rename properties throughout a
 * nested QFilter tree, and map voucher ids to voucher numbers. Both voucher collectors gather ids
 * into one set and share a single query on gl_voucher.
 */
package kd.fi.fa.report.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkDeprecated;

public class FaReportUtils {

    public static final String ALGOKEY = "kd.fi.fa.utils.FaUtils";
    public static final String TABAP = "tabap";
    public static final String SOURCEBILLID = "sourcebillid";
    public static final String AI_DAPTRACKER = "ai_daptracker";
    public static final String VOUCHERID = "voucherid";
    public static final String BILLNO = "billno";
    public static final String ID = "id";
    public static final String GL_VOUCHER = "gl_voucher";
    public static final String FA_CLRBILL = "fa_clrbill";
    /**
     * 将对象序列化成string
     *
     * @param obj 要序列化的可序列化对象
     * @return 字符串
     */
    public static String toSerializedString(Object obj){
        return SerializationUtils.serializeToBase64(obj);
    }

    /**
     * 反序列化
     *
     * @param serializedString 序列化后的字符串
     * @return obj
     */
    public static Object fromSerializedString(String serializedString){
        return SerializationUtils.deSerializeFromBase64(serializedString);
    }

    /**
     * 优先获取当前登陆组织，否则获取第1个组织
     *
     * @param orgPkList 当前用户有权的组织
     * @return 组织ID，列表为空时返回 null
     */
    public static Long getDefaultAcctOrg(final List<Long> orgPkList) {
        Long curLoginOrg = RequestContext.get().getOrgId();
        // The login organization wins when the caller may use it. For the list [5, 7] and login
        // org 9, the next branch returns 5.
        if(orgPkList.contains(curLoginOrg)) {
            return curLoginOrg;
        }
        if(!orgPkList.isEmpty()) {
            return orgPkList.get(0);
        }
        return null;
    }

    /**
     * 根据 {@code orgIds} 获取资产类别基础资料过滤条件
     *
     * @param orgIds 基础资料可使用组织 [ID]
     * @return 资产类别过滤条件
     */
    @SdkDeprecated
    public static QFilter getAssetCateFilter(List<Long> orgIds) {
        return BaseDataServiceHelper.getBaseDataFilter("fa_assetcategory", new ArrayList<>(orgIds), Boolean.TRUE);
    }

    /**
     * 动态报表：构建缓存 {@code key}
     *
     * @param pageId 报表标号
     * @return 缓存 key
     */
    public static String getRptCacheKey(String pageId) {
        // Clearing calls this same builder, so keys always match. For example, pageId "p1" gives
        // "fi.fa.kd.fi.fa.report.util.FaReportUtils.p1".
        return "fi.fa." + FaReportUtils.class.getName() + "." + pageId;
    }

    /**
     * 动态报表：清理缓存
     *
     * @param pageId 报表标号
     */
    public static void cleanRptCacheKey(String pageId) {
        String cacheKey = getRptCacheKey(pageId);
        // The app name "fa" must match the cache name used when the report entry is stored, or the
        // remove has no effect.
        IAppCache appCache = AppCache.get("fa");
        appCache.remove(cacheKey);
    }

    //替换数据筛选
    public static QFilter replaceFilterProperty(QFilter qFilter, String filterProperty, String replaceProperty){

        // For the three realcard paths, a filter whose property already holds the target is
        // returned as it is. This stops a second call from nesting the prefix again. The check
        // covers only this filter, and its nested filters are not visited.
        if("detail_entry.realcard".equals(replaceProperty)||"restartentity.realcard".equals(replaceProperty)||"fa_change_dept.fieldentry.realcard1".equals(replaceProperty)){
            if(qFilter.getProperty().contains(replaceProperty)){
                return qFilter;
            }
        }

        String propertyName = qFilter.getProperty();
        if(propertyName.contains(filterProperty)) {
            // String.replace swaps every occurrence. For example, "realcard" to
            // "detail_entry.realcard" turns "realcard.number" into "detail_entry.realcard.number".
            String replace = propertyName.replace(filterProperty, replaceProperty);
            // The filter is changed in place, so callers holding the same QFilter see the new
            // property.
            qFilter.__setProperty(replace);
        }
        List<QFilter.QFilterNest> nests = qFilter.getNests(true);
        for (QFilter.QFilterNest nest : nests) {
            QFilter nestFilter = nest.getFilter();
            // The recursion edits nested filters in place, so its return value is not needed.
            FaReportUtils.replaceFilterProperty(nestFilter, filterProperty, replaceProperty);
        }
        return qFilter;
    }

    /**获取凭证编号映射*/
    public static Map<Long, String> collectVchNumberFromRows(String vchIdField,List<Row> datas){

        // A set drops ids shared by several rows, so each voucher is queried once.
        Set<Long> vchIds = new HashSet<>(200);
        for (Row row : datas) {
            String voucherIds = row.getString(vchIdField);
            if(StringUtils.isNotEmpty(voucherIds)) {
                // A field holds a comma-joined id list. For example, "101,102" adds 101 and 102,
                // and every piece must parse as a long.
                String[] split = voucherIds.split(",");
                for (String id : split) {
                    vchIds.add(Long.parseLong(id));
                }
            }
        }
        return getVchNumberMap(vchIds);
    }

    /**获取凭证编号映射*/
    public static Map<Long, String> collectVchNumberFromDatas(String vchIdField,DynamicObjectCollection datas){

        // Mirrors the Row version for DynamicObjectCollection input, and both feed the same
        // lookup.
        Set<Long> vchIds = new HashSet<>(200);
        for (DynamicObject row : datas) {
            String voucherIds = row.getString(vchIdField);
            if(StringUtils.isNotEmpty(voucherIds)) {
                String[] split = voucherIds.split(",");
                for (String id : split) {
                    vchIds.add(Long.parseLong(id));
                }
            }
        }
        return getVchNumberMap(vchIds);
    }

    private static Map<Long, String> getVchNumberMap(Set<Long> vchIds) {
        Map<Long, String> vchNumberMap = new HashMap<>(vchIds.size());

        // With no ids the query is skipped and an empty map is returned.
        if (!vchIds.isEmpty()) {
            try (DataSet vchDataSet = QueryServiceHelper.queryDataSet("fi.fa.rpt", GL_VOUCHER, "id,billno",
                    new QFilter[] {new QFilter(ID, "in", vchIds)}, "")) {
                // Ids with no matching voucher get no entry, so callers receive null from get for
                // them.
                for (Row row : vchDataSet) {
                    vchNumberMap.put(row.getLong(ID), row.getString(BILLNO));
                }
            }
        }
        return vchNumberMap;
    }
}
