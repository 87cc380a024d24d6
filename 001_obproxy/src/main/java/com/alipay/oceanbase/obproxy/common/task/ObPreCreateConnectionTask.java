/*
 * Plain thread, outside the ObTask timing and removal path, that asks an
 * ObServerDataSourceInventory to pre-create data sources for a list of server addresses.
 */
package com.alipay.oceanbase.obproxy.common.task;

import com.alipay.oceanbase.obproxy.data.ObServerAddr;
import com.alipay.oceanbase.obproxy.datasource.ObServerDataSourceInventory;

import java.util.ArrayList;
import java.util.List;

public class ObPreCreateConnectionTask extends Thread {
    private List<ObServerAddr> addrs               = new ArrayList<ObServerAddr>(3);
    private ObServerDataSourceInventory inventory = null;

    public ObPreCreateConnectionTask(List<ObServerAddr> addrs, ObServerDataSourceInventory inventory) {
        // Copies the entries, so later changes to the caller's list do not affect this run; a null
        // list throws NullPointerException.
        this.addrs.addAll(addrs);
        this.inventory = inventory;
    }

    @Override
    public void run() {
        // With a null inventory, run() does nothing.
        if (null != inventory) {
            inventory.preCreateDataSource(addrs);
        }
    }
}
