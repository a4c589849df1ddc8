/*
 * A base for serializable JSON values that render through a print session. The writer overloads
 * pick a compact or pretty-print session, and the toString variants collect that output into a
 * string. A true format flag selects the compact session and false selects the pretty one.
 */
package com.zendatra.json;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.io.Serializable;

public abstract class JSONCollection implements Serializable {

    public String toString () {
        CharArrayWriter cout = new CharArrayWriter();
        PrintWriter writer = new PrintWriter(cout);
        prettyPrint(writer);
        writer.close();
        return cout.toString();
    }

    public String toString(boolean format) {
        return format ? toCompactString() : toString();
    }

    public String toCompactString () {
        CharArrayWriter cout = new CharArrayWriter();
        PrintWriter writer = new PrintWriter(cout);
        print(writer, true);
        writer.close();
        return cout.toString();
    }

    public void print(PrintWriter writer, boolean format) {
        print(format ? new CompactSession(writer) : new PrettyPrintSession(writer));
    }

    public void print (PrintWriter writer) {
        print(writer, true);
    }

    public void prettyPrint (PrintWriter writer) {
        print(writer, false);
    }

    /**
     * Subclasses write their content through the given session. The method is package-private, so
     * only classes in this package can implement it.
     */
    abstract void print(JSONPrintSession session);
}
