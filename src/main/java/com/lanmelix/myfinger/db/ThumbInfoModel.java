/*
 * Plain data holder with public fields only; every field except id is a String.
 */
package com.lanmelix.myfinger.db;

public class ThumbInfoModel {
    public int id;
    public String user_att_id;
    /**
     * Stored as a String here, whereas EnrolmentModel holds thumbimage as byte[].
     */
    public String thumbimage;
    public String user_face;
    public String att_lati;
    public String att_long;
    public String divce_id;
    public String att_date_time;
    public String device_serial_no;
}
