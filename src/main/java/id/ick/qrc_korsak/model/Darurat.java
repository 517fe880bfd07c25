/*
 * Carries one emergency report. Gson writes it as the JSON body that Notification sends, and
 * Serializable lets it pass as an intent extra.
 */
package id.ick.qrc_korsak.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Darurat implements Serializable{
    @SerializedName("ID_saksi")
    public String idSaksi;
    @SerializedName("ID_event")
    public String idEvent;
    @SerializedName("Jenis")
    public String infoDarurat;
    @SerializedName("nama_saksi")
    public String nama_saksi;
    @SerializedName("ID_darurat")
    public String idDarurat;
    @SerializedName("Waktu")
    public String waktu;
    @SerializedName("Baca")
    public boolean read;

}
