package com.quadevio.c2f_notify.Services;

import com.google.gson.annotations.SerializedName;

/**
 * A scan kept on the device while the server could not be reached; Gson stores it in
 * SessionHandler and sends it to qr_code_array.php with the keys of a single scan.
 */
public class OfflineQr {
    private final String username;
    @SerializedName("qr_code")
    private final String qrCode;
    @SerializedName("in_out")
    private final String inOut;
    private final String time;

    public OfflineQr(String username, String qrCode, String inOut, String time) {
        this.username = username;
        this.qrCode = qrCode;
        this.inOut = inOut;
        this.time = time;
    }
}
