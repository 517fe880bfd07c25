/*
 * Carries a Telepon and Password pair that Gson writes under those exact keys.
 */
package id.ick.qrc_korsak.model;

import com.google.gson.annotations.SerializedName;

public class Korsak {
    @SerializedName("Telepon")
    public String Telepon;
    @SerializedName("Password")
    public String Password;
}
