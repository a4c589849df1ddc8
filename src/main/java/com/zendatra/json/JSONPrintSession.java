package com.zendatra.json;

import java.io.PrintWriter;

/**
 * Writes the tokens of a JSON collection to a writer; the subclasses decide the layout between
 * them.
 */
public abstract class JSONPrintSession {

    protected final PrintWriter writer_;
    /**
     * Nesting level of the collections still open; PrettyPrintSession indents by it.
     */
    protected int depth_ = 0;

    public JSONPrintSession(PrintWriter writer) {
        writer_ = writer;
    }

    void open(char bracket) {
        writer_.print(bracket);
        depth_++;
    }

    /**
     * An empty collection closes on the same line, so "{}" and "[]" stay whole.
     */
    void close(char bracket, boolean empty) {
        // Decremented before the line break, so the closing bracket lines up with the line that
        // holds the opening one.
        depth_--;
        if (!empty) newLine();
        writer_.print(bracket);
    }

    /**
     * Starts an entry; every entry but the first is preceded by a comma.
     */
    void entry(boolean first) {
        if (!first) writer_.print(',');
        newLine();
    }

    void key(String key) {
        // quote adds the quotes and the escapes, as it does for string values.
        writer_.print(org.json.JSONObject.quote(key));
        writer_.print(keySeparator());
    }

    void value(Object value) {
        // Nested collections print through the same session, so depth_ carries over.
        if (value instanceof JSONCollection) {
            ((JSONCollection) value).print(this);
        } else if (value instanceof String) {
            writer_.print(org.json.JSONObject.quote((String) value));
        } else {
            // Numbers, booleans and null go through PrintWriter.print, so a null value prints as
            // null.
            writer_.print(value);
        }
    }

    protected abstract void newLine();

    protected abstract String keySeparator();
}

/**
 * Everything on one line, with no spaces.
 */
class CompactSession extends JSONPrintSession {

    CompactSession(PrintWriter writer) {
        super(writer);
    }

    @Override
    protected void newLine() {
    }

    @Override
    protected String keySeparator() {
        return ":";
    }
}

/**
 * One entry per line, indented by two spaces per level.
 */
class PrettyPrintSession extends JSONPrintSession {

    PrettyPrintSession(PrintWriter writer) {
        super(writer);
    }

    @Override
    protected void newLine() {
        writer_.println();
        for (int i = 0; i < depth_; i++) {
            writer_.print("  ");
        }
    }

    @Override
    protected String keySeparator() {
        return ": ";
    }
}
