/*
 * Checks the asset record analysis end to end: before each test the host is started from the
 * fixture file, then one test opens an analysis page and reads its rows through
 * FaQingAssetRecordDataProvider, while the other calls FaAssetRecordListQuery directly with an
 * extra grid filter. The provider test calls getMeta before getData on the same page id and keeps
 * that order. QingData rows are plain arrays, so every assertion finds a value through the
 * key-to-position map from getDataindex rather than by a fixed column number.
 */
package kd.fi.fa.report.qing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.qing.QingData;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.host.HostExample;
import kd.bos.orm.query.QFilter;
import kd.fi.fa.report.query.FaAssetRecordListQuery;

class FaQingAssetRecordDataProviderTest {

    @BeforeEach
    void start() throws Exception {
        // Runs before every test, so each test starts the host again with the same fixture file.
        HostExample.start("stubs/data.json");
    }

    @Test
    void analysisShowsCategoryLevelsChangeTypesAndVoucherNumbers() {
        String pageId = HostExample.openAnalysis(HostExample.queryParam(), HostExample.assetRecordColumns());
        FaQingAssetRecordDataProvider provider = new FaQingAssetRecordDataProvider();
        provider.getMeta(pageId);
        QingData data = provider.getData(pageId, 1, 100);
        Map<String, Integer> index = data.getDataindex();
        // Row 6 is a reduction whose vouchers come back as one comma-joined text. Row 3 has a
        // category with only a first level, so its second level column holds null and not an empty
        // string.
        assertEquals(7, data.getRows().size());
        Object[] reduction = data.getRows().get(6);
        assertEquals("Scrap", reduction[index.get("addredmethodname")]);
        assertEquals("Reduction", reduction[index.get("typename")]);
        assertEquals("V-0002,V-0003", reduction[index.get("vouchernumber")]);
        assertEquals("Machinery", reduction[index.get("assetcat_level1")]);
        assertEquals("Lathes", reduction[index.get("assetcat_level2")]);
        Object[] levelOne = data.getRows().get(3);
        assertEquals("RC-005", levelOne[index.get("realcard.number")]);
        assertEquals("Buildings", levelOne[index.get("assetcat_level1")]);
        assertNull(levelOne[index.get("assetcat_level2")]);

        // The assertions read the page arguments as a 1-based start row and a page size. With
        // seven rows, a page starting at row 7 with size 5 covers rows 7 to 11, and only row 7
        // exists. A page starting at row 8 finds no rows.
        assertEquals(1, provider.getData(pageId, 7, 5).getRows().size());
        assertTrue(provider.getData(pageId, 8, 5).getRows().isEmpty());
    }

    @Test
    void queryGivesAdditionAndReductionRowsUnderAGridCondition() {
        ReportQueryParam param = HostExample.queryParam();
        // The filter is added to the param's own custom filter list. The last check in this test
        // expects query to leave that filter on its original property instead of rewriting it in
        // place.
        param.getCustomFilter().add(new QFilter("realcard.assetname", "=", "Lathe A"));
        List<Row> rows = rows(new FaAssetRecordListQuery().query(param,
                Collections.singleton("realcard.number"), Boolean.FALSE, Boolean.TRUE));
        assertEquals(2, rows.size());
        // Both rows belong to fincardid 52. The addition has no voucher ids, while the reduction
        // has the comma-joined ids 82,83, the form that FaReportUtils.collectVchNumberFromDatas
        // turns into voucher numbers.
        assertEquals(Arrays.asList("Purchase", 52L, "RC-002", null), Arrays.asList(rows.get(0).get("addredmethodname"),
                rows.get(0).get("fincardid"), rows.get(0).get("realcard.number"), rows.get(0).get("voucherids")));
        assertEquals(Arrays.asList("Scrap", 52L, "RC-002", "82,83"), Arrays.asList(rows.get(1).get("addredmethodname"),
                rows.get(1).get("fincardid"), rows.get(1).get("realcard.number"), rows.get(1).get("voucherids")));
        assertEquals("realcard.assetname", param.getCustomFilter().get(0).getProperty());

        List<Row> additions = rows(new FaAssetRecordListQuery().query(param,
                Collections.emptySet(), Boolean.TRUE, Boolean.FALSE));
        assertEquals(1, additions.size());
        assertNull(additions.get(0).get("voucherids"));
    }

    /**
     * Copies the data set into a list through forEach so that rows can be read by index. The data
     * set is walked only once here.
     */
    private static List<Row> rows(DataSet dataSet) {
        List<Row> rows = new ArrayList<>();
        dataSet.forEach(rows::add);
        return rows;
    }
}
