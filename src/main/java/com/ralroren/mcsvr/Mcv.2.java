package com.ralroren.mcsvr;

import android.util.Xml;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Mcv {

	public static McvInfo LoadMcvInfo(String filename) {
		if (!McFileUtils.IsExists(filename)) return null;
		McvInfo info = new McvInfo();
		FileInputStream in;
		try {
			in = new FileInputStream(filename);
			XmlPullParser parser = Xml.newPullParser();
			// ReadString and ReadInt take no parser argument, so the parser goes to XmlUtils
			// before any read.
			XmlUtils.setParser(parser);
			try  {
				parser.setInput(in, "UTF-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) { 
					 switch (eventType)  {  
					 case XmlPullParser.START_TAG:  
						 // Only the mcv tag fills the info. If it appears twice, the last one
						 // wins; if it is missing, the fields keep their defaults.
						 if ("mcv".equals(parser.getName())) {
							 info.Name = XmlUtils.ReadString("name");
							 info.version = XmlUtils.ReadInt("version");
							 info.ScreenWidth = XmlUtils.ReadInt("screenwidth");
							 info.ScreenHeight = XmlUtils.ReadInt("screenheight");
						 }
						 break;
					 case XmlPullParser.END_TAG:
						 if ("mcv".equals(parser.getName())) {
						 }
						 break;
					}
					// A read error ends parsing but still closes the stream and returns the partly
					// filled info.
					try {
						eventType = parser.next();
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
			} catch (XmlPullParserException e) {
				// A malformed document still returns the info, not null; only a missing or
				// unopenable file gives null.
				e.printStackTrace();
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return info;
	}
	
	public void SaveObjDefault(McvObj obj) {
		XmlUtils.WriteInt("id", obj.id);
		XmlUtils.WriteString("objtype", obj.objtype);
		XmlUtils.WriteString("name", obj.Name);
		XmlUtils.WriteInt("left", obj.left);
		XmlUtils.WriteInt("top", obj.top);
		XmlUtils.WriteInt("width", obj.width);
		XmlUtils.WriteInt("height", obj.height);
		XmlUtils.WriteInt("borderWidth", obj.borderWidth);
		XmlUtils.WriteColor("borderColor", obj.borderColor);
		XmlUtils.WriteInt("timebegin", obj.ts.timebegin);
		XmlUtils.WriteInt("timelen", obj.ts.timelen);
		XmlUtils.WriteString("editmode", obj.editmode);
		XmlUtils.WriteInt("entertime", obj.entertimeMs);
	}

	private void SaveFrameAni(FrameAni ani) {
		XmlUtils.beginTag("frameani");
		XmlUtils.WriteInt("starttime", ani.getStarttime());
		// Flags are stored as 1 or 0 through WriteInt.
		XmlUtils.WriteInt("repeat", ani.isRepeat() ? 1 : 0);
		XmlUtils.WriteInt("ani_pos", ani.getAniPos());
		XmlUtils.WriteInt("ani_rot", ani.IsAniRot() ? 1 : 0);
		XmlUtils.WriteInt("ani_scale", ani.IsAniScale() ? 1 : 0);
		
		// Every frame writes tick, angle and imgfile. ani_pos 1 adds the rectangle, ani_pos 2 adds
		// x, y and scale even when IsAniScale is false, and otherwise scale is written only when
		// scaling is on.
		for (int j=0; j<ani.getFrameCount(); j++) {
			McvImageFrame frame = ani.getFrame(j);
			XmlUtils.beginTag("frame");
			{ // 关键帧
				XmlUtils.WriteInt("tick", frame.tick); // 时间（毫秒）
				// 区域
				if (ani.getAniPos() == 1) {
					XmlUtils.WriteInt("left", frame.left);
					XmlUtils.WriteInt("top", frame.top);
					XmlUtils.WriteInt("width", frame.width);
					XmlUtils.WriteInt("height", frame.height);
				}
				// 旋转角度
				XmlUtils.WriteFloat("angle", frame.angle);
				XmlUtils.WriteString("imgfile", frame.imgfile);
				if (ani.getAniPos() == 2) {
					XmlUtils.WriteFloat("x", frame.x);
					XmlUtils.WriteFloat("y", frame.y);
					XmlUtils.WriteFloat("scalex", frame.scalex);
					XmlUtils.WriteFloat("scaley", frame.scaley);
				}
				else if (ani.IsAniScale()) {
					XmlUtils.WriteFloat("scalex", frame.scalex);
					XmlUtils.WriteFloat("scaley", frame.scaley);
				}
			}
			XmlUtils.endTag("frame");
		}
		
		XmlUtils.endTag("frameani");
	}
	
}
