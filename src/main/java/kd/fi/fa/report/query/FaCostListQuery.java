/*
 * Lists the lease contracts of the amortised cost analysis: those of the orgs chosen in "q_org"
 * that have started by the end of the period chosen in "q_period_select". Also adds to the
 * report's columns the group of undue rent columns, one per range chosen in "OVERDUERANGE".
 */
package kd.fi.fa.report.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FaCostListQuery {
    private static final String ALGOKEY = "FaCostListQuery";
    private static final String UNDUE_GROUP = "undue_group";

    /** Fields leasecontract (the contract id), masterid and the other fields. */
    public DataSet query(ReportQueryParam param, List<String> otherFields) {
        FilterInfo filter = param.getFilter();
        List<Long> orgIds = filter.getDynamicObjectCollection("q_org").stream()
                .map(v -> v.getLong("id")).collect(Collectors.toList());
        Date periodEnd = filter.getDynamicObject("q_period_select").getDate("enddate");
        List<String> fields = new ArrayList<>(Arrays.asList("id leasecontract", "masterid"));
        fields.addAll(otherFields);
        return QueryServiceHelper.queryDataSet(ALGOKEY, "fa_lease_contract", String.join(",", fields),
                new QFilter[] {new QFilter("org", QCP.in, orgIds), new QFilter("leasestartdate", "<=", periodEnd)}, null);
    }

    /**
     * The columns with a fresh "undue_group" group at the end: one amount column per chosen range,
     * whose field key and caption are the range text, such as "1-3".
     */
    @SuppressWarnings("unchecked")
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns, ReportQueryParam param) {
        List<AbstractReportColumn> result = new ArrayList<>(columns);
        result.removeIf(c -> UNDUE_GROUP.equals(c.getFieldKey()));
        ReportColumnGroup group = new ReportColumnGroup();
        group.setFieldKey(UNDUE_GROUP);
        group.setCaption(new LocaleString(ResManager.loadKDString("未到期租金", "FaCostListQuery_0", "fi-fa-report")));
        for (String range : (List<String>) param.getFilter().getFilterItem("OVERDUERANGE").getValue()) {
            ReportColumn column = new ReportColumn();
            column.setFieldKey(range);
            column.setCaption(new LocaleString(range));
            column.setFieldType(ReportColumn.TYPE_AMOUNT);
            group.getChildren().add(column);
        }
        result.add(group);
        return result;
    }
}
