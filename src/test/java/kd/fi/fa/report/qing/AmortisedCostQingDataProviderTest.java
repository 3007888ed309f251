/*
 * Tests the amortised cost analysis on stub contracts. The first test drives the pivot provider
 * through metadata and one data page and checks the depreciation, lease formula and undue rent
 * figures it fills. The others call FaAmortisedCostRptHelper directly. One checks each range's
 * bounds for contract 71 in period 202406. The other checks that year-to-date rent for contract 72
 * counts from the year's start and appears only when asked for. Periods come from the stub cache
 * by id.
 */
package kd.fi.fa.report.qing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.qing.QingData;
import kd.bos.host.HostExample;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.fa.business.lease.rpt.FaAmortisedCostRptHelper;

class AmortisedCostQingDataProviderTest {

    @BeforeEach
    void start() throws Exception {
        HostExample.start("stubs/data.json");
    }

    @Test
    void analysisFillsUseRightFormulaAndRangeFiguresOfStartedContracts() {
        String pageId = HostExample.openAnalysis(HostExample.queryParam(), HostExample.amortisedCostColumns());
        AmortisedCostQingDataProvider provider = new AmortisedCostQingDataProvider();
        provider.getMeta(pageId);
        QingData data = provider.getData(pageId, 1, 100);
        Map<String, Integer> index = data.getDataindex();
        // Only two contracts in the stub data have started by the chosen period's end.
        assertEquals(2, data.getRows().size());
        Object[] office = data.getRows().get(0);
        assertEquals("LC-001", office[index.get("number")]);
        // The start and end net amounts differ by 2240.67, the card's depreciation for the month.
        // The three ranges together hold 105000 of undue rent.
        assertAmounts(office, index, "startnetamount", "89626.70", "endnetamount", "87386.03", "accumdepre", "20166.03",
                "startleaseliab", "95240.86", "accumrent", "15000", "0-1", "30000", "1-3", "60000", "3-", "15000");
        Object[] store = data.getRows().get(1);
        assertEquals("LC-002", store[index.get("number")]);
        // Contract LC-002 has no rent due more than three years after the period end, so its "3-"
        // range is 0.
        assertAmounts(store, index, "accumrent", "24000", "addupyearrent", "12000", "3-", "0");
    }

    @Test
    void rangesTakeRentDueAfterTheLowerBoundUpToTheUpperBound() {
        Map<String, BigDecimal> ranges = FaAmortisedCostRptHelper.getRangeData(Arrays.asList(1L),
                Collections.singleton(71L), period(202406L), Arrays.asList("0-1", "1-3", "3-"));
        // The expected values are compared with compareTo, so a different scale, such as 30000.00,
        // still passes.
        assertEquals(0, new BigDecimal("30000").compareTo(ranges.get("71_split_0-1")));
        assertEquals(0, new BigDecimal("60000").compareTo(ranges.get("71_split_1-3")));
        assertEquals(0, new BigDecimal("15000").compareTo(ranges.get("71_split_3-")));
    }

    @Test
    void yearToDateFiguresStartAtTheYearAndOnlyWhenAsked() {
        DataSetBuilder builder = Algo.create("test").createDataSetBuilder(new RowMeta(new Field[] {
                new Field("leasecontract", DataType.LongType), new Field("masterid", DataType.LongType)}));
        List<Row> rows = new ArrayList<>();
        // getFormCalData reads only leasecontract from the rows. The key prefix "72_" comes from
        // the loaded contract's masterid.
        builder.append(new Object[] {72L, 72L}).build().forEach(rows::add);
        Map<String, Object> figures = FaAmortisedCostRptHelper.getFormCalData(Arrays.asList(2L), period(202409L), rows, true);
        assertEquals(0, new BigDecimal("24000").compareTo((BigDecimal) figures.get("72_split_accumrent")));
        assertEquals(0, new BigDecimal("12000").compareTo((BigDecimal) figures.get("72_split_addupyearrent")));
        // With false, the year keys are absent rather than zero.
        assertFalse(FaAmortisedCostRptHelper.getFormCalData(Arrays.asList(2L), period(202409L), rows, false)
                .containsKey("72_split_addupyearrent"));
    }

    private static DynamicObject period(Long id) {
        return BusinessDataServiceHelper.loadSingleFromCache(id, "bd_period");
    }

    private static void assertAmounts(Object[] row, Map<String, Integer> index, String... fieldsAndAmounts) {
        for (int i = 0; i < fieldsAndAmounts.length; i += 2) {
            // Each value is parsed from its text and compared by compareTo, with the field name as
            // the failure message.
            BigDecimal actual = new BigDecimal(row[index.get(fieldsAndAmounts[i])].toString());
            assertEquals(0, new BigDecimal(fieldsAndAmounts[i + 1]).compareTo(actual), fieldsAndAmounts[i]);
        }
    }
}
