/*
 * Gson deserializer that turns a JSON string into a LocalDate, trying a strict ISO date first and
 * then a looser year-month-day pattern.
 */
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.talvitec.engine.protocol.serializer.AbstractTypeAdapter;

import java.lang.reflect.Type;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

final class LocalDateDeserializer extends AbstractTypeAdapter implements JsonDeserializer<LocalDate> {

    private static LocalDate parseDate(JsonElement json) {
        final var string = json.getAsString();
        try {
            return LocalDate.parse(string);
        } catch (DateTimeParseException e) {
            // The fallback also accepts one-digit months and days; if it fails too, its
            // DateTimeParseException goes to the caller.
            return LocalDate.parse(string, DateTimeFormatter.ofPattern("y-M-d"));
        }
    }

    @Override
    public LocalDate deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return parseDate(json);
    }

}
