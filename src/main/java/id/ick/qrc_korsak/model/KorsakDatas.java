/*
 * Holds the JSON record Gson reads for one ID_korsak entry, with its event and TPS keys;
 * KorsakUpdate has the same keys plus Password.
 */
package id.ick.qrc_korsak.model;

import com.google.gson.annotations.SerializedName;

public class KorsakDatas {
    @SerializedName("ID_korsak")
    public String id_korsak;
    @SerializedName("Nama")
    public String namaKorsak;
    @SerializedName("Alamat")
    public String alamat;
    @SerializedName("Telepon")
    public String telepon;
    @SerializedName("Email")
    public String email;
    @SerializedName("ID_event")
    public String ID_event;
    @SerializedName("ID_TPS")
    public String idTPS;
    @SerializedName("No_TPS")
    public String noTps;
}
