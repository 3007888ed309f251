/*
 * Configures the advanced filter grid of a fixed-asset card report over the "fa_card_fin" entity
 * and narrows the lookup lists that grid offers. The default filter fields depend on the report's
 * own entity: four fields when it is "fa_rpt_card_tree", a longer list otherwise. Fields from
 * custom form parameters are added on top. initialize sets up the grid. registerListener attaches
 * a before-F7 hook that adds query filters for three fields: use department, asset category and
 * asset name.
 */
package kd.fi.fa.report.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.fa.common.util.ContextUtil;
import kd.fi.fa.report.util.FaReportUtils;

public class FaAssetSubsiDiaryTreeFormRptPlugin extends AbstractReportFormPlugin {
    /**
     * True only when the model's entity is "fa_rpt_card_tree".
     */
    private boolean isTreeReport() {
        String name = this.getModel().getDataEntityType().getName();
        if ("fa_rpt_card_tree".equals(name)) {
            return true;
        }
        return false;
    }

    @Override
    public void initialize() {
        super.initialize();
        // The entity number is set before the field keys, because the keys are property paths on
        // "fa_card_fin".
        FilterGrid filterGrid = this.getControl("filtergridap");
        filterGrid.setEntityNumber("fa_card_fin");
        setAdvancedFilterFields(filterGrid);
        addItemClickListeners("toolbarap");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        FilterGrid filterGrid = this.getControl("filtergridap");
        // Every F7 lookup opened from the filter grid passes through beforeDeptSelect, which adds
        // filters only for the three fields it recognises.
        filterGrid.addBeforeF7SelectListener(evt -> beforeDeptSelect(evt));
    }

    // 输入数据过滤
    private void beforeDeptSelect(BeforeFilterF7SelectEvent evt) {
        // Filters are added to the event's own list, so they narrow the lookup that is about to
        // open.
        List<QFilter> filters = evt.getQfilters();
        IDataModel model = getModel();
        // Holds the orgs chosen in the "q_org" filter; only the category and asset-name branches
        // use it.
        DynamicObjectCollection org = (DynamicObjectCollection)model.getValue("q_org");
        if (evt.getFieldName().equals("realcard.headusedept.name")) {
            //使用部门数据权限
            QFilter headUseDeptQFilter = PermissionServiceHelper.getDataRuleForBdProp(ContextUtil.getUserId(), "fa", "fa_card_real", "headusedept");
            // A null rule means the user has no data restriction on use departments, so the lookup
            // is left unfiltered.
            if (headUseDeptQFilter != null) {
                filters.add(headUseDeptQFilter);
            }
        } else if (evt.getFieldName().equals("assetcat.name")) {
            // Each org id is read from the "fbasedataid_id" property of its row in the
            // multi-select collection.
            List<Long> orgIds = org.stream().map(v -> v.getLong("fbasedataid_id")).collect(Collectors.toList());
            filters.add(FaReportUtils.getAssetCateFilter(orgIds));
        } else if ("realcard.assetname".equals(evt.getFieldName())) {
            List<Long> orgIds = org.stream().map(v -> v.getLong("fbasedataid_id")).collect(Collectors.toList());
            filters.add(new QFilter("org", "in", orgIds));
        }
    }


    private void setAdvancedFilterFields(FilterGrid filterGrid) {
        // A set keeps each key once when a custom parameter repeats a default field; the final
        // list follows hash order, not insertion order.
        Set<String> filterFieldSet = new HashSet<>(16);
        if (isTreeReport()) {
            filterFieldSet.add("assetcat.name");
            filterFieldSet.add("realcard.headusedept.name");
            filterFieldSet.add("realcard.sourceflag");
            filterFieldSet.add("realcard.usestatus.name");
        } else {
            filterFieldSet.add("assetcat.name");
            filterFieldSet.add("number");
            filterFieldSet.add("realcard.assetname");
            filterFieldSet.add("realcard.originmethod.name");
            filterFieldSet.add("realcard.supplier.name");
            filterFieldSet.add("realcard.storeplace.name");
            filterFieldSet.add("realcard.usestatus.name");
            filterFieldSet.add("realcard.headusedept.name");
            filterFieldSet.add("realcard.mgtdept.name");
            filterFieldSet.add("realcard.headuseperson.name");
            filterFieldSet.add("depremethod.name");
            filterFieldSet.add("realcard.sourceflag");
        }
        // Custom parameters can add fields, e.g. a key "filtergridap_extra" with value "a.name, b"
        // adds "a.name" and "b" after splitting on commas and trimming.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String keyLike = "filtergridap";
        Set<String> mapValueSet = getMapValueSetByLikeKey(customParams, keyLike);
        if (mapValueSet.size() > 0) {
            for (String value : mapValueSet) {
                Arrays.stream(value.split(",")).forEach(v -> filterFieldSet.add(v.trim()));
            }
        }
        filterGrid.setFilterFieldKeys(new ArrayList<>(filterFieldSet));
    }

    /**
     * Collects the values of all entries whose key contains keyLike as a substring; each such
     * value must be a String or the cast fails, and a null or empty map gives an empty set.
     */
    private Set<String> getMapValueSetByLikeKey(Map<String, Object> map, String keyLike) {
        if (map == null || map.isEmpty()) {
            return Collections.emptySet();
        }
        Set<String> set = new HashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getKey().contains(keyLike)) {
                set.add((String)entry.getValue());
            }
        }
        return set;
    }

}
