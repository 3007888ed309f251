/*
 * Reads the current request's context.
 */
package kd.fi.fa.common.util;

import kd.bos.context.RequestContext;

public class ContextUtil {

    public static Long getUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
