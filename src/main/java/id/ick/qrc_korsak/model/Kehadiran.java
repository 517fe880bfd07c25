/*
 * Maps a JSON record keyed ID_Kehadiran, stored in Java as idAbsen, plus ID_saksi, ID_event and
 * Waktu strings.
 */
package id.ick.qrc_korsak.model;

import com.google.gson.annotations.SerializedName;

public class Kehadiran {
    @SerializedName("ID_Kehadiran")
    public String idAbsen;
    @SerializedName("ID_saksi")
    public String idSaksi;
    @SerializedName("ID_event")
    public String idEvent;
    @SerializedName("Waktu")
    public String waktu;
}
