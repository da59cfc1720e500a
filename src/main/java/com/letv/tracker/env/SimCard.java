/*
 * Describes one SIM card as strings: IMEI, IMSI, number, operator and network type. The enum
 * setters store the constant's name. The IMEI, IMSI and number getters return "" instead of null,
 * while the operator and network type getters can return null. clone provides the copies that
 * Phone hands out.
 */
package com.letv.tracker.env;

public class SimCard implements Cloneable {
    /**
     * IMEI starts as "" rather than null, so a fresh card already passes the IMEI part of
     * hasRequiredFields.
     */
    private String iMEI = "";
    private String iMSI;
    private String number;
    private String operator;
    private String networkType;

    public void setIMEI(final String imei) {
        this.iMEI = imei;
    }

    public String getIMEI() {
        return (iMEI != null) ? iMEI : "";
    }

    public void setIMSI(final String imsi) {
        this.iMSI = imsi;
    }

    public String getIMSI() {
        return (iMSI != null) ? iMSI : "";
    }

    public void setNumber(final String number) {
        this.number = number;
    }

    public String getNumber() {
        return (number != null) ? number : "";
    }

    /**
     * Stores the enum name, e.g. "CMCC". A null argument throws NullPointerException at toString.
     */
    public void setOperator(final Operator operator) {
        this.operator = operator.toString();
    }

    public void setOperator(final String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return (operator != null) ? operator : null;
    }

    public void setNetworkType(final NetworkType type) {
        this.networkType = type.toString();
    }

    public void setNetworkType(final String type) {
        this.networkType = type;
    }

    public String getNetworkType() {
        return (networkType != null) ? networkType : null;
    }

    /**
     * Checks the raw fields, not the getters, so a null number fails here even though getNumber
     * would return "". IMSI is not required.
     */
    public boolean hasRequiredFields() {
        return (iMEI != null && number != null && operator != null && networkType != null);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public enum Operator {
        CMCC, CU /* mobile & unicom */
    }

    public enum NetworkType {
        LTE
    }
}
