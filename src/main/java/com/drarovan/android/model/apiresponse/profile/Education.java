/*
 * Plain holder for one education entry of a profile: a type, a degree, a university and a from/to
 * year pair, all kept as strings, plus a delete-mode flag.
 */
package com.drarovan.android.model.apiresponse.profile;

public class Education {
    /**
     * The field initializers give every string an empty default, so an instance made with the
     * implicit constructor, by Gson or by code, starts with no null text.
     */
    private String educationType = "";

    private String degree = "";
    private String university = "";
    private String fromYear = "";
    private String toYear = "";
    private boolean isDeleteMode;

    public String getDegree() {
        return degree;
    }

    public String getEducationType() {
        return educationType;
    }

    public String getFromYear() {
        return fromYear;
    }

    public String getToYear() {
        return toYear;
    }

    public String getUniversity() {
        return university;
    }

    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setDeleteMode(boolean deleteMode) {
        isDeleteMode = deleteMode;
    }

    public void setEducationType(String educationType) {
        this.educationType = educationType;
    }

    public void setFromYear(String fromYear) {
        this.fromYear = fromYear;
    }

    public void setToYear(String toYear) {
        this.toYear = toYear;
    }

    public void setUniversity(String university) {
        this.university = university;
    }
}
