/*
 * Maps an event and TPS pair to the nested List_No_Tps array, which Gson fills with TpsList
 * objects.
 */
package id.ick.qrc_korsak.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SaksiList {
    @SerializedName("ID_event")
    public String idEvent;
    @SerializedName("ID_TPS")
    public String idTps;
    @SerializedName("List_No_Tps")
    public List<TpsList> listNoTps;
}
