/*
 * Holds an emergency record with Darurat's JSON keys except Baca, and it does not implement
 * Serializable.
 */
package id.ick.qrc_korsak.model;

import com.google.gson.annotations.SerializedName;

public class DaruratList {
    @SerializedName("ID_saksi")
    public String idSaksi;
    @SerializedName("ID_event")
    public String idEvent;
    @SerializedName("Jenis")
    public String infoDarurat;
    @SerializedName("nama_saksi")
    public String namaSaksi;
    @SerializedName("ID_darurat")
    public String idDarurat;
    @SerializedName("Waktu")
    public String waktu;

}
