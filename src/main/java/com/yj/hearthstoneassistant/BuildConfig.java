package com.yj.hearthstoneassistant;

public final class BuildConfig {

	public static final boolean		DEBUG		= true;
}
