/*
 * Reads typed values from the attributes of the element an XmlPullParser is on, and writes typed
 * attributes and indented tags through one XmlSerializer, both held in static fields shared by
 * every caller. On the writing side, getXmlWriter must run first: it creates the serializer and
 * resets the indent. The caller then gives it an output and starts the document, as XmlSerializer
 * requires. After that come beginTag, then that element's Write* calls, then its children, then
 * endTag. The writers skip zero or empty values, and the readers default to exactly those values,
 * so skipped attributes read back unchanged.
 */
package com.ralroren.share;

import android.graphics.Color;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XmlUtils {
    /**
     * Set by the caller through setParser; every Read* and CheckKey call reads the element this
     * parser is positioned on, using no namespace.
     */
    private static XmlPullParser m_parser;
    static XmlSerializer m_serializer;
    /**
     * Indent prefix shared by beginTag and endTag, one tab per open element; getXmlWriter clears
     * it.
     */
    public static String m_tabs = "";

    public static XmlPullParser getParser() {
        return m_parser;
    }

    public static void setParser(XmlPullParser xp) {
        m_parser = xp;
    }

    public static int ReadInt(String subKey) {
        return ReadInt(subKey, 0);
    }

    /**
     * A missing parser, a missing attribute and a value Integer.parseInt rejects, such as "12.5"
     * or "", all yield defValue instead of throwing.
     */
    public static int ReadInt(String subKey, int defValue) {
        try {
            if (m_parser != null) {
                String str = m_parser.getAttributeValue(null, subKey);
                if (str != null) {
                    return Integer.parseInt(str);
                }
                return defValue;
            }
            return defValue;
        } catch (Exception ex) {
            return defValue;
        }
    }

    /**
     * True only when a parser is set and the current element carries the attribute, even if its
     * value would not parse.
     */
    public static boolean CheckKey(String key) {
        return m_parser != null && m_parser.getAttributeValue(null, key) != null;
    }

    public static float ReadFloat(String subKey) {
        return ReadFloat(subKey, 0.0f);
    }

    /**
     * Same fallbacks as ReadInt, with Float.parseFloat doing the conversion.
     */
    public static float ReadFloat(String subKey, float defValue) {
        try {
            if (m_parser != null) {
                String str = m_parser.getAttributeValue(null, subKey);
                if (str != null) {
                    return Float.parseFloat(str);
                }
                return defValue;
            }
            return defValue;
        } catch (Exception ex) {
            return defValue;
        }
    }

    public static String ReadString(String subKey) {
        return ReadString(subKey, "");
    }

    /**
     * Only a missing parser or attribute gives defValue; an attribute present with an empty value
     * is returned as "".
     */
    public static String ReadString(String subKey, String defValue) {
        try {
            if (m_parser != null) {
                String str = m_parser.getAttributeValue(null, subKey);
                if (str != null) {
                    return str;
                }
                return defValue;
            }
            return defValue;
        } catch (Exception ex) {
            return defValue;
        }
    }

    // Missing attribute or parser gives 0; an unparsable color gives red.
    public static int ReadColor(String subKey) {
        try {
            if (m_parser != null) {
                String str = m_parser.getAttributeValue(null, subKey);
                if (str != null) {
                    return Color.parseColor(str);
                }
                return 0;
            }
            return 0;
        } catch (Exception ex) {
            return Color.RED;
        }
    }

    /**
     * Null or empty text writes nothing, which ReadString's "" default reproduces on reading.
     */
    public static void WriteString(String subKey, String defValue) {
        if (defValue == null || defValue.length() == 0) {
            return;
        }
        try {
            m_serializer.attribute(null, subKey, defValue == null ? "" : defValue);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Zero is not written, matching ReadInt's default of 0.
     */
    public static void WriteInt(String subKey, int defValue) {
        if (defValue == 0) {
            return;
        }
        try {
            m_serializer.attribute(null, subKey, Integer.toString(defValue));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Long overload, likewise skipping 0.
     */
    public static void WriteInt(String subKey, long defValue) {
        if (defValue == 0) {
            return;
        }
        try {
            m_serializer.attribute(null, subKey, Long.toString(defValue));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }

    public static void WriteColor(String subKey, int color) {
        if (color == 0) {
            return;
        }
        try {
            // Always eight uppercase hex digits including alpha, e.g. 0xFF00FF00 becomes
            // "#FF00FF00", a form Color.parseColor reads back in ReadColor.
            String str = String.format("%08X", Integer.valueOf(color));
            m_serializer.attribute(null, subKey, "#" + str);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * 0.0f is omitted, matching ReadFloat's default.
     */
    public static void WriteFloat(String subKey, float defValue) {
        if (defValue == 0.0f) {
            return;
        }
        try {
            m_serializer.attribute(null, subKey, Float.toString(defValue));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Writes a newline plus the current indent before the start tag, then deepens the indent for
     * children. Attributes must be written after this and before any child tag or text, because
     * the serializer only accepts attributes directly after startTag.
     */
    public static void beginTag(String name) {
        try {
            m_serializer.text("\n" + m_tabs);
            m_tabs += "\t";
            m_serializer.startTag(null, name);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Shrinks the indent before writing, so the closing tag lines up with its opening one; e.g.
     * <a><b></b></a> writes "\n", "\n\t", "\n\t" and "\n" ahead of <a>, <b>, </b> and </a>.
     */
    public static void endTag(String name) {
        try {
            if (m_tabs.length() > 0) {
                m_tabs = m_tabs.substring(0, m_tabs.length() - 1);
            }
            m_serializer.text("\n" + m_tabs);
            m_serializer.endTag(null, name);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Replaces any earlier serializer, so output in progress through the old one is no longer
     * reachable via these helpers.
     */
    public static XmlSerializer getXmlWriter() {
        m_serializer = null;
        m_serializer = Xml.newSerializer();
        m_tabs = "";
        return m_serializer;
    }
}
