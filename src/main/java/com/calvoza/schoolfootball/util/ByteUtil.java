package com.calvoza.schoolfootball.util;

import android.graphics.Bitmap;

import com.calvoza.schoolfootball.common.CGlobal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Chat payloads published over MQTT. Layout (big-endian, DataOutputStream): byte type (0 text,
 * 1 picture, 2 voice); message id, sender id (two longs each); sender name; group id (the empty
 * UUID for a friend chat); then for text the text, for a picture the suffix (".jpg") and the
 * thumbnail bytes (int length + bytes), for voice the seconds (int). A string is an int byte
 * length + UTF-8 bytes. The sender is CGlobal.m_User (Id, Name). A JSON push message starts
 * with '{' and never decodes.
 */
public class ByteUtil {

	public static final int TYPE_TEXT = 0, TYPE_PIC = 1, TYPE_VOICE = 2;

	/** 解码后的聊天消息 **/
	public static class Payload {
		public int Type;
		public UUID MessageId, SenderId, GroupId;
		public String SenderName;
		/** 文字消息 **/
		public String Text;
		/** 图片：后缀名和缩略图 **/
		public String Suffix;
		public byte[] Thumb;
		/** 语音：秒数 **/
		public int TimeLenth;
	}

	/** 单聊文字 **/
	public static byte[] getFriendMsgByte(UUID MessageId, String Text) {
		return getGroupMsgByte(MessageId, Util.getEmptyUUID(), Text);
	}

	/** 群聊文字 **/
	public static byte[] getGroupMsgByte(UUID MessageId, UUID GroupId, String Text) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = writeHead(bos, TYPE_TEXT, MessageId, GroupId);
			writeString(out, Text);
			out.flush();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** 图片：后缀名 + 缩略图 **/
	public static byte[] getPicMsgByte(UUID MessageId, UUID GroupId, String Suffix, Bitmap Thum) {
		try {
			ByteArrayOutputStream thum = new ByteArrayOutputStream();
			Thum.compress(mFileUtil.getFormat(Suffix), 90, thum);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = writeHead(bos, TYPE_PIC, MessageId, GroupId);
			writeString(out, Suffix);
			writeBytes(out, thum.toByteArray());
			out.flush();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** 语音：秒数 **/
	public static byte[] getVoiceMsgByte(UUID MessageId, UUID GroupId, int TimeLenth) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = writeHead(bos, TYPE_VOICE, MessageId, GroupId);
			out.writeInt(TimeLenth);
			out.flush();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** 解码；不是聊天消息（如JSON消息）时返回null **/
	public static Payload decode(byte[] datas) {
		if (datas == null || datas.length == 0 || datas[0] < TYPE_TEXT || datas[0] > TYPE_VOICE)
			return null;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(datas));
			Payload p = new Payload();
			p.Type = in.readByte();
			p.MessageId = readUUID(in);
			p.SenderId = readUUID(in);
			p.SenderName = readString(in);
			p.GroupId = readUUID(in);
			if (p.Type == TYPE_TEXT) {
				p.Text = readString(in);
			} else if (p.Type == TYPE_PIC) {
				p.Suffix = readString(in);
				p.Thumb = readBytes(in);
			} else {
				p.TimeLenth = in.readInt();
			}
			return p;
		} catch (IOException e) {
			return null;
		}
	}

	private static DataOutputStream writeHead(ByteArrayOutputStream bos, int Type, UUID MessageId, UUID GroupId)
			throws IOException {
		DataOutputStream out = new DataOutputStream(bos);
		out.writeByte(Type);
		writeUUID(out, MessageId);
		writeUUID(out, CGlobal.m_User.Id);
		writeString(out, CGlobal.m_User.Name);
		writeUUID(out, GroupId);
		return out;
	}

	private static void writeUUID(DataOutputStream out, UUID id) throws IOException {
		out.writeLong(id.getMostSignificantBits());
		out.writeLong(id.getLeastSignificantBits());
	}

	private static UUID readUUID(DataInputStream in) throws IOException {
		return new UUID(in.readLong(), in.readLong());
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		writeBytes(out, (s == null ? "" : s).getBytes("UTF-8"));
	}

	private static String readString(DataInputStream in) throws IOException {
		return new String(readBytes(in), "UTF-8");
	}

	private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
		out.writeInt(b.length);
		out.write(b);
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		int len = in.readInt();
		if (len < 0 || len > in.available())
			throw new IOException("bad length");
		byte[] b = new byte[len];
		in.readFully(b);
		return b;
	}
}
