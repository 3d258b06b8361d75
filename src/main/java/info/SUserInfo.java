/*
 * Holds five profile strings fixed at construction. Unlike UserInfo it has no sess_id or
 * user_checked field, and user_id has no getter.
 */
package info;

/**
 * The member's profile from member/member_info, compared with the stored UserInfo.
 */
public class SUserInfo {
    private String nick_name;
    private String portrait;
    private String gender;
    private String birthday;
    private String user_id;

    /**
     * Five String parameters in field order; nulls are kept as given.
     */
    public SUserInfo(String nick_name, String portrait, String gender, String birthday,
                     String user_id) {
        this.nick_name = nick_name;
        this.portrait = portrait;
        this.gender = gender;
        this.birthday = birthday;
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }
}
