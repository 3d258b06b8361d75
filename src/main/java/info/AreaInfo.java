/*
 * Holds one community record as four strings, filled in the order comm_id, comm_name, store_id,
 * is_check by JsonUtil.getAreaInfoList from each element of a JSON array; setters let callers
 * change a field afterwards.
 */
package info;

public class AreaInfo {
    private String comm_id;
    private String comm_name;
    private String store_id;
    private String is_check;

    /**
     * Argument order matches the key order JsonUtil reads, so swapping two parameters would
     * silently swap fields.
     */
    public AreaInfo(String comm_id, String comm_name, String store_id, String is_check) {
        this.comm_id = comm_id;
        this.comm_name = comm_name;
        this.store_id = store_id;
        this.is_check = is_check;

    }

    public String getComm_id() {
        return comm_id;
    }

    public void setComm_id(String comm_id) {
        this.comm_id = comm_id;
    }

    public String getComm_name() {
        return comm_name;
    }

    public void setComm_name(String comm_name) {
        this.comm_name = comm_name;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getIs_check() {
        return is_check;
    }

    public void setIs_check(String is_check) {
        this.is_check = is_check;
    }
}
