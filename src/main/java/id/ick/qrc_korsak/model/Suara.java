/*
 * Maps a count record for Gson. Here No_tps and Jumlah are ints and Jenis_suara is a boolean, so
 * they are written as JSON numbers and true or false.
 */
package id.ick.qrc_korsak.model;

import com.google.gson.annotations.SerializedName;

public class Suara {
    @SerializedName("ID_suara")
    public String idSuara;
    @SerializedName("ID_event")
    public String idEvent;
    @SerializedName("ID_tps")
    public String idTps;
    @SerializedName("No_tps")
    public int noTps;
    @SerializedName("ID_calon")
    public String idCalon;
    @SerializedName("Jenis_suara")
    public boolean jenisSuara;
    @SerializedName("Jumlah")
    public int jmlSuara;
}
