/*
 * One contact: a name, the two further name strings namePy and firstCharPy, and any number of
 * phone numbers.
 */
package com.meltalia.duanqu.data;

import java.util.ArrayList;
import java.util.List;

public class ContactInfo {
    private String name;
    private String namePy;
    private String firstCharPy;
    /**
     * The list is final and starts empty, and the getter returns it live, so callers add numbers
     * through getPhoneNumbers() and never see null.
     */
    private final List<String> phoneNumbers = new ArrayList<String>();

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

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
