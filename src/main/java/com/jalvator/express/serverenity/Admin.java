/*
 * Serializable record of an admin account, holding a raw name and phone, masked copies of both, an
 * area code, byte-valued account status and type, an extension string and creation and
 * modification times. The getters and setters do no checks. The getters feed equals, hashCode and
 * toString, which all use the same nine fields. Name and phone are never part of equality, hashing
 * or the printed form. Only the masked copies appear there, so two admins that differ only in raw
 * name or phone compare equal and hash alike.
 */
package com.jalvator.express.serverenity;

import java.io.Serializable;
import java.util.Date;

public class Admin implements Serializable {
    /**
     * Fixed serialization version; changing it makes instances serialized under the old value fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String phone;
    private Integer id;
    private String maskName;

    private String maskPhone;

    private Long plotCode;

    private Byte accountStatus;

    private Byte accountType;

    private String ext;

    private Date createTime;

    private Date modifyTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMaskName() {
        return maskName;
    }

    public void setMaskName(String maskName) {
        this.maskName = maskName;
    }

    public String getMaskPhone() {
        return maskPhone;
    }

    public void setMaskPhone(String maskPhone) {
        this.maskPhone = maskPhone;
    }

    public Long getPlotCode() {
        return plotCode;
    }

    public void setPlotCode(Long plotCode) {
        this.plotCode = plotCode;
    }

    public Byte getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(Byte accountStatus) {
        this.accountStatus = accountStatus;
    }

    public Byte getAccountType() {
        return accountType;
    }

    public void setAccountType(Byte accountType) {
        this.accountType = accountType;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * Identity first, then null, then an exact class match, so an instance of any subclass never
     * equals an Admin. After that, each of the nine fields is compared null-safely: two nulls
     * match, and one null against a value fails. The fields are id, the masked name and phone,
     * area code, status, type, ext and both times.
     */
    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that == null) {
            return false;
        }
        if (getClass() != that.getClass()) {
            return false;
        }
        Admin other = (Admin) that;
        return (this.getId() == null ? other.getId() == null : this.getId().equals(other.getId()))
                && (this.getMaskName() == null ? other.getMaskName() == null : this.getMaskName().equals(other.getMaskName()))
                && (this.getMaskPhone() == null ? other.getMaskPhone() == null : this.getMaskPhone().equals(other.getMaskPhone()))
                && (this.getPlotCode() == null ? other.getPlotCode() == null : this.getPlotCode().equals(other.getPlotCode()))
                && (this.getAccountStatus() == null ? other.getAccountStatus() == null : this.getAccountStatus().equals(other.getAccountStatus()))
                && (this.getAccountType() == null ? other.getAccountType() == null : this.getAccountType().equals(other.getAccountType()))
                && (this.getExt() == null ? other.getExt() == null : this.getExt().equals(other.getExt()))
                && (this.getCreateTime() == null ? other.getCreateTime() == null : this.getCreateTime().equals(other.getCreateTime()))
                && (this.getModifyTime() == null ? other.getModifyTime() == null : this.getModifyTime().equals(other.getModifyTime()));
    }

    /**
     * Folds the same nine fields as equals in the same order, so equal objects always hash equal.
     * A null field adds 0. For example, with id 1 and everything else null, the first step gives
     * 31*1+1 = 32, and each later step only multiplies by 31, wrapping on int overflow.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        result = prime * result + ((getMaskName() == null) ? 0 : getMaskName().hashCode());
        result = prime * result + ((getMaskPhone() == null) ? 0 : getMaskPhone().hashCode());
        result = prime * result + ((getPlotCode() == null) ? 0 : getPlotCode().hashCode());
        result = prime * result + ((getAccountStatus() == null) ? 0 : getAccountStatus().hashCode());
        result = prime * result + ((getAccountType() == null) ? 0 : getAccountType().hashCode());
        result = prime * result + ((getExt() == null) ? 0 : getExt().hashCode());
        result = prime * result + ((getCreateTime() == null) ? 0 : getCreateTime().hashCode());
        result = prime * result + ((getModifyTime() == null) ? 0 : getModifyTime().hashCode());
        return result;
    }

    /**
     * Prints the class name, the hash and the equality fields, followed by the serialVersionUID
     * constant, inside square brackets.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(" [");
        sb.append("Hash = ").append(hashCode());
        sb.append(", id=").append(id);
        // The masked name is printed under the label cusName and the masked phone under the label
        // phone, so log output never shows the raw values.
        sb.append(", cusName=").append(maskName);
        sb.append(", phone=").append(maskPhone);
        sb.append(", plotCode=").append(plotCode);
        sb.append(", accountStatus=").append(accountStatus);
        sb.append(", accountType=").append(accountType);
        sb.append(", ext=").append(ext);
        sb.append(", createTime=").append(createTime);
        sb.append(", modifyTime=").append(modifyTime);
        sb.append(", serialVersionUID=").append(serialVersionUID);
        sb.append("]");
        return sb.toString();
    }
}
