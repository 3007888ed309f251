/*
 * Lists the asset records of the orgs chosen in "q_org": one row per asset addition (a fin card,
 * whose change mode is its real card's origin method) and one per reduction (a detail entry of a
 * clear bill, whose change mode is the bill's clear method). The report's filter grid conditions,
 * written on "fa_card_fin", apply to both; for clear bills their "realcard" paths are moved under
 * the detail entry.
 */
package kd.fi.fa.report.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fa.report.util.FaReportUtils;

public class FaAssetRecordListQuery {
    private static final String ALGOKEY = "FaAssetRecordListQuery";

    /**
     * Fields realcard, fincardid, assetcat, currency, addredtype, addredmethod, addredmethodname,
     * addredmethodtype, the other fields (paths on "fa_card_fin"), billid, vouchernumber (empty,
     * for the caller to fill) and voucherids.
     *
     * @param onlyAddition TRUE leaves the reduction rows out
     * @param withVoucher TRUE fills voucherids with the comma-joined ids of the vouchers generated
     *                    from each row's card or bill
     */
    public DataSet query(ReportQueryParam param, Set<String> otherFields, Boolean onlyAddition, Boolean withVoucher) {
        List<Long> orgIds = param.getFilter().getDynamicObjectCollection("q_org").stream()
                .map(v -> v.getLong("id")).collect(Collectors.toList());
        List<String> addFields = new ArrayList<>(Arrays.asList("id billid", "realcard", "id fincardid", "assetcat",
                "currency", "realcard.originmethod.type addredtype", "realcard.originmethod addredmethod",
                "realcard.originmethod.name addredmethodname", "realcard.originmethod.type addredmethodtype"));
        List<String> redFields = new ArrayList<>(Arrays.asList("id billid", "detail_entry.realcard realcard",
                "detail_entry.fincard fincardid", "detail_entry.fincard.assetcat assetcat",
                "detail_entry.fincard.currency currency", "clearmethod.type addredtype", "clearmethod addredmethod",
                "clearmethod.name addredmethodname", "clearmethod.type addredmethodtype"));
        for (String field : otherFields) {
            addFields.add(field);
            String path = field.startsWith("realcard.") ? "detail_entry." + field : "detail_entry.fincard." + field;
            redFields.add(path + " " + field);
        }
        QFilter orgFilter = new QFilter("org", QCP.in, orgIds);
        DataSet dataSet = query("fa_card_fin", addFields, orgFilter, param.getCustomFilter());
        if (!Boolean.TRUE.equals(onlyAddition)) {
            // The grid's filters are copied before their properties are replaced in place.
            List<QFilter> clrBillFilters = new ArrayList<>();
            for (QFilter filter : param.getCustomFilter()) {
                QFilter copy = (QFilter) FaReportUtils.fromSerializedString(FaReportUtils.toSerializedString(filter));
                clrBillFilters.add(FaReportUtils.replaceFilterProperty(copy, "realcard", "detail_entry.realcard"));
            }
            dataSet = dataSet.union(query(FaReportUtils.FA_CLRBILL, redFields, orgFilter, clrBillFilters));
        }
        // vouchernumber stands before voucherids, so a reader filling it from voucherids comes last.
        dataSet = dataSet.addNullField("vouchernumber");
        if (!Boolean.TRUE.equals(withVoucher)) {
            return dataSet.addNullField("voucherids");
        }
        DataSet voucherDataSet = getVoucherIds(dataSet);
        return dataSet.join(voucherDataSet, JoinType.LEFT).on("billid", FaReportUtils.SOURCEBILLID)
                .select(dataSet.getRowMeta().getFieldNames(), new String[] {"voucherids"}).finish();
    }

    private DataSet query(String entity, List<String> fields, QFilter orgFilter, List<QFilter> filters) {
        List<QFilter> allFilters = new ArrayList<>(filters);
        allFilters.add(orgFilter);
        return QueryServiceHelper.queryDataSet(ALGOKEY, entity, String.join(",", fields),
                allFilters.toArray(new QFilter[0]), null);
    }

    /** One row per card or bill that generated vouchers: sourcebillid and the comma-joined voucherids. */
    private DataSet getVoucherIds(DataSet dataSet) {
        Set<Long> billIds = new HashSet<>();
        for (Row row : dataSet) {
            billIds.add(row.getLong("billid"));
        }
        Map<Long, String> voucherIds = new LinkedHashMap<>();
        try (DataSet trackers = QueryServiceHelper.queryDataSet(ALGOKEY, FaReportUtils.AI_DAPTRACKER,
                FaReportUtils.SOURCEBILLID + "," + FaReportUtils.VOUCHERID,
                new QFilter[] {new QFilter(FaReportUtils.SOURCEBILLID, QCP.in, billIds)}, null)) {
            for (Row row : trackers) {
                voucherIds.merge(row.getLong(FaReportUtils.SOURCEBILLID), row.getString(FaReportUtils.VOUCHERID),
                        (a, b) -> a + "," + b);
            }
        }
        DataSetBuilder builder = Algo.create(ALGOKEY).createDataSetBuilder(new RowMeta(new Field[] {
                new Field(FaReportUtils.SOURCEBILLID, DataType.LongType), new Field("voucherids", DataType.StringType)}));
        voucherIds.forEach((billId, ids) -> builder.append(new Object[] {billId, ids}));
        return builder.build();
    }
}
