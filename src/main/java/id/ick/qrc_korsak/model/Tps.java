/*
 * Maps a record keyed ID_tps with Provinsi, Kabupaten, Kecamatan and Desa strings; Banyak_tps is
 * also kept as a string, not a number.
 */
package id.ick.qrc_korsak.model;

import com.google.gson.annotations.SerializedName;

public class Tps {
    @SerializedName("ID_tps")
    public String idTps;
    @SerializedName("Provinsi")
    public String provTps;
    @SerializedName("Kabupaten")
    public String kabTps;
    @SerializedName("Kecamatan")
    public String kecTps;
    @SerializedName("Desa")
    public String desaTps;
    @SerializedName("Banyak_tps")
    public String jmlTps;
}
