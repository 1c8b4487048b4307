package net.aionstudios.jdc.content;

/**
 * Stand-in for the JDC response codes that this site answers with.
 */
public enum ResponseCode {
	OK(200), NOT_FOUND(404);

	private final int code;

	ResponseCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
