/*
 * Holds a named weighing-step record as a byte array, built from a hex string and changed in place
 * by setters that each write fixed offsets 0 through 8. fromData first passes the name through
 * NameProfile.stringToGBK and then decodes the hex the same way as fromHexData. toHexData turns
 * the record back into the name plus lowercase two-digit hex. Every setter and getWeight assume
 * the array has at least 9 bytes; a shorter one throws ArrayIndexOutOfBoundsException.
 */
package com.fenlalia.core.iot.profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeightProfile {
	private String name; //名称
	private byte[] data; //数据

	public static WeightProfile fromHexData(String name, String data) {
		// Two hex characters make one byte, so "0a1b" gives 2 bytes. For an odd length, Math.round
		// rounds 2.5 up to 3, and the last substring call then runs past the end of the string and
		// throws.
		byte[] rdata = new byte[Math.round(data.length() * 0.5f)];
		int j = 0;
		for (int i = 0; i < data.length(); ) {
			String sh = data.substring(i, i + 2);
			rdata[j++] = (byte) (Integer.parseInt(sh, 16) & 0xff);
			i += 2;
		}
		return new WeightProfile(name, rdata);
	}

	public static WeightProfile fromData(String name, String data) {
		return fromHexData(NameProfile.stringToGBK(name), data);
	}

	protected WeightProfile(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	/**
	 * 设置步骤
	 */
	public void setPhase(int phase) {
		data[0] = (byte) phase;
	}

	/**
	 * 设置添加标签类型
	 */
	public void setAddTagType(int tagType) {
		data[1] = (byte) tagType;
	}

	/**
	 * 设置添加时间,高字节为小时+0X80,低字节为分钟
	 */
	public void setAddWeightTime(int time) {
		// The minutes are split into an hour byte with 0x80 added and a minute byte. For example,
		// 90 gives data[2] = 0x81 and data[3] = 30.
		data[2] = (byte) (time / 60 + 0x80);
		data[3] = (byte) (time % 60);
	}


	/**
	 * 设置添加次数
	 */
	public void setAddWeightTimes(int times) {
		// This writes the same two bytes as setAddWeightTime, but without the 0x80 flag. For
		// example, 90 gives 1 and 30.
		data[2] = (byte) (times / 60);
		data[3] = (byte) (times % 60);
	}

	/**
	 * 设置添加时的锅温
	 */
	public void setAddWeightTemp(int temp) {
		data[4] = (byte) temp;
	}

	/**
	 * 设置该步运行多久
	 */
	public void outTime(int time) {
		data[5] = (byte) time;
	}

	/**
	 * 称重数据
	 */
	public void setWeight(int weight) {
		// The two bytes from intToBytes2 go into offsets 6 and 7, and getWeight merges those same
		// two bytes back.
		byte[] src = CookProfileUtils.intToBytes2(weight);
		data[6] = src[0];
		data[7] = src[1];
	}

	/**
	 * 设置该步重量类型
	 */
	public void setWeightType(int type) {
		data[8] = (byte) type;
	}

	public List<String> toHexData() {
		List<String> list = new ArrayList<>();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// The mask makes the byte unsigned, and the pad keeps two digits per byte, so (byte)
			// -1 becomes "ff" and 10 becomes "0a".
			String dh = Integer.toHexString(data[i] & 0xff);
			if (dh.length() < 2) {
				dh = "0" + dh;
			}
			sb.append(dh);
		}
		list.add(name);
		list.add(sb.toString());
		return list;
	}

	/**
	 * 重量
	 */
	public int getWeight() {
		return CookProfileUtils.mergeByte(data[6], data[7]);
	}

	@Override
	public String toString() {
		return "WeightProfile{" +
				"name=" + name +
				", data=" + Arrays.toString(data) +
				'}';
	}
}
