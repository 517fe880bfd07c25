/*
 * Wraps the single Token key that Gson reads or writes.
 */
package id.ick.qrc_korsak.model;

import com.google.gson.annotations.SerializedName;

public class Token {
    @SerializedName("Token")
    public String Token;
}
