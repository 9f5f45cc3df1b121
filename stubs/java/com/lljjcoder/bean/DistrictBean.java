// Stand-in for CityPicker's DistrictBean: a district; its string form is its name.
package com.lljjcoder.bean;

public class DistrictBean {
    public final String name;

    public DistrictBean(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
