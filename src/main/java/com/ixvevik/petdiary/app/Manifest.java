package com.ixvevik.petdiary.app;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.ixvevik.petdiary.app.permission.JPUSH_MESSAGE";
	}
}
