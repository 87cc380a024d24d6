/*
 * Two replica states, merging or not, used as one dimension of ObRouteCommand.
 */
package com.alipay.oceanbase.obproxy.route;

enum ObReplicStatusEnum {
    MERGING, UNMERGING;
}
