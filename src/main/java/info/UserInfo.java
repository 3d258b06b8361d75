/*
 * Holds seven strings describing the signed-in user, fixed by the constructor and returned
 * unchanged by the getters. With no setters, a changed profile needs a new instance.
 */
package info;

/**
 * The logged-in user as returned by member/login and as kept in the "user_info" preferences.
 */
public class UserInfo {
    private String nick_name;
    private String portrait;
    private String gender;
    private String birthday;
    private String user_id;
    /**
     * sess_id is the session string kept alongside user_id and is returned exactly as stored.
     */
    private String sess_id;
    private String user_checked;

    /**
     * Seven String parameters in field order; the first five match SUserInfo's fields.
     */
    public UserInfo(String nick_name, String portrait, String gender, String birthday,
                    String user_id, String sess_id, String user_checked) {
        this.nick_name = nick_name;
        this.portrait = portrait;
        this.gender = gender;
        this.birthday = birthday;
        this.user_id = user_id;
        this.sess_id = sess_id;
        this.user_checked = user_checked;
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

    public String getUser_id() {
        return user_id;
    }

    public String getSess_id() {
        return sess_id;
    }

    public String getUser_checked() {
        return user_checked;
    }
}
