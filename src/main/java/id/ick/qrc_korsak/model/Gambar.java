/*
 * Holds an image record for Gson, tied to an ID_saksi and ID_event, with Foto as a string.
 */
package id.ick.qrc_korsak.model;

import com.google.gson.annotations.SerializedName;

public class Gambar {
    @SerializedName("ID_gambar")
    public String idGambar;
    @SerializedName("ID_saksi")
    public String idSaksi;
    @SerializedName("ID_event")
    public String idEvent;
    @SerializedName("Foto")
    public String foto;
}
