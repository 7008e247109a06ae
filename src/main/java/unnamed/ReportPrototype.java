/*
 * Sets up the base document properties used for reports. Each of 24 element-field paths, covering
 * declarations, system, template, location, edge and LSC template parts, gets an empty list under
 * an "#errors" key and again under a "#findOccurrences" key. "concrete-sim-plots" also starts
 * empty. The two blocks list the same paths in the same order and differ only in the suffix, so
 * keeping them alike means editing both. InspectorPrototype builds on these defaults.
 */
package unnamed;

import com.talvitec.model.core2.DocumentPrototype;

import java.util.Collections;

@SuppressWarnings("all")
public class ReportPrototype extends DocumentPrototype {
    
    /**
     * Runs after the DocumentPrototype constructor and before a subclass's own setProperties call,
     * such as InspectorPrototype's.
     */
    public ReportPrototype(){
        {
            // Each block is its own scope, so both can declare a local postfix. A key is an
            // element path, with '/' between nesting levels and ':' before the suffix, e.g.
            // "#template/#edge/guard:#errors".
            String postfix = "#errors";

            // Keys and values alternate, and every value is the one shared immutable
            // Collections.EMPTY_LIST, so no key starts with a list that can be added to in place.
            setProperties(new Object[] {
                "declaration:" + postfix,                   Collections.EMPTY_LIST,
                "system:" + postfix,                        Collections.EMPTY_LIST,
                "#template/name:" + postfix,                Collections.EMPTY_LIST,
                "#template/parameter:" + postfix,           Collections.EMPTY_LIST,
                "#template/declaration:" + postfix,         Collections.EMPTY_LIST,
                "#template/#location/name:" + postfix,      Collections.EMPTY_LIST,
                "#template/#location/invariant:" + postfix,   Collections.EMPTY_LIST,
                "#template/#location/exponentialrate:" + postfix, Collections.EMPTY_LIST,
                "#template/#location/comments:" +postfix,     Collections.EMPTY_LIST,
                "#template/#edge/select:" + postfix,          Collections.EMPTY_LIST,
                "#template/#edge/guard:" + postfix,           Collections.EMPTY_LIST,
                "#template/#edge/synchronisation:" + postfix, Collections.EMPTY_LIST,
                "#template/#edge/assignment:" + postfix,      Collections.EMPTY_LIST,
                "#template/#edge/probability:" + postfix,     Collections.EMPTY_LIST,
                "#template/#edge/comments:" + postfix,        Collections.EMPTY_LIST,
                "#lscTemplate/name:" + postfix,              Collections.EMPTY_LIST,
                "#lscTemplate/parameter:" + postfix,         Collections.EMPTY_LIST,
                "#lscTemplate/declaration:" + postfix,         Collections.EMPTY_LIST,
                "#lscTemplate/type:" + postfix,                Collections.EMPTY_LIST,
                "#lscTemplate/mode:" + postfix,               Collections.EMPTY_LIST,
                "#lscTemplate/#instance/name:" + postfix,     Collections.EMPTY_LIST,
                "#lscTemplate/#message/message:" + postfix,   Collections.EMPTY_LIST,
                "#lscTemplate/#condition/condition:" + postfix, Collections.EMPTY_LIST,
                "#lscTemplate/#update/update:" + postfix,Collections.EMPTY_LIST,
                });
        }

        {
            // Same 24 paths as the block above, now with the "#findOccurrences" suffix.
            String postfix = "#findOccurrences";

            setProperties(new Object[] {
                "declaration:" + postfix,                   Collections.EMPTY_LIST,
                "system:" + postfix,                        Collections.EMPTY_LIST,
                "#template/name:" + postfix,                Collections.EMPTY_LIST,
                "#template/parameter:" + postfix,           Collections.EMPTY_LIST,
                "#template/declaration:" + postfix,         Collections.EMPTY_LIST,
                "#template/#location/name:" + postfix,      Collections.EMPTY_LIST,
                "#template/#location/invariant:" + postfix,   Collections.EMPTY_LIST,
                "#template/#location/exponentialrate:" + postfix,   Collections.EMPTY_LIST,
                "#template/#location/comments:" + postfix,   Collections.EMPTY_LIST,
                "#template/#edge/select:" + postfix,          Collections.EMPTY_LIST,
                "#template/#edge/guard:" + postfix,           Collections.EMPTY_LIST,
                "#template/#edge/synchronisation:" + postfix, Collections.EMPTY_LIST,
                "#template/#edge/assignment:" + postfix,      Collections.EMPTY_LIST,
                "#template/#edge/probability:" + postfix,     Collections.EMPTY_LIST,
                "#template/#edge/comments:" + postfix,        Collections.EMPTY_LIST,
                "#lscTemplate/name:" + postfix,              Collections.EMPTY_LIST,
                "#lscTemplate/parameter:" + postfix,         Collections.EMPTY_LIST,
                "#lscTemplate/declaration:" + postfix,         Collections.EMPTY_LIST,
                "#lscTemplate/type:" + postfix,                Collections.EMPTY_LIST,
                "#lscTemplate/mode:" + postfix,               Collections.EMPTY_LIST,
                "#lscTemplate/#instance/name:" + postfix,     Collections.EMPTY_LIST,
                "#lscTemplate/#message/message:" + postfix,   Collections.EMPTY_LIST,
                "#lscTemplate/#condition/condition:" + postfix, Collections.EMPTY_LIST,
                "#lscTemplate/#update/update:" + postfix,Collections.EMPTY_LIST,
                });
        }


        // A single top-level key set outside the per-element paths.
        setProperty("concrete-sim-plots", Collections.EMPTY_LIST);
    }

}
