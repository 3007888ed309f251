/*
 * Checks the depreciation split text that HostExample.depreSplitTexts gives for each financial
 * card, keyed by card number. Each share is a percentage with four decimals followed by
 * dimension-value pairs joined by slashes, and shares are separated by semicolons. A card with no
 * split gives an empty string rather than null.
 */
package kd.fi.fa.report.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostExample;

class CardDepreSplitDimInfoProcessorTest {

    @BeforeEach
    void start() throws Exception {
        HostExample.start("stubs/data.json");
    }

    @Test
    void textComesFromTheSetupElseTheOrgSchemaElseIsEmpty() {
        Map<String, String> texts = HostExample.depreSplitTexts(1L, 202409L);
        // The shares 60 and 40 make up the whole card. Both shares list their pairs in the same
        // order: department, then cost center, then project.
        assertEquals("60.0000% 部门属性-Management/Cost center-CC Admin/Project-Project Alpha;"
                + "40.0000% 部门属性-Production/Cost center-CC Plant/Project-Project Beta", texts.get("FC-001"));
        assertEquals("100.0000% 部门属性-Production/Cost center-CC Plant/Project-Project Alpha", texts.get("FC-003"));
        assertEquals("", texts.get("FC-002"));
        // The same card gives an empty text under the other second argument, so the result depends
        // on that argument and not on the card alone.
        assertEquals("", HostExample.depreSplitTexts(1L, 202312L).get("FC-001"));
    }

    @Test
    void schemaDimensionsMissingFromTheSetupAreAppended() {
        assertEquals("100.0000% 部门属性-Production/Cost center-CC Plant/Project-Project Beta",
                HostExample.depreSplitTexts(1L, 202409L).get("FC-006"));
    }
}
