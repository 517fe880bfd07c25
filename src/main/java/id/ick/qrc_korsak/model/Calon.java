/*
 * Holds one candidate record that Gson maps from JSON by each SerializedName key; every field,
 * No_urut included, is kept as a string.
 */
package id.ick.qrc_korsak.model;

import com.google.gson.annotations.SerializedName;

public class Calon {
    @SerializedName("ID_calon")
    public String idCalon;
    @SerializedName("ID_partai")
    public String idPartai;
    @SerializedName("ID_dapil")
    public String idDapil;
    @SerializedName("ID_event")
    public String idEvent;
    @SerializedName("Nama")
    public String namaCalon;
    @SerializedName("Foto")
    public String fotoCalon;
    @SerializedName("No_urut")
    public String noUrut;

}
