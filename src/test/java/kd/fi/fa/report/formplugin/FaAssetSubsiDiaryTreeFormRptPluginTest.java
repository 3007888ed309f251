/*
 * Tests the filter grids of the card reports opened by the host on stub data. They check which
 * fields the tree report offers, and that the list report's field count grows with a
 * "filtergridap_extra" parameter but not with a "toolbar_extra" one. They also check the values
 * the grid's lookups yield for the current user and that none are left after switching to user
 * 200. The host is started again from stubs/data.json before each test.
 */
package kd.fi.fa.report.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.control.FilterGrid;
import kd.bos.host.HostExample;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class FaAssetSubsiDiaryTreeFormRptPluginTest {

    @BeforeEach
    void start() throws Exception {
        HostExample.start("stubs/data.json");
    }

    @Test
    void treeReportOffersFourFieldsOthersTwelvePlusCustomParams() {
        FilterGrid tree = HostExample.openCardReport("fa_rpt_card_tree", Collections.emptyMap()).getControl("filtergridap");
        // The tree report's grid filters fin cards and offers exactly these four keys, whatever
        // their order.
        assertEquals("fa_card_fin", tree.getEntityNumber());
        assertEquals(new HashSet<>(Arrays.asList("assetcat.name", "realcard.headusedept.name", "realcard.sourceflag",
                "realcard.usestatus.name")), new HashSet<>(tree.getFilterFieldKeys()));

        FilterGrid list = HostExample.openCardReport("fa_rpt_card_list",
                Collections.singletonMap("filtergridap_extra", "realcard.unit.name, number")).getControl("filtergridap");
        // Against the 12 keys counted at 631, the two extra entries add only one key, and
        // realcard.unit.name is among the keys.
        assertEquals(13, list.getFilterFieldKeys().size());
        assertTrue(list.getFilterFieldKeys().contains("realcard.unit.name"));

        FilterGrid other = HostExample.openCardReport("fa_rpt_card_list",
                Collections.singletonMap("toolbar_extra", "realcard.unit.name")).getControl("filtergridap");
        assertEquals(12, other.getFilterFieldKeys().size());
    }

    @Test
    void lookupsAreNarrowedByDataRuleBaseDataAndChosenOrgs() {
        FormView view = HostExample.openCardReport("fa_rpt_card_list", Collections.emptyMap());
        assertEquals(Arrays.asList("Finance Dept"), lookup(view, "realcard.headusedept.name"));
        assertEquals(Arrays.asList("Buildings", "Office buildings", "Machinery", "Lathes", "Furniture"),
                lookup(view, "assetcat.name"));
        assertEquals(Arrays.asList("Head office", "Lathe A", "Lathe B", "Leased office", "Lathe C", "Leased store"),
                lookup(view, "realcard.assetname"));
        // Here "number" yields no lookup filters at all.
        assertTrue(HostExample.lookup(view, "number").isEmpty());

        // The view stays open while the user changes, so the lookup reads the user from the
        // request context when it is called.
        RequestContext.get().setCurrUserId(200L);
        assertTrue(HostExample.lookup(view, "realcard.headusedept.name").isEmpty());
    }

    private List<Object> lookup(FormView view, String field) {
        List<QFilter> filters = HostExample.lookup(view, field);
        // The property read is the path's last segment, e.g. "name" for
        // "realcard.headusedept.name". The values keep the order in which the query returns them,
        // so the expected lists depend on the stub data's order.
        String prop = field.substring(field.lastIndexOf('.') + 1);
        List<Object> values = new ArrayList<>();
        QueryServiceHelper.query(HostExample.lookupEntity("fa_card_fin", field), prop, filters.toArray(new QFilter[0]))
                .forEach(row -> values.add(row.get(prop)));
        return values;
    }
}
