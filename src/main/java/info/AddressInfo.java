/*
 * Holds one delivery address as eight strings. The constructor stores them as given and the
 * getters return them unchanged, with no parsing, trimming or null checks, so a null argument
 * stays null.
 */
package info;

import java.io.Serializable;

/**
 * One delivery address of the user. Serializable because it travels in the "list" and "info"
 * extras.
 */
public class AddressInfo implements Serializable {
    /**
     * Identifiers are kept as text rather than numbers, so they are compared with equals() and
     * keep any leading zeros they arrive with.
     */
    private String addr_id;
    private String user_id;
    private String consignee;
    private String address;
    private String phone_mob;
    private String comm_id;
    private String is_default;
    private String comm_name;

    /**
     * The parameters follow the field order. Since every one is a String, two swapped arguments
     * compile without error and quietly exchange the values.
     */
    public AddressInfo(String addr_id, String user_id, String consignee, String address,
                       String phone_mob, String comm_id, String is_default, String comm_name) {
        this.addr_id = addr_id;
        this.user_id = user_id;
        this.consignee = consignee;
        this.address = address;
        this.phone_mob = phone_mob;
        this.comm_id = comm_id;
        this.is_default = is_default;
        this.comm_name = comm_name;
    }

    public String getAddr_id() {
        return addr_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone_mob() {
        return phone_mob;
    }

    public String getComm_id() {
        return comm_id;
    }

    public String getComm_name() {
        return comm_name;
    }
}
