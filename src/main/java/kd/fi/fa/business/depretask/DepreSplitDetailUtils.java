/*
 * Reads depreciation split schemas. A schema lists, in order, the dimensions an org splits its
 * depreciation by: each a dimension type (base data of an entity, or assistant data of a group)
 * and the fin-card field path that holds the card's value for it.
 */
package kd.fi.fa.business.depretask;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DepreSplitDetailUtils {

    /**
     * The org's audited split schema for the depreciation use, as dimension type to fin-card field
     * path in schema order; empty when the org has none.
     */
    public static Map<DynamicObject, String> queryDepreSplitSchema(long orgId, long depreuse) {
        Map<DynamicObject, String> schemaMap = new LinkedHashMap<>();
        DynamicObject schema = BusinessDataServiceHelper.loadSingle("fa_depresplitschema",
                "entryentity.dimtype, entryentity.cardfield", new QFilter[] {
                        new QFilter("org", "=", orgId),
                        new QFilter("depreuse", "=", depreuse),
                        new QFilter("status", "=", "C")
                });
        if (schema != null) {
            for (DynamicObject entry : schema.getDynamicObjectCollection("entryentity")) {
                schemaMap.put(entry.getDynamicObject("dimtype"), entry.getString("cardfield"));
            }
        }
        return schemaMap;
    }
}
