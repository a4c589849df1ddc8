package com.zendatra.sub.subtitleFile;

/**
 * A Fatal Parsing Exception (i.e. It will make the file undecodable)
 *
 */
public class FatalParsingException extends Exception {
    private static final long serialVersionUID = 6798827566637277804L;
    /**
     * Keeps the message so getLocalizedMessage gives the same text as getMessage.
     */
    private String parsingError;

    public FatalParsingException(final String message) {
        super(message);
        parsingError = message;
    }

    @Override
    public String getLocalizedMessage() {
        return parsingError;
    }
}
