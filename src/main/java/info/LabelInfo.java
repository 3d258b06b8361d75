/*
 * Holds one label's id, name and order as strings fixed at construction; only the name is read
 * back.
 */
package info;

/**
 * One review label offered when assessing an order.
 */
public class LabelInfo {
    private String label_id;
    private String label_name;
    private String label_order;

    public LabelInfo(String label_id, String label_name, String label_order) {
        this.label_id = label_id;
        this.label_name = label_name;
        this.label_order = label_order;
    }

    public String getLabel_name() {
        return label_name;
    }
}
