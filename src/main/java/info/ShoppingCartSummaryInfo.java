package info;

/**
 * The cart totals returned by cart/add and cart/get_cart_sub.
 */
public class ShoppingCartSummaryInfo {
    private String quantity;
    private String amount;

    public ShoppingCartSummaryInfo(String quantity, String amount) {
        this.quantity = quantity;
        this.amount = amount;
    }

    public String getQuantity() {
        return quantity;
    }
}
