/*
 * Holds a JSON record keyed by ID_saksi with its name, phone, address, event and TPS keys. Because
 * it implements Serializable, it can be passed whole as an intent extra.
 */
package id.ick.qrc_korsak.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Saksi implements Serializable{
    @SerializedName("Nama")
    public String namaSaksi;
    @SerializedName("Telepon")
    public String telepon;
    @SerializedName("ID_saksi")
    public String ID_saksi;
    @SerializedName("Alamat")
    public String alamat;
    @SerializedName("ID_event")
    public String ID_event;
    @SerializedName("ID_TPS")
    public String idTPS;
    @SerializedName("No_TPS")
    public String noTps;
}
