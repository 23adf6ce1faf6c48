package com.lanmelix.myfinger.api;

import com.lanmelix.myfinger.ConstantJava;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit service built by ConstantJava.getUrl; the paths are relative to
 * ConstantJava.YOUR_NEW_API_URL_LIVE and every reply comes back as plain text through the scalars
 * converter, for the caller to parse as JSON.
 */
public interface GetResponse {

    // Uploads {"type","empData":[...]} enrolments
    @POST(ConstantJava.ADDEMPLOYEEDATA)
    Call<String> addEmployeeData(@Body RequestBody body);

    // Asks for the enrolments kept for {"device_id"}
    @POST(ConstantJava.GETEMPENDROLLDATA)
    Call<String> getEmpendRollData(@Body RequestBody body);

    // Uploads {"attData":[...]} attendance rows
    @POST(ConstantJava.ATTENDANCEENTRY)
    Call<String> attendanceEntry(@Body RequestBody body);
}
