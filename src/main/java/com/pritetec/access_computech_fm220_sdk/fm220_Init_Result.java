package com.pritetec.access_computech_fm220_sdk;

/**
 * Result holder for InitScannerFM220; getResult stays false unless set, so a failed
 * initialisation can be read from the default.
 */
public class fm220_Init_Result {
    private boolean res = false;
    private String ErrorDtl = "";
    private String SerialNo = "";

    public void setResult(boolean res) {
        this.res = res;
    }

    public boolean getResult() {
        return res;
    }

    public void setError(String Error) {
        this.ErrorDtl = Error;
    }

    public String getError() {
        return ErrorDtl;
    }

    public String getSerialNo() {
        return SerialNo;
    }

    public void setSerialNo(String SerialNo) {
        this.SerialNo = SerialNo;
    }
}
