// Entity for the prepared "district" table: one row per city/district with its province.
package com.draretec.voice.baselib.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

@Entity(nameInDb = "district")
public class District {

    @Id
    @Property(nameInDb = "id")
    private int id;

    @Property(nameInDb = "province_id")
    private int provinceId;

    @Property(nameInDb = "province_name")
    private String provinceName;

    @Property(nameInDb = "name")
    private String name;

    @Generated
    public District(int id, int provinceId, String provinceName, String name) {
        this.id = id;
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        this.name = name;
    }

    @Generated
    public District() {
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProvinceId() {
        return this.provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return this.provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
