// Stand-in for the host platform's base data control server: base data may be used by the orgs
// that created it.
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entity, List<Long> orgIds, Boolean includeSelf) {
        return new QFilter("createorg", "in", orgIds);
    }
}
