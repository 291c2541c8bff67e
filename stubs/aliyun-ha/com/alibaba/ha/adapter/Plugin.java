// A plain stand-in for Aliyun EMAS HA (com.alibaba.ha.adapter), so the project's code runs without the service; not the vendor's code.
package com.alibaba.ha.adapter;

/**
 * Lacks the real crashreporter plugin.
 */
public enum Plugin {
    apm,
    tlog
}
