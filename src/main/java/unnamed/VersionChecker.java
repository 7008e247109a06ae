/*
 * Looks up release information on a daemon thread that the constructor starts, and publishes the
 * outcome through the result future. Each fetch builds an address from a version, reads JSON and
 * maps it to VersionInfo, and the loop keeps following redirectVersion fields. I/O failures
 * complete result with an empty Optional; any other exception completes it exceptionally.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.talvitec.engine.SwingFuture;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.util.Optional;

public final class VersionChecker {

    private static URL buildUrl(String version) throws MalformedURLException, URISyntaxException {
        // A null or blank version selects the generic file; any other value is inserted into the
        // file name.
        return new URI(version == null || version.isBlank()
            ? "https://versioncheck.example/version.txt"
            : "https://versioncheck.example/version-" + version + ".txt"
        ).toURL();
    }

    private final String currentVersion;
    private final boolean followRedirects = true;
    public final SwingFuture<Optional<VersionInfo>> result = new SwingFuture<>();

    public VersionChecker(String currentVersion) {
        this.currentVersion = currentVersion;
        final var thread = new Thread(this::retrieve, "VersionInformationRetriever");
        thread.setDaemon(true);
        thread.start();
    }

    private void retrieve() {
        try {
            var info = tryFetch(currentVersion);
            Optional<VersionInfo> resolved;
            if (followRedirects) {
                // If the first fetch fails, the fallback record's redirect is an empty string, so
                // unless the current version is already empty the loop next fetches the generic
                // file.
                var it = info.orElseGet(this::defaultInfo);
                var version = this.currentVersion;
                // follow redirects until none is given or a version points to itself
                while (it.redirectVersion != null && !it.redirectVersion.equals(version)) {
                    version = it.redirectVersion;
                    // Unlike tryFetch, this call catches nothing, so its errors reach the handlers
                    // below.
                    it = fetchInfo(version);
                }
                resolved = Optional.of(it);
            } else {
                resolved = info;
            }
            result.complete(resolved);
            return;
        } catch (IOException e) {
            result.complete(Optional.empty());
            return;
        } catch (Exception e) {
            result.completeExceptionally(e);
            return;
        }
    }

    private VersionInfo defaultInfo() { return new VersionInfo(""); }

    private static Optional<VersionInfo> tryFetch(String version) {
        VersionInfo info;
        try {
            info = fetchInfo(version);
        } catch (IOException | URISyntaxException e) {
            return Optional.empty();
        }
        return Optional.of(info);
    }

    private static VersionInfo fetchInfo(String version) throws IOException, URISyntaxException {
        var url = buildUrl(version);
        // Try-with-resources closes the reader and the stream under it; a new Gson with the
        // LocalDate adapter converts the parsed tree.
        try (var reader = new JsonReader(new InputStreamReader(url.openStream()))) {
            var json = JsonParser.parseReader(reader);
            return new GsonBuilder()
                .registerTypeAdapter(LocalDate.class, new LocalDateDeserializer())
                .serializeSpecialFloatingPointValues()
                .create()
                .fromJson(json, VersionInfo.class);
        }
    }
}
