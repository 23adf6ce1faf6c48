/*
 * Holds the outcome of one fingerprint capture as mutable state: a success flag with error text, a
 * serial number, an ISO template, WSQ and bitmap images, NFIQ and match scores, a raw FPArray
 * buffer and an enroll flag. Each value is written and read through its own setter and getter
 * pair, with no checks or links between fields.
 */
package com.pritetec.access_computech_fm220_sdk;

import android.graphics.Bitmap;

public class fm220_Capture_Result {
    /**
     * Until setResult is called, a result reads as a failure with an empty error string.
     */
    private boolean res = false;
    private String ErrorDtl = "";
    private String SerialNo = "";
    private byte[] WsqImage = null;
    private byte[] Template = null;
    private Bitmap ScanImg = null;
    /**
     * Both scores stay 0 until set.
     */
    private int NFIQ = 0, FingermatchScore = 0;
    /**
     * Starts as a preallocated buffer of 308278 bytes (308270 + 8); setFPArray stores the given
     * reference instead, so the length can change.
     */
    private byte FPArray[] = new byte[308270 + 8];
    private boolean isEnroll = false;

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

    public byte[] getISO_Template() {
        return Template;
    }

    public void setISO_Template(byte[] Template) {
        this.Template = Template;
    }

    public Bitmap getScanImage() {
        return ScanImg;
    }

    public void setScanImage(Bitmap ScanImg) {
        this.ScanImg = ScanImg;
    }

    public void setNFIQ(int NFIQ) {
        this.NFIQ = NFIQ;
    }

    public int getNFIQ() {
        return NFIQ;
    }

    public void setFPArray(byte[] fPArray) {
        FPArray = fPArray;
    }

    public byte[] getFPArray() {
        return FPArray;
    }

    public void setEnroll(boolean isEnroll) {
        this.isEnroll = isEnroll;
    }

    public boolean isEnroll() {
        return isEnroll;
    }

    public byte[] getWsqImage() {
        return WsqImage;
    }

    public void setWsqImage(byte[] wsqImage) {
        WsqImage = wsqImage;
    }

    public int getFingermatchScore() {
        return FingermatchScore;
    }

    public void setFingermatchScore(int fingermatchScore) {
        FingermatchScore = fingermatchScore;
    }
}
