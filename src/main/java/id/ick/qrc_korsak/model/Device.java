/*
 * Maps the ID_Device, ID_korsak and ID_saksi JSON keys, all as strings.
 */
package id.ick.qrc_korsak.model;

import com.google.gson.annotations.SerializedName;

public class Device {
    @SerializedName("ID_Device")
    public String idDevice;
    @SerializedName("ID_korsak")
    public String idKorsak;
    @SerializedName("ID_saksi")
    public String idSaksi;
}
