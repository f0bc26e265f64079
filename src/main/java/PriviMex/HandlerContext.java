package PriviMex;

import java.util.HashMap;
import java.util.Map;

/**
 * Values that the processors of one handler share.
 */
class HandlerContext {
    public final Map<String, Object> values = new HashMap<>();
}
