/*
 * Reads and writes XML attributes through two static objects: an XmlPullParser installed with
 * setParser and an XmlSerializer created by getXmlWriter. Read methods take attributes of the
 * parser's current start tag and return the default when the parser is unset, the attribute is
 * absent or parsing fails. Write methods add attributes to the tag last opened by beginTag and
 * skip zero or empty values, which then read back as the default 0 or "". beginTag/endTag write
 * newline-and-tab text sized by m_tabs. Because the state is static, only one read session and one
 * write session can be active at a time.
 */
package com.mc.ledset;

import android.graphics.Color;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XmlUtils {
	/**
	 * Every Read and CheckKey call uses whatever parser was last installed, reading from its
	 * current tag's attributes.
	 */
	private static XmlPullParser m_parser;

	public static XmlPullParser getParser() {
		return m_parser;
	}

	public static void setParser(XmlPullParser parser) {
		XmlUtils.m_parser = parser;
	}

	public static int ReadInt(String key) {
		return ReadInt(key, 0);
	}

	public static int ReadInt(String key, int defaultvalue) {
		int v = defaultvalue;
		try {
			if (m_parser != null) {
				String s = m_parser.getAttributeValue(null, key);
				if (s != null) {
					// Text that is not a plain decimal, such as "12px" or "1.5", throws
					// NumberFormatException and leaves the default.
					v = Integer.parseInt(s);
				}
			}
		} catch (Exception e) {
		}
		return v;
	}

	/**
	 * Lets a caller tell an absent attribute from one that holds the same value as the default.
	 */
	public static boolean CheckKey(String key) {
		if (m_parser != null) {
			String s = m_parser.getAttributeValue(null, key);
			if (s != null) {
				return true;
			}
		}
		return false;
	}

	public static float ReadFloat(String key) {
		return ReadFloat(key, 0.0f);
	}

	public static float ReadFloat(String key, float defaultvalue) {
		float v = defaultvalue;
		try {
			if (m_parser != null) {
				String s = m_parser.getAttributeValue(null, key);
				if (s != null) {
					v = Float.parseFloat(s);
				}
			}
		} catch (Exception e) {
		}
		return v;
	}

	public static String ReadString(String key) {
		return ReadString(key, "");
	}

	public static String ReadString(String key, String defaultvalue) {
		String v = defaultvalue;
		try {
			if (m_parser != null) {
				String s = m_parser.getAttributeValue(null, key);
				if (s != null) {
					v = s;
				}
			}
		} catch (Exception e) {
		}
		return v;
	}

	// 无该属性时返回0，颜色解析失败时返回红色
	public static int ReadColor(String key) {
		// An unparseable value leaves RED because Color.parseColor throws first. An absent
		// attribute or no parser yields TRANSPARENT, which is 0 and matches WriteColor skipping 0.
		int v = Color.RED;
		try {
			if (m_parser != null) {
				String s = m_parser.getAttributeValue(null, key);
				if (s != null) {
					return Color.parseColor(s);
				}
			}
			v = Color.TRANSPARENT;
		} catch (Exception e) {
		}
		return v;
	}

	// 写系统配置的xml文件
	static XmlSerializer m_serializer;
	/**
	 * Holds one tab per tag opened by beginTag and not yet closed by endTag.
	 */
	public static String m_tabs = "";

	public static void WriteString(String key, String str) {
		if (str == null || str.length() == 0)
			return;
		try {
			m_serializer.attribute(null, key, str == null ? "" : str);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void WriteInt(String key, int n) {
		// Zero is not written, so ReadInt's default of 0 restores it on load.
		if (n == 0)
			return;
		try {
			m_serializer.attribute(null, key, Integer.toString(n));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void WriteInt(String key, long a) {
		if (a == 0)
			return;
		try {
			m_serializer.attribute(null, key, Long.toString(a));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void WriteColor(String key, int a) {
		if (a == 0)
			return;
		try {
			// %08X always emits alpha plus RGB, and formats negative ints as unsigned hex. For
			// example, 0xFFFF0000 becomes "#FFFF0000", a form Color.parseColor reads back.
			String s = "#" + String.format("%08X",a);
			m_serializer.attribute(null, key, s);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void WriteFloat(String key, float f) {
		// Because -0.0f == 0.0f, negative zero is skipped too.
		if (f == 0.0f)
			return;
		try {
			m_serializer.attribute(null, key, Float.toString(f));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void beginTag(String str) {
		try {
			// Indents with the parent's depth before opening the tag, then deepens. For example, a
			// tag nested one level down gets "\n\t" before it.
			m_serializer.text("\n" + m_tabs);
			m_tabs += "\t";
			m_serializer.startTag(null, str);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void endTag(String str) {
		try {
			// Shrinks the depth first so the closing tag lines up with its opening tag.
			if(m_tabs.length()>0)m_tabs = m_tabs.substring(0, m_tabs.length()-1);
			m_serializer.text("\n" + m_tabs);
			m_serializer.endTag(null, str);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static XmlSerializer getXmlWriter() {
		// Also resets the indentation, so each new document starts at depth 0. The previous
		// serializer is no longer referenced here.
		m_serializer = null;
		m_serializer = Xml.newSerializer();
		m_tabs = "";
		return m_serializer;
	}

}
