/*
 * Holds one No_Tps entry of SaksiList's List_No_Tps array.
 */
package id.ick.qrc_korsak.model;

import com.google.gson.annotations.SerializedName;

public class TpsList {
    @SerializedName("No_Tps")
    public String noTps;
}
