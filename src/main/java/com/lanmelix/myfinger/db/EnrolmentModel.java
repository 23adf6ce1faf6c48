/*
 * Plain record of public fields with no methods; callers set and read them directly.
 */
package com.lanmelix.myfinger.db;

public class EnrolmentModel {
    public int id;
    public String user_att_id;
    public String user_name;
    public String user_aadhaar;
    public byte[] thumbimage;
    public String face_image;
    public String att_date_time;

}
