package com.meltalia.duanqu.data;

public class ContactInfo {
    private String name;
    private String namePy;
    private String firstCharPy;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamePy() {
        return namePy;
    }

    public void setNamePy(String namePy) {
        this.namePy = namePy;
    }

    public String getFirstCharPy() {
        return firstCharPy;
    }

    public void setFirstCharPy(String firstCharPy) {
        this.firstCharPy = firstCharPy;
    }
}
