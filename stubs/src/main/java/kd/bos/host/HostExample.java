// Stand-in for the host platform: loads the data file named on the command line, sets the request
// context and runs each report plug-in the way the platform would, printing what comes back.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.IQingDataProvider;
import kd.bos.entity.qing.QingData;
import kd.bos.entity.qing.QingMeta;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.InMemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fa.report.formplugin.FaAssetSubsiDiaryTreeFormRptPlugin;
import kd.fi.fa.report.qing.AmortisedCostQingDataProvider;
import kd.fi.fa.report.qing.FaQingAssetRecordDataProvider;
import kd.fi.fa.report.util.CardDepreSplitDimInfoProcessor;
import kd.fi.fa.report.util.FaReportUtils;

public class HostExample {
    public static final String[] F7_FIELDS = {"realcard.headusedept.name", "assetcat.name", "realcard.assetname"};

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "stubs/data.json");
        Map<String, Object> request = InMemoryStore.section("request");
        System.out.println("== card report filter grid");
        for (FormView view : Arrays.asList(openCardReport("fa_rpt_card_tree", Collections.emptyMap()),
                openCardReport("fa_rpt_card_list", (Map<String, Object>) request.get("customParams")))) {
            FilterGrid grid = view.getControl("filtergridap");
            System.out.println(view.getDataEntityType().getName() + ": grid entity " + grid.getEntityNumber()
                    + ", field keys " + grid.getFilterFieldKeys());
        }
        FormView view = openCardReport("fa_rpt_card_list", Collections.emptyMap());
        for (String field : F7_FIELDS) {
            List<QFilter> filters = lookup(view, field);
            String entity = lookupEntity("fa_card_fin", field);
            String lastProp = field.substring(field.lastIndexOf('.') + 1);
            List<Object> rows = new ArrayList<>();
            QueryServiceHelper.query(entity, lastProp, filters.toArray(new QFilter[0])).forEach(r -> rows.add(r.get(lastProp)));
            System.out.println("F7 " + field + ": filters " + filters + " leave " + entity + " " + rows);
        }

        System.out.println("== report utilities");
        ReportQueryParam param = queryParam();
        String serialized = FaReportUtils.toSerializedString(param);
        ReportQueryParam back = (ReportQueryParam) FaReportUtils.fromSerializedString(serialized);
        System.out.println("query parameter serialized to " + serialized.length() + " characters, orgs back: "
                + back.getFilter().getDynamicObjectCollection("q_org").size());
        System.out.println("default accounting org of user orgs " + request.get("userOrgs") + ": "
                + FaReportUtils.getDefaultAcctOrg((List<Long>) request.get("userOrgs")));
        String key = FaReportUtils.getRptCacheKey("page1");
        AppCache.get("fa").put(key, "report rows");
        FaReportUtils.cleanRptCacheKey("page1");
        System.out.println("cache entry " + key + " after clean: " + AppCache.get("fa").get(key, String.class));
        QFilter filter = new QFilter("realcard.number", "=", "RC-002").and(new QFilter("realcard.assetname", "=", "Lathe A"));
        System.out.println("replaced filter: " + FaReportUtils.replaceFilterProperty(filter, "realcard", "detail_entry.realcard"));

        System.out.println("== asset record analysis");
        printQing(new FaQingAssetRecordDataProvider(), openAnalysis(param, assetRecordColumns()), 4);

        System.out.println("== amortised cost analysis");
        printQing(new AmortisedCostQingDataProvider(), openAnalysis(param, amortisedCostColumns()), 10);

        System.out.println("== depreciation split text");
        depreSplitTexts((Long) request.get("depreuse"), (Long) request.get("period"))
                .forEach((card, text) -> System.out.println(card + ": " + text));
    }

    /** Loads the data file and sets the request context from its "request" section. */
    public static void start(String dataFile) throws Exception {
        InMemoryStore.load(dataFile);
        Map<String, Object> request = InMemoryStore.section("request");
        RequestContext.get().setCurrUserId((Long) request.get("userId"));
        RequestContext.get().setOrgId((Long) request.get("orgId"));
    }

    /** Opens a card report with the request's orgs chosen in "q_org" and the plug-in attached. */
    public static FormView openCardReport(String reportEntity, Map<String, Object> customParams) {
        FormShowParameter showParameter = new FormShowParameter();
        customParams.forEach(showParameter::setCustomParam);
        FormView view = new FormView(new MainEntityType(reportEntity, Collections.emptyList()), showParameter);
        DynamicObjectCollection orgs = new DynamicObjectCollection();
        for (DynamicObject org : orgs()) {
            DynamicObject row = new DynamicObject(Collections.emptyMap());
            row.set("fbasedataid_id", org.getLong("id"));
            row.set("fbasedataid", org);
            orgs.add(row);
        }
        view.setValue("q_org", orgs);
        view.addControl("filtergridap", new FilterGrid());
        FaAssetSubsiDiaryTreeFormRptPlugin plugin = new FaAssetSubsiDiaryTreeFormRptPlugin();
        plugin.setView(view);
        plugin.initialize();
        // Only initialize and registerListener run here, one after the other. The platform's form
        // lifecycle also fires other plug-in events, such as those around binding data, and this
        // host never raises them.
        plugin.registerListener(new EventObject(view));
        return view;
    }

    /** Fires the filter grid's before-F7 event for a field and gives the filters it gathered. */
    public static List<QFilter> lookup(FormView view, String field) {
        FilterGrid grid = view.getControl("filtergridap");
        BeforeFilterF7SelectEvent evt = new BeforeFilterF7SelectEvent(grid, field);
        grid.fireBeforeF7Select(evt);
        return evt.getQfilters();
    }

    /** The entity a lookup of a field path lists: the target of the path's last reference. */
    public static String lookupEntity(String entity, String field) {
        String[] path = field.split("\\.");
        for (int i = 0; i < path.length - 1; i++) {
            entity = InMemoryStore.refs(entity).get(path[i]);
        }
        return entity;
    }

    private static DynamicObject[] orgs() {
        Map<String, Object> request = InMemoryStore.section("request");
        return BusinessDataServiceHelper.load("bos_org", "id,name", new QFilter("id", "in", request.get("orgs")).toArray());
    }

    /** The report's query parameter from the request: orgs, period and overdue ranges. */
    public static ReportQueryParam queryParam() {
        Map<String, Object> request = InMemoryStore.section("request");
        FilterInfo filter = new FilterInfo();
        DynamicObjectCollection orgs = new DynamicObjectCollection();
        orgs.addAll(Arrays.asList(orgs()));
        filter.addFilterItem("q_org", orgs);
        filter.addFilterItem("q_period_select", BusinessDataServiceHelper.loadSingleFromCache(request.get("period"), "bd_period"));
        filter.addFilterItem("OVERDUERANGE", request.get("overdueRanges"));
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(filter);
        return param;
    }

    /** Opens a report view holding the query parameter and columns in its page cache; gives its page id. */
    public static String openAnalysis(ReportQueryParam param, List<AbstractReportColumn> columns) {
        FormView view = new FormView(new MainEntityType("fa_rpt", Collections.emptyList()), new FormShowParameter());
        view.put("queryparam", FaReportUtils.toSerializedString(param));
        view.put("columns", FaReportUtils.toSerializedString(new ArrayList<>(columns)));
        String pageId = UUID.randomUUID().toString();
        SessionManager.getCurrent().addView(pageId, view);
        return pageId;
    }

    public static ReportColumn column(String fieldKey, String caption, String refBasedataProp, String displayProp) {
        ReportColumn column = new ReportColumn();
        column.setFieldKey(fieldKey);
        column.setCaption(new LocaleString(caption));
        column.setRefBasedataProp(refBasedataProp);
        column.setDisplayProp(displayProp);
        return column;
    }

    public static List<AbstractReportColumn> assetRecordColumns() {
        return Arrays.asList(column("assetcat", "Asset category", null, null),
                column("addredtype", "Change type", null, null), column("addredmethod", "Change mode", null, null),
                column("realcard_number", "Card number", "realcard", "number"),
                column("realcard_assetname", "Asset name", "realcard", "assetname"),
                column("voucherids", "Voucher ids", null, null), column("vouchernumber", "Vouchers", null, null),
                column("fincard_originalval", "Original value", "fincardid", "originalval"));
    }

    public static List<AbstractReportColumn> amortisedCostColumns() {
        List<AbstractReportColumn> columns = new ArrayList<>();
        columns.add(column("leasecontract", "Lease contract", null, null));
        columns.add(column("leasecontract_name", "Contract name", "leasecontract", "name"));
        for (String field : new String[] {"startnetamount", "monthdepre", "endnetamount", "addupyeardepre",
                "accumdepre", "startleaseliab", "addupyearrent", "addupyearinterest", "accumrent", "accuminterest"}) {
            columns.add(column(field, field, null, null));
        }
        return columns;
    }

    /** Runs getMeta, then reads the rows page by page. */
    public static List<Object[]> printQing(IQingDataProvider provider, String pageId, int pageSize) {
        QingMeta meta = provider.getMeta(pageId);
        for (Field field : meta.getColumns()) {
            System.out.println("column " + field.getKey() + " \"" + field.getName() + "\" type " + field.getFieldType()
                    + (field.isHide() ? " hidden" : ""));
        }
        List<Object[]> rows = new ArrayList<>();
        for (int start = 1; ; start += pageSize) {
            QingData data = provider.getData(pageId, start, pageSize);
            System.out.println("page from row " + start + ": " + data.getRows().size() + " rows");
            if (data.getRows().isEmpty()) {
                return rows;
            }
            data.getRows().forEach(row -> System.out.println("  " + Arrays.toString(row)));
            rows.addAll(data.getRows());
        }
    }

    /** The split text of each fin card, by fin card number. */
    public static Map<String, String> depreSplitTexts(Long depreuse, Long period) {
        DynamicObjectCollection cards = QueryServiceHelper.query("fa_card_fin", "id,number,realcard,org", null);
        Set<Object> realCardIds = new HashSet<>();
        Set<Object> finCardIds = new HashSet<>();
        cards.forEach(card -> {
            realCardIds.add(card.get("realcard"));
            finCardIds.add(card.get("id"));
        });
        CardDepreSplitDimInfoProcessor processor = new CardDepreSplitDimInfoProcessor(depreuse, period);
        processor.setDatas(realCardIds, finCardIds);
        processor.queryDimInfo();
        Map<String, String> texts = new TreeMap<>();
        for (DynamicObject card : cards) {
            texts.put(card.getString("number"), processor.getDepresetUpMsg(card.get("org"), card.get("realcard"), card.get("id")));
        }
        return texts;
    }
}
