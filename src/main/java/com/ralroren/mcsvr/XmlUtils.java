/*
 * Reads typed attribute values from a shared pull parser and writes typed attributes and indented
 * tags through a shared serializer, all through static state. Readers fall back to a default when
 * the parser is unset, when the attribute is absent or when its text fails to parse. Writers skip
 * zero or empty values, so reading such a value back with the matching default gives the same
 * result. Callers set the parser with setParser before reading, and get the serializer from
 * getXmlWriter before writing.
 */
package com.ralroren.mcsvr;

import android.graphics.Color;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XmlUtils {
	
			/**
			 * Every Write method and beginTag/endTag use this serializer, and getXmlWriter must
			 * set it first; they catch only the serializer's own exception types.
			 */
			static XmlSerializer m_serializer;
		/**
		 * The Read methods and CheckKey query the element this parser is currently on, and return
		 * their defaults while it is null.
		 */
		private static XmlPullParser m_parser;
		public static XmlPullParser getParser(){
			return XmlUtils.m_parser;
		}
		public static void setParser(XmlPullParser poarser){
			XmlUtils.m_parser = poarser;
		}
		/**
		 * Parses the text as a decimal int and leaves 0 for a missing attribute, a null parser, or
		 * text such as "12.5" that throws NumberFormatException.
		 */
		public static int ReadInt(String key) {
			int val = 0;
			try {
				if(m_parser!=null) { 
					String valstr = m_parser.getAttributeValue(null, key);
					   if (valstr != null) {
			                val = Integer.parseInt(valstr);
			            }
				}
			} catch (Exception e) {
			}
			return val;
		}
		/**
		 * For example, ReadInt("w", 10) yields 10 when "w" is absent or cannot be parsed.
		 */
		public static int ReadInt(String key,int defval) {
			int val = defval;
			try {
				if(m_parser!=null) { 
					String valstr = m_parser.getAttributeValue(null, key);
					   if (valstr != null) {
			                val = Integer.parseInt(valstr);
			            }
				}
			} catch (Exception e) {
			}
			return val;
		}
		/**
		 * True for an attribute that is present even with empty text, which lets callers tell an
		 * absent key from a value the readers replaced with a default.
		 */
		public static boolean CheckKey(String key){
			boolean ret =false;
			if(m_parser!=null) {
				ret = m_parser.getAttributeValue(null, key)!=null;
			}
			return ret;
		}
		/**
		 * The default of 0.0f matches WriteFloat, which never writes 0.
		 */
		public static float ReadFloat(String key) {
			return ReadFloat(key, 0.0f);
		}
		
		public static float ReadFloat(String key,float defval) {
			float val = defval;
			try {
				if(m_parser!=null) {
					String valstr = m_parser.getAttributeValue(null, key);
					if (valstr != null){
						val = Float.parseFloat(valstr);
					}
				}
			} catch (Exception e) {
			}
	        return val;
	    }
	    /**
	     * Returns the raw text, or "" when the parser is null or the attribute is absent, so
	     * callers never get null.
	     */
	    public static String ReadString( String key) {
	    	String val = "";
	    	try {
	    		if(m_parser!=null) {
	    			String sval = null;
	    			sval = m_parser.getAttributeValue(null, key);
	    			if ( sval != null)val = sval;
	    		}
			} catch (Exception e) {
			}
	        return val;
	    }
	    // Returns red when the colour string cannot be parsed, 0 when it is absent
	    public static  int ReadColor( String key) {
	    	// RED is kept only when Color.parseColor throws, because both else branches overwrite
	    	// it with 0.
	    	int retval = Color.RED;
	    	try {
	    		if(m_parser!=null) {
	    			String sval = null;
	    			sval = m_parser.getAttributeValue(null, key);
	    			if ( sval != null){
	    				retval = Color.parseColor(sval);
	    			}else {
	    				retval = 0;
	    			}
	    		}else {
	    			retval = 0;
	    		}
			} catch (Exception e) {
			}
	        return retval;
	    }
	    public static  void WriteString( String key,String val) {
	    	if(val==null || val.length()==0)return;
	    	try {
	    		m_serializer.attribute(null, key, (val==null)?"":val);
	    	} catch (IllegalArgumentException e) {
	    		e.printStackTrace();
	    	} catch (IllegalStateException e) {
	    		e.printStackTrace();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    }
	    /**
	     * Zero is skipped because ReadInt(key) already returns 0 for an absent attribute.
	     */
	    public static void WriteInt(String key,int val) {
	    	if(val==0)return ;
	    	try {
				m_serializer.attribute(null, key, Integer.toString(val));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	    /**
	     * Writes the value in decimal; values outside int range make ReadInt throw on parsing, so
	     * it returns its default instead.
	     */
	    public static  void WriteInt( String key, long val) {
	    	if(val==0)return ;
	    	try {
				m_serializer.attribute(null, key, Long.toString(val));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	    public static void WriteColor( String key,int val) {
	    	if(val==0)return ;
	    	try {
	    		// %08X prints the ARGB int as eight uppercase hex digits, e.g. Color.RED
	    		// 0xFFFF0000 becomes "#FFFF0000", a form Color.parseColor accepts.
	    		String colstr = "#"+String.format("%08X", val);
				m_serializer.attribute(null, key, colstr);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

	    
	    }
	    public static  void WriteFloat( String key,  float val) {
	    	// -0.0f compares equal to 0.0f, so it is skipped as well.
	    	if(val==0.0f)return ;
	        try {
				m_serializer.attribute(null, key, Float.toString(val));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	    /**
	     * Holds one tab per open tag; beginTag adds one, endTag removes one and getXmlWriter
	     * clears it.
	     */
	    public static String m_tabs = ""; 
	    public static void beginTag(String tagName){
	    	try {
	    		// The line break and indent are written before the start tag at the depth outside
	    		// it, so the first tag gets "\n" and its child gets "\n\t".
	    		m_serializer.text("\n"+m_tabs);
	    		m_tabs += "\t";
				m_serializer.startTag(null, tagName);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	    public static  void endTag(String tagName){
	    	try {
	    		// The indent shrinks before writing so the closing tag lines up with its opening
	    		// tag; the length check lets an unmatched endTag run on an empty indent.
	    		if(m_tabs.length()>0)m_tabs = m_tabs.substring(0, m_tabs.length()-1);
	    		m_serializer.text("\n"+m_tabs);
				m_serializer.endTag(null, tagName);		
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
		/**
		 * The caller still has to give the new serializer an output and start the document before
		 * writing tags.
		 */
		public static XmlSerializer getXmlWriter() {
			m_serializer=null;
			m_serializer = Xml.newSerializer();
			m_tabs = "";
			return m_serializer;		
		}
	}
