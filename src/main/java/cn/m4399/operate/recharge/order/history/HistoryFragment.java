/*
 * Lists the stored pay orders, one text row each, and asks OrderHistoryManager to check the
 * abnormal ones. The list is filled once from storage and rebuilt only when the check reports at
 * least one order.
 */
package cn.m4399.operate.recharge.order.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.app.AbsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's orders; the abnormal ones are uploaded and the list is shown again after.
 */
public class HistoryFragment extends AbsFragment {
    private final OrderHistoryManager manager = new OrderHistoryManager();
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflatePage(inflater, container, "m4399_ope_pay_history_fragment", "m4399_ope_pay_history_title");
        list = page.findViewById(ResourceHelper.id("m4399_ope_pay_history_list"));
        // Filled before the check starts, so stored orders appear without waiting for it.
        showOrders();
        // A count of 0 leaves the list as it is.
        manager.checkAbnormalOrders(count -> {
            if (count > 0) {
                showOrders();
            }
        });
        return page;
    }

    private void showOrders() {
        List<String> rows = new ArrayList<>();
        for (HistoryOrder order : manager.getOrders()) {
            // Each row fills the item string with the order number and the numeric status, e.g.
            // status 0 for an abnormal order.
            rows.add(list.getContext().getString(ResourceHelper.string("m4399_ope_pay_history_item"), order.orderNo, order.orderStatus));
        }
        // A new adapter on each call replaces the old rows outright.
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, rows));
    }
}
