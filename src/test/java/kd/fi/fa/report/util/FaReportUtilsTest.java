/*
 * Exercises FaReportUtils against the host started from the fixture, with each test building its
 * own input in code. Shared state carries across tests. RequestContext.get returns one static
 * object, so an org id set in one test remains until another test sets it. AppCache keeps one
 * static map per application name, so entries put in one test outlive it.
 */
package kd.fi.fa.report.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.cache.AppCache;
import kd.bos.host.HostExample;
import kd.bos.orm.query.QFilter;

class FaReportUtilsTest {

    @BeforeEach
    void start() throws Exception {
        HostExample.start("stubs/data.json");
    }

    @Test
    void defaultOrgIsTheLoginOrgWhenAllowedElseTheFirst() {
        // With login org 2 and allowed orgs [1, 2], the login org is returned. With login org 9,
        // which is not in [5, 7], the first element 5 is returned. An empty list gives null.
        RequestContext.get().setOrgId(2L);
        assertEquals(2L, FaReportUtils.getDefaultAcctOrg(Arrays.asList(1L, 2L)));
        RequestContext.get().setOrgId(9L);
        assertEquals(5L, FaReportUtils.getDefaultAcctOrg(Arrays.asList(5L, 7L)));
        assertNull(FaReportUtils.getDefaultAcctOrg(Collections.emptyList()));
    }

    @Test
    void replaceFilterPropertyRenamesNestedFiltersButNotAPrefixedOne() {
        QFilter inner = new QFilter("realcard.assetname", "=", "Lathe A");
        // The tree is realcard.number AND (assetcat OR realcard.assetname). The rename reaches
        // into the nested OR branch, but it leaves assetcat alone because that property is not
        // under realcard.
        QFilter filter = new QFilter("realcard.number", "=", "RC-002").and(new QFilter("assetcat", "=", 24L).or(inner));
        // The same filter object comes back, so the rename changes the caller's filter in place
        // and does not return a copy.
        assertSame(filter, FaReportUtils.replaceFilterProperty(filter, "realcard", "detail_entry.realcard"));
        assertEquals("detail_entry.realcard.number", filter.getProperty());
        assertEquals("assetcat", filter.getNests(true).get(0).getFilter().getProperty());
        assertEquals("detail_entry.realcard.assetname", inner.getProperty());

        // A property that already carries the new prefix must keep it exactly once, not gain a
        // second detail_entry in front.
        QFilter prefixed = new QFilter("detail_entry.realcard.number", "=", "RC-002");
        FaReportUtils.replaceFilterProperty(prefixed, "realcard", "detail_entry.realcard");
        assertEquals("detail_entry.realcard.number", prefixed.getProperty());
    }

    @Test
    void cleanRptCacheKeyRemovesTheEntryOfThatPage() {
        // Both keys come from getRptCacheKey, so the test does not depend on the key format. The
        // p2 entry checks that cleaning one page leaves other pages' entries in place.
        AppCache.get("fa").put(FaReportUtils.getRptCacheKey("p1"), "rows");
        AppCache.get("fa").put(FaReportUtils.getRptCacheKey("p2"), "rows");
        FaReportUtils.cleanRptCacheKey("p1");
        assertNull(AppCache.get("fa").get(FaReportUtils.getRptCacheKey("p1"), String.class));
        assertEquals("rows", AppCache.get("fa").get(FaReportUtils.getRptCacheKey("p2"), String.class));
    }

    @Test
    void voucherNumbersAreMappedFromCommaJoinedIds() {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        // The empty string gives no ids. Id 82 appears in two rows but gives one map entry. Id 99
        // is read but gets no entry in the result.
        for (String ids : new String[] {"81,82", "", "82,99"}) {
            rows.add(new DynamicObject(Collections.singletonMap("voucherids", ids)));
        }
        Map<Long, String> expected = new HashMap<>();
        expected.put(81L, "V-0001");
        expected.put(82L, "V-0002");
        assertEquals(expected, FaReportUtils.collectVchNumberFromDatas("voucherids", rows));
    }
}
