// Stand-in for the Polyv video SDK's com.easefun.polyvsdk.BitRateEnum (not served by any registry):
// a plain enum of the bit rate names.
package com.easefun.polyvsdk;

public enum BitRateEnum {
	liuChang("流畅"), gaoQing("高清"), chaoQing("超清");

	private final String name;

	private BitRateEnum(String name) {
		this.name = name;
	}

	/**
	 * 前 dfNum 个码率的名称
	 */
	public static String[] getBitRateNameArray(int dfNum) {
		BitRateEnum[] all = values();
		String[] names = new String[Math.min(dfNum, all.length)];
		for (int i = 0; i < names.length; i++) {
			names[i] = all[i].name;
		}
		return names;
	}
}
