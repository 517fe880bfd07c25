/*
 * Pairs a no_tps string with a ceklis flag; it is Serializable so it can travel in an intent.
 */
package id.ick.qrc_korsak.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TpsChecklist implements Serializable {
    @SerializedName("no_tps")
    public String noTps;
    @SerializedName("ceklis")
    public boolean ceklis;
}
