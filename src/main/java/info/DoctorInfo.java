/*
 * Holds one doctor's seven text fields, set once by the constructor and read back through getters.
 * There are no setters, so an instance does not change after construction.
 */
package info;

/**
 * One doctor of the doctor/index list.
 */
public class DoctorInfo {
    private String id;
    private String logo;
    private String doctor_name;
    private String grade;
    private String department;
    private String phone_number;
    private String introduction;

    /**
     * Seven String parameters in field order; a null is stored and later returned as null.
     */
    public DoctorInfo(String id, String logo, String doctor_name, String grade,
                      String department, String phone_number, String introduction) {
        this.id = id;
        this.logo = logo;
        this.doctor_name = doctor_name;
        this.grade = grade;
        this.department = department;
        this.phone_number = phone_number;
        this.introduction = introduction;
    }

    /**
     * The logo is returned exactly as stored; turning it into an image is left to the caller.
     */
    public String getLogo() {
        return logo;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public String getGrade() {
        return grade;
    }

    public String getDepartment() {
        return department;
    }

    /**
     * The phone_number, dialled by DoctorFragment.
     */
    public String getNum() {
        return phone_number;
    }

    public String getIntroduction() {
        return introduction;
    }
}
