// Stand-in of the host platform: form metadata read from metadata/form/<formId>.json.
package kd.bos.stub.form;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

/** A form's entity, kind (bill, list, form), plug-in class and listed controls. */
public final class FormMeta {
    private static final ObjectMapper JSON = new ObjectMapper();

    public String id;
    public String entity;
    public String kind;
    public String plugin;
    public boolean multiSelect;
    public String billForm;
    /** The fields a list's search text matches (any of them, as a substring). */
    public List<String> searchFields = new ArrayList<>();
    public Map<String, String> controls = new LinkedHashMap<>();

    /** The metadata of a form id, or null when the classpath has no file for it. */
    public static FormMeta load(String formId) {
        String path = "metadata/form/" + formId + ".json";
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JSON.readValue(in, FormMeta.class);
        } catch (IOException e) {
            throw new UncheckedIOException(path, e);
        }
    }
}
