/*
 * Groups the three parts of one order as JsonUtil.getOrderDetailed reads them: the order header,
 * its goods lines and the ExtmInfo block with consignee and shipping fields. The parser builds it
 * only after all three parse, so an instance from there never has a partly read goods list.
 */
package info;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetailedInfo implements Serializable {
    private OrderInfo orderInfo;
    private ArrayList<OrderGoodsInfo> list;
    private ExtmInfo info;

    public OrderDetailedInfo(OrderInfo orderInfo, ArrayList<OrderGoodsInfo> list, ExtmInfo info) {
        this.orderInfo = orderInfo;
        this.list = list;
        this.info = info;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public ArrayList<OrderGoodsInfo> getList() {
        return list;
    }

    public void setList(ArrayList<OrderGoodsInfo> list) {
        this.list = list;
    }

    public ExtmInfo getInfo() {
        return info;
    }

    public void setInfo(ExtmInfo info) {
        this.info = info;
    }
}
