/*
 * Gson target for the version JSON, with one field per key. Gson runs the no-argument constructor,
 * so message stays empty when its key is missing.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.time.LocalDate;

public class VersionInfo {

    @SerializedName("version") public String version;
    @SerializedName("message") public String message = "";
    @SerializedName("releaseDate") public LocalDate releaseDate;
    @SerializedName("redirectVersion") public String redirectVersion;

    public VersionInfo() {}

    public VersionInfo(String redirectVersion) {
        this.redirectVersion = redirectVersion;
    }

}
