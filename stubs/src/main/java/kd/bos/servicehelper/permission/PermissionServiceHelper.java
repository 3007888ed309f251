// Stand-in for the host platform's permission server: the data rule that the data file's
// "datarules" section sets for a user, entity and property, or null when there is none.
package kd.bos.servicehelper.permission;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.orm.InMemoryStore;
import kd.bos.orm.query.QFilter;

public class PermissionServiceHelper {
    @SuppressWarnings("unchecked")
    public static QFilter getDataRuleForBdProp(long userId, String appId, String entity, String property) {
        List<Map<String, Object>> rules = InMemoryStore.section("datarules");
        for (Map<String, Object> rule : rules == null ? Collections.<Map<String, Object>>emptyList() : rules) {
            if (InMemoryStore.same(rule.get("user"), userId) && entity.equals(rule.get("entity"))
                    && property.equals(rule.get("property"))) {
                List<Object> filter = (List<Object>) rule.get("filter");
                return new QFilter((String) filter.get(0), (String) filter.get(1), filter.get(2));
            }
        }
        return null;
    }
}
