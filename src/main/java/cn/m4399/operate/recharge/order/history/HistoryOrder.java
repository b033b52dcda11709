/*
 * One stored order: its fixed number and a status that can change.
 */
package cn.m4399.operate.recharge.order.history;

/**
 * A pay order as the store keeps it.
 */
class HistoryOrder {
    final String orderNo;
    int orderStatus;

    HistoryOrder(String orderNo, int orderStatus) {
        this.orderNo = orderNo;
        this.orderStatus = orderStatus;
    }
}
