package com.alipay.oceanbase.obproxy.data;

/**
 * Life cycle of a cached route entry: BUILDING while first fetched, AVAIL when usable, DIRTY when
 * it must be refetched, UPDATING while one thread refetches it, DELETED when dropped.
 */
public enum ObRouteEntryState {
    BUILDING, AVAIL, DIRTY, UPDATING, DELETED
}
