package com.valletra.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class SipMessageParser {
    /**
     * Returns null when there is no colon or the colon is the first character.
     */
    private static String getHeaderName(String fullSipHeader) {
        if (fullSipHeader == null) {
            return null;
        }
        try {
            int colonIndex = fullSipHeader.indexOf(":");
            if (colonIndex >= 1)
                return fullSipHeader.substring(0, colonIndex).trim();
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            return null;
        }
        return null;
    }

    private static String getHeaderValue(String fullSipHeader) {
        if (fullSipHeader == null) {
            return null;
        }
        try {
            // Without a colon indexOf gives -1, so the whole line is returned as the value.
            int colonIndex = fullSipHeader.indexOf(":");
            return fullSipHeader.substring(colonIndex + 1).trim();
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            return null;
        }
    }

    /**
     * Strips trailing characters up to and including space, which covers CR, LF and tabs; returns
     * "" if nothing else remains.
     */
    private static String trimEndOfLine(String buffer) {
        if (buffer == null) {
            return buffer;
        }

        int p;
        for (p = buffer.length() - 1; p >= 0; p--) {
            if (buffer.charAt(p) <= ' ') {
                continue;
            } else {
                break;
            }
        }

        if (p == buffer.length() - 1) {
            return buffer;
        } else if (p == -1) {
            return "";
        } else {
            return buffer.substring(0, p + 1);
        }
    }

    /**
     * Parses a SIP message and returns an HashMap containing all the SIP message headers (value of the message body is ignored).
     *
     * @param message a String containing the SIP message to parse
     * @return a Map containing headername-value pairs. Returns null if the message is null, empty or holds only control characters.
     * @throws ParseException on a bad message encoding or a bad header continuation
     */
    public static Map<String, String> parseSIPMessageHeader(String message) throws ParseException {
        Map<String, String> parsedHeader = null;
        if (message == null || message.length() == 0) {
            return null;
        }
        byte[] contents = message.getBytes();
        int start = 0;
        try {
            // Leading control characters are skipped; a message made only of them returns null.
            while (contents[start] < 32)
                start++;
        } catch (ArrayIndexOutOfBoundsException indexError) {
            return null;
        }

        parsedHeader = new HashMap<String, String>();
        String line = null;
        String lastHeaderLine = null;
        int length;
        int begin = start;

        try {
            boolean atFirstLine = true;
            while (true) {
                int i = begin;
                // Lines end at CR, LF or the end of the message. Reading past the array end after
                // the last line throws, which is caught below as the end of the message.
                while (i < contents.length && contents[i] != 13 && contents[i] != 10)
                    i++;

                start = i;
                length = start - begin;

                try {
                    line = new String(contents, begin, length, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    throw new ParseException("Bad message encoding!", 0);
                }

                // Trim whitespaces at end of recognized line.
                line = trimEndOfLine(line);

                if (line.length() == 0) {
                    if (lastHeaderLine != null) {
                        String hdrName = getHeaderName(lastHeaderLine);
                        String hdrValue = getHeaderValue(lastHeaderLine);
                        parsedHeader.put(hdrName, hdrValue);
                        lastHeaderLine = null;
                    }
                } else {
                    if (!atFirstLine) {
                        char lineStart = line.charAt(0);
                        // A line starting with a tab or space continues the previous header with
                        // its first character dropped; a continuation with no header before it
                        // throws.
                        if (lineStart == '\t' || lineStart == ' ') {
                            // Header items can have line-continuation just
                            // like the request and status line.
                            if (lastHeaderLine == null) {
                                throw new ParseException("Bad header continuation.", 0);
                            }
                            lastHeaderLine += line.substring(1);
                        } else {
                            // A header is stored only once the next non-continuation line shows it
                            // is complete.
                            if (lastHeaderLine != null) {
                                String hdrName = getHeaderName(lastHeaderLine);
                                String hdrValue = getHeaderValue(lastHeaderLine);
                                parsedHeader.put(hdrName, hdrValue);
                            }
                            lastHeaderLine = line;
                        }
                    }
                }

                // A CRLF pair is consumed as one line break.
                if (contents[start] == 13) {
                    if (contents.length > start + 1 && contents[start + 1] == 10)
                        start++;
                }

                start++;
                begin = start;

                // The blank line ending the headers stops the loop after the pending header has
                // been stored.
                if (line.length() <= 0) {
                    break;
                }
                atFirstLine = false;
            }
        } catch (ArrayIndexOutOfBoundsException indexError) {
            // End of message reached without a blank line; the pending header is stored.
            if (lastHeaderLine != null) {
                parsedHeader.put(getHeaderName(lastHeaderLine), getHeaderValue(lastHeaderLine));
            }
        }
        return parsedHeader;
    }
}
